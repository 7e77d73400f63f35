/*
 * Implementers receive an integer status through onMessageCallback.
 */
package dalderix.mini.policeman.object;

public interface LiveCallBack { 
	 public abstract void onMessageCallback(int status);
}
