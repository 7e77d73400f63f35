/*
 * One app-wide list of MyWork; the reference is final, but its contents can change.
 */
package dalderix.mini.policeman.util;

import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.MyWork;

public class workUtil {
	/**
	 * 存储holder类型及相应camera_id
	 */
	public final static List<MyWork> listwork = new ArrayList<MyWork>();
	
}
