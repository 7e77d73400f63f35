/*
 * Shows the signed-in user's business records as swipeable tabs, with the tab set chosen from
 * myApp.user.UserType: type 1 gets three pages titled from policeArray and type 0 gets four titled
 * from userArray. onCreate builds the list adapter over the shared workUtil.listwork and then
 * calls showMain, which fills fragmentList and hands it to a TabPageIndicatorApater bound to the
 * ViewPager and indicator. Results of work requests come back as handler messages, which show
 * toasts and refresh that adapter.
 */
package dalderix.mini.policeman;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import dalderix.mini.policeman.util.workUtil;
import dalderix.mini.policeman.widget.TabPageIndicator;

// 业务列表，按用户类型分页显示
public class myWorkListActivity extends FragmentActivity implements DialogInterface.OnClickListener{
	
	/**
	 * Static, so the application object set in onCreate can be reached from other classes once
	 * this activity has been created.
	 */
	public static MiniSecApp myApp;
	ListView listview;
	WorkAdapter myWorkAdapter;
	private MyWork workEntity;
	int curPosition;
	TabPageIndicator indicator = null;
	/**
	 * Titles for UserType 0; index i names the page at fragmentList position i, so this order must
	 * match the adds in showMain.
	 */
	private String[] userArray = { "审核中","审核通过","审核失败","用户终止" };
	/**
	 * Titles for UserType 1, paired by index with the three fragments added for that type.
	 */
	private String[] policeArray = { "未处理","已处理","用户终止" };
	private String[] arrayTitle = {};
	private ViewPager m_vp = null;
	private FragmentManager fragmentManager = null;
	private FragmentTransaction transaction = null;
	private FragmentPagerAdapter adapter1 = null;
	private FragmentPagerAdapter adapter2 = null;
	private AuditTaskFragment mfragment1;
	private AuditedTaskFragment mfragment2;
	private UserManTaskFragment mfragment3;
	private FailTaskFragment mfragment4;
	private PagerTitleStrip pagerTitleStrip;
	private PagerTabStrip pagerTabStrip;
	private ArrayList<Fragment> fragmentList;
	ArrayList<String> titleList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requesting a window feature has to happen before any content view is set, which showMain
		// does later.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		fragmentList = new ArrayList<Fragment>();
		myApp = (MiniSecApp) this.getApplication();
		// The adapter wraps workUtil.listwork itself, so changes to that list appear after
		// notifyDataSetChanged.
		myWorkAdapter = new WorkAdapter(this, workUtil.listwork); // 业务信息列表适配器
		showMain();
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	@SuppressLint("InlinedApi")
	private void showMain() {
		setContentView(R.layout.mywork_list);
		fragmentManager = this.getSupportFragmentManager();
		m_vp = (ViewPager) findViewById(R.id.viewpager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Clearing first keeps a repeated showMain from appending a second set of fragments after
		// the first.
		if(fragmentList.size() >0 ){
			fragmentList.clear();
		}
		// Only types 1 and 0 are handled; any other value leaves fragmentList empty and sets no
		// adapter on the pager.
		if(myApp.user.UserType == 1){//审核干警
			 mfragment1 = new AuditTaskFragment();
			 mfragment2 = new AuditedTaskFragment();
			 mfragment3 = new UserManTaskFragment();
			 fragmentList.add(mfragment1);
		     fragmentList.add(mfragment2);
		     fragmentList.add(mfragment3);
		}else if(myApp.user.UserType == 0){//登录用户
			mfragment1 = new AuditTaskFragment();
			mfragment2 = new AuditedTaskFragment();
			mfragment4 = new FailTaskFragment();
			mfragment3 = new UserManTaskFragment();
			// Positions 0 to 3 here line up with the four userArray titles, so FailTaskFragment
			// sits under the third title.
			fragmentList.add(mfragment1);
			fragmentList.add(mfragment2);
			fragmentList.add(mfragment4);
			fragmentList.add(mfragment3);
		}
		if(myApp.user.UserType == 1){
			// The page count comes from the title array, so type 1 gets 3 pages over its 3
			// fragments.
			adapter1= new TabPageIndicatorApater(getSupportFragmentManager(), policeArray);
			m_vp.setAdapter(adapter1);
		}else if(myApp.user.UserType == 0){
			adapter2 = new TabPageIndicatorApater(getSupportFragmentManager(), userArray);
			m_vp.setAdapter(adapter2);
		}
		indicator.setViewPager(m_vp);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myWorkListActivity.this.finish();
			}
		});
	}
	/**
	 * Serves pages from the outer fragmentList, with the count and titles taken from the given
	 * array; fragmentList must hold at least titleArr.length entries, or getItem throws
	 * IndexOutOfBoundsException.
	 */
	class TabPageIndicatorApater extends FragmentPagerAdapter{
		private String[] titleArr;
		public TabPageIndicatorApater(FragmentManager fm,String[] title) {
			super(fm);
			titleArr = title;
			Log.e("TabPageIndicatorApater>>>>>===", "titleArr==="+titleArr);
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return titleArr.length;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titleArr[position];
		}
		
	}
	

	/**
	 * Runs on the main looper, so results posted from worker threads can touch views; "getWork" is
	 * checked first, so a message carrying both keys only takes the list-refresh path.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("getWork")) {
				boolean result = msg.getData().getBoolean("getWork");
				dealGetWorkResult(result);
			} else if (msg.getData().containsKey("workStop")) {
				boolean result = msg.getData().getBoolean("workStop");
				dealWorkStopResult(result);
			}
		}
	};

	private void dealGetWorkResult(boolean result) {
		if (result) {
			// An empty result still counts as success, so it shows the no-records tip and still
			// refreshes.
			if (workUtil.listwork.size() == 0) {
				showTip("没有您的业务记录");
			}
			myWorkAdapter.notifyDataSetChanged();
		} else {
			showTip("业务信息获取失败,请稍后再试!");
		}
	}

	private void dealWorkStopResult(boolean result) {
		if (result) {
			showTip("业务已终止!");
			// curPosition must index the stopped entry in workUtil.listwork; only that entry's
			// local status changes, with no reload.
			workUtil.listwork.get(curPosition).dealStatus = "用户终止";
			myWorkAdapter.notifyDataSetChanged();
		} else {
			showTip("业务终止失败!");
		}
	}

	private void showTip(String strTip) {
		Toast toast = Toast.makeText(this, strTip, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
