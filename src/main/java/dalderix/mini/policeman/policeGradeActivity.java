/*
 * Shows one police officer's evaluation history and lets the user start or edit an evaluation.
 * onCreate takes the officer's name, ID and station from the launching Intent, then showMain
 * builds the screen and calls getMyEvaluate, which fetches the grade list and this month's
 * evaluation count on a worker thread. Results come back through handler: a posted Runnable swaps
 * the fetched grades into gradeList, and the message that follows makes refreshChatList redraw the
 * list and clear the getting flag. Creating or editing an evaluation opens policeGradeEvaActivity
 * for a result, and a RESULT_OK reply triggers another fetch.
 */
package dalderix.mini.policeman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.PoliceGrade;
import dalderix.mini.policeman.util.ChatEntity;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class policeGradeActivity extends Activity {
	
	private static final String savePath = "/sdcard/Police/";
	/**
	 * Application object that supplies the current user, the userBase sent with every request and
	 * the webSrv client.
	 */
	private MiniSecApp myApp;
	Intent intent;
	
	private String policeName;
	private String policeID;
	private String policeStation;
	private ArrayList<String> arrEvaUser = new ArrayList<String>();
	private ArrayList<String> arrEvaTime = new ArrayList<String>();
	private ArrayList<String> arrEvaContent = new ArrayList<String>();
	private ListView lvChatList = null;
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	/**
	 * Backing data for the list view; ChatAdapter reads it directly, and it is cleared and
	 * refilled only inside a Runnable posted to the main looper.
	 */
	private List<PoliceGrade> gradeList = new ArrayList<PoliceGrade>();
	private ChatAdapter listAdapter = null;
	ImageView img11, img12, img13, img14, img15;
	ImageView img21, img22, img23, img24, img25;
	ImageView img31, img32, img33, img34, img35;
	ImageView img41, img42, img43, img44, img45;
	EditText edMyEvaContent;
	Button btnMyEvaOK;
	Dialog dialog;
	
	/**
	 * Star scores read by sendNewEvaluate; Eva2, Eva3 and Eva4 become Service, Justice and Norm,
	 * and a submission with all three at 0 is refused.
	 */
	int Eva1=0, Eva2=0, Eva3=0, Eva4=0;
	String evaContent = "";
	PoliceGrade grade = new PoliceGrade();
	
	int evaType=0;
	private ChatEntity chatEntity;
	/* 我的对此民警评价 */
	String myEvaContent;
	/**
	 * Number of evaluations the server reports for this officer in the current month, set by
	 * getMyEvaluate's worker thread; 0 allows a new evaluation, and a value above 1 blocks
	 * editing.
	 */
	int evaCount=0;
	/**
	 * True from the start of getMyEvaluate until refreshChatList runs; while it is set, the send
	 * button, the edit buttons and a second fetch only show a tip.
	 */
	boolean getting=false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp)getApplication();
		intent = this.getIntent();
		policeName = intent.getStringExtra("policeName");
		// policeID keys the photo file, filters the fetched grades and selects the monthly count
		// request.
		policeID = intent.getStringExtra("policeID");
		policeStation = intent.getStringExtra("policeStation");
		
		showMain();
			
	}
	
	
	
	private void showMain(){
		setContentView(R.layout.police_grade);
		
		TextView tvEvaTitle = (TextView) findViewById(R.id.tvInfoMain);
		tvEvaTitle.setText("民警："+policeName+"评价记录");
		
		ImageView imgUser = (ImageView) findViewById(R.id.imgUser);
		photoUtil.loadPhoto(imgUser, policeID+".jpg");
		TextView tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(policeName);
		TextView tvStation = (TextView) findViewById(R.id.tvStation);
		tvStation.setText(policeStation);
		Button btn_send = (Button) findViewById(R.id.btn_send_police);
		
		// User type 1 only views history. INVISIBLE alone would still reserve the bottom bar's
		// space, so its height is also forced to 1 to give the list almost the whole screen.
		if (myApp.user.UserType==1){
			btn_send.setVisibility(View.INVISIBLE);
			
			RelativeLayout rlBottom = (RelativeLayout)findViewById(R.id.rl_bottom);
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) rlBottom.getLayoutParams(); //取底部栏当前的布局参数
		    linearParams.height = 1;// 底部栏的高强制设成1
		    rlBottom.setLayoutParams(linearParams); //使设置好的布局参数应用到底部栏
		    rlBottom.setVisibility(View.INVISIBLE);
		}
		
		btn_send.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (getting){
					showTip("系统正在获取数据，请稍后再试");
				}else{
					// A new evaluation is allowed only when the server counted none this month;
					// evaCount comes from the last completed fetch.
					if (evaCount==0){
						showNewMyEva();
					}else{
						Dialog dlg = new AlertDialog.Builder(policeGradeActivity.this)
						.setTitle("评警")
						.setMessage("为保证评价的公平公正，每月只能进行一次评价！")
						.setCancelable(false)
						.setNegativeButton("确    定",
							null)
						.create();
						dlg.show();
					}
				}
			}
		});
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.ibBack);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		lvChatList = (ListView) findViewById(R.id.listview); // 获取ListView对象
		// The adapter constructor does not keep the list passed in and reads gradeList instead, so
		// a refresh only needs notifyDataSetChanged.
		listAdapter = new ChatAdapter(policeGradeActivity.this, chatList);
		lvChatList.setAdapter(listAdapter); // 为ListView列表设置数据源
		// Called last so the adapter is already attached when refreshChatList notifies it.
		getMyEvaluate();
	}
	
	/**
	 * Decides whether the grade at position may be edited: it must date from the current month,
	 * and evaCount must not exceed 1.
	 */
	private void EvaEdit(int position){
		if (this.getting){
			showTip("系统正在获取数据，请稍后再试");
		}
		else{
			String curMonth = DateTime.getCurTime();
			// Cuts the timestamp to its year-month prefix. When the seventh character is a dash,
			// the month has one digit and six characters are kept; otherwise seven are kept. This
			// assumes a four-digit year followed by a dash.
			if (curMonth.substring(6, 7).compareTo("-")==0)//1月到9月2位的小月/日
				curMonth = curMonth.substring(0, 6);
			else
				curMonth = curMonth.substring(0, 7);
			
			Log.d("当前年月：", curMonth);
			String gradeMonth = "";
			// RequestDate is cut the same way, so the two prefixes are equal only for the same
			// month. A RequestDate shorter than seven characters makes substring throw here.
			if (gradeList.get(position).RequestDate.substring(6, 7).compareTo("-")==0)//1月到9月2位的小月/日
				gradeMonth = gradeList.get(position).RequestDate.substring(0, 6);
			else
				gradeMonth = gradeList.get(position).RequestDate.substring(0, 7);			
			
			Log.d("当前年月2：", gradeMonth);
			if (curMonth.compareTo(gradeMonth)!=0){
				Dialog dlg = new AlertDialog.Builder(policeGradeActivity.this)
				.setTitle("评警")
				.setMessage("不能修改以前的评价！")
				.setCancelable(false)
				.setNegativeButton("确    定",
					null)
				.create();
				dlg.show();
			}else{
				if(evaCount>1){
					Dialog dlg = new AlertDialog.Builder(policeGradeActivity.this)
					.setTitle("评价修改")
					.setMessage("为保证评价的公平公正，每月只能修改一次，您已修改，不能再次修改！")
					.setCancelable(false)
					.setNegativeButton("确    定",
						null)
					.create();
					dlg.show();
				}else{
					showMyEva(position);
				}
			}
		}
	}
	
	//修改历史评价
	 private void showMyEva(int position) {
			// Opens the evaluation screen pre-filled with the selected grade's three scores and
			// text. Request code 1 is the value onActivityResult checks before it refetches.
			Intent evaIntent = new Intent(this,policeGradeEvaActivity.class);
			//通过Intent对象将参数传递到别一个Activity
			evaIntent.putExtra("policeName", this.policeName);
			evaIntent.putExtra("policeID", this.policeID);
			evaIntent.putExtra("policeStation", this.policeStation);
			evaIntent.putExtra("Service", gradeList.get(position).Service);
			evaIntent.putExtra("Justice", gradeList.get(position).Justice);
			evaIntent.putExtra("Norm", gradeList.get(position).Norm);
			evaIntent.putExtra("Info", gradeList.get(position).Info);
			
			//启动新Activity
			startActivityForResult(evaIntent, 1);  //其中的1，表示待启动的Activity的标识
		}
	 
	 
	 //新评价
	 private void showNewMyEva() {
			// Opens the same screen as showMyEva, but with zero scores and empty text so the form
			// starts blank.
			Intent evaIntent = new Intent(this,policeGradeEvaActivity.class);
			//通过Intent对象将参数传递到别一个Activity
			evaIntent.putExtra("policeName", this.policeName);
			evaIntent.putExtra("policeID", this.policeID);
			evaIntent.putExtra("policeStation", this.policeStation);
			evaIntent.putExtra("Service", 0);
			evaIntent.putExtra("Justice", 0);
			evaIntent.putExtra("Norm", 0);
			evaIntent.putExtra("Info", "");
			
			//启动新Activity
			startActivityForResult(evaIntent, 1);  //其中的1，表示待启动的Activity的标识
		}
	 
	 
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only a successful return from the evaluation screen triggers a refetch, and that
			// refetch also refreshes evaCount for the monthly limits.
			if (resultCode == RESULT_OK){
				if (requestCode == 1) {
					getMyEvaluate();
				}
			}
		}
	 
	
	
	/**
	 * Submits Eva2–Eva4 and the typed text as a grade dated now by the current user, then reports
	 * back through handler under the key sendPolice.
	 */
	private void sendNewEvaluate() {
		if (Eva2 == 0 && Eva3 == 0 && Eva4 == 0) {
			showTip("请评警后再提交");
		}
		else if (!webConnect.networkAvailable(policeGradeActivity.this)) {
			showTip("网络连接失败，暂时无法评警！");
		}
		else{
			myEvaContent = edMyEvaContent.getText().toString().trim();
			//创建子线程，提交评价
			new Thread(new Runnable() {
				// Each thread obtains a single Message and Bundle, and each run path calls
				// sendMessage exactly once, as one Message may only be sent once.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
		
				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				public void run() {				
					try{			
						PoliceGrade police = new PoliceGrade();
						police.Info = myEvaContent;
						police.Justice = Eva3;
						police.Norm = Eva4;
						police.Service = Eva2;
						police.PoliceId = policeID;
						police.RequestDate = DateTime.getCurTime();
						police.RequestID = myApp.user.UserId;
						String strResult = myApp.webSrv.CreatePoliceGrade(myApp.userBase.ConvertToJson(myApp.userBase),
								police.ConvertToJson(police));
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						//  reply进行相应回复的识别
						if (person.getInt("Status") == 200)	{
							sendMessage("sendPolice", true);
						}else{
							sendMessage("sendPolice", false);
						}		
					}catch (Exception e) {
						sendMessage("sendPolice", false);
					}
				}
			}).start();	
		}
	}


	
	
	/* 获取民警评价列表 */
	private void getMyEvaluate() {
		// Checks the network first, then the getting flag, so a second call during a fetch only
		// shows a tip. getting is set before the thread starts and is cleared only by
		// refreshChatList.
		if (!webConnect.networkAvailable(policeGradeActivity.this)) {
			showTip("网络连接失败，无法获取我的评价记录！");
		}
		else if (this.getting){
			showTip("系统正在获取数据，请稍后再试");
		}
		else {
			getting=true;
			//		通过多线程调用网络，获取民警的评价列表
			new Thread(new Runnable() {
				// Grades are gathered here off the main thread, so gradeList is not modified while
				// the adapter may be reading it.
				private final List<PoliceGrade> newGrades = new ArrayList<PoliceGrade>();
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				public void run() {
					try {	
						// Results are collected into a local list. The shared lists are replaced
						// on the main thread just before refreshChatList notifies the adapter.
						
						String strResult = myApp.webSrv.GetPoliceGradeList(
								myApp.userBase
										.ConvertToJson(myApp.userBase),
								-1, 20);
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser
								.nextValue();

						// The fetched list is not limited to this officer, so each entry's
						// PoliceId is compared with policeID and only matching entries are kept. A
						// non-200 status leaves newGrades empty.
						if (person.getInt("Status") == 200) {
							JSONArray arrCommunityList = person.getJSONArray("ReplyObject");
							for (int i = 0; i < arrCommunityList.length(); i++) {
								jsonParser = new JSONTokener(arrCommunityList.getString(i));
								JSONObject resultFile = (JSONObject) jsonParser.nextValue();
								String strPoliceId = resultFile.getString("PoliceId"); 
								if (policeID.compareTo(strPoliceId) == 0){
									PoliceGrade police = new PoliceGrade();
									police.RequestDate = resultFile.getString("RequestDate");
									police.Justice = resultFile.getInt("Justice");
									police.Service = resultFile.getInt("Service");
									police.Norm = resultFile.getInt("Norm");
									police.Info = resultFile.getString("Info");
									
									newGrades.add(police);
								}
							}
						}		
						
						// evaCount is reset only after this reply parses, so an exception anywhere
						// earlier leaves the previous count in place. A parsed reply with a
						// non-200 status gives 0.
						strResult = myApp.webSrv.GetPoliceGradeNumberCurrentMonth(
								myApp.userBase
										.ConvertToJson(myApp.userBase),
								policeID);
						JSONTokener jsonParser1 = new JSONTokener(strResult);
						JSONObject person1 = (JSONObject) jsonParser1.nextValue();
						evaCount=0;
						if (person1.getInt("Status") == 200) {
							evaCount = person1.getInt("ReplyObject");
						}
						
					} catch (Exception e) {
					}
					// The posted Runnable and the message enter the main looper's queue in this
					// order, so gradeList is replaced before refreshChatList calls
					// notifyDataSetChanged. Both are sent even after an exception, which keeps any
					// grades already collected and always clears getting.
					handler.post(new Runnable() {
						public void run() {
							chatList.clear();
							gradeList.clear();
							gradeList.addAll(newGrades);
						}
					});
					sendMessage("policeGrade", true);
				}
				}).start();
		}
	}
	
	

	// 通过handler函数来刷新评警显示列表
	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		// Dispatches on the key the worker put in the Bundle: policeGrade comes from getMyEvaluate
		// and sendPolice from sendNewEvaluate. A message with neither key is ignored.
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("policeGrade")) {
				boolean result = msg.getData().getBoolean("policeGrade");
				refreshChatList(result);
			} else if (msg.getData().containsKey("sendPolice")) {
				boolean result = msg.getData().getBoolean("sendPolice");
				refreshSendChat(result);
			}
		}
	};

	// 刷新评警显示列表
	private void refreshChatList(boolean result) {
		// Clearing getting here, on the main thread and after the new grades are in place,
		// re-enables the send and edit actions.
		this.getting=false;
		try{
			BaseAdapter sAdapter = (BaseAdapter) lvChatList.getAdapter();
			sAdapter.notifyDataSetChanged();
		}catch(Exception e){
		}
	}

	// 刷新新内容显示列表
	private void refreshSendChat(boolean result) {
		// On success, the dialog is dismissed and any exception from that is ignored. A tip is
		// then shown and the list is refetched, so evaCount and the grades include the new
		// evaluation.
		if (!result) {
			showTip("评警失败！");
		} else {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			try {
				BaseAdapter sAdapter = (BaseAdapter) lvChatList.getAdapter();
				sAdapter.notifyDataSetChanged();
				showTip("评警成功，谢谢您的支持！");
				getMyEvaluate();
			} catch (Exception e) {
			}
		}
	}

	
	
	
	private void showTip(String strTip){
		Toast.makeText(policeGradeActivity.this, strTip, Toast.LENGTH_SHORT)
		.show();
	}
	
	

	/**		 * 为ListView填充每一项数据的适配器     */
	private class ChatAdapter extends BaseAdapter {
		private Context context = null;

		private LayoutInflater inflater = null;
		// 两个标志位，用于区别当前数据来源，分为来自连接中，来自自己
		private int COME_MSG = 0;
		private int TO_MSG = 1;

		public ChatAdapter(Context context, List<ChatEntity> chatList) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		/**
		 * The row count follows gradeList, which is why gradeList changes only on the main thread,
		 * just before a notify.
		 */
		public int getCount() {
			return gradeList.size();
		}

		public Object getItem(int position) {
			return gradeList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			return 2;
		}

		public int getItemViewType(int position) {
			return 0;
		}

		/**
		 * Inflates a row and caches its views in a ChatHolder the first time, and reuses the
		 * holder for recycled rows. The edit button is hidden for user type 1 only at inflation,
		 * so recycled rows keep that state.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder = null;
			if (convertView == null) {
				chatHolder = new ChatHolder();
				convertView = inflater.inflate(R.layout.police_grade_item, null);
				chatHolder.timeTextView = (TextView) convertView.findViewById(R.id.tvTime);
				chatHolder.contentTextView = (TextView) convertView.findViewById(R.id.edMyEvaContent);
				chatHolder.btnEdit = (Button) convertView.findViewById(R.id.btnEdit);
				
				if (myApp.user.UserType==1){//此类用户不能修改评价
					chatHolder.btnEdit.setVisibility(View.INVISIBLE);
				}
				
				chatHolder.img21 = (ImageView) convertView.findViewById(R.id.img21);
				chatHolder.img22 = (ImageView) convertView.findViewById(R.id.img22);
				chatHolder.img23 = (ImageView) convertView.findViewById(R.id.img23);
				chatHolder.img24 = (ImageView) convertView.findViewById(R.id.img24);
				chatHolder.img25 = (ImageView) convertView.findViewById(R.id.img25);
				
				chatHolder.img31 = (ImageView) convertView.findViewById(R.id.img31);
				chatHolder.img32 = (ImageView) convertView.findViewById(R.id.img32);
				chatHolder.img33 = (ImageView) convertView.findViewById(R.id.img33);
				chatHolder.img34 = (ImageView) convertView.findViewById(R.id.img34);
				chatHolder.img35 = (ImageView) convertView.findViewById(R.id.img35);
				
				chatHolder.img41 = (ImageView) convertView.findViewById(R.id.img41);
				chatHolder.img42 = (ImageView) convertView.findViewById(R.id.img42);
				chatHolder.img43 = (ImageView) convertView.findViewById(R.id.img43);
				chatHolder.img44 = (ImageView) convertView.findViewById(R.id.img44);
				chatHolder.img45 = (ImageView) convertView.findViewById(R.id.img45);
				
				
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			// 复用的列表项也要绑定当前位置
			chatHolder.btnEdit.setOnClickListener(new MyOnClickListener(position)); 

			chatHolder.timeTextView.setText(gradeList.get(position).RequestDate);
			chatHolder.contentTextView.setText(gradeList.get(position).Info);

			

			// The scrolling movement method lets long comment text be scrolled inside the row.
			chatHolder.contentTextView.setSelected(true);
			chatHolder.contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
			int score;
			// Each rating row is first reset to star1, because recycled rows keep their earlier
			// images, and then the first score stars become star2. For example, a Service of 3
			// fills img21–img23 and leaves img24 and img25 as star1. A score of 0 or less fills
			// none, and a score above 5 fills all five.
			score = gradeList.get(position).Service;
			chatHolder.img21.setImageResource(R.drawable.star1);
			chatHolder.img22.setImageResource(R.drawable.star1);
			chatHolder.img23.setImageResource(R.drawable.star1);
			chatHolder.img24.setImageResource(R.drawable.star1);
			chatHolder.img25.setImageResource(R.drawable.star1);
			if (score>=1) chatHolder.img21.setImageResource(R.drawable.star2);
			if (score>=2) chatHolder.img22.setImageResource(R.drawable.star2);
			if (score>=3) chatHolder.img23.setImageResource(R.drawable.star2);
			if (score>=4) chatHolder.img24.setImageResource(R.drawable.star2);
			if (score>=5) chatHolder.img25.setImageResource(R.drawable.star2);
			
			// Justice uses the img3x row, with the same reset-then-fill steps.
			score = gradeList.get(position).Justice;
			chatHolder.img31.setImageResource(R.drawable.star1);
			chatHolder.img32.setImageResource(R.drawable.star1);
			chatHolder.img33.setImageResource(R.drawable.star1);
			chatHolder.img34.setImageResource(R.drawable.star1);
			chatHolder.img35.setImageResource(R.drawable.star1);
			if (score>=1) chatHolder.img31.setImageResource(R.drawable.star2);
			if (score>=2) chatHolder.img32.setImageResource(R.drawable.star2);
			if (score>=3) chatHolder.img33.setImageResource(R.drawable.star2);
			if (score>=4) chatHolder.img34.setImageResource(R.drawable.star2);
			if (score>=5) chatHolder.img35.setImageResource(R.drawable.star2);

			// Norm uses the img4x row in the same way.
			score = gradeList.get(position).Norm;
			chatHolder.img41.setImageResource(R.drawable.star1);
			chatHolder.img42.setImageResource(R.drawable.star1);
			chatHolder.img43.setImageResource(R.drawable.star1);
			chatHolder.img44.setImageResource(R.drawable.star1);
			chatHolder.img45.setImageResource(R.drawable.star1);
			if (score>=1) chatHolder.img41.setImageResource(R.drawable.star2);
			if (score>=2) chatHolder.img42.setImageResource(R.drawable.star2);
			if (score>=3) chatHolder.img43.setImageResource(R.drawable.star2);
			if (score>=4) chatHolder.img44.setImageResource(R.drawable.star2);
			if (score>=5) chatHolder.img45.setImageResource(R.drawable.star2);		
			return convertView;
		}

		/**
		 * Holds one row's view references so findViewById runs only when a row is inflated; img2x,
		 * img3x and img4x are the Service, Justice and Norm stars.
		 */
		private class ChatHolder {
			private TextView timeTextView;
			private TextView contentTextView;
			private Button btnEdit;
			
			private ImageView img21, img22, img23, img24, img25;
			private ImageView img31, img32, img33, img34, img35;
			private ImageView img41, img42, img43, img44, img45;
			
		}
		
		/**
		 * Captures the row position at bind time, so a click edits the grade that row currently
		 * shows; getView creates a new listener on every bind.
		 */
		private class MyOnClickListener implements View.OnClickListener {			
			private int position;
	        public MyOnClickListener(int position) {				
				this.position = position;
			}
			@Override
            public void onClick(View v)  // 按下后调用
			{
				EvaEdit(position);
			}
		}
	}
	

}
