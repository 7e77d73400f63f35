/*
 * Callback that reports an integer result when a message arrives.
 */
package dalderix.mini.policeman.util;

public interface LiveCallBack {
	public void onMessageCallback(int result);
}
