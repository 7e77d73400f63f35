/*
 * Shows the signed-in user's questions and the replies to them as a chat-style list, and lets the
 * user submit a new question. On create the layout is built, a background thread fetches the
 * question list from the web service, and the list view is bound to chatList through ChatAdapter.
 * Each worker thread builds ChatEntity rows, posts a Runnable that adds them to chatList, then
 * sends a Message whose Bundle key ("getWork" or "newQuestion") picks the handler routine that
 * refreshes the adapter and shows a toast. Both go to the same main-looper handler in that order,
 * so the rows are always in chatList before the refresh runs.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.QuestionAnswer;
import dalderix.mini.policeman.util.ChatEntity;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的疑问解答
 */
public class questionAnswerActivity extends Activity {
	private MiniSecApp myApp;
	String serviceName="我的疑问解答列表";
	TextView tvInfoMain;
	String inputContent;//录入内容
	EditText et_content;
	/******************************************/
	private List<ChatEntity> chatList=new ArrayList<ChatEntity>();
	ListView lvChatList;
	/******************************************/
	private List<String> arrId=new ArrayList<String>();//id
	private List<String> arrTypeId=new ArrayList<String>();
	private List<String> arrTypeName=new ArrayList<String>();
	/**
	 * Holds each loaded question's status code as text, in the same order as arrId.
	 */
	private List<String> arrRequestStatus=new ArrayList<String>();

