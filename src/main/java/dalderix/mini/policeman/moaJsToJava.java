/*
 * Bridge object whose public methods page JavaScript can call once it is added to a WebView. Every
 * method casts the stored context to Activity, so the constructor must get an Activity. Values
 * come from MiniSecApp: the current user's id and police number and transWorkId.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

public class moaJsToJava
{
	private MiniSecApp myApp;
	private Context mContext;

	public moaJsToJava(Context c)
	{
		mContext = c;
	}

	@JavascriptInterface
	public void closeWorkWindow()
	{
		// The starting activity receives 1002 as the result code when the page closes this window.
		Activity activity = (Activity) mContext;
		activity.setResult(1002);
		activity.finish();
	}

	@JavascriptInterface
	public String getUserId()
	{
		Activity activity = (Activity) mContext;
		myApp = (MiniSecApp)activity.getApplication();
		return myApp.user.UserId;
	}

	@JavascriptInterface
	public String getPoliceNumber()
	{
		Activity activity = (Activity) mContext;
		myApp = (MiniSecApp)activity.getApplication();
		return myApp.user.PoliceNumber;
	}

	@JavascriptInterface
	public String getWorkId()
	{
		Activity activity = (Activity) mContext;
		myApp = (MiniSecApp)activity.getApplication();
		return myApp.transWorkId;
	}

	@JavascriptInterface
	public void showAlert(String msg)
	{
		// The dialog cannot be cancelled by back or outside taps; OK only dismisses it.
		new AlertDialog.Builder(mContext)
				.setTitle("移动办公平台")
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
							}
						}).setCancelable(false).create().show();
	}

	@JavascriptInterface
	public boolean test()
	{
		// Always returns true, so a script can call it to check that the bridge is attached.
		return true;
	}
}
