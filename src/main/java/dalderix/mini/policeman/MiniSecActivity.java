package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import dalderix.mini.policeman.object.MyNotifyMessage;
import dalderix.mini.policeman.util.commonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: a tab host of the five tab pages (the fifth, the officers' work, only for an
 * officer), rebuilt when a login changes the kind of user. Each time it comes to the front it asks
 * the server for the user's unread counts, hands them to the tabs' badges and posts a
 * notification for a kind whose count grew.
 */
public class MiniSecActivity extends ActivityGroup {

	static final int MENU_EXIT = 1;
	static final int MENU_USER = 2;
	static final int MENU_FEEDBACK = 3;
	static final int MENU_WEBSET = 4;
	static final int MENU_SHARE = 5;

	/** The consultation kinds, as the consultation lists count them. */
	private static final int[] ADVICE_TYPES = { 501001, 501004, 501003, 501002, 501009, 501008, 501006, 501005 };
	/** The chat between a resident and an officer. */
	private static final int ONLINE_TYPE = 401002;

	private MiniSecApp myApp;
	private TabHost mTabHost;
	private LoginReceiver receiver;
	/** The last counts: chat, consultations, applications. */
	private int[] counts = new int[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();
		setContentView(R.layout.main_tab);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(getLocalActivityManager());
		showTabs();

		receiver = new LoginReceiver();
		registerReceiver(receiver, new IntentFilter("android.intent.action.tt_login"));
	}

	private void showTabs() {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		addTab("tab1", "便民服务", R.drawable.tab_main1, tabActivity1.class);
		addTab("tab2", "报警求助", R.drawable.tab_main2, tabActivity2.class);
		addTab("tab3", "警务公开", R.drawable.tab_main3, tabActivity3.class);
		addTab("tab4", "互动服务", R.drawable.tab_main4, tabActivity4.class);
		if (myApp.user.UserType == 1) {
			addTab("tab5", "民警工作", R.drawable.tab_main5, tabActivity5.class);
		}
		mTabHost.setCurrentTab(0);
	}

	private void addTab(String tag, String title, int icon, Class<?> page) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		((ImageView) view.findViewById(R.id.imgTab)).setImageResource(icon);
		((TextView) view.findViewById(R.id.tvTab)).setText(title);
		// A rebuilt tab starts its page afresh, so it shows the new user's entries.
		Intent intent = new Intent(this, page).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(view).setContent(intent));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_USER, 0, "个人资料");
		menu.add(0, MENU_FEEDBACK, 0, "意见反馈");
		menu.add(0, MENU_WEBSET, 0, "域名设置");
		menu.add(0, MENU_SHARE, 0, "分享");
		menu.add(0, MENU_EXIT, 0, "退出");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_EXIT) {
			// 退出后再进入时以匿名用户登录
			commonUtil.isExit = true;
			finish();
			return true;
		}
		Class<?> screen = null;
		switch (item.getItemId()) {
		case MENU_USER:
			screen = userinfoV2Activity.class;
			break;
		case MENU_FEEDBACK:
			screen = feedBackActivity.class;
			break;
		case MENU_WEBSET:
			screen = webSetActivity.class;
			break;
		case MENU_SHARE:
			screen = menuShareActivity.class;
			break;
		}
		if (screen != null) {
			startActivity(new Intent(this, screen));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 匿名用户没有未读消息：上一个用户的计数不留给标签页
		if (myApp.user.UserType == 0 || myApp.user.UserType == 1) {
			getCounts();
		} else {
			countHandler.sendMessage(countHandler.obtainMessage(0, new int[3]));
		}
	}

	private void getCounts() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String qui = myApp.userBase.ConvertToJson(myApp.userBase);
					int online = total(myApp.webSrv.GetUnreadTotle(qui, ONLINE_TYPE));
					int advice = 0;
					for (int type : ADVICE_TYPES) {
						advice += total(myApp.webSrv.GetUnreadTotle(qui, type));
					}
					// As the application lists mark them: a resident's decided ones not yet read,
					// an officer's not yet handled.
					boolean police = myApp.user.UserType == 1;
					String works = police ? myApp.webSrv.GetWorkAcceptListByPolice(qui, -1, -1, 50)
							: myApp.webSrv.GetWorkAcceptList(qui, -1, -1, -1, -1, 50);
					JSONArray list = new JSONObject(works).getJSONArray("ReplyObject");
					int work = 0;
					for (int i = 0; i < list.length(); i++) {
						JSONObject w = list.getJSONObject(i);
						int status = w.getInt("ReplyStatus");
						if (police ? status == 0 : status != 0 && w.getInt("IsRead") == 0) {
							work++;
						}
					}
					countHandler.sendMessage(countHandler.obtainMessage(0, new int[] { online, advice, work }));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static int total(String result) throws Exception {
		JSONObject o = new JSONObject(result);
		return o.getInt("Status") == 200 ? o.getInt("ReplyObject") : 0;
	}

	private final Handler countHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int[] now = (int[]) msg.obj;
			Intent intent = new Intent("android.intent.action.MY_RECEIVER");
			intent.putExtra("CountOnline", now[0]);
			intent.putExtra("CountAdvice", now[1]);
			intent.putExtra("CountWorkAccept", now[2]);
			// Sticky, so that a tab page opened later gets the counts when it registers.
			sendStickyBroadcast(intent);

			String[] kinds = { "talk", "advise", "task" };
			String[] texts = { "条未读的对话", "条未读的咨询回复", "项业务待查看" };
			for (int i = 0; i < now.length; i++) {
				if (now[i] > counts[i]) {
					new MyNotifyMessage(MiniSecActivity.this, "您有" + now[i] + texts[i], kinds[i], myApp.user.UserType)
							.showCustomsNotification();
				}
			}
			counts = now;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			showTabs();
		}
	}
}