	/***********************************************************/
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();
		showMain();
	}

	/**
	 * The fetch starts before lvChatList is assigned below; this holds because the handler's
	 * refresh can only run on the main thread after this method returns.
	 */
	private void showMain(){
		chatList.clear();
		setContentView(R.layout.chat_main);
		
		tvInfoMain=(TextView)findViewById(R.id.tvInfoMain);
		tvInfoMain.setText(serviceName);
		
		getListInfo();

		Button btn_send=(Button) findViewById(R.id.btn_send);
		btn_send.setText("提问");
		btn_send.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				sendNewQuestion();			
			}			
		});
		
		et_content=(EditText) findViewById(R.id.et_content);

		lvChatList=(ListView) findViewById(R.id.listview);
		// The adapter keeps this same chatList object, so adding to chatList and calling
		// notifyDataSetChanged is enough to update the screen.
		lvChatList.setAdapter(new ChatAdapter(this,chatList));
	}
	
	/**
	 * 提示信息
	 */
	private void showTip(String strTip){
		Toast.makeText(this, strTip,Toast.LENGTH_SHORT).show();
	}
	/**
	 * 获取列表消息
	 * @param result
	 */
	private void dealGetWorkResult(boolean result) {
		// The list is refreshed whether or not the load succeeded; on failure no rows were posted,
		// so only the toast differs.
		ListAdapter sAdapter = lvChatList.getAdapter();
		((BaseAdapter) sAdapter).notifyDataSetChanged();
		if(!result){
			showTip("获取我的疑问解答信息失败！");
		}
	}
	/**
	 * 提交问题消息
	 * @param result
	 */
	private void dealNewQuestionResult(boolean result) {
		// No refresh on failure because the worker posts the new row only after a 200 status.
		if(!result){
			showTip("您的问题提交失败！");
		}else{
			showTip("您的问题已提交，请耐心等待答复！");
			ListAdapter sAdapter = lvChatList.getAdapter();
			((BaseAdapter) sAdapter).notifyDataSetChanged();
		}		
	}
	
	/**
	 * Bound to the main looper, so handleMessage and every posted Runnable run on the UI thread,
	 * where chatList and the views may be touched; the routine is chosen by the one Bundle key
	 * each worker sets.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("getWork")) {
				boolean result = msg.getData().getBoolean("getWork");
				dealGetWorkResult(result);
			} else if (msg.getData().containsKey("newQuestion")) {
				boolean result = msg.getData().getBoolean("newQuestion");
				dealNewQuestionResult(result);
			} else if (msg.getData().containsKey("workQuestion")) {
				msg.getData().getBoolean("workQuestion");
			}
		}
	};
	
	private void getListInfo() {		
		if (!webConnect.networkAvailable(this)) {//网络不可用
			showTip("网络连接不可用，暂时无法获取业务信息");
		} else {
			arrId.clear();
			arrTypeId.clear();
			arrTypeName.clear();
			arrRequestStatus.clear();
				
			// msg and bundle are created once with the Runnable, and each path through run calls
			// sendMessage exactly once.
			Thread myThread = new Thread(new Runnable() {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				public void run() {
					try {
						// The type code 401003 is the same value sendNewQuestion sets as bptype,
						// so the list holds questions of that kind.
						String strResult = myApp.webSrv.GetQuestionAnswerList(
								myApp.userBase.ConvertToJson(myApp.userBase),
								401003, -1,-1, 1,
								50);

						JSONTokener jsonParser = new JSONTokener(strResult);
						// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
						// 如果此时的读取顺序不对，仍旧会出现异常。
						// 因为此时JSONTokener还未读取任何json文本。
						JSONObject person = (JSONObject) jsonParser
								.nextValue();
						Log.d("status", person.getString("Status"));
						// Only Status 200 counts as success; any other status, a missing key, a
						// non-object reply or a network error ends in sendMessage with false.
						if (person.getInt("Status") == 200) {// 服务器返回正确状态
							
							// A JSON null ReplyObject reads back as the text "null" and is
							// reported as a failed load rather than an empty list.
							if (person.getString("ReplyObject").compareTo(
									"null") != 0) {// 字符串是否有内容

								JSONArray arrCommunityList = person
										.getJSONArray("ReplyObject");
								final List<ChatEntity> loaded = new ArrayList<ChatEntity>();
								for (int i = 0; i < arrCommunityList.length(); i++) {
									// Each element is turned back into text and parsed again, so
									// it must be a JSON object or the cast throws and the whole
									// load fails.
									JSONTokener fileObject = new JSONTokener(
											arrCommunityList.getString(i));
									JSONObject resultFile = (JSONObject) fileObject
											.nextValue();
									arrId.add(resultFile.getString("id"));//在服务器中的唯一id

									ChatEntity chatEntity = new ChatEntity();
									int t=resultFile.getInt("RequesStatus");
									//0，未处理；1，处理中；2，已处理完
									String tt="";
									// Any status other than 0 or 1 gets the "completed" label, but
									// a reply bubble is added only for exactly 2; a status of 3
									// would show as completed with no answer.
									if(t==0)tt="未处理";
									else if(t==1)tt="处理中";
									else tt="已处理完成";
									arrRequestStatus.add(String.valueOf(t));
									String strContent="处理进度:"+tt+"\n";
									strContent+="我的疑问:"+resultFile.getString("RequestInfo");
									chatEntity.setContent(strContent);
									chatEntity.setComeMsg(false);
									chatEntity.setUserName(myApp.user.NickName);
									chatEntity.setChatTime("咨询时间:"+ resultFile.getString("RequestDate"));
									
									// The question bubble goes in first, then its reply, so each
									// answer shows directly under its question. Entries are collected
									// on the worker thread and added to the shown list on the main
									// thread just before the handler's refresh.
									loaded.add(chatEntity);
									
									//如果已经处理
									if(t==2){
										//显示回复信息
										chatEntity = new ChatEntity();
										chatEntity.setComeMsg(true);
										chatEntity.setUserName("民警");
										chatEntity.setChatTime("解答时间:"+resultFile.getString("ReplyDate"));
										chatEntity.setContent("解答内容:"+resultFile.getString("ReplyInfo"));
										
										loaded.add(chatEntity);
									}									
								}
								// Rows are built off the main thread in loaded and handed over in
								// one post, so the adapter never sees a half-filled list.
								handler.post(new Runnable() {
									public void run() {
										chatList.addAll(loaded);
									}
								});
								// Sent after the post, so the refresh it triggers runs after the
								// rows are added.
								sendMessage("getWork", true);
							} else {
								sendMessage("getWork", false);
							}
						} else {
							sendMessage("getWork", false);
						}
					} catch (Exception ex) {
						sendMessage("getWork", false);
					}
				}
			});
			myThread.start();
		}
	}
	
	private void sendNewQuestion() {		
		if (!webConnect.networkAvailable(this)) {//网络不可用
			showTip("网络连接不可用，暂时无法提问");
		} else {
			// Input is trimmed, so whitespace-only text counts as empty and is not sent.
			inputContent = et_content.getText().toString().trim();// 获取输入内容
			if (inputContent.compareTo("") == 0) {// 如果没有输入内容
				showTip("请输入您的问题");
			} else {				
				Thread myThread = new Thread(new Runnable() {
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();

					private void sendMessage(String msgType, boolean result) {
						bundle.putBoolean(msgType, result);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					public void run() {
						try {
							// The question is sent with status 0 and the current time; the local
							// bubble below reuses both, so it matches how getListInfo renders an
							// unprocessed question after a reload.
							QuestionAnswer question = new QuestionAnswer();
							question.bptype=401003;
							question.RequestID=myApp.user.UserId;
							question.RequestDate=DateTime.getCurTime();
							question.RequestInfo=inputContent;
							question.RequesStatus=0;
							
							String strResult = myApp.webSrv.CreateNewQuestion(myApp.userBase.ConvertToJson(myApp.userBase),question.ConvertToJson(question));
							JSONTokener jsonParser = new JSONTokener(strResult);
							JSONObject person = (JSONObject) jsonParser.nextValue();
							Log.d("status", person.getString("Status"));
							if (person.getInt("Status") == 200) {// 服务器返回正确状态
								
								// Only the question bubble is added; comeMsg false makes the
								// adapter use the outgoing layout.
								final ChatEntity chatEntity = new ChatEntity();

								chatEntity.setComeMsg(false);
								
								chatEntity.setUserName(myApp.user.NickName);
								
								chatEntity.setChatTime("咨询时间:"+question.RequestDate);
								
								String strContent="处理进度:未处理\n";
								strContent+="我的疑问:"+inputContent;
								chatEntity.setContent(strContent);
								handler.post(new Runnable() {
									public void run() {
										chatList.add(chatEntity);
									}
								});
								sendMessage("newQuestion", true);
								
							} else {
								sendMessage("newQuestion", false);
							}

						} catch (Exception ex) {
							sendMessage("newQuestion", false);
						}
					}
				});
				myThread.start();
			}
		}	
	}
	
	/**
	 * Renders incoming rows (comeMsg true) with chat_from_item and the user's own rows with
	 * chat_to_item.
	 */
	private class ChatAdapter extends BaseAdapter {
		private Context context = null;
		private List<ChatEntity> chatList1 = null;
		private LayoutInflater inflater = null;
		private int COME_MSG = 0;
		private int TO_MSG = 1;

		public ChatAdapter(Context context, List<ChatEntity> chatList1) {
			this.context = context;
			this.chatList1 = chatList1;
			inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return chatList1.size();
		}

		public Object getItem(int position) {
			return chatList1.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returning 0 or 1 to match getViewTypeCount lets the ListView recycle a row only into a
		 * view of the same layout, which is why getView chooses the layout only when convertView
		 * is null.
		 */
		@Override
		public int getItemViewType(int position) {
			ChatEntity entity = chatList1.get(position);
			return entity.isComeMsg() ? COME_MSG : TO_MSG;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder = null;
			// A new row view gets a holder caching its child views in the tag; a recycled one
			// reuses that holder, skipping findViewById lookups.
			if (convertView == null) {
				chatHolder = new ChatHolder();
				if (chatList1.get(position).isComeMsg()) {
					convertView = inflater.inflate(R.layout.chat_from_item,
							null);
				} else {
					convertView = inflater
							.inflate(R.layout.chat_to_item, null);
				}

				chatHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.tv_time);
				chatHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.tv_content);
				chatHolder.userImageView = (ImageView) convertView
						.findViewById(R.id.iv_user_image);
				chatHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.tvUserName);
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			chatHolder.timeTextView.setText(chatList1.get(position)
					.getChatTime());
			chatHolder.contentTextView.setText(chatList1.get(position)
					.getContent());
			chatHolder.userImageView.setImageResource(chatList1.get(position)
					.getUserImage());
			chatHolder.tvUserName.setText(chatList1.get(position)
					.getUserName());
			return convertView;
		}

		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		private class ChatHolder {
			private TextView contentTextView;
			private TextView timeTextView;
			private ImageView userImageView;
			private TextView tvUserName;
		}
	}
	
}
