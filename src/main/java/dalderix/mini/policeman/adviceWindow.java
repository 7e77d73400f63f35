/*
 * Hosts two tabs, each showing a child activity started through the group's LocalActivityManager.
 * The first tab runs advicePMainActivity when the user's UserType is 1 and adviceMainActivity
 * otherwise; the second always runs adviceMineActivity. createTabView builds each tab's indicator
 * view and attaches listeners that switch tabs by index.
 */
package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class adviceWindow extends ActivityGroup {
	
	private MiniSecApp myApp;
	Intent tabIntent1,tabIntent2; //TabHost中嵌套的activity	
	private TabHost mTabHost;
	LocalActivityManager localActivityManager;
	TextView tvInfoMain;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		myApp = (MiniSecApp)getApplication();
		showMain();
	}
	
	private void showMain() {
		setContentView(R.layout.advice_window);	
		//初始化基础控件
		ImageButton ibBack = (ImageButton)findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The bare setup() is followed by setup(localActivityManager); tabs whose content is an
		// Intent need the manager passed in.
		mTabHost.setup();
		localActivityManager = getLocalActivityManager();
		mTabHost.setup(localActivityManager);
	    // Decided once at creation from myApp.user, so a change to UserType later does not swap
	    // the tab's activity.
	    tabIntent1 = new Intent(this, myApp.user.UserType == 1 ? advicePMainActivity.class : adviceMainActivity.class);
	    tabIntent2 = new Intent(this, adviceMineActivity.class);
	    
		//定义各个TabSpec
		TabHost.TabSpec tab1 = mTabHost
				.newTabSpec("tab_test1")
				.setIndicator(createTabView("咨询建议"))
				.setContent(
						tabIntent1);
		mTabHost.addTab(tab1);

		mTabHost.addTab(mTabHost
				.newTabSpec("tab_test2")
				.setIndicator(createTabView("我的问题"))
				.setContent(
						tabIntent2));
		//设置默认界面为第一个标签页
		mTabHost.setCurrentTab(0);
	}
	
	private View createTabView(String tabTitle) { 
		
		View localView = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		ImageView localImageView = (ImageView)localView.findViewById(R.id.imgTab);
		TextView localTextView = (TextView)localView.findViewById(R.id.tvTab);
		
		// The title string picks the icon and the tab index. Any other title gets a plain
		// indicator with no icon, text or listener.
		if (tabTitle.equals("咨询建议")) {
    		localImageView.setBackgroundResource(R.drawable.tab_advice);    
    		localView.setOnClickListener(new MyOnClickListener(0));
    		localImageView.setOnClickListener(new MyOnClickListener(0));
    		localTextView.setOnClickListener(new MyOnClickListener(0));
    		localTextView.setText(tabTitle);
		} else if (tabTitle.equals("我的问题")){
			localImageView.setBackgroundResource(R.drawable.tab_advice_mine); 
			localView.setOnClickListener(new MyOnClickListener(1));
    		localImageView.setOnClickListener(new MyOnClickListener(1));
    		localTextView.setOnClickListener(new MyOnClickListener(1));
    		if (myApp.user.UserType == 0) {
    			//群众显示为我的问题	
    			localTextView.setText(tabTitle);
    		} else {
    			//民警显示为我的回答
    			localTextView.setText("我的回答");
    		}
		} 
		return localView;
	}
	
	private View getView(String id, Intent intent) {
		return localActivityManager.startActivity(id, intent).getDecorView();
	}
	
	/**
	 * The index must match the order the tabs were added in: 0 for the first tab and 1 for the
	 * second.
	 */
	private class MyOnClickListener implements View.OnClickListener { 
		private int index = 0; 
		public MyOnClickListener(int i) { 
			index = i; 
		} 
		public void onClick(View v) {
			mTabHost.setCurrentTab(index);
		} 
	}
}
