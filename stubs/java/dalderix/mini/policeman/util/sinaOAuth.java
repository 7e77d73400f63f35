/*
 * Stand-in for the app's Sina microblog sign-in wrapper (the sign-in service can't be had): only
 * the members the app calls. The sign-in never succeeds: RequestAccessToken returns false and
 * GetAccessToken leaves userId, userKey and userSecret unset.
 */
package dalderix.mini.policeman.util;

import android.app.Activity;
import android.content.Intent;

public class sinaOAuth {

	public String userId;
	public String userKey;
	public String userSecret;

	public sinaOAuth(String appKey, String appSecret) {
	}

	public Boolean RequestAccessToken(Activity activity, String callbackUrl) {
		return Boolean.FALSE;
	}

	public void GetAccessToken(Intent intent) {
	}
}
