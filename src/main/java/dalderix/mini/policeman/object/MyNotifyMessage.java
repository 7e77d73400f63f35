/*
 * Builds and posts a status-bar notification whose tap target depends on a message type. The
 * constructor stores the context, text and type, then prepares an inner Notification with the app
 * icon and a fixed ticker. showCustomsNotification later picks the target activity, puts the text
 * into a custom layout and hands the inner Notification to the NotificationManager. The instance
 * itself is never posted; only mNotification is. Call showCustomsNotification only on an object
 * built with the Context constructor, since the Parcel constructor leaves these fields unset.
 */
package dalderix.mini.policeman.object;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.widget.RemoteViews;

import dalderix.mini.policeman.CustomOnLineTalkList;
import dalderix.mini.policeman.MiniSecApp;
import dalderix.mini.policeman.R;
import dalderix.mini.policeman.adviceWindow;
import dalderix.mini.policeman.myWorkListActivity;
import dalderix.mini.policeman.onlinePoliceActivity;

public class MyNotifyMessage extends Notification {
	public MiniSecApp myApp;
	Notification mNotification = null;
	long when = 0;
	private Context mContext = null;
	private String tickerText = "微警务提醒";
	Intent intent = null;
	private String mContent = "";
	private String type = "";
	private int customType = 0;
	NotificationManager notificationManager;

	public MyNotifyMessage(Context mContext, String msg, String type, int customType) {
		super();
		this.mContext = mContext;
		this.mContent = msg;
		this.when = System.currentTimeMillis();
		this.type = type;
		this.customType = customType;
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(R.drawable.icon, "东营微警务新信息", when);
		// Each assignment replaces the whole flags value, so only the last one counts: flags ends
		// as FLAG_AUTO_CANCEL, which removes the notification once it is tapped.
		mNotification.flags = Notification.DEFAULT_LIGHTS;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.flags = Notification.FLAG_SHOW_LIGHTS;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * Restores only the Notification state from the parcel; type keeps its empty-string default,
	 * so showCustomsNotification matches no branch and does nothing on such an instance.
	 */
	public MyNotifyMessage(Parcel parcel) {
		super(parcel);
	}

	/**
	 * Dispatches on type and customType: "task" posts under id 0, "advise" under 1, "talk" with
	 * customType 0 under 3, and "talk" with a positive customType under 4. A fixed id per kind
	 * makes a newer message replace the older one of the same kind, while different kinds stay
	 * side by side. Any other type, or "talk" with a negative customType, posts nothing; a null
	 * type throws NullPointerException.
	 */
	public void showCustomsNotification() {
		if (type.equals("task")) {
			intent = new Intent(mContext, myWorkListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 点击该通知后要跳转的Activity
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = pendingIntent;
			RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.notification);
			rv.setTextViewText(R.id.tv_rv, mContent);
			mNotification.contentView = rv;
			notificationManager.notify(0, mNotification);
		} else if (type.equals("advise")) {
			intent = new Intent(mContext, adviceWindow.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = pendingIntent;
			RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.notification);
			rv.setTextViewText(R.id.tv_rv, mContent);
			mNotification.contentView = rv;
			notificationManager.notify(1, mNotification);
		} else if (type.equals("talk") && customType == 0) {
			intent = new Intent(mContext, CustomOnLineTalkList.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = pendingIntent;
			RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.notification);
			rv.setTextViewText(R.id.tv_rv, mContent);
			mNotification.contentView = rv;
			notificationManager.notify(3, mNotification);
		}else if (type.equals("talk") && customType>0) {
			intent = new Intent(mContext, onlinePoliceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = pendingIntent;
			RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.notification);
			rv.setTextViewText(R.id.tv_rv, mContent);
			mNotification.contentView = rv;
			notificationManager.notify(4, mNotification);
		}
	}
}
