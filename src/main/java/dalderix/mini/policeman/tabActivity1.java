/*
 * Main service grid of eleven cells built from the parallel tabIcon and tabName arrays. The cell
 * at position i shows entry i and, when tapped, opens the screen tied to that position. tabCount
 * keeps a badge number per position. MyReceiver updates only position 0 from broadcasts and
 * refreshes the grid through the static imgAdapter. The receiver is registered in onCreate and
 * unregistered in onDestroy. mainHandler rebuilds the layout through showMain when it gets an
 * update message.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class tabActivity1 extends Activity {

	tabActivity1 curActivity;
	/**
	 * Position i in this array, in tabName and in tabCount describes the same cell. The order must
	 * match the position checks in ItemClickListener.
	 */
	public static int[] tabIcon = { 
		R.drawable.icon_1_11,
		R.drawable.icon_1_3,
		R.drawable.icon_1_9,
		R.drawable.icon_1_13,
		R.drawable.icon_1_15,
		R.drawable.icon_1_12,	
		R.drawable.icon_1_14,

		R.drawable.icon_1_1,
		R.drawable.icon_1_8,
		R.drawable.live_video,
		R.drawable.maps,
	}; 

	public static String[] tabName = {
		"我的社区",			//0
		"身份证业务", 			//1
		"户籍业务",			//2
		"治安业务",			//3
		"网吧业务",			//4
		"出入境业务",		//5
		"消防业务", 			//6
		"违章查询",			//7
		"防范提示",			//8
		"视频服务",			//9
		"地图服务"			//10
	}; 
	
	/**
	 * Starts as all zeros, so no badge is shown until a broadcast sets a count. It is static, so
	 * counts outlive a single activity instance.
	 */
	public static int[] tabCount = new int[11];  

	private MiniSecApp myApp;
	private MyReceiver receiver;

	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>(); 

	/**
	 * Static so showMain and the receiver share one adapter instance, and the badge counts shown
	 * survive a layout rebuild.
	 */
	public static ImageAdapter imgAdapter;

	public static GridView gridview;
	
	int ii = 0;

	/**
	 * Acts only when the message's tongzhi string equals update. It then calls showMain to inflate
	 * the layout again and rebind the grid on the main thread.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			Log.d("tongzhi", "tongzhi");
			if (msg.getData().getString("tongzhi").compareTo("update") == 0) {
				Log.d("tongzhi", "tongzhi");
				showMain();
				Log.d("tongzhi", "tongzhi");
			}
			super.handleMessage(msg);
		}
	};

	public  void onCreate (Bundle savedInstanceState)   
	{
		super.onCreate(savedInstanceState);

		myApp = (MiniSecApp) this.getApplication(); 
		curActivity = this;
		 
		// The adapter must exist before showMain, which binds it to the grid.
		imgAdapter = new ImageAdapter(this);
		
		showMain();
		
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		filter.addAction("android.intent.action.ONLINE");
		// The receiver listens for both actions; each is handled the same way, by reading
		// CountOnline.
		registerReceiver(receiver, filter);
	}

	public void showMain()   
	{
		// setContentView replaces the whole view tree, so the grid reference and its click
		// listener are set again on each call.
		setContentView(R.layout.gridtab1);

	    LinearLayout layout = (LinearLayout) findViewById(R.id.lineGrid); 
		gridview = (GridView) findViewById(R.id.gdTab1);  
		gridview.setNumColumns(4);
		gridview.setVerticalSpacing(20);
		
		gridview.setAdapter(imgAdapter);  

		gridview.setOnItemClickListener(new ItemClickListener());  
	}

	// 用户登录
	private void login()
	{	
		Intent login = new Intent(this, userLogin.class);
		login.putExtra("auto", 1);		//快速登录方式
		startActivity(login); 
	}

	// 显示提示信息
	private void showTip(String strTip)
	{
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	@Override 
	protected void onResume ()   
	{  
		super.onResume();  


		// gridview is assigned in showMain during onCreate, so it is set before onResume first
		// runs.
		gridview.requestFocus();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate; without it the destroyed activity would keep
		// receiving broadcasts.
		unregisterReceiver(receiver);
	};
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Ignores a null observer and passes any other observer to BaseAdapter.
		 */
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		public int getCount() {
			// The cell count follows tabIcon, so tabName and tabCount must be at least as long.
			return tabIcon.length;
		}

		public Object getItem(int position) {
			return true;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh grid_item for every position without reusing convertView, then fills in
		 * the icon, label and badge button.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
				View view = View.inflate(mContext, R.layout.grid_item, null); 
				ImageView image=(ImageView)view.findViewById(R.id.ItemImage);
				TextView text=(TextView)view.findViewById(R.id.ItemText);
				final Button button=(Button)view.findViewById(R.id.btnCount);
				image.setImageResource(tabIcon[position]);
				text.setText(tabName[position]);

				// Only UserType 0 sees badges. A count of 0 or less hides the button. Counts under
				// 10 are padded with a space on each side, so 3 shows as " 3 " and 12 shows as
				// "12". Any other user type never sees a badge.
				if (myApp.user.UserType == 0) { // 注册用户
					if (tabCount[position] <= 0) {
						button.setVisibility(View.INVISIBLE);
					}
					else {
						if (tabCount[position] < 10)
							button.setText(" " + String.valueOf(tabCount[position]) + " ");
						else
							button.setText(String.valueOf(tabCount[position]));
						button.setVisibility(View.VISIBLE);
					}
				}
				else {
					button.setVisibility(View.INVISIBLE);
				}
				return view;


		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener{  
		@Override
		public void onItemClick (AdapterView<?> arg0,//The AdapterView where the click happened  
				View arg1,//The view within the AdapterView that was clicked  
				int arg2,//The position of the view in the adapter  
				long arg3//The row id of the item that was clicked  
		)  
		{ 

			// UserType 2 gets a toast and then the login screen; every other type opens
			// commMineActivity.
			if(arg2 == 0){		//我的社区
				System.out.println("myApp.user.UserType.." + myApp.user.UserType);
				if(myApp.user.UserType!=2){
					Intent i  = new Intent(getApplicationContext(),commMineActivity.class);
					startActivity(i);
				}else{

					if (myApp.user.UserType == 2)  // 快速登录的用户不能用我的社区
						showTip("匿名用户不能使用本功能");
					login();
				}
			}else if(arg2 == 1){		//身份证办理
				Intent i = new Intent(curActivity, workActivity.class);
				// Identity-card work opens workActivity with fixed service and question codes,
				// unlike the category grids, which open their own activities.
				i.putExtra("serviceId", 101001);
				i.putExtra("questionId", 1101001);
				i.putExtra("serviceName", "身份证办理业务  ");
				curActivity.startActivity(i); 
			}else if(arg2 == 2){		//户籍业务
				Intent intent = new Intent(curActivity, censusActivity.class);  
				curActivity.startActivity(intent);
			}else if (arg2 == 3) {		//治安业务
				Intent intent = new Intent(curActivity, securityActivity.class);  
				curActivity.startActivity(intent);
			}else if (arg2 == 4) {		//网吧业务
				Intent intent = new Intent(curActivity, webActivity.class);  
				curActivity.startActivity(intent);
			}else if (arg2 == 5) {		//出入境业务
				Intent intent = new Intent(curActivity, borderActivity.class);  
				curActivity.startActivity(intent);
			}else if (arg2 == 6) {		//消防业务 
				Intent intent = new Intent(curActivity, fireActivity.class);  
				curActivity.startActivity(intent);
			}else if (arg2 == 7) {		//违章查询
				Intent i = new Intent(curActivity, webQueryActivity.class);  
				// queryTypeId is the clicked position, so it is always 7 here.
				i.putExtra("queryTypeId", arg2);
				curActivity.startActivity(i);

			}else if (arg2 == 8) {		//防范提示
				Intent i = new Intent(curActivity, PoliceNoticeActivity.class);  
				i.putExtra("serviceId", 101501);
				i.putExtra("serviceName", "防范提示");
				curActivity.startActivity(i);


			}else if (arg2 == 9) { //视频服务
				Intent toIntent = new Intent(curActivity, EZVideoServiceActivity.class);  
				curActivity.startActivity(toIntent);
			}else if (arg2 == 10) { //地图服务
				Intent toIntent = new Intent(curActivity, CameraInfoMapServActivity.class);  
				curActivity.startActivity(toIntent);
			}	
			else {  // 功能未完成
				showTip("该功能正在建设中... ...");
			}
		}   
	}   
	
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {		// 接收到广播
			// Only refreshes the grid when the online count actually changed; a broadcast without
			// extras reads as 0.
			int CountOnline = intent.getIntExtra("CountOnline", 0);
			
			// Comparing before writing avoids a grid redraw when the same count arrives again. For
			// example, a stored 0 and an incoming 5 sets the badge to 5 and notifies the adapter,
			// which redraws every cell.
			if (tabCount[0] != CountOnline) {
				tabCount[0] = CountOnline;
				imgAdapter.notifyDataSetChanged();
			}
		}

	}
}
