/*
 * Shows a paged list of consultation questions for one service category, either the user's own
 * questions or other people's, under a three-tab grid that switches the view or opens a
 * new-question screen. Each fetch runs on a worker thread. It asks the web service for the total
 * count, then for one page starting at a one-based index, then for each item its message count and
 * the replier's avatar, and collects the results in arrTmpAdvice. A Handler on the main looper
 * receives one boolean result and calls refreshList, which moves the items into arrAdvice, redraws
 * the ListView and clears the getting flag. That flag, raised before each thread starts, keeps
 * fetches to one at a time; an upward fling advances curPage, and a failed fetch rolls it back.
 */
package dalderix.mini.policeman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class adviceMainActivity extends Activity implements GestureDetector.OnGestureListener {
	/**
	 * One-based position into tabService and serviceType, read from the launching intent (default
	 * 1); every web request and the new-question screen use tabService[btnSelNO - 1].
	 */
	int btnSelNO;

	ImageAdapter imgAdapter;
	ChatAdapter listAdapter;
	RelativeLayout rlLoading;
	private MiniSecApp myApp;
	ServiceAdapter srcAdapter;
	GridView gridview;
	ListView listview;
	TextView tvInfoMain;
	TextView tvPage;

	/**
	 * Parallel to tabName: index 0 is "my questions", 1 is "ask", 2 is "others' questions",
	 * matching gdSelNO values 1 to 3 through position + 1.
	 */
	private int[] tabIcon = { R.drawable.icon_ask1, R.drawable.icon_wenhao, R.drawable.icon_ask3 }; 
	private String[] tabName = { "我的提问", "提问", "他人提问" };
	GestureDetector detector;
	Intent intent;
	adviceList chat;
 	int gdSelNO;							//功能菜单选择（1：我的提问；2：提问；3：他人提问）

	/**
	 * Service codes sent to the web service, parallel to serviceType and unReadCount by index;
	 * getBpTypeName maps a code back to its label through this order.
	 */
	private int[] tabService = { 501001, 501004, 501003, 501002, 501009, 501008, 501006, 501005};
	/**
	 * Unread totals per service code, filled by getUnreadCount in tabService order and drawn as
	 * badges by ServiceAdapter.
	 */
	private int[] unReadCount = new int[8];
	private String[] serviceType = { "身份证", "出入境", "治安管理 ", "户籍", "法制", "网安", "其它", "消防"};
	int pageCount = 0;						//页面总数
	int hintCount = 0;						//总记录数
	int curPage = 1;						//当前页面数
	int countPerPage = 3;					//每页记录数
	boolean getting = false;				//记录数据是否正在提取中
	boolean listing = false;				//ListView是否在颤动

	private boolean isrefresh = false;		//是否需要重新刷新，不是第一次显示，就需要重新刷新一下
	/**
	 * Rows shown by ChatAdapter; only the main thread adds to it, in refreshList, so pages
	 * accumulate as the user scrolls.
	 */
	private List<adviceList> arrAdvice = new ArrayList<adviceList>();
	/**
	 * Worker-thread staging list for one page; refreshList copies it into arrAdvice and then
	 * empties it.
	 */
	private List<adviceList> arrTmpAdvice = new ArrayList<adviceList>();

	/**
	 * Avatar cache folder; each avatar is stored as the reply id plus ".jpg".
	 */
	private static final String savePath = "/sdcard/Police/";
	
	private int sumCount = 0;
	   //当前页
	int curPage1 = 0;
	
	   //处理异步返回事件
	 @SuppressLint("HandlerLeak")
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		 // Both worker threads send exactly one message per run with a single boolean keyed by
		 // result type. A message carrying "getList" passes its value to refreshList; any message
		 // lacking that key is treated as a failed list fetch.
		 @Override
		 public void handleMessage(Message msg)
		 {
			 if (msg.getData().containsKey("getList")) {
				 boolean result = (Boolean) msg.getData().getBoolean("getList");
				 adviceMainActivity.this.refreshList(result);
			 } else if (!msg.getData().containsKey("getList")) {
				 adviceMainActivity.this.refreshList(false);
			 } else if (msg.getData().containsKey("unReadCount")) {
				 boolean result = (Boolean) msg.getData().getBoolean("unReadCount");
				 adviceMainActivity.this.refreshUnReadCount(result);
			 }
		 }
	};
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application object supplies the web service client and the current user, both used
		// by every fetch.
		this.myApp = ((MiniSecApp) this.getApplication());

	    // The activity is its own gesture listener; onFling below drives loading of the next page.
	    this.detector = new GestureDetector(this);
	    intent = getIntent();
	    this.btnSelNO = intent.getIntExtra("btnSelNO", 1);

		//创建图片Adapter
		this.imgAdapter = new ImageAdapter(this); 

		//创建List控件Adapter
		this.listAdapter = new ChatAdapter(this, arrAdvice);			//我的提问

		// showMain builds the views and starts the first fetch, so onResume skips its reload on
		// the first pass.
		showMain();
	}
	
	/**
	 * The first resume follows onCreate, which has already fetched, so isrefresh stays false for
	 * it and only later resumes reload from page 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//第一次不刷新
		if (isrefresh) {
			// Reset is skipped while a fetch is running, because the worker thread is still
			// writing hintCount, pageCount and arrTmpAdvice.
			if (!getting) {
		   		 this.pageCount = 0;						//总页数
		   		 this.hintCount = 0;						//总记录数
		   		 this.curPage = 1;							//当前页号
				 arrAdvice.clear();
				 listAdapter.notifyDataSetChanged();
				 getAdviseList();
			 } else {
				 showTip("正在获取数据，请稍后再试");
			 }		     
		}
		// Set after the check so the first resume is skipped and every later one reloads.
		isrefresh = true;
	     
	}

	//显示菜单
	private void showMain() {
		// Starts on "my questions", so the first fetch uses the user's own question endpoints.
		gdSelNO = 1;

		setContentView(R.layout.advice_main);
		
		//显示加载
		rlLoading = (RelativeLayout) this.findViewById(R.id.rlLoading);

		//底部显示信息
		tvInfoMain = (TextView)findViewById(R.id.tvInfoMain);

		//当前页
		tvPage = (TextView)findViewById(R.id.tvPage);

		//创建GridView
    	this.gridview = ((GridView) findViewById(R.id.gdMenu));
    	// ImageAdapter draws the three tabs; GridItemClickListener handles the switching.
    	this.gridview.setAdapter(this.imgAdapter);
        gridview.setOnItemClickListener(new GridItemClickListener());

        //创建List控件
    	listview = ((ListView) findViewById(R.id.lvChat));
    	// The adapter reads arrAdvice directly, so every change to that list must be followed by
    	// notifyDataSetChanged on the main thread.
    	listview.setAdapter(listAdapter);

    	//添加事件Listener
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				showAdviceInfo(position);
			}
    	}); 

    	//ListView事件Listener
    	listview.setOnScrollListener(new AbsListView.OnScrollListener() {
    		// Page number last shown in tvPage while scrolling.
    		int num = 0;
    		
			// The listing flag blocks onFling paging while the list is flinging through the middle
			// of its rows.
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				switch (arg1) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					adviceMainActivity.this.listing = false;

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// A fling that ends on the last row, or with only the first row showing, does
					// not count as flinging, so a swipe there can still load the next page.
					if ((arg0.getLastVisiblePosition() != arg0.getCount() - 1)
							&& (arg0.getLastVisiblePosition() != 0)) {

						adviceMainActivity.this.listing = true;
					} else {

						adviceMainActivity.this.listing = false;
					}
					break;
				}
			}

			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	     		if (pageCount != 0) {
	     			// Computes the page holding the last visible row, rounding up. Example: 3 per
	     			// page, first visible 0 and 4 rows visible gives (3 + 0 + 4 - 1) / 3 = 2,
	     			// shown as page 2 of pageCount.
	     			num = (countPerPage + arg1 + arg2 - 1) / countPerPage;
	     			tvPage.setText("第" + num + "/共"+pageCount+"页");
	     		} 
			}
     	});
        
        //返回
     	ImageButton btnBack = (ImageButton) this.findViewById(R.id.ibBack);
     	btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns the launching intent with RESULT_OK, as onKeyDown does for the back key.
				setResult(RESULT_OK, intent);
				finish();
			}
     	});

     	//获取咨询信息
		getAdviseList();
	}

	//用于回调
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The new-question screen is started with request code 1; when it returns OK, paging
	    // resets and the list reloads from page 1 so the new question can appear.
	    switch (resultCode) {
	           case RESULT_OK:
	        	   pageCount = 0;						//总页数
	        	   hintCount = 0;						//总记录数
	        	   curPage = 1;							//当前页号
	        	   arrAdvice.clear();
	        	   listAdapter.notifyDataSetChanged();
	        	   getAdviseList();
	        	   
	           default:
	             break;
	    }
	  }

	private void showNewAdvice() {
    	Intent i = new Intent(this, adviceNewActivity.class);
    	// btnSelNO is one-based, so it is shifted to index tabService.
    	i.putExtra("serviceId", this.tabService[btnSelNO - 1]);
    	i.putExtra("ReplyID", "000");
    	startActivityForResult(i, 1);
	 }

    //生成类型标题
    private String getBpTypeName(int bptype) {
    	// The label used when the code matches none of the eight service codes.
    	String result = "其它";
    	
    	// Linear search of the parallel arrays. Example: 501003 sits at index 2, so the result is
    	// "治安管理 " with its trailing space.
    	for (int i = 0; i < 8; i++) {
    		if (this.tabService[i] == bptype) {
    			result = this.serviceType[i];
    			break;
    		}
    	}
    	
    	return result;
    }
    
    //显示咨询详细信息
    private void showAdviceInfo(int position) {
    	// Reads by list position, so arrAdvice must still match what the ListView shows when a row
    	// is tapped.
    	Intent i = new Intent(this, advicePInfoActivity.class);
    	i.putExtra("bpid", this.arrAdvice.get(position).id);
    	i.putExtra("title", this.arrAdvice.get(position).title);
    	// askType tells the detail screen whether the question is the user's own (0) or someone
    	// else's (1).
    	if (this.gdSelNO == 1) {
    		i.putExtra("askType", 0);
    	} else {
    		i.putExtra("askType", 1);
    	}

    	startActivity(i);
    }

    //得到可咨询的服务列表      
   private void getAdviseList() {
	   //如果是提问菜单，就不获取列表
	   if (this.gdSelNO == 2) {
		   // In ask mode no list is requested; the failure path of refreshList runs at once.
		   refreshList(false);
		   
		   return;
	   }
	   
	   //检测网络是否连接
	   if(!webConnect.networkAvailable(this)) {
		   //弹出费网络连接的提示消息
		    showTip("网络连接失败，暂时无法获取咨询建议！");
		    // Undoes the page advance made by onFling, so the same swipe can retry once the
		    // network returns.
		    if (this.curPage > 1) {
		    	this.curPage--;
		    }
			return;
	   }
	   
	  // Only one fetch thread at a time. The flag is raised before the thread starts and cleared by
	  // refreshList on the main thread.
	  if (this.getting) {
		  showTip("系统正在获取数据，请稍后再试！");
		  return;
	  }
	  this.getting = true;

       //访问网络需要一些时间，启动线程进行访问
      new Thread(new Runnable() {
      	// The message and bundle are created once per thread, and each path through run sends them
      	// only once.
      	Message msg = adviceMainActivity.this.handler.obtainMessage();
      	Bundle bundle = new Bundle();
      	
      
  	    //发送消息，用于异步处理返回值
      	private void sendMessage(String msgType, boolean result) {
      		// The key names the result type the handler looks for; the value is whether rows were
      		// staged.
      		bundle.putBoolean(msgType, result);
      	    msg.setData(bundle);
      	    adviceMainActivity.this.handler.sendMessage(msg);
      	}
      
      	public void run() {
      		try { 
      			// Also set on the calling thread before start; only refreshList clears it again.
      			adviceMainActivity.this.getting = true;
      			
      			// Drops anything left over so the page starts empty.
      			adviceMainActivity.this.arrTmpAdvice.clear();

      			//得到网络返回字符串
      			String strResultP;
      			// Own questions use the per-user endpoints; other views use the public ones. Both
      			// return only a total count here.
      			if (gdSelNO == 1) {
          			strResultP = adviceMainActivity.this.myApp.webSrv.GetQuestionAnswerThemeTotle(adviceMainActivity.this.myApp.userBase.ConvertToJson(adviceMainActivity.this.myApp.userBase), tabService[btnSelNO - 1], -1, -1);
      			} else {
      				strResultP = adviceMainActivity.this.myApp.webSrv.GetPublicQuestionAnswerTotle(adviceMainActivity.this.myApp.userBase.ConvertToJson(adviceMainActivity.this.myApp.userBase), tabService[btnSelNO - 1]);
      			}
      			
      			Log.e("tabService[btnSelNO-1]>>>>>===", "tabService[btnSelNO-1]==>>" + tabService[btnSelNO-1]);
				//解析返回结果						
				JSONTokener jsonParserP = new JSONTokener(strResultP);
				JSONObject personP = (JSONObject)jsonParserP.nextValue();
				// Status 200 means success, with the total record count in ReplyObject.
				if (personP.getInt("Status") == 200) {				
					//总记录
					hintCount = personP.getInt("ReplyObject");
				
					sumCount = hintCount;
					Log.e("GetQuestionAnswerThemeTotle==>>>", "hintCount=" + hintCount);
				
					//总页数
					pageCount = hintCount / countPerPage;
					// Rounds the page count up. Example: 7 records at 3 per page gives 7 / 3 = 2,
					// and since 7 > 6 the count becomes 3.
					if (hintCount > countPerPage * pageCount) {
						pageCount++;
					}

					//没有记录
					if (hintCount == 0) {
						//发送消息，用于异步处理返回值
						sendMessage("getList", false);

						return;
					}

					//得到咨询列表
					String strResult;
					// The start index is one-based. Example: curPage 2 with 3 per page asks for
					// records 4 to 6.
					if (gdSelNO == 1) {
						strResult = adviceMainActivity.this.myApp.webSrv.GetQuestionAnswerThemeList(adviceMainActivity.this.myApp.userBase.ConvertToJson(
								 adviceMainActivity.this.myApp.userBase), tabService[btnSelNO - 1], -1, countPerPage * (curPage-1) + 1, countPerPage);
					} else {
						strResult = adviceMainActivity.this.myApp.webSrv.GetPubliccQuestionAnswerList(adviceMainActivity.this.myApp.userBase.ConvertToJson(
								 adviceMainActivity.this.myApp.userBase), tabService[btnSelNO - 1], countPerPage * (curPage-1) + 1, countPerPage);
					}
					
					   //解析返回字符串
					   JSONTokener jsonParser = new JSONTokener(strResult);
					   Log.d("strResult==>>", "GetQuestionAnswerThemeList==" + strResult);
					   JSONObject person = (JSONObject)jsonParser.nextValue();

					   // Any non-200 status, or a reply with no array, ends the fetch with a false
					   // result, which makes refreshList roll back curPage.
					   if (person.getInt("Status") == 200) {
						   String strList = person.getString("ReplyObject");
						   // An empty result can arrive as "" or as the text "null" rather than an
						   // array. Both skip parsing and end the fetch with a false result.
						   if ((strList.compareTo("") != 0) && (strList.compareTo("null") != 0)) {
							   // ReplyObject is read again, this time as an array; each element is
							   // itself parsed as a JSON object from its string form.
							   JSONArray arrCommunityList = person.getJSONArray("ReplyObject");
							   
							   //插入数据
							   for (int i=0;i < arrCommunityList.length();i++) {
								   
								   //加载数据到表中
								   JSONTokener fileObject = new JSONTokener(arrCommunityList.getString(i));
								   // Each row is built in the shared chat field before it is added
								   // to the staging list.
								   JSONObject resultFile = (JSONObject)fileObject.nextValue();
								   
									//取得咨询主题
									adviceMainActivity.this.chat = new adviceList();
									adviceMainActivity.this.chat.id = resultFile.getString("id");
									adviceMainActivity.this.chat.bptype = resultFile.getInt("bptype");
									adviceMainActivity.this.chat.title = resultFile.getString("QuestionTitle");
									Log.e("title==>>", "title===>>"+adviceMainActivity.this.chat.title);
									adviceMainActivity.this.chat.EndPoliceReply = resultFile.getString("EndPoliceReply");
									// A reply text that is neither empty nor the word "null" marks
									// the question as answered; only then are the reply time,
									// reply id and replier name read.
									if ((adviceMainActivity.this.chat.EndPoliceReply.compareTo("") != 0) && (adviceMainActivity.this.chat.EndPoliceReply.compareTo("null") != 0)) {
										adviceMainActivity.this.chat.EndTime = resultFile.getString("EndPoliceTime");
										adviceMainActivity.this.chat.startTime = resultFile.getString("CreateDate");
										
										adviceMainActivity.this.chat.hasReply = true;
										adviceMainActivity.this.chat.ReplyID = resultFile.getString("ReplyID");
										adviceMainActivity.this.chat.ReplyName = jsonToObject.getUserNameById(adviceMainActivity.this.myApp, adviceMainActivity.this.chat.ReplyID);
									} else {
										//没有回复
										adviceMainActivity.this.chat.hasReply = false;
										adviceMainActivity.this.chat.startTime = resultFile.getString("CreateDate");;
									}

									// Stays 0 unless the detail-count request below returns status
									// 200.
									adviceMainActivity.this.chat.infoCount = 0;
									adviceMainActivity.this.chat.isRead = resultFile.getInt("IsReadPhone");

									//取得交流记录
									String s = adviceMainActivity.this.myApp.webSrv.GetQuestionAnswerDetailTotle(adviceMainActivity.this.myApp.userBase.ConvertToJson(adviceMainActivity.this.myApp.userBase), adviceMainActivity.this.chat.id);
									JSONTokener j1 = new JSONTokener(s);  
									JSONObject p1 = (JSONObject)j1.nextValue();
									// This count is shown as the "交流(n)" figure on answered rows.
									if (p1.getInt("Status") == 200) {
										adviceMainActivity.this.chat.infoCount = p1.getInt("ReplyObject");
									}

									//加载回复人头像
									File f = new File(adviceMainActivity.savePath + adviceMainActivity.this.chat.ReplyID + ".jpg");
									// This runs on the worker thread, so the download finishes
									// before the row is staged, and ChatAdapter finds the file
									// when it draws the row.
									if(!f.exists()) {
										photoUtil.downPhoto(adviceMainActivity.this.myApp, adviceMainActivity.this.chat.ReplyID);
									}
									
									//添加到表中
									adviceMainActivity.this.arrTmpAdvice.add(adviceMainActivity.this.chat);
							   }

                               //发送消息，用于异步处理返回值
                               sendMessage("getList", true);

							   return;

						   }
						   // A successful status with an empty reply still ends as a failed fetch.
						   sendMessage("getList", false);
					   }else{

							//发送消息，用于异步处理返回值
							sendMessage("getList", false);

					   }
			} else {
				//发送消息，用于异步处理返回值
				sendMessage("getList", false);
				
				return;
			}
			} catch (Exception e) {
				//发送消息，结束获取状态
				sendMessage("getList", false);
			}
		}
	}).start();
   }

	//刷新列表显示
	private void refreshUnReadCount(boolean result) {
		//刷新界面
		this.getting = false;
	    // Clears the fetch flag whatever the result; the service grid redraws only on success.
	    if (result) {
	    	this.srcAdapter.notifyDataSetChanged();
	    }
	}

	//刷新列表显示
	private void refreshList(boolean result) {
		//刷新界面
    try {
	    // Cleared first so a new fetch or fling is allowed again even if the code below throws.
	    this.getting = false;
	    // True means arrTmpAdvice holds a staged page to append after the rows already shown.
	    if (result) {
	    	//添加到arrAdvice
    		for(int i = 0; i < this.arrTmpAdvice.size(); i++) {
    			// Appended rather than replaced, so the list grows one page at a time as the user
    			// scrolls.
    			this.arrAdvice.add(this.arrTmpAdvice.get(i));
    		}

	    	//没有查到记录显示一下提示消息
	    	if (this.hintCount == 0) {
	    		this.showTip("没有查到提问问题");
	    	}
	    	
	    	// The ListView's adapter is listAdapter, so this redraws the rows from arrAdvice.
	    	BaseAdapter sAdapter = (BaseAdapter) listview.getAdapter();
	    	sAdapter.notifyDataSetChanged();
	    	
	     	//当前页
	        tvPage.setText("第" + curPage + "/" + this.pageCount + "页");
	    } else {
	    	this.getting = false;
	    	// Rolls back the page advance from onFling so the next swipe asks for the same page
	    	// again. Page 1 is never rolled back below 1.
	    	if (this.curPage > 1) {
	    		this.curPage--;
	    	}
	    	//显示一下提示信息
	    	this.showTip("数据暂时为空");
	    }
    } catch(Exception e) {
    	
    }
    // Runs after both branches and after a caught exception, so no staged rows carry into the next
    // fetch.
    this.arrTmpAdvice.clear();

	}
   

   /**
    * Fetches the unread total for each of the eight service codes on a worker thread and reports
    * under the "unReadCount" key.
    */
   private void getUnreadCount() {
		//检测网络是否连接
		if (webConnect.networkAvailable(this)) {
			this.getting = true;

			//访问网络需要一些时间，单独启动一条线程来进行
			new Thread(new Runnable() {
				// One message per thread, sent once after the loop or once from the catch.
				Message msg = adviceMainActivity.this.handler.obtainMessage();
				Bundle bundle = new Bundle();

			 
			    //发送消息，用于异步处理返回值
			 	private void sendMessage(String msgType, boolean result) {
			 		bundle.putBoolean(msgType, result);
			 	    msg.setData(bundle);
			 	    adviceMainActivity.this.handler.sendMessage(msg);
			 	}

			 	public void run() {
					try {
					// Index i of unReadCount matches index i of tabService; an entry whose request
					// does not return status 200 keeps its old value.
					for (int i = 0; i < unReadCount.length; i ++) {
						 String strResult = adviceMainActivity.this.myApp.webSrv.GetUnreadTotle(adviceMainActivity.this.myApp.userBase.ConvertToJson(adviceMainActivity.this.myApp.userBase), adviceMainActivity.this.tabService[i]);

						 //解析返回字符串
						 JSONTokener jsonParser = new JSONTokener(strResult);
						 JSONObject person = (JSONObject)jsonParser.nextValue();
			
						 // An exception on any code stops the loop, leaving later entries
						 // unchanged and reporting false.
						 if (person.getInt("Status") == 200) {
							 adviceMainActivity.this.unReadCount[i] = person.getInt("ReplyObject");
						 }

					}
					
					//发送消息，用于异步处理返回值
				 	sendMessage("unReadCount", true);

 				
					} catch (Exception e) {
						//发送消息，用于异步处理返回值
					 	sendMessage("unReadCount", false);
					}

				}
			
			}).start();
		}
    }

   /**
    * A short Toast on this activity; every call site runs on the main thread.
    */
   private void showTip(String strTip) {
	   Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show(); 
   }
   
	/**
	 * Returning false keeps the detector from claiming the touch, so the ListView still scrolls.
	 */
	public boolean onDown(MotionEvent e) {
	    return false;
	}
	/**
	 * Pages forward only on an upward swipe, when nothing is being fetched, the list is not
	 * mid-fling, there are records, the last loaded row is visible and more pages remain.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Down is positive y, so the first point being more than 200 pixels below the second means
		// an upward swipe.
		if ((e1.getY() - e2.getY()) > 200){// 当用户手指向上滑动是判断条件
			if (this.getting) {
				showTip("正在获取数据，请稍后再试");
			} else if (!this.listing) {
				if (hintCount > 0) {
		         // Checks that the last row already loaded is on screen, so the next page loads
		         // only at the bottom of the list.
		         if(listview.getLastVisiblePosition()==arrAdvice.size()-1){// 如果滑到最后一个item就开启线程获取数据
		        	 // curPage is advanced before the fetch; getAdviseList and refreshList roll it
		        	 // back if the fetch fails.
		        	 if (curPage < pageCount) {
		        		curPage++;
		        		getAdviseList();
					}
		         }
		       
			}
			}
		}
		return false;
	}

	/**
	 * Long presses are not used.
	 */
	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Touches that no view consumes are passed to the gesture detector.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		 return this.detector.onTouchEvent(event);
	  }
	  	  
	 /**
	  * Every touch reaches the normal view dispatch first and then the gesture detector, so flings
	  * are seen even over the ListView. The detector's result is returned.
	  */
	 public boolean dispatchTouchEvent(MotionEvent ev)
	 {
	     super.dispatchTouchEvent(ev);
	     return detector.onTouchEvent(ev);
	 }
	 
	//返回键
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Sets RESULT_OK with the launching intent before the default back handling finishes the
		  // activity, like the back button.
		  if (keyCode==KeyEvent.KEYCODE_BACK) {
			  setResult(RESULT_OK, this.intent);
          }
          return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles tab taps: position 1 opens the new-question screen, and any other position switches
	 * the list view and reloads from page 1.
	 */
	class GridItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			System.out.println(position);
			
			// Position 1 is the "ask" tab; it starts adviceNewActivity for a result rather than
			// changing the list.
			if (position == 1) {		//新建提问
				// btnSelNO 0 means no service category, which tabService[btnSelNO - 1] could not
				// index.
				if (btnSelNO == 0) {
					showTip("请选择业务类型");
				} else {
					showNewAdvice();
				}
			} else {
				//检测服务列表获取是否完毕
				if (getting) {
	     			showTip("正在获取数据，请稍后再试");
	     		} else {
	     			//格尔页面数等初始化
	        	    pageCount = 0;						//总页数
	        	    hintCount = 0;						//总记录数
	        	    curPage = 1;						//当前页号

					//显示我的提问
					view.setSelected(true); 
					// Maps positions 0 and 2 to gdSelNO 1 and 3, the values that choose between
					// personal and public endpoints.
					gdSelNO = position + 1;

					if (gdSelNO == 1) {
						tvInfoMain.setText("我的提问");
					} else if (gdSelNO == 3) {
						// Others' questions need a service category; returning here skips the
						// reload, but the paging counters above are already reset.
						if (btnSelNO == 0) {
							showTip("请选择业务类型");
							
							return;
						} else {
							tvInfoMain.setText("他人提问");
						}
					}
        			// The rows are cleared and redrawn before the fetch, so the old view's rows
        			// never mix with the new ones.
        			arrAdvice.clear();
        			listAdapter.notifyDataSetChanged();
   		       		getAdviseList();
		     	}
			}
		}

	}

  /**
   * 
   * 功能说明：获取图片显示
   */
  public class ImageAdapter extends BaseAdapter { 
     /**
      * The context is used only to inflate each tab view.
      */
     private Context mContext; 
   
     public ImageAdapter(Context c) { 
         mContext = c; 
     } 
   
     /**
      * One cell per entry in tabIcon, which must stay the same length as tabName.
      */
     public int getCount() { 
         return adviceMainActivity.this.tabIcon.length; 
     } 
   
     public Object getItem(int position) { 
         return true; 
     } 
   
     public long getItemId(int position) { 
         return position; 
     }    
   
     /**
      * Inflates a new tab view on every call; the cell shows the icon and name at the same index.
      */
     public View getView(int position, View convertView, ViewGroup parent) { 
       	 //动态组件
       	 View view = View.inflate(this.mContext, R.layout.tab_indicator, null);  
       	 ImageView image = (ImageView) view.findViewById(R.id.imgTab);
       	 TextView text = (TextView) view.findViewById(R.id.tvTab);
         
       	 // The position indexes both parallel arrays.
       	 image.setImageResource(adviceMainActivity.this.tabIcon[position]);
       	 text.setText(adviceMainActivity.this.tabName[position]);
       	 
         return view;
     } 
  }
  
  
  
  /**
   * Draws one button per service type with its unread badge, highlighting the one at btnSelNO - 1.
   */
  public class ServiceAdapter extends BaseAdapter { 

	 private Context mContext; 
   
     public ServiceAdapter(Context c) { 
         mContext = c; 
     } 
   
     /**
      * Eight cells, one per serviceType entry, matched by index to tabService and unReadCount.
      */
     public int getCount() { 
         return adviceMainActivity.this.serviceType.length; 
     } 
   
     public Object getItem(int position) { 
         return true; 
     } 
   
     public long getItemId(int position) { 
         return position; 
     }    
   
     /**
      * Inflates a fresh item view on every call.
      */
     public View getView(int position, View convertView, ViewGroup parent) { 
       	 //动态组件
       	 View view = View.inflate(this.mContext, R.layout.advice_type_item, null);  
       	 Button btnService = (Button) view.findViewById(R.id.btnService);
       	 Button btnNum = (Button) view.findViewById(R.id.btnNum);
       	 
         btnService.setText(adviceMainActivity.this.serviceType[position]);
     	 // btnSelNO is one-based, so the selected cell is at btnSelNO - 1, drawn white on the
     	 // selected background; the others are drawn in dark blue.
     	 if ((btnSelNO - 1) == position) {
     		btnService.setSelected(true);
     		btnService.setTextColor(Color.WHITE);
     	 } else {
     		btnService.setSelected(false);
     		btnService.setTextColor(Color.rgb(0, 0, 192));
     	 }
         
     	 String s;
     	 // Single-digit counts are padded with a space on each side so the badge keeps its width.
     	 // Example: 7 shows as " 7 ", 12 as "12".
     	 if (unReadCount[position] < 10) {
     		s = " " + String.valueOf(unReadCount[position]) + " ";
     	 } else {
     		s = String.valueOf(unReadCount[position]);
     	 }
     	
         btnNum.setText(s);
         // A zero count hides the badge but keeps its space in the layout.
         if (unReadCount[position] == 0) {
            btnNum.setVisibility(View.INVISIBLE);
         } else {
            btnNum.setVisibility(View.VISIBLE);
         }
     	
        	return view;
      } 
  }
  
  
  
  
  /**
   * Draws arrAdvice rows, choosing the layout for each row by whether the question has a reply.
   */
  private class ChatAdapter extends BaseAdapter {
	    private Context context      = null;
	    private LayoutInflater inflater     = null;

	    //ListView显示样式 
	    private int COME_MSG        = 0;
	    private int TO_MSG        = 1;
	    
	    //构造函数
    	public ChatAdapter (Context context, List<adviceList> chatList) {
	    	this.context = context;
	    	this.inflater = LayoutInflater.from(this.context);		//渲染器
    	}
		
	    /**
	     * Reads the activity's arrAdvice on every call, so the list passed to the constructor is
	     * not used.
	     */
	    public int getCount() {
	    	return adviceMainActivity.this.arrAdvice.size();
	    }
	    public Object getItem(int position) {
	    	return adviceMainActivity.this.arrAdvice.get(position);
	    }
	    public long getItemId(int position) {
	    	return position;
	    }
	
	    //返回
	    public int getItemViewType(int position) {
	    	return 0;
	    }
	    
	    /**
	     * Two layouts are used, the answered-row layout and the title-only layout.
	     */
	    public int getViewTypeCount() {
	        return 2;
	    }
  
		/**
		 * Ignores convertView and inflates a new row each time, so the answered and unanswered
		 * layouts cannot be mixed up when rows are recycled.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder per row, filled from whichever layout is inflated.
			ChatHolder chatHolder = new ChatHolder();

	        		//是否有回复
	        		if (((adviceList) adviceMainActivity.this.arrAdvice.get(position)).hasReply == true) {
	        			// Answered rows use a layout with body, name, time, avatar and unread
	        			// icon; the others only have title and type.
	        			convertView = inflater.inflate(R.layout.advice_list, null);

				        //标题
				        chatHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				          
				        //详细内容
				        chatHolder.tvBody = (TextView) convertView.findViewById(R.id.tvBody);
				          
				        //姓名
				        chatHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				         
				        //时间
				        chatHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

				        //用户图标
				        chatHolder.imgUser = (ImageView) convertView.findViewById(R.id.imgUser);
				         
				        //类型
				        chatHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
				         
				        //回复图标
				        chatHolder.numberIcon = (ImageView) convertView.findViewById(R.id.num_icon);
				          
	        		} else {
	        			// Unanswered rows fill only the title and type fields, so the other holder
	        			// fields stay null.
	        			convertView = inflater.inflate(R.layout.advice_title, null);
	        			
				        //标题
				        chatHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				          
				        //类型
				        chatHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);

	        		}
	        		
	        		// Chooses the same branch as the inflate step, so only views that exist in the
	        		// chosen layout are touched.
	        		if (((adviceList) adviceMainActivity.this.arrAdvice.get(position)).hasReply == true) {
			        	  //标题
				          chatHolder.tvTitle.setText(((adviceList) adviceMainActivity.this.arrAdvice.get(position)).title);
				          
				          //生成类型 + 开始时间
				          chatHolder.tvType.setText("[咨询类别:" + getBpTypeName(((adviceList) adviceMainActivity.this.arrAdvice.get(position)).bptype) + "] |" + ((adviceList) adviceMainActivity.this.arrAdvice.get(position)).startTime);

				          //内容显示
				          chatHolder.tvBody.setText(((adviceList) adviceMainActivity.this.arrAdvice.get(position)).EndPoliceReply);
				          chatHolder.tvBody.setTextColor(Color.rgb(92, 92, 92));
				          ViewTreeObserver observer1 = chatHolder.tvBody.getViewTreeObserver();
				          // The reply text is cut to 4 lines once layout has measured it.
				          observer1.addOnGlobalLayoutListener(new TextViewSetEllipsis(chatHolder.tvBody, 4));
				          
		        		  //姓名
				          chatHolder.tvName.setText(((adviceList) adviceMainActivity.this.arrAdvice.get(position)).ReplyName + "  |  " + ((adviceList) adviceMainActivity.this.arrAdvice.get(position)).EndTime + " | 交流("+((adviceList) adviceMainActivity.this.arrAdvice.get(position)).infoCount+")");

				          //加载回复人头像
				          File f = new File(adviceMainActivity.savePath + ((adviceList) adviceMainActivity.this.arrAdvice.get(position)).ReplyID + ".jpg");
				          // Falls back to the default user drawable when no cached avatar exists
				          // for this reply id.
				          if (!f.exists()) {
				        	  chatHolder.imgUser.setBackgroundResource(R.drawable.user2);					  
				          } else {
					  
				        	  photoUtil.loadPhoto(chatHolder.imgUser, ((adviceList) adviceMainActivity.this.arrAdvice.get(position)).ReplyID + ".jpg");
				          }
				        	  				          

				          //是否显示回复图标
				          if ((((adviceList) adviceMainActivity.this.arrAdvice.get(position)).isRead == 0) && (adviceMainActivity.this.gdSelNO == 1)) {				        	  
				        	  // The unread marker appears only in the user's own questions and
				        	  // only while isRead is 0.
				        	  chatHolder.numberIcon.setVisibility(View.VISIBLE);
				          } else {
				        	  chatHolder.numberIcon.setVisibility(View.GONE);
				          }

	        		} else {
			        	  //标题
				          chatHolder.tvTitle.setText(((adviceList) adviceMainActivity.this.arrAdvice.get(position)).title);
				          
				          //生成类型 + 开始时间
				          chatHolder.tvType.setText("[咨询类别:" + getBpTypeName(((adviceList) adviceMainActivity.this.arrAdvice.get(position)).bptype) + "]|" + ((adviceList) adviceMainActivity.this.arrAdvice.get(position)).startTime);

	        		}

	        		// Stored as the row's tag, although getView never reads it back.
	        		convertView.setTag(chatHolder);
	        		  
	        		  //设置标题显示
			        ViewTreeObserver observer = chatHolder.tvTitle.getViewTreeObserver();
			        // Titles in both layouts are cut to 3 lines after layout.
			        observer.addOnGlobalLayoutListener(new TextViewSetEllipsis(chatHolder.tvTitle, 3));

	          return convertView;
		}
		
		/**
		 * View references for one row; the fields a layout lacks stay null.
		 */
		private class ChatHolder {
		    private TextView tvTitle;
		    private TextView tvName;
		    private TextView tvTime;
		    private TextView tvType;
		    private TextView tvBody;
		    private ImageView imgUser;
		    private ImageView numberIcon;
		}	   
	}
}
