package dalderix.mini.policeman.util;

/**
 * Holds the current person type in a static field shared by every caller.
 */
public class PersonType {
	/**
	 * 1:owner
	 * 2:bus
	 * 3:tour
	 * 4:community
	 */
	static public int type = 0;
	public String id = "";
}
