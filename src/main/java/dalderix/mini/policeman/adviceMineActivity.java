/*
 * Shows the signed-in user's own consultation questions in a list, reloaded from a web service
 * each time the screen resumes. onResume calls getAdviseList, which checks the network and a busy
 * flag, then starts a worker thread. That thread asks for a total count, then for the list, and
 * parses each entry into an adviceList in a scratch list, fetching reply counts and officer photos
 * as it goes. The worker reports success or failure in a Bundle message to a main-looper Handler,
 * whose refreshList copies the scratch list into the list the adapter reads and redraws. Tapping a
 * row opens the thread screen with that row's id and title.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.jsonToObject;
import dalderix.mini.policeman.util.TextViewSetEllipsis;
import dalderix.mini.policeman.util.adviceList;
import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class adviceMineActivity extends Activity {
	
	/** 回复民警头像图片的存放目录 */
	private static final String savePath="/sdcard/Police/";
	private MiniSecApp myApp;
	ChatAdapter listAdapter;
	ListView listview;
	TextView tvInfoMain,tvPage;
	adviceList chat;
	private String[] serviceType={"身份证","出入境","治安管理 ","户籍","法制","网安","其它","消防"};
	
	/**
	 * hintCount holds the total question count returned by the server, and pageCount is that total
	 * divided by countPerPage, rounded up.
	 */
	int pageCount=0, hintCount=0, curPage=1, countPerPage=3;
	
	/**
	 * getting blocks a second fetch while one is running; listing records whether the list is
	 * being flung.
	 */
	boolean getting=false, listing=false;
	
	/**
	 * arrAdvice is what ChatAdapter reads and is changed only in refreshList on the main thread.
	 * arrTmpAdvice is filled by the worker thread and copied over only on success, so the adapter
	 * never sees a half-built list.
	 */
	private List<adviceList> arrAdvice = new ArrayList<adviceList>();
	private List<adviceList> arrTmpAdvice = new ArrayList<adviceList>();

	int curPage1=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp=(MiniSecApp) this.getApplication();					
		// The adapter is created before the layout exists and is bound in showMain. It reads
		// arrAdvice directly rather than the list passed to its constructor.
		listAdapter = new ChatAdapter(adviceMineActivity.this, arrAdvice);
		showMain();
	}
	
	private void showMain()
	{
		setContentView(R.layout.advice_mine);
		tvPage=(TextView) findViewById(R.id.tvPage);
		listview=(ListView)findViewById(R.id.lvChat);
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// position is used directly as an index into arrAdvice, the same list getItem
				// reads.
				showAdviceInfo(position);
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) 
            {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    	listing=false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    	// A fling counts as listing only when the last visible row is neither the
                    	// final row nor row 0; otherwise the flag is cleared, and going idle
                    	// always clears it.
                    	if(view.getLastVisiblePosition() != view.getCount() - 1 && view.getLastVisiblePosition()!=0)
                    	{
                    		listing=true;
                    	}
                    	else listing=false;

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
	}
	
	private void showAdviceInfo(int position)
	{
		// Ordinary users (type 0) open the thread screen with askType 0, type 1 users with askType
		// 2. Any other type does nothing.
		if(myApp.user.UserType==0){
			Intent i=new Intent(adviceMineActivity.this,advicePInfoActivity.class);
			i.putExtra("bpid", arrAdvice.get(position).id);
			i.putExtra("title", arrAdvice.get(position).title);
			i.putExtra("askType", 0);
			startActivity(i);
		}else if(myApp.user.UserType==1){
			Intent i=new Intent(adviceMineActivity.this,advicePInfoActivity.class);
			i.putExtra("bpid", arrAdvice.get(position).id);
			i.putExtra("title", arrAdvice.get(position).title);
			i.putExtra("askType", 2);
			startActivity(i);
		}
		
	}
	
	private void getAdviseList()
	{
		// The network check and the busy check each show a toast and return without starting a
		// thread.
		if(!webConnect.networkAvailable(adviceMineActivity.this))
		{			
			showTip("网络连接失败，暂时无法获取咨询建议！");
			return;
		}
		else if(getting)
		{
			showTip("系统正在获取数据，请稍后再试！");
			return;
		}
		else
		{
			// The flag is set before the fetch thread starts and cleared on the main thread in
			// refreshList.
			getting=true;
			new Thread(new Runnable()
			{
				// One Message and Bundle are made per worker. Each exit path below calls
				// sendMessage exactly once, so the message is never sent twice.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
	
				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				
				@Override
				public void run() {
					try
					{
						// The scratch list is emptied at the start of every fetch. After a failure
						// refreshList does not copy it, so the displayed rows stay as they were.
						arrTmpAdvice.clear();
						String strResultP=myApp.webSrv.GetQuestionAnswerThemeTotle(
								myApp.userBase.ConvertToJson(myApp.userBase),
								-1,-1,0);
						JSONTokener jsonParserP = new JSONTokener(strResultP);
						JSONObject personP = (JSONObject) jsonParserP.nextValue();
						if (personP.getInt("Status")!= 200) {	
							sendMessage("getList", false);
							return;
						}
						hintCount=personP.getInt("ReplyObject");
						// Example: 7 questions at 3 per page gives 7/3 = 2, and since 7 > 6 the
						// count rises to 3; with 6 questions it stays at 2.
						pageCount=hintCount/countPerPage;
						if(hintCount>countPerPage*pageCount)pageCount++;
						// A zero total reports success without requesting the list, so refreshList
						// empties arrAdvice and shows the no-questions toast.
						if(hintCount==0)
						{
							sendMessage("getList", true);
							return;
						}
						
						String strResult=myApp.webSrv.GetQuestionAnswerThemeList(
								myApp.userBase.ConvertToJson(myApp.userBase),
								-1,-1,1,10);
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						if (person.getInt("Status")== 200) 
						{
							String strList=person.getString("ReplyObject");
							// An empty or "null" ReplyObject string is treated as no entries. The
							// scratch list stays empty, but success is still reported.
							if(strList.compareTo("")==0||strList.compareTo("null")==0)
							{}
							else {
								JSONArray arrCommunityList = person.getJSONArray("ReplyObject");
								for (int i = 0; i < arrCommunityList.length(); i++) {
									JSONTokener fileObject = new JSONTokener(arrCommunityList.getString(i));
									JSONObject resultFile = (JSONObject) fileObject.nextValue();
									Log.d("adviceList>>>>>>>+++ ", "====resultFile==="+resultFile);
									//基本信息
									chat=null;
									chat = new adviceList();
									chat.id=resultFile.getString("id");
																		
									String ttt=resultFile.getString("QuestionTitle");
									chat.title=resultFile.getString("QuestionTitle");
									Log.d("标题",chat.title);
						
									chat.EndPoliceReply=resultFile.getString("EndPoliceReply");
									chat.startTime=resultFile.getString("CreateDate");
									// A reply counts only when EndPoliceReply is non-empty and not
									// the text "null". In that case the reply time, replier id and
									// name are read, and a second call fetches this question's
									// message count; without a reply infoCount is 1.
									if(chat.EndPoliceReply.compareTo("")!=0 && chat.EndPoliceReply.compareTo("null")!=0)
									{
										chat.hasReply=true;
										chat.EndTime=resultFile.getString("EndPoliceTime");
										chat.hasReply=true;
										
										chat.ReplyID=resultFile.getString("ReplyID");
										chat.ReplyName=jsonToObject.getUserNameById(myApp,chat.ReplyID);
										
										String s = myApp.webSrv.GetQuestionAnswerDetailTotle(
												myApp.userBase.ConvertToJson(myApp.userBase),
												chat.id);
										JSONTokener j1 = new JSONTokener(s);
										JSONObject p1 = (JSONObject) j1.nextValue();
										if (p1.getInt("Status")== 200)
										{
												// If the detail-count status is not 200, infoCount
												// keeps whatever value the new adviceList already
												// held.
												chat.infoCount=p1.getInt("ReplyObject");
										}
									}
									else 
									{
										chat.hasReply=false;
										chat.infoCount=1;
									}
									chat.title=ttt;
									chat.bptype=resultFile.getInt("bptype");									
									arrTmpAdvice.add(chat);
									// The replier's photo is downloaded only when no file named
									// after ReplyID exists under savePath. getView looks up the
									// same path.
									File f=new File(savePath+chat.ReplyID+".jpg");
									if(!f.exists())
									{
										photoUtil.downPhoto(myApp,chat.ReplyID);
									}
								}
							}
						}				
					}
					catch(Exception e){
						// Any parse or network exception ends the worker with a failure message.
						// Entries already added are not shown, because refreshList copies only on
						// success.
						sendMessage("getList", false);
						return;
					}
					
					sendMessage("getList", true);	
				}
			}).start();
		}
	}
	private void refreshList(final boolean result)
	{
		// This runs on the main thread through the handler, so clearing the flag here lets the
		// next resume fetch again.
		getting=false;
		try{
		if(result)
		{
			arrAdvice.clear();
			// The shown rows are replaced element by element with the freshly fetched ones before
			// notifyDataSetChanged redraws the list.
			for(int i=0;i<arrTmpAdvice.size();i++)
			arrAdvice.add(arrTmpAdvice.get(i));
			Log.d("GGGGGGG",String.valueOf(arrTmpAdvice.size()));
			Log.d("GGGGGGG",String.valueOf(arrAdvice.size()));
			if(hintCount==0)showTip("没有查到提问问题");
			listAdapter.notifyDataSetChanged();
		}
		else
		{
			getting=false;
		}
		}catch(Exception e){
			
		}
	}
	
	private void showTip(String strTip)
	{
		Toast.makeText(adviceMineActivity.this, strTip, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A fetch runs on every resume, including the first one after onCreate, so returning from
		// the thread screen reloads the list.
		getAdviseList();
	}
	/**
	 * The handler is bound to the main looper, so refreshList and the adapter update run on the UI
	 * thread even though the message is sent from the worker.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only messages carrying the "getList" key are handled; its boolean is the fetch
			// result.
			if (msg.getData().containsKey("getList")) {
				boolean result=msg.getData().getBoolean("getList");
				refreshList(result);
			}
		}
	};

	/**
	 * Rows use one of two layouts. A replied question shows its body, replier, time, message count
	 * and photo; an unanswered one shows only the title and type line.
	 */
	private class ChatAdapter extends BaseAdapter {

		private Context context = null;
		private LayoutInflater inflater = null;
		private int COME_MSG = 0;
		private int TO_MSG = 1;

		public ChatAdapter(Context context, List<adviceList> chatList) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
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

		public int getItemViewType(int position) {
			return 0;
		}

		public int getViewTypeCount() {
			return 2;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{

			ChatHolder holder;
			try{
				// A new holder and a freshly inflated row are built on each call, with the layout
				// chosen by hasReply, so the convertView passed in is replaced.
				holder = new ChatHolder();
				if (arrAdvice.get(position).hasReply == true)
				{
					convertView = inflater.inflate(R.layout.advice_list, null);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
					holder.tvBody = (TextView) convertView.findViewById(R.id.tvBody);
					holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
					holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					holder.imgUser = (ImageView) convertView.findViewById(R.id.imgUser);	
					holder.tvType= (TextView) convertView.findViewById(R.id.tvType);
				} 
				else 
				{
					convertView = inflater.inflate(R.layout.advice_title, null);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
					holder.tvType= (TextView) convertView.findViewById(R.id.tvType);
				}
				convertView.setTag(holder);
				
				//基本信息
				holder.tvTitle.setText(arrAdvice.get(position).title);
				ViewTreeObserver observer = holder.tvTitle.getViewTreeObserver();
				// A new global layout listener is added at each bind, built from the title view
				// and 3; the body uses 4.
				observer.addOnGlobalLayoutListener(new TextViewSetEllipsis(holder.tvTitle, 3));
				
				int t=arrAdvice.get(position).bptype;
				
				// Known bptype codes map to their category labels and any other code falls to the
				// last label, each followed by "|" and the creation time.
				if(t==501001)holder.tvType.setText("[咨询类别:身份证]|"+arrAdvice.get(position).startTime);
				else if(t==501004)holder.tvType.setText("[咨询类别:出入境]|"+arrAdvice.get(position).startTime);
				else if(t==501003)holder.tvType.setText("[咨询类别:治安管理]|"+arrAdvice.get(position).startTime);
				else if(t==501002)holder.tvType.setText("[咨询类别:户籍 ]|"+arrAdvice.get(position).startTime);
				else if(t==501009)holder.tvType.setText("[咨询类别:法制 ]|"+arrAdvice.get(position).startTime);
				else if(t==501008)holder.tvType.setText("[咨询类别:网安 ]|"+arrAdvice.get(position).startTime);
				else if(t==501005)holder.tvType.setText("[咨询类别:消防 ]|"+arrAdvice.get(position).startTime);
				else holder.tvType.setText("[咨询类别:其它 ]|"+arrAdvice.get(position).startTime);				
				
				
				// The body, name and photo views exist only in the replied layout, so they are
				// filled only in this branch.
				if(arrAdvice.get(position).hasReply)
				{
					holder.tvBody.setText(arrAdvice.get(position).EndPoliceReply);
					ViewTreeObserver observer1 = holder.tvBody.getViewTreeObserver();
					observer1.addOnGlobalLayoutListener(new TextViewSetEllipsis(holder.tvBody, 4));
							
					// Produces text such as "<ReplyName>  |  <EndTime> | 交流(<infoCount>)".
					holder.tvName.setText(arrAdvice.get(position).ReplyName+"  |  "+arrAdvice.get(position).EndTime
							+" | "+"交流"+"("+String.valueOf(arrAdvice.get(position).infoCount)+")");
	
					File f=new File(savePath+arrAdvice.get(position).ReplyID+".jpg");
					Log.e("", "头像文件=="+f.getAbsolutePath());
					// When no photo file is present, the bundled default drawable is used as the
					// background.
					if(!f.exists())holder.imgUser.setBackgroundResource(R.drawable.minjing1);
					else photoUtil.loadPhoto(holder.imgUser,arrAdvice.get(position).ReplyID+".jpg");
				}
			}
			catch(Exception e){}
			// Exceptions during binding are swallowed, and the row is returned as far as it was
			// built.
			return convertView;
		}

		
		
		private class ChatHolder
		{
			private ImageView imgUser;
			private TextView tvBody;
			private TextView tvTitle, tvName,tvTime,tvType;
		}
	}
}
