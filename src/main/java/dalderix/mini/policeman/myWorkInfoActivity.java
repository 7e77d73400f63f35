/*
 * Shows one submitted service application and the latest reply to it, and lets the user add
 * materials or stop the application. onCreate copies the application fields from the launching
 * Intent, then showMain builds the screen and calls getListInfo, which fetches the record on a
 * background thread. Worker threads post a Bundle holding one boolean key ("getInfo" or
 * "workStop") to the main-looper handler, which routes it to dealGetWorkResult or
 * dealWorkStopResult to update the screen. The adapter draws seven fixed rows from the Intent
 * fields, followed by the reply entries held in chatList.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.util.ChatEntity;
import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class myWorkInfoActivity  extends Activity {
	
    String bptype;
    String bpid;
    String serviceName;
    /**
     * Defaults to 0 when the extra is missing; any positive value makes getListInfo set IsRead to
     * 1 on the loaded record.
     */
    int unReadCount;
    /**
     * Defaults to 0; forwarded to workAcceptActivity, and the value 101001 changes the label of
     * adapter row 4.
     */
    int serviceId;
    
    String applyName;
    String applyTel;
    String applyNO;
    String applyTime;
    String applyInfo;
    /**
     * Must be non-null because showMain and showAcceptWindow call compareTo on it;
     * dealWorkStopResult sets it to "用户终止" after a successful stop.
     */
    String applyStatus;
    String deptReply;
    String dept;
    
    /**
     * Replaced by the worker thread in getListInfo and read on the main thread in
     * dealGetWorkResult after the "getInfo" message arrives.
     */
    dalderix.mini.policeman.object.WorkAccept work;
    Intent intent;
    ListView listview;
    workAdapter myWorkAdapter;
    Button btnEnd;
    
    private MiniSecApp myApp;
    /**
     * chatList is what the adapter reads; tmpChatList is filled by the worker thread and copied
     * into chatList only on the main thread, so the adapter's list changes only on the UI thread.
     */
    private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
    private List<ChatEntity> tmpChatList = new ArrayList<ChatEntity>();
    private ChatEntity chatEntity;  
    
    /**
     * Cached reply photos are looked up and stored as savePath + image id + ".jpg".
     */
    private static final String savePath = "/sdcard/Police/";
    
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        myApp = (MiniSecApp)getApplication(); 
    	intent = getIntent();	
    	bpid    = intent.getStringExtra("bpid");
    	serviceName= intent.getStringExtra("serviceName");
    	unReadCount= intent.getIntExtra("unReadCount",0);
    	serviceId = intent.getIntExtra("serviceId",0);
    	applyName = intent.getStringExtra("applyName");
    	applyTel  = intent.getStringExtra("applyTel");
    	applyNO   = intent.getStringExtra("applyNO");
    	applyTime = intent.getStringExtra("applyTime");
    	applyInfo = intent.getStringExtra("applyInfo");
    	applyStatus = intent.getStringExtra("applyStatus");
    	deptReply = intent.getStringExtra("replyDept");
    	dept       = intent.getStringExtra("deptName");
    	
    	// The result is set up front, so the caller receives code 1001 with the original extras
    	// however this screen is closed.
    	setResult(1001,intent);
    	chatList.clear();
    	tmpChatList.clear();
        showMain();
    }
    
    private void showMain(){
    	setContentView(R.layout.mywork_info);
    	
    	TextView tvInfoMain=(TextView)this.findViewById(R.id.tvInfoMain); 
    	tvInfoMain.setText(serviceName);
    	
    	ImageButton ibBack=(ImageButton)this.findViewById(R.id.ibBack);
    	ibBack.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View iv){
    			myWorkInfoActivity.this.finish();
    		}
    	});
    	
    	Button btnAdd = (Button)findViewById(R.id.btnAdd);
    	btnAdd.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View iv){
    			showAcceptWindow();
    		}
    	});
    	
    	// The stop button shows only when the status equals "审核不通过"; INVISIBLE keeps its layout
    	// space, unlike GONE.
    	btnEnd = (Button)findViewById(R.id.btnEnd);    	
    	if(applyStatus.compareTo("审核不通过")==0){
    		btnEnd.setVisibility(View.VISIBLE);
    	}
    	else{
    		btnEnd.setVisibility(View.INVISIBLE);
    	}
    	btnEnd.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View iv){
    			workCancel();
    		}
    	});
    	    	
    	listview=(ListView)findViewById(R.id.lvChat);
    	myWorkAdapter=new workAdapter(this);
    	listview.setAdapter(myWorkAdapter);
    	// Called after the adapter is attached, so the seven fixed rows show while the reply is
    	// still loading.
    	getListInfo();
    }
    
    /**
     * Only the positive button leads to cancelMyWork; setCancelable(false) stops the back key from
     * closing the dialog, so the user has to choose a button.
     */
    private void workCancel(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("业务终止");
        builder.setMessage("确定要终止业务吗？");
        
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) {
			     dialog.dismiss();
			     cancelMyWork();
		     }
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) {
		     dialog.dismiss();
		     }
		});
		builder.setCancelable(false);
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
    }
    
    /**
     * Checks the network first, then calls WorkAcceptStop off the UI thread. A Status of 200
     * reports true; any other status, a parse failure or an exception reports false, so each run
     * posts exactly one "workStop" message.
     */
    private void cancelMyWork(){
    	if(!webConnect.networkAvailable(this)){
    		showTip("网络连接不可用，暂时无法终止业务");
    		return ;
    	}
    	
    	Thread mThread = new Thread(new Runnable() {    		    		
    		// The message and bundle are created when the Runnable is built, on the calling
    		// thread, and are filled in later by run.
    		Message msg = handler.obtainMessage();
        	Bundle bundle = new Bundle();
        	private void sendMessage(String msgType,boolean bResult){
        		bundle.putBoolean(msgType, bResult);
        		msg.setData(bundle);
        		handler.sendMessage(msg);
        	}
        	
        	public void run(){        		
        		try {
        			 String strResult = myApp.webSrv.WorkAcceptStop(myApp.userBase.ConvertToJson(myApp.userBase), bpid);
        			 JSONTokener jsonParser = new JSONTokener(strResult);
        			 // The cast throws if the response is not a JSON object, and the catch below
        			 // turns that into a false result.
        			 JSONObject returnObject = (JSONObject)jsonParser.nextValue();
        			 int currStatus = returnObject.getInt("Status");                 
                     if(currStatus==200){
                    	 sendMessage("workStop",true);
                     }
                     else{
                    	 sendMessage("workStop",false);
                     }
                } catch (Exception ex) {                   
                	sendMessage("workStop",false);
                }        		
        	}
        });
        mThread.start();	
    }
    
    /**
     * Adding materials is refused when the status is "审核通过" or "用户终止"; any other status opens
     * workAcceptActivity in update mode with the service id, department reply and application id.
     */
    private void showAcceptWindow() {
    	if(applyStatus.compareTo("审核通过")==0){    		    		
    		showTip("您的业务已通过审核，不能再补充材料");
    	}
    	else if(applyStatus.compareTo("用户终止")==0){
    		showTip("您的业务已终止，不能再补充材料");
    	}
    	else{
    		Intent i = new Intent(this, workAcceptActivity.class);    		
			i.putExtra("serviceId", serviceId);
			i.putExtra("isUpdate",true);
			// bpid is this application's id, the one getListInfo loads into work; it is passed to
			// workAcceptActivity as "workId" for the update.
			String strId = bpid;
			i.putExtra("deptReply", deptReply);
			i.putExtra("workId", strId);
			
			startActivity(i);
    	}
    }
    
    /**
     * The worker resets tmpChatList and work, fetches the record with the user's JSON and bpid,
     * and parses it with converToObject. On success only the last reply becomes a ChatEntity: with
     * three replies, count is 3 and only index 2 is used, so the list holds at most one reply.
     */
    private void getListInfo(){
    	if(!webConnect.networkAvailable(this)){
        	showTip("网络连接不可用，暂时无法获取业务信息");
        	return;
        }
    	
    	Thread mThread = new Thread(new Runnable() {    		    		
    		Message msg = handler.obtainMessage();
        	Bundle bundle = new Bundle();
        	private void sendMessage(String msgType,boolean bResult){
        		bundle.putBoolean(msgType, bResult);
        		msg.setData(bundle);
        		handler.sendMessage(msg);
        	}
        	
        	public void run(){        		
        		try {        			 
        			 tmpChatList.clear();
        			 work=new dalderix.mini.policeman.object.WorkAccept();  
        			 String strResult = myApp.webSrv.GetWorkAccept(myApp.userBase.ConvertToJson(myApp.userBase), bpid);      			             			 
        			 if (work.converToObject(strResult)){
        				 if(unReadCount>0){
        					 work.IsRead = 1;
           	             }
        				 chatEntity = new ChatEntity();
        				 chatEntity.setComeMsg(true);
           	             if(work.ReplyInfo.size()>0){
           	            	 int count = work.ReplyInfo.size();
           	            	 chatEntity.setUserName(work.ReplyInfo.get(count-1).Sender);//用户名
           	            	 chatEntity.setChatTime(work.ReplyInfo.get(count-1).DataTime);//时间
           	            	 chatEntity.setContent(work.ReplyInfo.get(count-1).Message);//留言内容
           	            	 // A null reply id is stored as an empty string, so the adapter always
           	            	 // builds the photo file name from a non-null string.
           	            	 if(work.ReplyInfo.get(count-1).ReplyId==null){           	            		 
           	            		 chatEntity.setImageId("");
           	            	 }
           	            	 else{
               	            	 chatEntity.setImageId(work.ReplyInfo.get(count-1).ReplyId);//用户的照片Id
           	            	 }
           	            	 chatEntity.setUserImage(R.drawable.user1);//用户的头像
           	            	 tmpChatList.add(chatEntity);
           	            	 
           	            	 String ff= work.ReplyInfo.get(count-1).ReplyId;
           	            	 Log.e("ReplyId==>>", "ReplyId===>>"+ff);           	            	 
           	            	 // download the reply photo if it is not cached yet
           	            	 if(ff!=null && ff.compareTo("")!=0){
           	            		 // The photo is downloaded only when no cached file exists under
           	            		 // savePath.
           	            		 File f = new File(savePath + work.ReplyInfo.get(count-1).ReplyId+".jpg");
           	            		 if(!f.exists()){
           	            			 photoUtil.downPhoto(myApp, work.ReplyInfo.get(count-1).ReplyId);
           	            		 }           	           		 
           	            	 }           	         
           	             }           				 
        			 }
        			 // Sent as true even when converToObject returns false; in that case
        			 // tmpChatList is left empty.
        			 sendMessage("getInfo",true);

                } catch (Exception ex) {                   
                	sendMessage("getInfo",false);
                }       		         			
        	}
        });
        mThread.start();		
    }
    
	/**
	 * Bound to the main looper, so handleMessage and the deal methods run on the UI thread
	 * whichever worker posted the message.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {        	
        	// The key that is present picks the handler; "getInfo" is checked before "workStop".
        	if(msg.getData().containsKey("getInfo")){
        		boolean result=msg.getData().getBoolean("getInfo");
        		dealGetWorkResult(result);
        	}
        	else if(msg.getData().containsKey("workStop")){
        		boolean result=msg.getData().getBoolean("workStop");
        		dealWorkStopResult(result);        		
        	}        	     	
        }
    };
        
    private void dealWorkStopResult(boolean result){
    	if(result){
    		showTip("业务已终止!");
    		applyStatus="用户终止";
    		// Hiding the button blocks a second stop, and the adapter refresh redraws row 5 with
    		// the new status.
    		btnEnd.setVisibility(View.INVISIBLE);
    		myWorkAdapter.notifyDataSetChanged();
    	}
    	else{
    		showTip("业务终止失败!");
    	}
    }
    
    /**
     * On success with no reply entry and RequesStatus equal to 1, only a tip is shown and chatList
     * keeps its old contents; otherwise tmpChatList is copied in. On failure nothing is shown.
     */
    private void dealGetWorkResult(boolean result){
    	if(result){
    		if(tmpChatList.size()==0 && work.RequesStatus==1){
    			showTip("民警尚未对您的业务进行回复！");
    		}
    		else{
	    		chatList.clear();
	    		for(int i=0;i<tmpChatList.size();i++){
	    			chatList.add(tmpChatList.get(i)); 
	    		}
	    		myWorkAdapter.notifyDataSetChanged();
    		}
    	}
    }
    
    private void showTip(String strTip){
    	Toast toast = Toast.makeText(this, strTip, Toast.LENGTH_SHORT);
        toast.show();
    }
    
    /**
     * Rows 0 to 6 come from the Intent fields, and each later position p shows chatList entry p -
     * 7.
     */
    private class workAdapter extends BaseAdapter {
    	private Context context = null;  
        private LayoutInflater inflater = null; 
        
        public workAdapter (Context context){  
            this.context = context;   
            inflater = LayoutInflater.from(this.context);  
        }  
        
		@Override
		public int getCount() {			
			// seven fixed application rows followed by the replies
			return chatList.size()+7;
		}

		@Override
		public Object getItem(int position) {	
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount(){
			return 3;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	            
			// convertView is not reused, so every call inflates a new row and a new holder.
			ChatHolder chatHolder = new ChatHolder();
        	View view = null;
			
        	// Positions 0 to 6 use the info4 layout, position 7 (the first reply) uses info1, and
        	// later replies use info2.
        	if(position<=6){
        		view = inflater.inflate(R.layout.mywork_list_info4, null);
        	}
        	else if(position==7){
        		view = inflater.inflate(R.layout.mywork_list_info1, null);
        	}
        	else{
        		view = inflater.inflate(R.layout.mywork_list_info2, null);        		
        	}
        	chatHolder.tvTime = (TextView)view.findViewById(R.id.tvTime);
        	chatHolder.tvBody = (TextView)view.findViewById(R.id.tvBody);
        	chatHolder.rlBack = (RelativeLayout)view.findViewById(R.id.linearLayout2);        	           	       
        	view.setTag(chatHolder);
        	
        	// The first fixed row gets the advice_1 background and the last gets advice_2, framing
        	// the block, while rows 1 to 5 use mywork3.
        	if(position<=6){
        		if(position==0){
        			chatHolder.tvBody.setText("申 请 人");
        			chatHolder.tvTime.setText(applyName);
        			chatHolder.rlBack.setBackgroundResource(R.drawable.advice_1);
        		}
        		else if(position==1){
        			chatHolder.tvBody.setText("身份证号");
        			chatHolder.tvTime.setText(applyNO);
        			chatHolder.rlBack.setBackgroundResource(R.drawable.mywork3);  
        		}
        		else if(position==2){
        			chatHolder.tvBody.setText("手机号码");
        			chatHolder.tvTime.setText(applyTel); 
        			chatHolder.rlBack.setBackgroundResource(R.drawable.mywork3); 
        		}
        		else if(position==3){
        			chatHolder.tvBody.setText("申请时间");
        			chatHolder.tvTime.setText(applyTime);
        			chatHolder.rlBack.setBackgroundResource(R.drawable.mywork3); 
        		}
        		else if(position==4){
        			// Service 101001 labels row 4 "预约时间"; other services label it "其他信息". Both
        			// show applyInfo.
        			if(serviceId==101001){
        				chatHolder.tvBody.setText("预约时间");
        			}
        			else{
        				chatHolder.tvBody.setText("其他信息");
        			}
        			chatHolder.tvTime.setText(applyInfo);
        			chatHolder.rlBack.setBackgroundResource(R.drawable.mywork3); 
        		}
        		else if(position==5){
        			chatHolder.tvBody.setText("受理进度");
        			chatHolder.tvTime.setText(applyStatus);
        			chatHolder.rlBack.setBackgroundResource(R.drawable.mywork3); 
        		}
        		else if(position==6){
        			chatHolder.tvBody.setText("受理单位");
        			chatHolder.tvTime.setText(dept);
        			chatHolder.rlBack.setBackgroundResource(R.drawable.advice_2); 
        		}        		
        	}
        	else{
        		// The last position is chatList.size() + 6; with one reply the count is 8, so
        		// position 7 is last and gets the advice_2 background.
        		if(position==chatList.size()+6){
        			chatHolder.rlBack.setBackgroundResource(R.drawable.advice_2);
        		}
        		else{
        			chatHolder.rlBack.setBackgroundResource(R.drawable.comm2);
        		}
        		// position - 7 maps the row to its chatList index, so position 7 reads entry 0.
        		chatHolder.tvTime.setText(chatList.get(position-7).getContent());//留言内容
        		chatHolder.tvBody.setText(chatList.get(position-7).getUserName()+" | "+chatList.get(position-7).getChatTime());//民警信息
        		Log.d("getUserName==>>","getUserName=="+chatList.get(position-7).getUserName());
    			
        		chatHolder.imgUser=(ImageView) view.findViewById(R.id.imgUser);
        		
        		// The image is set only when the cached file exists; otherwise imgUser keeps
        		// whatever the layout gives it.
        		File f = new File(savePath + chatList.get(position-7).getImageId()+".jpg");        		
        		if(f.exists()){
        		   Log.d("回复人","加载图片");
        		   photoUtil.loadPhoto(chatHolder.imgUser, chatList.get(position-7).getImageId()+".jpg");
        		}
        	}       	
        	
            return view;
        } 
	
		/**
		 * Holds the views found in getView and is attached as the row's tag.
		 */
		private class ChatHolder{
        	private TextView tvTime,tvBody,tv5,tv6,tv7,tv8;
        	private ImageView imgUser;
        	private RelativeLayout rlBack; 
        } 
	}
}
