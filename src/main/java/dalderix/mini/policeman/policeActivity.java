/*
 * Runs one activity that swaps among three layouts: a paged list of notice captions, a detail view
 * of one notice's body with a bottom button bar, and an evaluation list with a five-star rating
 * dialog. The showWindow field records which layout is showing, and the back key and back buttons
 * use it with curPosition to step one screen back. Notice data comes from two web calls on a
 * worker thread. The first returns the total count, from which pageCount is set; the second
 * returns one ten-item page chosen by curPage. The results reach arrInfo and arrInfoContent only
 * on the main thread, through the handler, after which the list adapter is told to redraw.
 */
package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import weibo4android.Weibo;
import weibo4android.WeiboException;

/**
 * ActivityGroup supplies the LocalActivityManager that the detail screen's TabHost is set up with,
 * and the listener interface routes the three bottom radio buttons to onCheckedChanged.
 */
public class policeActivity extends ActivityGroup implements CompoundButton.OnCheckedChangeListener{

	ListView lvInfo;
	EditText edInfoContext;
	ListView lvEvaluate;
	Dialog dialog;
	ImageView img11;
	/**
	 * Score of the first star row in the rating dialog, 1 to 5; it stays 0 until a star in that
	 * row is tapped and keeps its value when the dialog is opened again.
	 */
	int Eva1;
	ImageView img12;
	int Eva2;
	ImageView img13;
	int Eva3;
	ImageView img14;
	int Eva4;
	ImageView img15;
	ImageView img21;
	ImageView img22;
	ImageView img23;
	ImageView img24;
	ImageView img25;
	ImageView img31;
	ImageView img32;
	ImageView img33;
	ImageView img34;
	ImageView img35;
	ImageView img41;
	ImageView img42;
	ImageView img43;
	ImageView img44;
	ImageView img45;
	/**
	 * Captions shown in the main list, parallel with arrInfoContent: index i of both lists belongs
	 * to the same notice, so they must always be cleared and filled together.
	 */
	private ArrayList<String> arrInfo = new ArrayList<String>();
	private ArrayList<String> arrInfoContent = new ArrayList<String>();
	ActivityGroup curActivity = this;
	String serviceName = "警务信息";
	TabHost mTabHost;
	RadioButton radio_button0;
	RadioButton radio_button1;
	RadioButton radio_button2;
	/**
	 * 1 means the main list, 2 the detail view, 3 the evaluation list; onKeyDown and refreshList
	 * branch on it.
	 */
	int showWindow;
	/**
	 * Passed unchanged as the service id to both web calls in getListInfo.
	 */
	int serviceId = 301001;
	int pageCount = 0;	//页面数量
	int hintCount = 0;	//通知记录总数
	/**
	 * One-based page number; (curPage-1)*10+1 gives the first record requested.
	 */
	int curPage = 1;		//当前页号
	/**
	 * Index into arrInfoContent of the notice last opened, kept so the evaluation screen can
	 * rebuild the same detail view when it is left.
	 */
	int curPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       // Must be assigned before showMain, because getListInfo reads myApp.webSrv and
	       // myApp.userBase, and onCheckedChanged reads myApp.user.
	       myApp = (MiniSecApp)getApplication();
	       showMain();
	}
	
	//显示主界面	
	private void showMain(){
		showWindow = 1;
		// setContentView replaces the whole view tree, so every view and listener below is looked
		// up and attached again on each return to this screen.
		setContentView(R.layout.info_main);
		TextView tvInfoMain = (TextView) findViewById(R.id.tvInfoMain);		
		tvInfoMain.setText(serviceName);
		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibInfoMainBack);
		ibInfoMainBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvInfoRLink = (TextView) findViewById(R.id.tvInfoRLink);
		tvInfoRLink.setText("换一批");
		tvInfoRLink.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Pages wrap around: with pageCount 3 and curPage 3, the next tap gives 4, which
				// exceeds 3, so curPage resets to 1. Nothing happens while no notices have been
				// counted.
				if(hintCount > 0){
				    curPage++;
				    if(curPage > pageCount){
				    	curPage = 1;
				    }
				    getListInfo();
				}
			}
	    });
		lvInfo = (ListView) findViewById(R.id.lvInfo);
		// The adapter is given arrInfo itself, so later clear and addAll calls on that list appear
		// after notifyDataSetChanged without a new adapter.
		lvInfo.setAdapter(new InfoAdapter(this, curActivity, arrInfo));
		lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//处理列表项点击事件（新闻详情）
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The clicked position is later used as an index into arrInfoContent, which
				// matches the list because both lists are filled in step.
				showContentInfo(position);
			}
		});
		// A fresh fetch is started on every return to the main screen, not only on first creation.
		getListInfo();
	}
	
	//显示详细页面
	private void showContentInfo(int position){
		showWindow = 2;
		// Saved so the evaluation screen and the back key can come back to this same notice.
		curPosition = position;
		setContentView(R.layout.info_show);
		TextView tvInfoShow = (TextView) findViewById(R.id.tvInfoShow);		
		tvInfoShow.setText(serviceName);
		ImageButton ibInfoShowBack = (ImageButton) findViewById(R.id.ibInfoShowBack);
		ibInfoShowBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showMain();
			}
		});		
		//创建TaHost
		mTabHost = (TabHost) findViewById(R.id.tabhostP);
		mTabHost.setup();
		LocalActivityManager localLocalActivityManager = this
				.getLocalActivityManager();
		// The second setup call hands the TabHost this group's LocalActivityManager.
		mTabHost.setup(localLocalActivityManager);
		//设置底部导航条
		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button0.setOnCheckedChangeListener(this);
		radio_button0.setText("分享");
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button1.setOnCheckedChangeListener(this);
		radio_button1.setText("换一批");
		// The middle button is hidden on this screen but still wired to the paging branch of
		// onCheckedChanged.
		radio_button1.setVisibility(View.INVISIBLE);
		radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
		radio_button2.setOnCheckedChangeListener(this);
		radio_button2.setText("返回");
		//填充TabHost
		TabHost localTabHost = mTabHost;
		LayoutInflater inflater_tab1 = LayoutInflater.from(this);
		View layout = inflater_tab1.inflate(R.layout.info_content, mTabHost.getTabContentView());
		edInfoContext = (EditText) layout.findViewById(R.id.edInfoContent);
		// Requires position to be a valid index into arrInfoContent at the moment the detail view
		// opens.
		edInfoContext.setText(arrInfoContent.get(position));
		// All three tabs name the same EditText id as content, so each tab shows the same notice
		// text; only the indicators differ.
		localTabHost.addTab(buildTabSpec("mblog_tab", "分享", R.drawable.icon_2_1,
			R.id.edInfoContent));
		localTabHost.addTab(buildTabSpec("message_tab", "评价", R.drawable.icon_2_1,
			R.id.edInfoContent));
		localTabHost.addTab(buildTabSpec("userinfo_tab", "返回", R.drawable.icon_2_1,
			R.id.edInfoContent));
		// Selects the second tab, at index 1, as the one shown first.
		mTabHost.setCurrentTab(1);
	}

	//处理底部导航点击事件
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the checked transition is handled; the false event caused by the setChecked(false)
		// calls below falls through.
		if (isChecked) {
			switch (buttonView.getId()) {			
			case R.id.radio_button0:// 某一个 TAB
				// Each button is unchecked at once so that it can be checked again, and fire
				// again, on the next tap.
				radio_button0.setChecked(false);
				// Users with UserType 2 get a tip instead of a post.
				if(myApp.user.UserType == 2){
					showTip("匿名登录用户不能转发至微博！");
				}else{
				    gotoWeibo();
				}
				break;
			case R.id.radio_button1:// 某一个 TAB
				radio_button1.setChecked(false);
				if(hintCount > 0){
					curPage++;
				    if(curPage > pageCount){
				    	curPage = 1;
				    }
				    getListInfo();
				}
				break;
			case R.id.radio_button2:// 某一个 TAB
				radio_button2.setChecked(false);
				showMain();				
				break;
			}
		}
	}
	
	//发布微博
	private void gotoWeibo(){
		// Builds a client with consumer and access credentials and posts one fixed status text;
		// success or a WeiboException is reported to the user with a toast.
		Weibo weibo = new Weibo();
		weibo.setOAuthConsumer("YOUR_APP_KEY", "YOUR_APP_SECRET");
		weibo.setToken("YOUR_ACCESS_TOKEN", "YOUR_ACCESS_TOKEN_SECRET");
		try {
			weibo.updateStatus("您尚未绑定微博，不能转发");
			showTip("微博发布成功");
		} catch (WeiboException e) {
			e.printStackTrace();
			showTip("微博发布失败");
		}		
	}
	
	//定制TabSpec
    private TabHost.TabSpec buildTabSpec(String tag, String resLabel, int resIcon, final int content) {
        // The indicator shows the label with the drawable, and setContent takes a view id inside
        // the tab content area.
        return mTabHost.newTabSpec(tag)
                .setIndicator(resLabel, getResources().getDrawable(resIcon))
                .setContent(content);
    }
	
	//显示评价页面
	private void showEvaluate(){
		// Marks the evaluation screen so that the back key returns to the detail view of
		// curPosition.
		showWindow = 3;
		setContentView(R.layout.evaluate_list);
		TextView tvEvaTitle = (TextView) findViewById(R.id.tvEvaTitle);
		tvEvaTitle.setText(serviceName + "评价");
		TextView tvMyEva = (TextView) findViewById(R.id.tvMyEva);
		tvMyEva.setText("我要评价");
		tvMyEva.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showMyEva(serviceName + "评价");
			}
		});
		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibEvaBack);
		ibInfoMainBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showContentInfo(curPosition);
			}
		});
		//获取新闻评价
		getEvaluate();
		//转换评价列表
		lvEvaluate = (ListView) findViewById(R.id.lvEvaluate);
		// The adapter receives the three parallel lists that getEvaluate has just filled; their
		// indexes must line up.
		lvEvaluate.setAdapter(new avaluateAdapter(this, curActivity, arrEvaContent, arrEvaUser, arrEvaTime));
		lvEvaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
			}
		});
	}

	//显示我要评价对话框
	private void showMyEva(String strTitle){
		//添加自定义布局
    	View diaView;
		// Inflated with no parent because the view becomes the dialog's content.
		diaView = View.inflate(this, R.layout.evaluate_dlg, null);
		//创建对话框
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(diaView);
		TextView tvMyEvaTitle = (TextView) diaView.findViewById(R.id.tvMyEvaTitle);
		tvMyEvaTitle.setText(strTitle);
		TextView tvValidType = (TextView) diaView.findViewById(R.id.tvValidType);
		tvValidType.setText("提示合理性");
		Button button = (Button) diaView.findViewById(R.id.btnMyEvaOK);
		Button btnMyEvaCancel = (Button) diaView.findViewById(R.id.btnMyEvaCancel);
		btnMyEvaCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The twenty star fields are rebound to this dialog's views, so the handlers below always
		// act on the dialog being shown.
		img11 = (ImageView) diaView.findViewById(R.id.img11);
		img12 = (ImageView) diaView.findViewById(R.id.img12);
		img13 = (ImageView) diaView.findViewById(R.id.img13);
		img14 = (ImageView) diaView.findViewById(R.id.img14);
		img15 = (ImageView) diaView.findViewById(R.id.img15);
		img21 = (ImageView) diaView.findViewById(R.id.img21);
		img22 = (ImageView) diaView.findViewById(R.id.img22);
		img23 = (ImageView) diaView.findViewById(R.id.img23);
		img24 = (ImageView) diaView.findViewById(R.id.img24);
		img25 = (ImageView) diaView.findViewById(R.id.img25);
		img31 = (ImageView) diaView.findViewById(R.id.img31);
		img32 = (ImageView) diaView.findViewById(R.id.img32);
		img33 = (ImageView) diaView.findViewById(R.id.img33);
		img34 = (ImageView) diaView.findViewById(R.id.img34);
		img35 = (ImageView) diaView.findViewById(R.id.img35);
		img41 = (ImageView) diaView.findViewById(R.id.img41);
		img42 = (ImageView) diaView.findViewById(R.id.img42);
		img43 = (ImageView) diaView.findViewById(R.id.img43);
		img44 = (ImageView) diaView.findViewById(R.id.img44);
		img45 = (ImageView) diaView.findViewById(R.id.img45);
		// Each row of five stars works the same way: tapping star k shows stars 1 to k as star2
		// and the rest as star1, and stores k as that row's score. For example, tapping img13
		// fills img11 to img13 and sets Eva1 to 3.
		img11.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img11.setImageResource(R.drawable.star2);
				img12.setImageResource(R.drawable.star1);
				img13.setImageResource(R.drawable.star1);
				img14.setImageResource(R.drawable.star1);
				img15.setImageResource(R.drawable.star1);
				Eva1 = 1;
			}
		});
		img12.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img11.setImageResource(R.drawable.star2);
				img12.setImageResource(R.drawable.star2);
				img13.setImageResource(R.drawable.star1);
				img14.setImageResource(R.drawable.star1);
				img15.setImageResource(R.drawable.star1);
				Eva1 = 2;
			}
		});
		img13.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img11.setImageResource(R.drawable.star2);
				img12.setImageResource(R.drawable.star2);
				img13.setImageResource(R.drawable.star2);
				img14.setImageResource(R.drawable.star1);
				img15.setImageResource(R.drawable.star1);
				Eva1 = 3;
			}
		});
		img14.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img11.setImageResource(R.drawable.star2);
				img12.setImageResource(R.drawable.star2);
				img13.setImageResource(R.drawable.star2);
				img14.setImageResource(R.drawable.star2);
				img15.setImageResource(R.drawable.star1);
				Eva1 = 4;
			}
		});
		img15.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img11.setImageResource(R.drawable.star2);
				img12.setImageResource(R.drawable.star2);
				img13.setImageResource(R.drawable.star2);
				img14.setImageResource(R.drawable.star2);
				img15.setImageResource(R.drawable.star2);
				Eva1 = 5;
			}
		});
		// Second row, stored in Eva2; tapping img23 fills img21 to img23 and sets Eva2 to 3.
		img21.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star1);
				img23.setImageResource(R.drawable.star1);
				img24.setImageResource(R.drawable.star1);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 1;
			}
		});
		img22.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star1);
				img24.setImageResource(R.drawable.star1);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 2;
			}
		});
		img23.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star2);
				img24.setImageResource(R.drawable.star1);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 3;
			}
		});
		img24.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star2);
				img24.setImageResource(R.drawable.star2);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 4;
			}
		});
		img25.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star2);
				img24.setImageResource(R.drawable.star2);
				img25.setImageResource(R.drawable.star2);
				Eva2 = 5;
			}
		});
		// Third row, stored in Eva3.
		img31.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star1);
				img33.setImageResource(R.drawable.star1);
				img34.setImageResource(R.drawable.star1);
				img35.setImageResource(R.drawable.star1);
				Eva3 = 1;
			}
		});
		img32.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star1);
				img34.setImageResource(R.drawable.star1);
				img35.setImageResource(R.drawable.star1);
				Eva3 = 2;
			}
		});
		img33.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Eva3 = 3;
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star2);
				img34.setImageResource(R.drawable.star1);
				img35.setImageResource(R.drawable.star1);
			}
		});
		img34.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star2);
				img34.setImageResource(R.drawable.star2);
				img35.setImageResource(R.drawable.star1);
				Eva3 = 4;
			}
		});
		img35.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star2);
				img34.setImageResource(R.drawable.star2);
				img35.setImageResource(R.drawable.star2);
				Eva3 = 5;
			}
		});
		// Fourth row, stored in Eva4.
		img41.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star1);
				img43.setImageResource(R.drawable.star1);
				img44.setImageResource(R.drawable.star1);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 1;
			}
		});
		img42.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star1);
				img44.setImageResource(R.drawable.star1);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 2;
			}
		});
		img43.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star2);
				img44.setImageResource(R.drawable.star1);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 3;
			}
		});
		img44.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star2);
				img44.setImageResource(R.drawable.star2);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 4;
			}
		});
		img45.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star2);
				img44.setImageResource(R.drawable.star2);
				img45.setImageResource(R.drawable.star2);
				Eva4 = 5;
			}
		});
		// The OK button is looked up above, and the dialog shows with the star rows starting from
		// the images in the layout.
		dialog.show();
	}

	private ArrayList<String> arrEvaUser = new ArrayList<String>();
	private ArrayList<String> arrEvaTime = new ArrayList<String>();
	private ArrayList<String> arrEvaContent = new ArrayList<String>();
	/**
	 * Appends three fixed entries, one to each list per step, so user, time and content stay
	 * aligned by index.
	 */
	private void getEvaluate(){
		arrEvaUser.add("李白");
		arrEvaTime.add("2013-8-29 12:00:00");
		arrEvaContent.add("aaaaaaaaaaaaaaaaaaaaaaaabbbbbbbbbbbbbbbbbbbbbbccccccccccccccccccccccccddddddd");
        arrEvaUser.add("杜甫");
        arrEvaTime.add("2013-8-29 13:00:00");
        arrEvaContent.add("aaaaaaaaaaaaaaaaaaaaaaaabbbbb");
        arrEvaUser.add("白居易");
        arrEvaTime.add("2013-8-29 14:00:00");
        arrEvaContent.add("aaaaaaaaaaaaaaaaaaaaaaaabbbbb\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29");
	}
	
	//事件函数---------------------------------------------------
	private MiniSecApp myApp;

	//显示提示信息
	private void showTip(String strTip){
		// Short toast on this activity; used for network, posting and permission messages.
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
	
	//重写OnKeyDown，获取退出键事件
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Back on the main list finishes the activity, on the detail view rebuilds the main
		    // list, and on the evaluation screen rebuilds the detail view. In those three cases
		    // the event is not passed on to the superclass.
		    if(keyCode == KeyEvent.KEYCODE_BACK){
		    	if(showWindow == 1){
		    		finish();
		    		return false;
		    	}else if(showWindow == 2){
		    		showMain();
		    		return false;
		    	}else if(showWindow == 3){
		    		showContentInfo(curPosition);
		    		return false;
		    	}
		    }
		    // Other keys, or an unknown showWindow value, keep the default handling.
		    return super.onKeyDown(keyCode, event);
	    }
	
	//刷新（页面加载时刷新）
	private void refreshList(boolean result){
	
		// Only the main list has an adapter over arrInfo to refresh; on other screens lvInfo
		// belongs to a layout that is no longer shown.
		if(showWindow == 1){
		    BaseAdapter sAdapter = (BaseAdapter) lvInfo.getAdapter();
		    sAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Bound to the main looper, so code posted here may touch views and the adapter's lists.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()){

        //覆写消息处理方法
        @Override
        public void handleMessage(Message msg){
        	// The bundle key names the request. Only "hintCount" leads to a list refresh; the
        	// other two keys are read with no further effect.
        	if(msg.getData().containsKey("hintCount")){
        		//刷新通知分享列表
        		boolean result = msg.getData().getBoolean("hintCount");
        		refreshList(result);
        	}else if(msg.getData().containsKey("qryCommunity")){
        		msg.getData().getBoolean("qryCommunity");
            } else if(msg.getData().containsKey("joinCommunity")){
        		msg.getData().getBoolean("joinCommunity");
            }
        }
    };
	
	//获取通知信息（异步）
	private void getListInfo(){
		// With no network the lists and the adapter are left as they were.
		if(!webConnect.networkAvailable(this)){
			showTip("网络连接失败，无法获取防范提示信息！");
		}else{
			// Both lists are cleared here on the UI thread and the adapter is told at once. The
			// worker thread collects the new items in its own lists, which are copied in on the
			// UI thread just before notifyDataSetChanged.
			arrInfo.clear();
			arrInfoContent.clear();
			refreshList(false);
	    	new Thread(new Runnable() {
		    // Each started thread has its own message and bundle, so overlapping fetches do not
		    // share them.
		    final Message msg = handler.obtainMessage();
		    final Bundle bundle = new Bundle();	
            //向界面发送结果消息
		    final ArrayList<String> newInfo = new ArrayList<String>();
		    final ArrayList<String> newContent = new ArrayList<String>();
		    // Stores the result flag under msgType, then posts to the main thread both the list
		    // swap and the handler call, so the adapter data never changes off the UI thread.
		    private void sendMessage(String msgType, boolean result){
 		        bundle.putBoolean(msgType, result);
 		        msg.setData(bundle);		 
 		        handler.post(new Runnable() {
 		            @Override
 		            public void run() {
 		                arrInfo.clear();
 		                arrInfo.addAll(newInfo);
 		                arrInfoContent.clear();
 		                arrInfoContent.addAll(newContent);
 		                // handleMessage is called directly inside the posted runnable, so the
 		                // refresh runs right after the copy, in the same step.
 		                handler.handleMessage(msg);
 		            }
 		        });
            }
            @Override
            public void run() {
				try{
				   // First request: the total number of notices for this service, sent with the
				   // user data in JSON form.
				   String strResult = myApp.webSrv.GetNoticeTotle(myApp.userBase.ConvertToJson(myApp.userBase),
						   serviceId, "");
				   JSONTokener jsonParser = new JSONTokener(strResult);
				   JSONObject person = (JSONObject) jsonParser.nextValue();
				   if (person.getInt("Status") == 200) {
					   // hintCount and pageCount are written on this worker thread and read by the
					   // paging handlers on the main thread.
					   hintCount = person.getInt("ReplyObject");
					   // Ceiling division by ten: 25 gives 25/10 = 2, and because 25 > 20
					   // pageCount becomes 3. A total of 20 gives exactly 2.
					   pageCount = hintCount/10;
					   if(hintCount > 10 * pageCount){
					       pageCount = pageCount + 1;
					   }
					   if(hintCount > 0){
						   String result = myApp.webSrv.GetNoticeList(myApp.userBase.ConvertToJson(myApp.userBase),
							    serviceId, (curPage-1)*10+1, 10);
						   JSONTokener jsonParser1 = new JSONTokener(result);
						   JSONObject person1 = (JSONObject) jsonParser1.nextValue();
						   if (person1.getInt("Status") == 200) {
							   JSONArray arrCommunityList = person1.getJSONArray("ReplyObject");
						       for (int i = 0; i < arrCommunityList.length(); i++) {
								   // Each array element is read as a string and parsed again into
								   // a JSONObject that holds a caption and a body.
								   JSONTokener fileObject = new JSONTokener(arrCommunityList.getString(i));
								   JSONObject resultFile = (JSONObject) fileObject.nextValue();
								   newInfo.add(resultFile.getString("NoticeCaption"));
								   newContent.add(resultFile.getString("NoticeInfo"));
								   Log.d("arrInfoContent", resultFile.getString("NoticeInfo"));
						       }
						   }
					   }
					   // Reports success whenever the count request returns Status 200, even if
					   // the total is 0 or the page request fails; the lists are then empty.
					   sendMessage("hintCount",true);				
				   }else{
				       sendMessage("hintCount", false);
				   }
				}catch(Exception e){
					// Any failure, whether network, parsing or a cast, reports false, and the
					// lists are still replaced by whatever had been collected.
					sendMessage("hintCount", false);
				}
			}
	    	}).start();
		}
	}
}
