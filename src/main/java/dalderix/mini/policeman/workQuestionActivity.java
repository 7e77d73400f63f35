/*
 * Lists the signed-in user's business consultations as a chat: each request appears as an outgoing
 * bubble and, once handled, the officer's reply as an incoming one. showMain clears the list, sets
 * the layout, starts getListInfo and then binds a ChatAdapter to chatList. getListInfo fetches one
 * page of up to 50 records through myApp.webSrv on a worker thread. It turns them into ChatEntity
 * rows and posts exactly one message keyed "getWork". The main-thread handler appends those rows
 * to chatList and refreshes the adapter, so the adapter's list only changes on the UI thread.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.util.ChatEntity;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class workQuestionActivity extends Activity {
	
	
	TextView tvInfoMain;
	ListView lvChatList;
	private ChatEntity chatEntity;
	
	private MiniSecApp myApp; 

	/**
	 * Header title; the worker's local variable of the same name shadows it and is reused there
	 * for type and status labels.
	 */
	String serviceName="我的业务咨询列表";
	
	/**编写聊天模型list*/
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();

	/**
	 * Parallel lists with one entry per accepted record: id, type code, type label and status code
	 * share an index.
	 */
	private List<String> arrId = new ArrayList<String>(); 
	private List<String> arrTypeId = new ArrayList<String>(); 
	private List<String> arrTypeName = new ArrayList<String>(); 
	private List<String> arrRequestStatus = new ArrayList<String>(); 
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp=(MiniSecApp) this.getApplication();
		
		showMain();
	}
	
	
	
	private void showMain()
	{
		// Clearing first keeps a repeated call from showing the rows twice.
		chatList.clear();
		this.setContentView(R.layout.todo_main);
		tvInfoMain=(TextView)findViewById(R.id.tvInfoMain);
		tvInfoMain.setText(serviceName);
		
		// Binding the adapter after the thread starts is still in time: the result arrives through
		// the main looper, so it is handled only after showMain returns on the main thread.
		getListInfo();
		
		lvChatList = (ListView)findViewById(R.id.lvChatList);
		lvChatList.setAdapter(new ChatAdapter(workQuestionActivity.this, chatList));

	}
	
	private void showTip(String strTip)
	{
		Toast.makeText(this, strTip,Toast.LENGTH_SHORT).show();
	}
	
	

	/**
	 * The lists are cleared only when the network is up; otherwise a toast is shown, no request is
	 * made and the list stays empty.
	 */
	private void getListInfo() {
		if (webConnect.networkAvailable(workQuestionActivity.this)) {
			arrId.clear();
			arrTypeId.clear();
			arrTypeName.clear();
			arrRequestStatus.clear();
			
		} else
		{
			showTip("网络连接不可用，暂时无法获取业务信息");
			return;
		}
		
		new Thread(new Runnable() {
			
	        // One Message is obtained per run, and each path below sends it exactly once, since a
	        // Message already queued can't be sent again.
	        Message msg=handler.obtainMessage();
			Bundle bundle = new Bundle();
			List<ChatEntity> rows = new ArrayList<ChatEntity>();
			
			private void sendMessage(String msgType, boolean result) {
	 	    	bundle.putBoolean(msgType, result);
            	msg.setData(bundle);
            	handler.sendMessage(msg);
	 	    }
			
			@Override
			public void run() {
				// Rows are attached before any work, so a failure still delivers whatever rows
				// were built.
				msg.obj = rows;
				 try {
					int typeId=-1;
					int RequestStatus=-1;
					int pageIndex=1;
					int pageSize=50;
					
					String serviceName;
					// Requests page 1 with at most 50 records, passing the user's JSON form,
					// typeId -1 and -1 for the next two arguments.
					String strResult = myApp.webSrv.GetQuestionAnswerList(myApp.userBase.ConvertToJson(myApp.userBase),typeId,-1,-1, pageIndex,pageSize);
					
					
					JSONTokener jsonParser = new JSONTokener(strResult); 
					JSONObject person = (JSONObject) jsonParser.nextValue();
					Log.d("status", person.getString("Status"));
					// Only Status 200 with a ReplyObject other than the literal text "null" counts
					// as success; the other two outcomes send false.
					if (person.getInt("Status") == 200) {
						if (person.getString("ReplyObject").compareTo("null")!=0 )
						{
							JSONArray  arrCommunityList = person.getJSONArray("ReplyObject");  
							for(int i=0; i<arrCommunityList.length(); i++){
	                           JSONTokener fileObject = new JSONTokener(arrCommunityList.getString(i));
	                           JSONObject resultFile = (JSONObject) fileObject.nextValue();  
	                           // Records whose bptype is not one of the eight codes below are
	                           // skipped entirely: nothing is added to the lists or rows.
	                           typeId=resultFile.getInt("bptype");
	                           if (typeId==1101001)
		                          serviceName="二代身份证业务";
	                           else if (typeId==1101101)
		                          serviceName="居住证(一年)业务";
	                           else if (typeId==1101102)
		                          serviceName="居住证(三年)业务";
	                           else if (typeId==1101201)
		                          serviceName="婴儿出生落户业务";
	                           else if (typeId==1101301)
		                          serviceName="购房迁移户口业务";
	                           else if (typeId==1101401)
		                          serviceName="夫妻投靠落户业务";
	                           else if (typeId==1101402)
		                          serviceName="子女投靠父母落户业务";
	                           else if (typeId==1101403)
		                          serviceName="父母投靠子女业务";
	                           else 
	                         	  continue;
	                           arrId.add(resultFile.getString("id"));
	                           arrTypeId.add(String.valueOf(typeId)); 
	                           arrTypeName.add(serviceName); 
	                           
	                           chatEntity = new ChatEntity();
	                           // The content has three lines: type label, progress label and
	                           // request text.
	                           String strContent="业务类型:" + serviceName +"\n";
	                           RequestStatus=resultFile.getInt("RequesStatus");
	                           // Status 0 and 1 get their own labels; any other value, including
	                           // 2, is shown as completed.
	                           if (RequestStatus==0)
	                         	  serviceName="未处理";
	                           else if (RequestStatus==1)
	                         	  serviceName="处理中";
	                           else 
	                         	  serviceName="已处理完成";
	                           arrRequestStatus.add(String.valueOf(RequestStatus)); 
	                           
	                           strContent+="处理进度:" + serviceName +"\n";
	                           strContent+="咨询内容:" + resultFile.getString("RequestInfo");
	                          
	                           chatEntity.setContent(strContent);
	                           chatEntity.setComeMsg(false);
	                           chatEntity.setUserName(myApp.user.NickName);
	                           chatEntity.setChatTime("咨询时间:" + resultFile.getString("RequestDate"));
	                           rows.add(chatEntity);
	                           // Only status 2 adds a reply row, so a record with bptype 1101101
	                           // and status 2 yields two rows, while status 1 yields one.
	                           if (RequestStatus==2)
	                           {
	                        	   chatEntity = new ChatEntity();
	                        	   chatEntity.setComeMsg(true);
		                           chatEntity.setUserName("民警");
		                           chatEntity.setChatTime("回复时间:" + resultFile.getString("ReplyDate"));
		                           chatEntity.setContent("回复内容:" + resultFile.getString("ReplyInfo"));
		                           rows.add(chatEntity);
	                           }
	                           
		                          
							}
							sendMessage("getWork", true);
						}
						else
		                    sendMessage("getWork", false);		
						
					}
					else
	                    sendMessage("getWork", false);	
				} catch (Exception e) {
					// Any network or parsing error, such as a missing key, reports failure; rows
					// parsed before it are still shown.
					sendMessage("getWork", false);
				}
				
				
			}
		}).start();
	}

	public final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("getWork")) {
				boolean result = msg.getData().getBoolean("getWork");
				// Rows are copied into chatList here, on the main thread, before the adapter is
				// told to refresh.
				chatList.addAll((List<ChatEntity>) msg.obj);
				dealGetWorkResult(result);
			} else if (msg.getData().containsKey("getInfo")) {
				// This key and the next are read but not acted on.
				msg.getData().getBoolean("getInfo");
			} else if (msg.getData().containsKey("workQuestion")) {
				msg.getData().getBoolean("workQuestion");
			}
		}
	};

	
	private void dealGetWorkResult(boolean result) {
		ChatAdapter sAdapter= (ChatAdapter) lvChatList.getAdapter();
		sAdapter.notifyDataSetChanged();
		if (!result)
			showTip("获取业务咨询信息失败！");
	}

	/**
	 * Adapter with two row types: incoming entities use chat_from_item, all others chat_to_item.
	 */
	private class ChatAdapter extends BaseAdapter{
		
		private Context context = null;
		private List<ChatEntity> entities = null;
		private LayoutInflater inflater = null;
		private int COME_MSG = 0;
		private int TO_MSG = 1;
		
		/**
		 *ChatAdapter类常构造函数
		 */
		public ChatAdapter(Context context, List<ChatEntity> entities){
			this.context = context;
			this.entities = entities;
			inflater = LayoutInflater.from(this.context);
		}

		
		public int getCount() {
			
			return entities.size();
		}

		
		public Object getItem(int position) {
			
			return entities.get(position);
		}

		
		public long getItemId(int position) {
			
			// The position serves as the item id.
			return position;
		}
		
		/**
		 * 处理执行ChatList列表项
		 */
		public int getItemViewType(int position){
			// Incoming entities map to type 0 and all others to 1, matching the two layouts
			// getView inflates.
			ChatEntity entity = entities.get(position);
			if(entity.isComeMsg()){
				return COME_MSG;
			}else {
				return TO_MSG;
			}
		}
		/**
		 * 表明相关ListItem种类数
		 */
		
		public int getViewTypeCount() {
			
			// Declaring two types makes the ListView recycle rows per type, so a convertView
			// always has the layout its position needs.
			return 2;
		}

		/**返回列表名显示的界面*/
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder = null;
			
			// Only a new row inflates a layout and looks up its four views; a recycled row reuses
			// the holder stored in its tag.
			if(convertView == null){
				chatHolder = new ChatHolder();
				if(entities.get(position).isComeMsg()){
					convertView = inflater.inflate(R.layout.chat_from_item, null); 
				} else{
					convertView = inflater.inflate(R.layout.chat_to_item, null);
				}
				chatHolder.timeTextView = (TextView) convertView.
						findViewById(R.id.tv_time);
				chatHolder.contentTextView = (TextView) convertView.
						findViewById(R.id.tv_content);
				chatHolder.userImageView = (ImageView) convertView.
						findViewById(R.id.iv_user_image);
				chatHolder.tvUserName = (TextView) convertView.
						findViewById(R.id.tvUserName);
				
				convertView.setTag(chatHolder);
			} else{
				chatHolder = (ChatHolder) convertView.getTag();
			}
			
			chatHolder.timeTextView.setText(entities.get(position).getChatTime());
			chatHolder.contentTextView.setText(entities.get(position).getContent());
			// getUserImage supplies a drawable resource id for the avatar.
			chatHolder.userImageView.setImageResource(entities.get(position).getUserImage());
			chatHolder.tvUserName.setText(entities.get(position).getUserName());
			
			return convertView;
		}
		
		/**
		 * Caches a row's views so getView doesn't search the hierarchy on every bind.
		 */
		private class ChatHolder{
			private ImageView userImageView;
			private TextView timeTextView;
			private TextView contentTextView;
			private TextView tvUserName;
		}
	}
	
	
	
}
