/*
 * Shows two screens in one layout: a list of the user's work requests, then the message history of
 * the one the user taps. Each screen starts a worker thread that calls the web service, parses the
 * JSON reply and builds one ChatEntity per row. It hands each row to addRow, then sends the
 * handler one message to end the fetch. showWindow records which screen is showing, and getting
 * blocks a second fetch while one runs. The parallel arr* lists filled by the list fetch are
 * indexed by row position, so showContentInfo relies on an earlier getListInfo.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.jsonToObject;
import dalderix.mini.policeman.util.ChatEntity;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class myWorkActivity extends Activity {
	private MiniSecApp myApp;
	ListView lvChatList;
	ListView lvContent;
    String serviceName="我的业务列表";
    /**
     * Backing list for both screens; each screen builds a fresh ChatAdapter over this same list.
     */
    private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
    private List<ChatEntity> chatContent = new ArrayList<ChatEntity>();
    /**
     * The seven arr* lists are appended together for each accepted record, so index i in every one
     * of them describes row i of the main list.
     */
    private List<String> arrId = new ArrayList<String>();
    private List<String> arrTypeId = new ArrayList<String>();
    private List<String> arrTypeName = new ArrayList<String>();
    private List<String> arrReplyName = new ArrayList<String>();
    private List<String> arrRequestStatus = new ArrayList<String>();
    private List<String> arrReplyStatus = new ArrayList<String>();
    private List<String> arrRead = new ArrayList<String>();
    TextView  tvInfoMain; 
    /**
     * 1 means the work list is showing and 2 means the detail screen. Rows and results tagged for
     * the other screen are ignored.
     */
    int showWindow;
    /**
     * The worker sets this to true when run starts, and the handler result methods clear it. While
     * it is true, both fetch methods show a toast and refuse to start.
     */
    boolean getting=false;
    /**
     * Stored before the detail thread starts, so the worker reads arrId and arrRead for the row
     * that was clicked.
     */
    int curPosition;
    private ChatEntity chatEntity;
    /**
     * Detail record for the selected row; a new one is created on each showContentInfo call.
     */
    dalderix.mini.policeman.object.WorkAccept work;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MiniSecApp) getApplication();
        showMain();
    }
    private void showMain(){
    	showWindow=1;
    	// chatList is the adapter's backing list. It is cleared here and refilled on the main thread
    	// from the rows the worker posts, before the "getWork" refresh.
    	chatList.clear();
        setContentView(R.layout.todo_main);
        tvInfoMain=(TextView)findViewById(R.id.tvInfoMain);
        tvInfoMain.setText(serviceName);
		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibBack);
	    ibInfoMainBack.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		        	   finish();
		            }
		    });	
		getListInfo();
        lvChatList = (ListView) findViewById(R.id.lvChatList);
        lvChatList.setAdapter(new ChatAdapter(this, chatList));
        lvChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> arg0, View view, int position,
    				long arg3) {		
    			showContentInfo(position);
    		}
    	});
    }
    private void showTip(String strTip)
    {
    	Toast.makeText(this, strTip,Toast.LENGTH_SHORT).show();
    }
    /**
     * Called from worker threads. Posting moves the list change and the adapter notification onto
     * the main thread that the ListView reads from. If the user has switched screens since the
     * fetch began, the window check drops the row.
     */
    private void addRow(final ChatEntity entity, final int window)
    {
    	handler.post(new Runnable() {
    		public void run() {
    			if(showWindow==window)
    			{
    				chatList.add(entity);
    				((BaseAdapter) lvChatList.getAdapter()).notifyDataSetChanged();
    			}
    		}
    	});
    }
	/**
	 * Bound to the main looper. The key in the message bundle tells which fetch ended: "getWork"
	 * for the list and "getInfo" for the detail. Its boolean value is the success flag.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
        public void handleMessage(Message msg) {
			if(msg.getData().containsKey("getWork"))
			{
				boolean result=msg.getData().getBoolean("getWork");
				dealGetWorkResult(result);
			}else if(msg.getData().containsKey("getInfo"))
			{
				boolean result=msg.getData().getBoolean("getInfo");
				dealGetInfoResult(result);
			}
		}
	};
	/**
	 * Clears the busy flag and, if the list screen is still showing, refreshes it. The result flag
	 * has no other effect.
	 */
	private void dealGetWorkResult(boolean result)
	{
		getting=false;
		if(showWindow==1)
		{
			try{
				BaseAdapter sAdapter = (BaseAdapter) lvChatList.getAdapter();
		   		sAdapter.notifyDataSetChanged();
			}catch (Exception e)
			{
				
			}
		}
			
	}
	/**
	 * Does the same for the detail screen, which reuses lvChatList with a new adapter.
	 */
	private void dealGetInfoResult(boolean result)
	{
		getting=false;
		if(showWindow==2)
		{
			try{
				BaseAdapter sAdapter = (BaseAdapter) lvChatList.getAdapter();
		   		sAdapter.notifyDataSetChanged();
			}catch (Exception e)
			{
				
			}
		}
	}
	/**
	 * Does nothing beyond a toast when the network is down or a fetch is already running.
	 */
	private void getListInfo()
	{
		if(!webConnect.networkAvailable(this))
		{
			showTip("网络连接不可用，暂时无法获取业务信息");
			return;
		}
		if(getting)
		{
			showTip("系统正在获取数据，请稍后再试");
			return;
		}
		Thread thread = new Thread(new Runnable() {
			// The message and bundle are created once per thread. Each path through run (status
			// 200, other status, exception) sends exactly one message.
			final Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();					
        private void sendMessage(String msgType,boolean result){
        	bundle.putBoolean(msgType, result);
        	msg.setData(bundle);
        	handler.sendMessage(msg);
        }			
        @Override
        public void run() {
            try {
            	getting=true;

        		// Cleared on the worker thread so that indices restart at 0, in step with
        		// chatList, which showMain has already cleared.
        		arrId.clear();
        		arrTypeId.clear();
        		arrTypeName.clear();
        	    arrReplyName.clear();
        	    arrRequestStatus.clear();
        		arrReplyStatus.clear();
        		arrRead.clear();

        		String strResult=myApp.webSrv.GetWorkAcceptList(myApp.userBase.ConvertToJson(myApp.userBase),-1,-1,-1,-1,50);
           	    JSONTokener jsonParser = new JSONTokener(strResult);
           	    JSONObject person = (JSONObject) jsonParser.nextValue();
           	    Log.d("status",person.getString("Status"));
		        // Only a reply with Status 200 is read. Any other status, or any parse error,
		        // reports failure to the handler.
		        if(person.getInt("Status")==200)
		        {
		        	JSONArray arrCommunityList=person.getJSONArray("ReplyObject");
					for(int i=0;i<arrCommunityList.length();i++)
					{
					   // Each array element is read as a string and parsed again into its own
					   // JSONObject.
					   JSONTokener fileObject = new JSONTokener(arrCommunityList.getString(i));
					   JSONObject resultFile = (JSONObject) fileObject.nextValue(); 
					   // Only the bptype codes listed below get a label. Any other code hits
					   // continue before anything is appended, so the parallel lists stay aligned
					   // with the rows shown.
					   int t=resultFile.getInt("bptype");
					   String tt="";
					   if(t==101001)
						   tt="二代身份证业务";
					   else if(t==101101)
						   tt="居住证(一年)业务";
					   else if(t==101102)
						   tt="居住证(三年)业务";
					   else if(t==101201)
						   tt="婴儿出生落户业务";
					   else if(t==101301)
						   tt="购房迁移户口业务";
					   else if(t==101401)
						   tt="夫妻、父母、子女投靠落户业务";
					   else if(t==101402)
						   tt="子女投靠父母落户业务";
					   else if(t==101403)
						   tt="父母投靠子女业务";
					   else
						   continue;
					   arrId.add(resultFile.getString("id"));
					   arrTypeId.add(String.valueOf(t));
					   arrTypeName.add(tt); 					   
                       ChatEntity chatEntity =new ChatEntity();
                       // The row text is built line by line. For example, bptype 101001 with
                       // RequesStatus 1, ReplyStatus 1 and IsRead 0 gives four lines: the business
                       // type, processing status, review result and new-reply flag, whose labels
                       // come from the branches below.
                       String strContent="业务类型:"+tt+"\n";
                       t=resultFile.getInt("RequesStatus");
                       if(t==0)
                    	   tt="已提交";
                       else if(t==1)
                    	   tt="正在处理";
                       else if(t==3)
                    	   tt="处理完成";
                       // Stores the raw numeric code, not the label, in the same position as
                       // arrId.
                       arrRequestStatus.add(String.valueOf(t));
                       strContent=strContent+"处理状态:"+tt+"\n";
                       t=resultFile.getInt("ReplyStatus");
                       if(t==0)
                    	   tt="无";
                       else if(t==1)
                    	   tt="审核通过";
                       else if(t==2)
                    	   tt="审核不通过";
                       arrReplyStatus.add(String.valueOf(t));
                       strContent=strContent+"审核结果:"+tt+"\n";
                       // IsRead 0 is shown as "有" and any other value as "无". The raw "0" kept in
                       // arrRead later lets showContentInfo mark the record as read.
                       t=resultFile.getInt("IsRead");
                       if(t==0)
                    	   tt="有";
                       else
                    	   tt="无";
                       arrRead.add(String.valueOf(t));
                       strContent=strContent+"是否有最新回复:"+tt+"\n";
                       chatEntity.setContent(strContent);
                       chatEntity.setComeMsg(false);
                       chatEntity.setUserName(myApp.user.NickName);
                       chatEntity.setChatTime(resultFile.getString("ReplyDate"));
                       chatEntity.setUserImage(R.drawable.user1);                             
                   	   // Tagged for window 1, so the row is dropped if the detail screen has
                   	   // opened in the meantime.
                   	   addRow(chatEntity,1);
					}
					sendMessage("getWork",true);
		        }else
	            {
		       	   sendMessage("getWork",false);
	            }
            } catch (Exception e) {
            	sendMessage("getWork",false);
            }
        }
        });
       thread.start();
	}
	/**
	 * Uses the same guards as getListInfo, then switches the shared layout into detail mode. Its
	 * back button calls showMain, which clears the rows and fetches the list again.
	 */
	private void showContentInfo(int position){
		if(!webConnect.networkAvailable(this))
		{
			showTip("网络连接不可用，暂时无法获取业务信息");
			return;
		}
		if(getting)
		{
			showTip("系统正在获取数据，请稍后再试");
			return;
		}
		showWindow=2;
    	chatList.clear();
        setContentView(R.layout.todo_main);
        tvInfoMain=(TextView)findViewById(R.id.tvInfoMain);
        // position comes from the list screen's click, and arrTypeName holds the labels in the
        // same row order.
        tvInfoMain.setText(arrTypeName.get(position)+"交流记录");
        lvChatList = (ListView) findViewById(R.id.lvChatList);
        lvChatList.setAdapter(new ChatAdapter(this, chatList));
		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibBack);
	    ibInfoMainBack.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		        	   showMain();
		            }
		    });	
	    curPosition=position;
	    work =new dalderix.mini.policeman.object.WorkAccept(); 
        Thread thread = new Thread(new Runnable() {
			final Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();					
        private void sendMessage(String msgType,boolean result){
        	bundle.putBoolean(msgType, result);
        	msg.setData(bundle);
        	handler.sendMessage(msg);
        }			
        @Override
        public void run() {
            try {
            	getting=true;
        		boolean result;
        		// Looks up the record id from the row that was clicked. converToObject fills work
        		// and reports whether parsing succeeded.
        		String strResult=myApp.webSrv.GetWorkAccept(myApp.userBase.ConvertToJson(myApp.userBase),arrId.get(curPosition));
        	    result=work.converToObject(strResult);
        	    if(result)
        	    {
        	    	// An unread record ("0") has IsRead set to 1 and is sent back to the server.
        	    	// The local arrRead entry stays unchanged until the list is fetched again.
        	    	if(arrRead.get(curPosition).compareTo("0")==0)
        	    	{
        	    		work.IsRead=1;
        	    		myApp.webSrv.UpdateWorkAccept(myApp.userBase.ConvertToJson(myApp.userBase), work.ConvertToJson(work));
        	    	}        	    	
                    // The first row shows the applicant's details in the outgoing style. Each
                    // reply that follows becomes an incoming row, in the order of ReplyInfo.
                    chatEntity =new ChatEntity();
                    chatEntity.setChatTime("申请时间:"+work.RequesTime);
                    chatEntity.setComeMsg(false);
                    chatEntity.setUserName(myApp.user.NickName);
                    String strContent="申请人姓名:"+work.ApplyName+"\n";
                    strContent=strContent+"申请人信息:"+work.ApplyInfo;
                    chatEntity.setContent(strContent);
                    chatEntity.setUserImage(R.drawable.user2);                             
                	addRow(chatEntity,2);
                	for(int i=0;i<work.ReplyInfo.size();i++)
                	{
                        chatEntity =new ChatEntity();
                        chatEntity.setComeMsg(true);
                        // The name is looked up from work.ReplyID, so every reply row shows the
                        // same name.
                        chatEntity.setUserName(jsonToObject.getUserNameById(myApp, work.ReplyID));
           	            chatEntity.setChatTime("回复时间:"+work.ReplyInfo.get(i).DataTime);
                        chatEntity.setContent("回复内容:"+work.ReplyInfo.get(i).Message);
                        chatEntity.setUserImage(R.drawable.user1);                             
                        addRow(chatEntity,2);
                	}
        	    }
        	    // Reports success whenever no exception is thrown, including when converToObject
        	    // returned false and no rows were added.
        	    sendMessage("getInfo",true);
            } catch (Exception e) {
            	sendMessage("getInfo",false);
            }
        }
        });
       thread.start();
	}
	
    /**
     * Chooses between two row layouts according to ChatEntity.isComeMsg: incoming rows use
     * chat_from_item, outgoing rows chat_to_item.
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
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return chatList1.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 需要添加2种type
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * 根据数据源的position来获取当前的item是什么类型的view
		 */
		@Override
		public int getItemViewType(int position) {
			ChatEntity entity = chatList1.get(position);

			if (entity.isComeMsg()) {
				return COME_MSG;
			} else {
				return TO_MSG;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChatHolder chatHolder;
			// getViewTypeCount and getItemViewType make the ListView pass back only views of the
			// same type for reuse, so a recycled view already has the right layout and a
			// ChatHolder in its tag.
			if (convertView == null) {
				chatHolder = new ChatHolder();
				if (chatList1.get(position).isComeMsg()) {
					convertView = this.inflater.inflate(R.layout.chat_from_item, null);
				} else {
					convertView = this.inflater.inflate(R.layout.chat_to_item, null);
				}
				chatHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
				chatHolder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
				chatHolder.userImageView = (ImageView) convertView.findViewById(R.id.iv_user_image);
				chatHolder.tvUserName=(TextView) convertView.findViewById(R.id.tvUserName);
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}

			chatHolder.timeTextView.setText(chatList1.get(position).getChatTime());
			chatHolder.contentTextView.setText(chatList1.get(position).getContent());
			chatHolder.userImageView.setImageResource(chatList1.get(position).getUserImage());
			chatHolder.tvUserName.setText(chatList1.get(position).getUserName());
			return convertView;
		}

		private class ChatHolder {
			private TextView timeTextView;
			private TextView contentTextView;
			private ImageView userImageView;
			private TextView tvUserName;
		}		
    }
	/**
	 * For the back key, screen 1 closes the activity and screen 2 returns to the list, and both
	 * return false. Other keys, or a back press while showWindow is neither value, go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	 if (keyCode == KeyEvent.KEYCODE_BACK)						//点击的是返回键
		 if(showWindow==1)
		 {
			 this.finish();
			 return false;
		 }else if(showWindow==2)
		 {
			 showMain();
			 return false;
		 }		 
	 return super.onKeyDown(keyCode, event);
	}
}
