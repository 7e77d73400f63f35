/*
 * Stand-in for the weibo4android microblog library's exception (the microblog service can't be
 * had): the checked exception that Weibo.updateStatus declares, as the app's callers catch it.
 */
package weibo4android;

public class WeiboException extends Exception {

	public WeiboException(String msg) {
		super(msg);
	}
}
