/*
 * Shows a three-cell grid where the first two cells can carry a count badge. onCreate builds the
 * list of row maps, hands it to ImageAdapter and registers a receiver for
 * "android.intent.action.MY_RECEIVER". Each broadcast refills that same list in place with new
 * counts and asks mHandler to redraw the grid. Clicks check myApp.user.UserType before opening a
 * screen. A feedback dialog sends text on a worker thread, and handler reports the result back on
 * the main thread.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalderix.mini.policeman.object.QuestionAnswer;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class tabActivity4 extends Activity {

	public GridView gridview4;
	/**
	 * Static, so each onCreate replaces it; mHandler refreshes whichever adapter was assigned
	 * last.
	 */
	public static ImageAdapter imgAdapter4;
	int c = 0;
	String notify = "";
	boolean isDeal = false;
	tabActivity4 act = this;
	private MiniSecApp myApp;
	// tab4
	public int[] tabIcon = {  
			R.drawable.yewu,R.drawable.icon_4_1, R.drawable.icon_4_6 };

	public String[] tabName = { "我的业务", "咨询建议", "评价互动" };

	public int[] tabCount = new int[3];
	/**
	 * Both counts start at 0, so the badges stay hidden until the first broadcast arrives.
	 */
	int CountWorkAccept;
	int CountAdvice;
	Intent intent;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myApp = (MiniSecApp) this.getApplication();
		// The same list object is given to ImageAdapter, so the receiver can clear and refill it
		// and the adapter sees the new rows without being rebuilt.
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < tabName.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Every row carries both counts; getView chooses which one to show by matching the
			// row's name.
			map.put("workAccept", CountWorkAccept);
			map.put("advice", CountAdvice);
			map.put("name", tabName[i]);
			map.put("icon", tabIcon[i]);
			list.add(map);
		}
		imgAdapter4 = new ImageAdapter(this,list);
		showMain();

		intent = getIntent();
		if (intent != null) {
			// A missing extra reads as false, so the toast shows only when the starting intent
			// sets isClick to true.
			boolean  isClick = intent.getBooleanExtra("isClick", false);
			if(isClick)
			Toast.makeText(this, "点击了消息", Toast.LENGTH_SHORT).show();
		}
		
		// 注册广播
		receiver = new MyReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		registerReceiver(receiver, filter);
	}

	private void showMain() {
		setContentView(R.layout.gridtab);
		gridview4 = (GridView) findViewById(R.id.gdTab);
		gridview4.setAdapter(imgAdapter4);
		
		gridview4.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Each of the three positions goes through the same UserType gate: 0 runs the item's
			// action, 1 shows the police-user tip, and any other value (2, say) starts login.
			if(arg2 == 0)
			{
				if(myApp.user.UserType == 0)
				{
					showMyWork();
				}
				else if (myApp.user.UserType == 1){
					showTip("民警用户不能使用本功能");
				}

				else
				{
					login();
				}
			
			}
			if(arg2 == 1)
			{
				if(myApp.user.UserType == 0)
				{showAdvice();
				}
				else if (myApp.user.UserType == 1){
					showTip("民警用户不能使用本功能");
				}

				else
				{
					login();
				}
			}
			if(arg2 == 2)
			{

				if(myApp.user.UserType == 0)
				{
					showPoliceMan();
				}
				
				else if (myApp.user.UserType == 1){
					showTip("民警用户不能使用本功能");
				}

				else
				{
					login();
				}
				
			}
		}
	}

	private void showPoliceMan() {
		Intent intPoliceMan = new Intent(this,policemanV3Activity.class);
		startActivity(intPoliceMan);
	}
	
	// 显示提示
	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {	
		super.onResume();
	}

	@Override
	protected void onPause() {	
		super.onPause();
	}
	private void login()
	{
		Intent  login = new Intent(this,userLogin.class);
		// Starts userLogin with the "auto" extra set to 1.
		login.putExtra("auto", 1);
		startActivity(login);
	}
	// 转向我的业务
	private void showMyWork() {
		Intent intent = new Intent(this, myWorkListActivity.class);
		startActivity(intent);
	}

	// 转向咨询建议
	private void showAdvice() {
		Intent intent = new Intent(this, adviceWindow.class);
		startActivity(intent);
	}

	private void showAnswer() {
		Intent intent = new Intent(this, answerActivity.class);
		startActivity(intent);
	}

	// 业务咨询
	private void showWorkQuestion() {
		Intent intent = new Intent(this, workQuestionActivity.class);
		startActivity(intent);
	}

	private void showQuestionAnswer() {
		Intent intent = new Intent(this, questionAnswerActivity.class);
		startActivity(intent);
	}

	// 通用问题回答
	private void showQuestion() {
		Intent intent = new Intent(this, questionAnswerActivity.class);
		startActivity(intent);
	}

	// 意见建议弹出框
	Dialog dialog;
	EditText edQuestionContent;

	/**
	 * Keeps the dialog and its EditText in fields so that sendNewIdea and dealNewIdeaResult can
	 * reach them after this method returns.
	 */
	private void showIdea(String strTitle) {
		View diaView = View.inflate(this, R.layout.question_dlg, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(diaView);

		TextView tvMyEvaTitle = (TextView) diaView.findViewById(R.id.tvQuestionTitle);
		tvMyEvaTitle.setText(strTitle);
		edQuestionContent = (EditText) diaView.findViewById(R.id.edQuestionContent);
		edQuestionContent.setHint("请输入您的意见或建议");

		Button btnQuestionOK = (Button) diaView.findViewById(R.id.btnQuestionOK);
		btnQuestionOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendNewIdea();
			}
		});

		Button btnQuestionCancel = (Button) diaView.findViewById(R.id.btnQuestionCancel);
		btnQuestionCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	private void dealNewIdeaResult(boolean result)
	{
		// On failure the dialog stays open, so the text is still there to resubmit.
		if (result==false)
		{
			showTip("您的意见建议提交失败！");
		}
		else
		{
			try
			{
				// An exception from dismiss is swallowed so the success tip is still shown.
				dialog.dismiss();
			}catch (Exception e){}
			showTip("您的意见或建议提交成功，我们表示感谢！");
		}
	}
	
	String newIdea;
	private void sendNewIdea()
	{
		// The input is trimmed, so text made only of whitespace counts as empty and is rejected.
		newIdea = edQuestionContent.getText().toString().trim();
		if (newIdea.compareTo("") == 0)
		{
			showTip("请输入您的意见或建议");
		}
		else if(!webConnect.networkAvailable(this))
		{
			showTip("网络连接失败，无法提交您的意见或建议！");
		}
		else
		{
			// The web call runs off the main thread; its outcome reaches the UI only through
			// handler.
			new Thread(new Runnable() 
			{
				// msg and bundle are created once, when the Runnable is built; run sends at most
				// one message through them.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				private void sendMessage(String msgType,boolean result)
				{
					bundle.putBoolean(msgType,result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				@Override
				public void run() 
				{
					try
					{
						QuestionAnswer question = new QuestionAnswer();
						question.bptype = 401004;
						question.RequestID = myApp.user.UserId;
						question.RequestDate = DateTime.getCurTime();
						question.RequestInfo = newIdea;
						question.RequesStatus = 0;
						
						// Sends both the user base and the question as JSON strings and parses the
						// reply as JSON.
						String strResult = myApp.webSrv.CreateNewQuestion(myApp.userBase.ConvertToJson(myApp.userBase),question.ConvertToJson(question));
						JSONTokener jsonParser = new JSONTokener(strResult);

				    	// A reply that is not a JSON object fails this cast; the exception is
				    	// caught below and reported as failure.
				    	JSONObject person = (JSONObject) jsonParser.nextValue();
				    	Log.d("status", person.getString("Status")); //如果要输出JSON数据中的内容，可以输出到调试窗口
				    	// Status is read as an int, and only 200 counts as success.
				    	if (person.getInt("Status")==200)//!!!这个地方是int型的
				    	{
				    		sendMessage("newIdea",true);
				    	}
				    	else
				    	{
				    		sendMessage("newIdea",false);
				    	}
					}catch (Exception e)
					{
						// Any exception during the call or the parsing is reported as a failed
						// submission.
						sendMessage("newIdea",false);;
					}
				}
			}).start();
		}
	}
	
	
	 /**
	  * Bound to the main looper so that dealNewIdeaResult can touch the dialog and show toasts;
	  * messages without a "newIdea" key are ignored.
	  */
	 public final Handler handler = new Handler(Looper.getMainLooper()) 
	  {
  		@Override
  		public void handleMessage(Message msg) 
  		{
  			if (msg.getData().containsKey("newIdea"))
  			{
  				boolean result = msg.getData().getBoolean("newIdea");
  				dealNewIdeaResult(result);
  			}
  		}
  	  }; 

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> list = null;

		public ImageAdapter(Context c,List<Map<String, Object>> list) {
			mContext = c;
			this.list = list;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Inflates a fresh row on every call and does not reuse convertView.
			View view = View.inflate(mContext, R.layout.grid_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.ItemImage);
			TextView text = (TextView) view.findViewById(R.id.ItemText);
			Button button = (Button) view.findViewById(R.id.btnCount);

			text.setText(list.get(position).get("name").toString());
			image.setImageResource((Integer) list.get(position).get("icon"));
			// The badge depends on the row's name: with workAccept at 3, the first row shows " 3
			// ", while a count of 0 hides the badge and the third row never shows one.
			if(list.get(position).get("name").equals(tabName[0]))
			{
				
				if ((Integer) list.get(position).get("workAccept") == 0) {
					button.setVisibility(View.INVISIBLE);
				} else {
					button.setVisibility(View.VISIBLE);
					button.setText(" " + list.get(position).get("workAccept") + " ");
				}
				
			}
			else if(list.get(position).get("name").equals(tabName[1]))
			{
				
				if ((Integer) list.get(position).get("advice") == 0) {
					button.setVisibility(View.INVISIBLE);
				} else {
					button.setVisibility(View.VISIBLE);
					button.setText(" " + list.get(position).get("advice") + " ");
				}
			}
			else
			{
				button.setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}

	

	private MyReceiver receiver;

	private List<Map<String, Object>> list = null;

	// 更新UI 操作
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				imgAdapter4.notifyDataSetChanged();
				break;

			}
		}
	};

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		
		// Stops broadcasts from reaching a receiver whose list and adapter belong to a destroyed
		// activity.
		unregisterReceiver(receiver);
	}

	// 接收广播组件
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing count extras, or no extras at all, read as 0, which hides the badge.
			CountWorkAccept = intent.getIntExtra("CountWorkAccept", 0);
			CountAdvice = intent.getIntExtra("CountAdvice", 0);

			// The list is rebuilt in the same order as in onCreate, so positions still match
			// tabIcon and tabName.
			list.clear();
			Log.e("====onReceive==>>", " =====CountWorkAccept===" + CountWorkAccept);
			for (int i = 0; i < tabName.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("workAccept", CountWorkAccept);
				map.put("advice", CountAdvice);
				map.put("name", tabName[i]);
				map.put("icon", tabIcon[i]);
				list.add(map);
			}
			// The redraw goes through mHandler, not a direct adapter call.
			mHandler.sendEmptyMessage(0);

		}
	}

}
