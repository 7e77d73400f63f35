/*
 * Builds the report screen: a back button, an add button whose action depends on the signed-in
 * user's type, and a two-tab TabHost. The tabs host reportMineActivity and reportListActivity as
 * embedded activities run through the group's LocalActivityManager. Each tab uses a custom
 * indicator view from createTabView, and taps on it are routed by MyOnClickListener to a fixed tab
 * index. The indices 0 and 1 used there must match the order in which showMain adds the tabs.
 */
package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class reportMainActivity extends ActivityGroup {

	Intent tabIntent1;
	Intent tabIntent2;
	LocalActivityManager localLocalActivityManager;
	TextView tvInfoMain;

	private TabHost mTabHost;
	private MiniSecApp myApp;

	@Override
	public  void onCreate(Bundle savedInstanceState)   {
		super.onCreate(savedInstanceState);

		// The application object carries the shared user whose UserType the add button checks.
		myApp = (MiniSecApp) getApplication();

		showMain();
	}

	private void showMain() {

		setContentView(R.layout.report_tab_main);

		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		tvInfoMain = (TextView) findViewById(R.id.tvInfoMain);
		tvInfoMain.setText("我的举报");

		Button btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// UserType 1 only gets a toast, 0 opens the report form, and any other value sends
				// the user to log in first.
				if (myApp.user.UserType == 1) 
					showTip("民警用户不能举报！");
				else if (myApp.user.UserType == 0) {
					Intent intent = new Intent(reportMainActivity.this, reportActivity.class);  
					startActivity(intent);
				}
				else
					login();
			}
		});

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();  

		localLocalActivityManager = getLocalActivityManager();


		// TabHost needs the activity manager passed here because both tabs take an Intent as
		// content; without it addTab cannot start the embedded activities.
		mTabHost.setup(localLocalActivityManager);

		tabIntent1 = new Intent(this, reportMineActivity.class);
		tabIntent2 = new Intent(this, reportListActivity.class);

		TabHost.TabSpec tab1 = mTabHost.newTabSpec("tab_test1").setIndicator(createTabView("我的举报")).setContent(tabIntent1);
		mTabHost.addTab(tab1);

		mTabHost.addTab(mTabHost.newTabSpec("tab_test2").setIndicator(createTabView("他人举报")).setContent(tabIntent2));

		// Tab 0 shows the user's own reports on entry.
		mTabHost.setCurrentTab(0); 
	}

	// 显示提示信息
	private void showTip(String strTip)
	{
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	// 用户登录
	private void login()
	{

		Intent login = new Intent(this, userLogin.class);
		// The extra auto is set to 1 for the login screen.
		login.putExtra("auto", 1);		//手动输入用户名和密码登录
		startActivity(login); 
	}

	/**
	 * Only the two known titles get an icon and click listeners; any other title would get a label
	 * and no tab switching.
	 */
	private View createTabView(String title) {

		View localView = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);  
		ImageView localImageView = (ImageView)localView.findViewById(R.id.imgTab);  
		TextView localTextView = (TextView)localView.findViewById(R.id.tvTab);   

		if (title.equals("我的举报")) {
			localImageView.setBackgroundResource(R.drawable.report_mine);  
			// The listener is set on the container, the icon and the label, so a tap on any of
			// them switches the tab. Index 0 matches tab1, which is added first.
			localView.setOnClickListener(new MyOnClickListener(0)); 
			localImageView.setOnClickListener(new MyOnClickListener(0));
			localTextView.setOnClickListener(new MyOnClickListener(0));  
		}
		else if (title.equals("他人举报")) {
			localImageView.setBackgroundResource(R.drawable.report_all);  
			localView.setOnClickListener(new MyOnClickListener(1)); 
			localImageView.setOnClickListener(new MyOnClickListener(1)); 
			localTextView.setOnClickListener(new MyOnClickListener(1));  
		}
		localTextView.setText(title);
		return localView;
	}

	private View getView(String id, Intent intent)   {   
		return localLocalActivityManager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Holds the tab index given at construction and selects that tab on every click.
	 */
	private class MyOnClickListener implements View.OnClickListener {  
		private int index = 0;  
		public MyOnClickListener(int i)   {  
			index = i;  
		}  
		public void onClick(View v) {  
			mTabHost.setCurrentTab(index);  
		}  
	};  
}
