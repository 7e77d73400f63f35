/*
 * Shows the reply thread of one consultation question and lets the user add to it or hand it on to
 * another role. getAdviceInfo loads up to 50 entries for bpid on a worker thread, turns them into
 * adviceInfo rows in arrTmpAdvice and downloads missing avatars. Worker threads reach the UI only
 * through handler, which passes a Bundle keyed "getList" or "trans" to the main thread. There
 * refreshList copies the rows into arrAdvice, the list ChatAdapter reads, and dealTransResult
 * reports the outcome of a hand-over. A hand-over takes two dialogs in order, a reason form and
 * then a confirmation, and on success closes the activity with RESULT_OK.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dalderix.mini.policeman.object.QuestionAnswerAppoint;
import dalderix.mini.policeman.object.jsonToObject;
import dalderix.mini.policeman.util.TextViewSetEllipsis;
import dalderix.mini.policeman.util.adviceInfo;
import dalderix.mini.policeman.util.ftpService;
import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class advicePInfoActivity extends Activity {

	Button btnAnswer;
	Button btnTrans;
	ListView listview;
	ImageButton btnBack;
	Button btnQuxiao;
	Button btnTijiao;
	adviceInfo chat;
	Dialog dialog;
	EditText edInput;
	Intent intent;
	BitmapUtils bitmapUtils;
	private MiniSecApp myApp;
	private String bpid;
	private String title;
	private int askType;
	String inputContent;
	/**
	 * Read by ChatAdapter and changed only on the main thread, in refreshList.
	 */
	private List<adviceInfo> arrAdvice = new ArrayList<adviceInfo>();
	/**
	 * Filled by the worker thread in getAdviceInfo and copied into arrAdvice only after a
	 * successful load, so a load that fails partway leaves the shown rows as they were.
	 */
	private List<adviceInfo> arrTmpAdvice = new ArrayList<adviceInfo>();
	/**
	 * Cached avatars are stored here as UserID + ".jpg", for example "/sdcard/Police/42.jpg" for
	 * UserID "42"; both the download check and ChatAdapter build this path.
	 */
	private static final String savePath = "/sdcard/Police/";
	
	/**
	 * Bound to the main looper so that refreshList and dealTransResult can touch views. Each
	 * message carries one boolean, keyed by the operation that sent it, and "getList" is checked
	 * first.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {    
        	boolean result;
        	if (msg.getData().containsKey("getList")) {
        		result = msg.getData().getBoolean("getList");
        		refreshList(result);
        	} else if (msg.getData().containsKey("trans")) {
        		result = msg.getData().getBoolean("trans");
        		dealTransResult(result);
        	}
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
    	bitmapUtils = new BitmapUtils(this);
		myApp = (MiniSecApp)getApplication();
		intent = getIntent();
		// Falls back to 2 when the caller sends no askType; showAppendAdvice uses it to choose
		// appendType.
		askType = intent.getIntExtra("askType",2);
		bpid = intent.getStringExtra("bpid");
		title = intent.getStringExtra("title");
		showMain();
	}
	
	private void showMain() {
		setContentView(R.layout.advice_p_info);	
		//初始化基础控件
		btnBack = (ImageButton)findViewById(R.id.ibBack);
		btnAnswer = (Button)findViewById(R.id.btnAnswer);
		btnTrans = (Button)findViewById(R.id.btnTrans);
		listview = (ListView)findViewById(R.id.lvChat);
		TextView view = (TextView) findViewById(R.id.tvInfoMain);
		
		btnAnswer.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showAppendAdvice();
			}
		});
		
		btnTrans.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showTransAdvice();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				finish();
			}
		});
		
		// The load runs on its own thread and returns at once. The adapter set below must exist
		// before refreshList calls listview.getAdapter(). That holds because the handler runs on
		// this same main thread and cannot handle the message until onCreate has returned.
		getAdviceInfo();
		ChatAdapter listAdapter = new ChatAdapter(this);
		//进行Window窗口视图的各个组件值的填充
        listview.setAdapter(listAdapter);
	}
	
	private void showTransAdvice() {
		//转交其他角色输入对话框
		View diaView = View.inflate(this, R.layout.advice_trans, null); 
		// The dialog field is shared: confirmTransAdvice replaces it with the confirmation dialog,
		// and dealTransResult dismisses whichever one is current.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(diaView);
		//初始化各个控件
		edInput = (EditText)diaView.findViewById(R.id.edInput);
		btnTijiao = (Button)diaView.findViewById(R.id.btnTijiao);
		btnTijiao.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				inputContent = edInput.getText().toString().trim();
				// A reason that is empty after trimming only shows a tip and leaves the form open;
				// otherwise inputContent keeps the text that transAdvice will send.
				if (inputContent.compareTo("") == 0) {
					showTip("请输入移交该问题的理由");
				} else {
					confirmTransAdvice();
				}
			}
		});
		
		btnQuxiao = (Button)diaView.findViewById(R.id.btnQuxiao);
		btnQuxiao.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window dialogWindow = dialog.getWindow(); 
        WindowManager m = getWindowManager(); 
        float scale = getResources().getDisplayMetrics().density;
        Display d = m.getDefaultDisplay();  // 获取屏幕宽、高用    
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值 
        // Converts dp to pixels using the screen density; at density 2.0 the height is 580 px.
        p.height = (int) (290*scale); // 高度设置为290dp
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(p);
		//显示对话框
		dialog.show();
	}
	
	private void confirmTransAdvice() {
		// The reason form is dismissed before the field is replaced, because afterwards nothing
		// would refer to it any more.
		dialog.dismiss();
		//转交其他角色确认框
		View diaView = View.inflate(this, R.layout.advice_trans_confirm, null); 
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(diaView);
		//初始化各个控件
		btnTijiao = (Button)diaView.findViewById(R.id.btnOK);
		btnTijiao.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				transAdvice();
			}
		});
		
		btnQuxiao = (Button)diaView.findViewById(R.id.btnCancel);
		btnQuxiao.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window dialogWindow = dialog.getWindow(); 
        WindowManager m = getWindowManager(); 
        float scale = getResources().getDisplayMetrics().density;
        Display d = m.getDefaultDisplay();  // 获取屏幕宽、高用    
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值 
        p.height = (int) (220*scale); // 高度设置为220dp
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(p);
		//显示对话框
		dialog.show();
	}
	
	/**
	 * The confirmation dialog stays open while the request runs; dealTransResult closes it only
	 * when the hand-over succeeds.
	 */
	private void transAdvice() {
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，暂时无法获取咨询建议！");		
		} else {
			new Thread(new Runnable() {
				// A Message can be sent only once, and every path through run calls sendMessage
				// exactly once.
				Message msg = handler.obtainMessage();//需要向主界面程序传递的数据
				Bundle bundle = new Bundle();
				private void sendMessage(String msgType, boolean result) {
	    			bundle.putBoolean(msgType, result);
	    			msg.setData(bundle);
	    			handler.sendMessage(msg);
				}
				public void run() {
		    		try {	
		    			QuestionAnswerAppoint appoint = new QuestionAnswerAppoint();
		    			appoint.bpid = bpid;
		    			appoint.RequestID = myApp.user.UserId;
		    			appoint.RequestInfo = inputContent;
		    			// The reply must be a JSON object with Status 200 to count as success. Any
		    			// other status, a reply that is not an object, or any exception reports
		    			// false.
		    			String result = myApp.webSrv.CreateQuestionAnswerAppoint(myApp.userBase.ConvertToJson(myApp.userBase), appoint.ConvertToJson(appoint));
		    			JSONTokener jsonParserP = new JSONTokener(result);
		    			JSONObject person = (JSONObject) jsonParserP.nextValue();  	
		    			int status = person.getInt("Status");
		    			if (status == 200) {
		    				sendMessage("trans", true);//移交成功
		    			} else {
		    				sendMessage("trans", false);//移交失败
		    			}
		    		} catch (Exception e) {
		    			sendMessage("trans", false);
		    		}	
		    	}
			}).start();
		}
	}
	
	private void showAppendAdvice() {
		Intent i;
		i = new Intent(advicePInfoActivity.this, adviceAppendActivity.class);
		i.putExtra("bpid", bpid);
		i.putExtra("title", title);
		// Officers' lists send askType 2 and answer (1); residents (askType 0 or 1) follow up (0).
		i.putExtra("appendType", askType == 2 ? 1 : 0);
		// onActivityResult ignores request code 1 and acts only on resultCode.
		startActivityForResult(i, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case RESULT_OK:
			// Sets this activity's own result to RESULT_OK, with its launching intent, so the
			// change still reaches the caller if the user then just backs out. It then reloads the
			// thread.
			setResult(RESULT_OK, intent);
			getAdviceInfo();
			break;
		default:
			break;
		}
	}
	
	private void getAdviceInfo() {
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，暂时无法获取咨询建议详细信息！");		
		} else {
			new Thread(new Runnable() {
				Message msg = handler.obtainMessage();//需要向主界面程序传递的数据
				Bundle bundle = new Bundle();
				private void sendMessage(String msgType, boolean result) {
	    			bundle.putBoolean(msgType, result);
	    			msg.setData(bundle);
	    			handler.sendMessage(msg);
				}
				public void run() {
		    		try {	
		    			// Arguments -1 and 50 are passed unchanged; the reply's Status and
		    			// ReplyObject decide the outcome.
		    			String strResult = myApp.webSrv.GetQuestionAnswerDetailList(myApp.userBase.ConvertToJson(myApp.userBase), bpid, -1, 50);
						JSONTokener jsonParser = new JSONTokener(strResult);
					    JSONObject person = (JSONObject) jsonParser.nextValue(); 
					    int status = person.getInt("Status");
					    if (status == 200) {
					    	String strList = person.getString("ReplyObject");
					    	// A ReplyObject that is empty or the literal "null" counts as a failed
					    	// load, and arrAdvice keeps its current rows.
					    	if (strList.compareTo("") == 0 || strList.compareTo("null") == 0) {
					    		//获取数据失败										    		
					    		sendMessage("getList", false);
					    	}else{
					    		// Cleared on this worker thread; refreshList copies it on the main
					    		// thread only after "getList" true arrives.
					    		arrTmpAdvice.clear();
					    		JSONArray arrCommunityList = person.getJSONArray("ReplyObject"); //解析JSON格式字符串，取出ReplyObject字段后的内容		   					    		
								for (int i = 0; i < arrCommunityList.length(); i++) {       
									// Each array element is read back as a string and parsed again
									// into its own JSONObject.
									jsonParser = new JSONTokener(arrCommunityList.getString(i));  
								    JSONObject resultFile = (JSONObject) jsonParser.nextValue();
								    chat = new adviceInfo();
								    String t = resultFile.getString("Info");
								    System.out.println("t.." + t);
								    System.out.println("title.." + title);
								    // The user name and photo lookup is a blocking call made once
								    // per entry inside this loop.
								    HashMap<String, String> map = jsonToObject.getUserName_PhotoById(myApp, resultFile.getString("UserID"));
								    chat.UserName = map.get("UserName"); 
								    chat.photo = map.get("Photo");
								    // An entry whose Info equals the intent's title becomes the
								    // question header: UserType is set to 0 and no avatar download
								    // is tried. If the title extra is missing, compareTo throws,
								    // and the catch reports the whole load as failed.
								    if (t.compareTo(title) == 0) {
								    	//当前行为标题
								    	chat.Info = t;
								    	chat.UserID = resultFile.getString("UserID");
							    		chat.isTitle = true;
							    		chat.UserType = 0;
							    		chat.CreateDate = resultFile.getString("CreateDate");
								    } else {
								    	//否则为内容
								    	chat.Info = t;
								    	chat.isTitle = false;
								    	chat.UserType = resultFile.getInt("UserType");
								    	chat.CreateDate = resultFile.getString("CreateDate");
								    	chat.UserID = resultFile.getString("UserID");
								    	File f = new File(savePath + chat.UserID + ".jpg");
								    	System.out.println("path.." + savePath + chat.UserID + ".jpg");
								    	// Downloads only when no cached file exists. UserType 0
								    	// goes through ftpService with the file name, and every
								    	// other type goes through photoUtil. These downloads
								    	// finish before the list is reported, which delays the
								    	// load.
								    	if (!f.exists()) {
								    		if (chat.UserType == 0) {
								    			//群众
								    			ftpService.downLoadPhoto(myApp, chat.UserID, chat.UserID + ".jpg");
								    		} else {
								    			photoUtil.downPhoto(myApp, chat.UserID);
								    		}
								    	}
								    }
								    arrTmpAdvice.add(chat);
								}					    		
								// Sent only after every entry has been parsed; an exception
								// anywhere in the loop reports false.
								sendMessage("getList", true);
					    	}
					    } else {
							//获取数据失败
							sendMessage("getList", false);
						}
					} catch (Exception e) {					
						//网络或解析状态异常
	    				sendMessage("getList", false);
					}
		    	}
			}).start();
		}
	}
	
	private void dealTransResult(boolean result) {
		if (!result) {
			showTip("问题移交失败！");	
		} else {
			showTip("问题移交成功！");
			// The dismiss call is guarded so that setResult and finish still run if it throws.
			try {
				dialog.dismiss();
			} catch(Exception e){
				
			} finally {
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	private void refreshList(boolean result) {
		if (result) {
			//用后台线程获取的数据刷新列表
			arrAdvice.clear();
			// Copied one element at a time, so arrAdvice stays owned by the main thread and the
			// worker can clear arrTmpAdvice again on the next load.
			for (int i = 0; i < arrTmpAdvice.size(); i++) {
				arrAdvice.add(arrTmpAdvice.get(i));
			}
			BaseAdapter sAdapter = (BaseAdapter)listview.getAdapter();
			sAdapter.notifyDataSetChanged();
			return;
		}
		// On failure the list keeps whatever rows it already showed.
		showTip("咨询问题详细信息获取失败！");
	}
	
	private void showTip(String strTip) {
		//显示提示信息
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Inflates a new row on each getView call and does not reuse convertView. isTitle picks the
	 * layout, and the row's position picks the background.
	 */
	private class ChatAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		
		public ChatAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}
		
		public int getCount() {
			return arrAdvice.size();
		}
		
		public Object getItem(int position) {
			return arrAdvice.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder = new ChatHolder(); 
			View view;
			if (arrAdvice.get(position).isTitle) {
				//显示标题
				view = inflater.inflate(R.layout.advice_info_title, null);
				chatHolder.tvInfo = (TextView)view.findViewById(R.id.tvBody);
				chatHolder.tvTime = (TextView)view.findViewById(R.id.tvTime);	
				chatHolder.imgUser = (ImageView)view.findViewById(R.id.imgUser);
				chatHolder.layBack = (RelativeLayout)view.findViewById(R.id.linearLayout2);
				// Backgrounds follow position. A header with no replies gets comm4, and a header
				// with replies gets comm1. The last body row gets comm3 and every other body row
				// gets comm2. For example, with 3 rows: header comm1, middle comm2, last comm3.
				if (arrAdvice.size() == 1) {
					chatHolder.layBack.setBackgroundResource(R.drawable.comm4);
				} else {
					chatHolder.layBack.setBackgroundResource(R.drawable.comm1);
				}
			} else {
				view = inflater.inflate(R.layout.advice_info_body, null);
				chatHolder.tvInfo = (TextView)view.findViewById(R.id.tvBody);
				chatHolder.tvTime = (TextView)view.findViewById(R.id.tvTime);	
				chatHolder.imgUser = (ImageView)view.findViewById(R.id.imgUser);
				chatHolder.layBack = (RelativeLayout)view.findViewById(R.id.linearLayout2);
				if (position == arrAdvice.size() - 1) {
					chatHolder.layBack.setBackgroundResource(R.drawable.comm3);
				} else {
					chatHolder.layBack.setBackgroundResource(R.drawable.comm2);
				}
			}
			view.setTag(chatHolder);
			chatHolder.tvInfo.setText(arrAdvice.get(position).Info);
			ViewTreeObserver observer = chatHolder.tvInfo.getViewTreeObserver();
			// A new TextViewSetEllipsis listener with 5 is attached each time a row is built.
			observer.addOnGlobalLayoutListener(new TextViewSetEllipsis(chatHolder.tvInfo, 5));
			chatHolder.tvInfo.setSelected(true);
			chatHolder.tvInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
			chatHolder.tvTime.setText(arrAdvice.get(position).UserName + "  |  " + arrAdvice.get(position).CreateDate);
			
			File f = new File(savePath + arrAdvice.get(position).UserID + ".jpg");
			// UserType 0 rows, header rows included, load the avatar from the cached file path.
			// Other rows load from the photo value returned by the user lookup.
			if (arrAdvice.get(position).UserType == 0) {
				System.out.println("f.getPath().." + f.getPath());
				bitmapUtils.display(chatHolder.imgUser, f.getPath());
			} else {
				System.out.println("加载网络图片");
				bitmapUtils.display(chatHolder.imgUser, arrAdvice.get(position).photo);
				System.out.println("...." + arrAdvice.get(position).photo);
			}
						
			return view;
		}
		
		public int getItemViewType(int position) {
			return 0;
		}
		
		public int getViewTypeCount() {
			return 2;
		}
		
		private class ChatHolder {
			private TextView tvInfo;
			private TextView tvTime;
			private RelativeLayout layBack;
			private ImageView imgUser;
		}
	}
}
