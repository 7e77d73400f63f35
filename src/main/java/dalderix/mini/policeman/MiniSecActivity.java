package dalderix.mini.policeman;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import dalderix.mini.policeman.util.commonUtil;

/**
 * The main screen: a tab host of the five tab pages (the fifth, the officers' work, only for an
 * officer), rebuilt when a login changes the kind of user.
 */
public class MiniSecActivity extends TabActivity {

	private static final int MENU_EXIT = 1;

	private MiniSecApp myApp;
	private TabHost mTabHost;
	private LoginReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();
		setContentView(R.layout.main_tab);
		mTabHost = getTabHost();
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
		return super.onOptionsItemSelected(item);
	}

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
