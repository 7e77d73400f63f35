/*
 * Stand-in for the weibo4android microblog client (the microblog service can't be had): only the
 * members the app calls. Nothing is ever posted: updateStatus always fails with WeiboException.
 */
package weibo4android;

public class Weibo {

	public void setOAuthConsumer(String consumerKey, String consumerSecret) {
	}

	public void setToken(String token, String tokenSecret) {
	}

	public Object updateStatus(String status) throws WeiboException {
		throw new WeiboException("微博服务不可用");
	}
}
