/*
 * Shows one service's guidance page in a WebView and lets a signed-in user start or extend an
 * application for that service. onCreate reads the service extras, and showContent builds the
 * screen and calls getContext. getContext fetches the page address on a worker thread, or loads a
 * cached HTML file when there is no network. Worker threads report back through handler with a
 * Bundle holding one boolean under a key, and the handler picks the follow-up on the main thread
 * by that key. After a fresh page loads, an injected script hands its markup to
 * InJavaScriptLocalObj, which saves it under savePath and records it in DBAdapter for later
 * offline use, while getWorkCount fills the counts that showAccept checks.
 */
package dalderix.mini.policeman;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dalderix.mini.policeman.object.QuestionAnswer;
import dalderix.mini.policeman.object.jsonToObject;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fields here are shared between the UI thread, the network worker threads and the script bridge;
 * countUnAccept, countAccept, hasGetWorkCount, work, hintID and strContent are written off the
 * main thread and read on it.
 */
@SuppressLint("JavascriptInterface")
public class workActivity extends ActivityGroup{
	ActivityGroup curActivity = this;
	EditText edInfoContext;
	WebView webMain;
	Dialog dialog;
	EditText edQuestionContent;
	Button btnQuestionOK;
	String hintID;
	String strContent;
	String webContent;
	String varContent;
	GridView gridview;
	ImageAdapter imgAdapter;
	QuestionAnswer question;

	/**
	 * Holds the work record parsed by getWorkCount; its id is sent as workId when the user adds
	 * materials to an application already being processed.
	 */
	dalderix.mini.policeman.object.WorkAccept work = new dalderix.mini.policeman.object.WorkAccept();
	int countUnAccept=0;
	int countAccept=0;
	/**
	 * Stays false until both count requests in getWorkCount finish without an exception;
	 * showAccept refuses to continue while it is false.
	 */
	boolean hasGetWorkCount=false;

	int showWindow;
    private MiniSecApp myApp;    
    /**
     * Cached pages are stored here as hintID plus ".html"; hintHtmlExist and showSource both
     * require paths to resolve inside this directory.
     */
    private static final String savePath = "/sdcard/Police/";
    int serviceId=0;
    int questionId=0;
    String serviceName="";
    /**
     * 1 while content comes from the network and 0 after getContentFromDB, so showSource only
     * writes the cache for freshly fetched pages.
     */
    int online=1;
    /**
     * Set when the login screen is opened; from then on getWorkCount posts its result, so
     * refreshed counts lead straight into showAccept.
     */
    boolean reLogin=false;
    /**
     * One-shot flag: dealGetContentResult raises it before loading a fresh page and onPageFinished
     * clears it after asking for the markup once.
     */
    boolean saveHint=false;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        myApp = (MiniSecApp)getApplication();  
        Intent i=getIntent();
		// Missing id extras default to 0, which falls outside every advice range below.
		serviceId = i.getIntExtra("serviceId", 0);
		questionId = i.getIntExtra("questionId", 0);
        serviceName = i.getStringExtra("serviceName");
		
        showContent();
    }

    /**
     * Rebuilds the whole screen from the layout, so it also rewires every button and starts a new
     * content fetch; dealWorkAcceptResult relies on this to refresh after a submission.
     */
    private void showContent(){
    	showWindow=1;
        setContentView(R.layout.work_main);
        TextView tvInfoShow = (TextView) findViewById(R.id.tvInfoMain);
        
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {          
            @Override 
            public void onClick(View v) {        
            	// UserType 0 may apply, type 1 gets a toast asking to sign in as a resident, and
            	// any other value goes to the login screen.
            	if (myApp.user.UserType==0)
            	{
            		showAccept();
            	}
            	else if (myApp.user.UserType==1)
            	{
            		showTip("请已居民身份登录！");
            	}
            	else
            	{
            		login();
            	}
            }
        });
        
        // Low service ids and 601002 get the advice button here, while ids from 600000 up other
        // than 601002 get it in the block below, so at most one listener is attached. Example:
        // 101001 leads to showAdvice and 601002 to showSecurityAdvice.
        if (serviceId<=101652||serviceId==601002){
        	Button btnAdvice = (Button) findViewById(R.id.btnAdvice);
        	btnAdvice.setVisibility(View.VISIBLE);
            btnAdvice.setOnClickListener(new View.OnClickListener() {          
                @Override 
                public void onClick(View v) {        
                	if (myApp.user.UserType==0)
                	{
                		if (serviceId==601002)
                			showSecurityAdvice();
                		else
                			showAdvice();
                	}
                	else if (myApp.user.UserType==1)
                	{
                		showTip("请已居民身份登录！");
                	}
                	else
                	{
                		login();
                	}
                }
            });
        }
        
        tvInfoShow.setText(serviceName);
        
        ImageButton ibInfoShowBack = (ImageButton) findViewById(R.id.ibBack);
        ibInfoShowBack.setOnClickListener(new View.OnClickListener() {          
            @Override 
            public void onClick(View v) {        
            	finish();
            }
        });
        
        // For these services the apply button is hidden and the advice button is moved to the
        // right edge, vertically centred, with a right margin of 10.
        if (serviceId>=600000&&serviceId!=601002)
        {
        	btnAdd.setVisibility(View.INVISIBLE);
        	Button btnAdvice = (Button) findViewById(R.id.btnAdvice);
        	btnAdvice.setVisibility(View.VISIBLE);
            // Copying the current params keeps the button's width and height while the margin and
            // alignment rules change.
            ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(btnAdvice.getLayoutParams());
            margin.rightMargin=10;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(margin);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            btnAdvice.setLayoutParams(params);

            btnAdvice.setOnClickListener(new View.OnClickListener() {          
                @Override 
                public void onClick(View v) {        
                	if (myApp.user.UserType==0)
                	{
                		showSecurityAdvice();
                	}
                	else if (myApp.user.UserType==1)
                	{
                		showTip("请已居民身份登录！");
                	}
                	else
                	{
                		login();
                	}
                }
            });
        }
        
        webMain = (WebView) findViewById(R.id.webMain);
        
		// JavaScript and the local_obj bridge must be set before any page loads, because
		// onPageFinished calls window.local_obj.showSource to capture the page.
		webMain.getSettings().setJavaScriptEnabled(true);
		webMain.addJavascriptInterface(new InJavaScriptLocalObj(),"local_obj");
		webMain.setWebViewClient(new MyWebViewClient());
		// The fetch runs last because its result loads straight into the WebView configured above.
		getContext();
    }
    
    /**
     * Maps the service id to the id passed to adviceNewActivity from its last digit; 602003 gives
     * 3 + 50100300 = 50100303 and 605003 gives 50100400 + 3 - 2 = 50100401. An id outside all four
     * ranges passes 0.
     */
    private void showSecurityAdvice(){
		int t = 0;
    	if (serviceId>=602001&&serviceId<=602009){
    		t=serviceId%10+50100300;
		}else if (serviceId>=605001&&serviceId<=605009){
    		t=50100400 + serviceId%10 - 2;
    	}else if (serviceId>=604001&&serviceId<=604009){
    		t=50100500 + serviceId%10;
    	}else if (serviceId>=601001&&serviceId<=601009){
    		t=50100800 + serviceId%10;
		}
		Intent i=new Intent(this, adviceNewActivity.class);
		i.putExtra("serviceId", t);
		i.putExtra("ReplyID", "000");
		startActivityForResult(i,1);
    }
    /**
     * 101001 maps to 501001 and every other id to 501002; the result is passed as serviceId with
     * reply id "000".
     */
    private void showAdvice(){
		Intent i=new Intent(this, adviceNewStationActivity.class);
		int t=0;
		if (serviceId==101001)
			t=501001;
		else
			t=501002;
		i.putExtra("serviceId", t);
		i.putExtra("ReplyID", "000");
		startActivityForResult(i,1);
    }
    
    /**
     * True only when the cached page exists and its canonical path lies inside savePath.
     */
    private boolean hintHtmlExist(String strBpid){
			File f=new File(savePath+strBpid+".html");			
    		boolean b=f.exists() && insideSaveDir(f);
			return b;
    }
    /**
     * Compares canonical paths against the directory plus a trailing separator, so ".." segments
     * are resolved first and a sibling directory whose name only starts with the same text does
     * not match; an IOException counts as outside.
     */
    private static boolean insideSaveDir(File f){
    	try {
    		String base = new File(savePath).getCanonicalPath() + File.separator;
    		return f.getCanonicalPath().startsWith(base);
    	} catch (IOException e) {
    		return false;
    	}
    }
	/**
	 * Marks reLogin so that after signing in, the next count refresh reports back through handler
	 * and continues to showAccept.
	 */
	private void login(){
		reLogin = true;
		Intent login = new Intent(this, userLogin.class);
		login.putExtra("auto", 1);
		startActivity(login);		
	}
    private void showTip(String strTip){
		Toast toast=Toast.makeText(this, strTip, Toast.LENGTH_SHORT); 
		toast.show();         					
    }
    /**
     * Reached only when getWorkCount posts "getCount", which happens after a re-login; success
     * goes straight to the accept checks.
     */
    private void dealGetCountResult(boolean result)
    {
    	if (result==false)
    	{
    		showTip("信息获取失败，不能受理业务！");
    	}
    	else
    	{
    		showAccept();
    	}
    }
    /**
     * On success, loads the fetched address with saveHint raised so the page is captured once
     * loaded, replaces this service's stored work info (delete then insert keeps a single row) and
     * refreshes the counts; on failure it shows the cached copy instead.
     */
    private void dealGetContentResult(boolean result)
    {
    	if (result==true)
    	{
    		System.out.println("strContent//"+strContent);
    		saveHint = true;
			webMain.loadUrl(strContent);
    		DBAdapter db = new DBAdapter(this);
    		db.open();
    		db.deleteWorkInfo(serviceId);
    		db.insertWorkInfo(serviceId, strContent);
    		db.close();
	    	getWorkCount();
    	}
    	else
    	{
    		getContentFromDB();
    	}
    }
    /**
     * The OK button rejects blank or whitespace-only text and otherwise submits through
     * createQuestion, leaving the dialog open until the result arrives.
     */
    private void showQuestion(String strTitle){
    	View diaView =  View.inflate(this, R.layout.question_dlg, null);
    	dialog = new Dialog(this, R.style.dialog);
    	dialog.setContentView(diaView);
    	TextView tvMyEvaTitle = (TextView) diaView.findViewById(R.id.tvQuestionTitle);
    	tvMyEvaTitle.setText(strTitle);
    	edQuestionContent = (EditText) diaView.findViewById(R.id.edQuestionContent);

    	btnQuestionOK = (Button) diaView.findViewById(R.id.btnQuestionOK);
    	btnQuestionOK.setOnClickListener(new View.OnClickListener() {          
            @Override 
            public void onClick(View v) {        
               if (edQuestionContent.getText().toString().trim().compareTo("")==0)
               {
            	   showTip("请输入您的咨询内容");
               }
               else
               {
                   createQuestion();  
                }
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
    /**
     * Queries the server twice on a worker thread, with status argument 0 for pending applications
     * and 1 for ones in process. Each total is stored, and when it is above zero the first list
     * entry is parsed into work. Both parses fill the same work object, and the second one runs
     * last.
     */
    private void getWorkCount()
	{
		// Cleared first so showAccept blocks while a refresh is in flight.
		hasGetWorkCount = false;
	    new Thread(new Runnable(){  
	        // The message is obtained once when the runnable is built and sent at most once per
	        // run.
	        Message msg = handler.obtainMessage();
	        Bundle bundle = new Bundle();
	        private void sendMessage(String msgType, boolean result){
	        	bundle.putBoolean(msgType, result);
	        	msg.setData(bundle);
	        	handler.sendMessage(msg);
	        }	        
	        public void run() {
		 		try  
		 		{		
		 			String strResult = myApp.webSrv.GetWorkAcceptTotle(myApp.userBase.ConvertToJson(myApp.userBase), serviceId,0,-1);
		 			JSONTokener jsonParser = new JSONTokener(strResult);
		 			JSONObject  person =  (JSONObject) jsonParser.nextValue();
	 				if (person.getInt("Status")==200)
	 				{
	 					countUnAccept = person.getInt("ReplyObject");
	 					
	 					if (countUnAccept>0)
	 					{
	 						String strWorkResult = myApp.webSrv.GetWorkAcceptList(myApp.userBase.ConvertToJson(myApp.userBase), serviceId,0,-1,1,1);	
	 						jsonToObject.getWorkByJSon(strWorkResult,work);	
	 					}
	 				}
	 				strResult = myApp.webSrv.GetWorkAcceptTotle(myApp.userBase.ConvertToJson(myApp.userBase), serviceId,1,-1);
		 			JSONTokener jsonParser1 = new JSONTokener(strResult);
		 			JSONObject  person1 =  (JSONObject) jsonParser1.nextValue();
	 				if (person1.getInt("Status")==200)
	 				{
	 					countAccept = person1.getInt("ReplyObject");
	 					Log.d("countAccept", String.valueOf(countAccept));
	 					if (countAccept>0)
	 					{
	 						String strWorkResult = myApp.webSrv.GetWorkAcceptList(myApp.userBase.ConvertToJson(myApp.userBase), serviceId,1,-1,1,1);	
	 						jsonToObject.getWorkByJSon(strWorkResult,work);	
	 					}
	 				}
	 				// A non-200 status leaves the matching count at its previous value, yet the
	 				// flag is still set once both calls finish without an exception.
	 				hasGetWorkCount = true;
				 	// Without a pending re-login the result is only kept in the fields and nothing
				 	// is posted.
				 	if (reLogin)
				 		sendMessage("getCount",true);				 	
		 		}
		 		catch (Exception ex)
		 		{	
		 			hasGetWorkCount = false;
		 			if (reLogin)
		 				sendMessage("getCount",false);	
		 		}
	        } 
			}).start();	
	}
    /**
     * Offline path: sets online to 0 so the bridge will not rewrite the cache, reads the hint id
     * stored for this service from column 1 of the first row, and loads the matching cached file;
     * each failure case shows a toast.
     */
    private void getContentFromDB()
    {
    	online = 0;
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor c=db.getHintInfoByService(serviceId);
    	if (c==null)
    	{
			showTip("业务信息获取失败");
			Log.d("EEEEEEEEEEEEE","1");
    	}
    	else if (c.getCount()==0)
    	{
			showTip("业务信息获取失败！");
			Log.d("EEEEEEEEEEEEE","2");
    	}
		else
		{
			c.moveToFirst();
			hintID = c.getString(1);	
			Log.d("EEEEEEEEEEEEEEEEEEE Hintid",hintID);
        	if (hintHtmlExist(hintID))
        	{
        		webMain.loadUrl("file://"+savePath+hintID+".html");	
		   		
        	}
        	else
        	{
		   		showTip("业务信息获取失败！");
		   		Log.d("EEEEEEEEEEEEE","3");
        	}
		}
		c.close();
		db.close();
    }
    /**
     * On success the screen is rebuilt with showContent, which fetches the content and the counts
     * again.
     */
    private void dealWorkAcceptResult(boolean result)
    {
    	if (result==true)
    	{
    		showTip("系统已接受您的申请，请耐心等待受理结果！");
            showContent();
    	}
    	else
    	{
    		showTip("系统受理失败！");
    	}
    }
    /**
     * Resets the counts and the fetch flag, then requests the hint info for this service on a
     * worker thread and posts the outcome under "getContent"; without a network it uses the cached
     * copy.
     */
    private void getContext()
    {
    	online = 1;
    	if (!webConnect.networkAvailable(this))
    	{
	   		showTip("网络连接失败，开始读取离线数据！");
    		getContentFromDB();
    	}
    	else
    	{
    		countUnAccept = 0;
    		countAccept = 0;
    		hasGetWorkCount = false;
	    	if (webConnect.networkAvailable(this))
	    	{
			    new Thread(new Runnable(){  
			        Message msg = handler.obtainMessage();
			        Bundle bundle = new Bundle();
			        private void sendMessage(String msgType, boolean result){
			        	bundle.putBoolean(msgType, result);
			        	msg.setData(bundle);
			        	handler.sendMessage(msg);
			        }	        
			        public void run() {
				 		try  
				 		{
							String strResult = myApp.webSrv.GetWorkHintInfo(myApp.userBase.ConvertToJson(myApp.userBase),serviceId,"");
				 			JSONTokener jsonParser = new JSONTokener(strResult);
				 			JSONObject  person =  (JSONObject) jsonParser.nextValue();
			 				if (person.getInt("Status")==200)
			 				{
			 					// Only the first element of ReplyObject is used, and it is parsed
			 					// again as a JSON string holding id and Text. An empty array, a
			 					// non-200 status or any exception counts as failure.
			 					JSONArray  arrCommunityList =  person.getJSONArray("ReplyObject");
			 					if (arrCommunityList.length()==0)
			 					{
			 						sendMessage("getContent",false);
			 					}
			 					else
			 					{
			 						JSONTokener jsonParser1 = new JSONTokener(arrCommunityList.getString(0));
						 			JSONObject  person1 =  (JSONObject) jsonParser1.nextValue();
						 			
				 					hintID = person1.getString("id");
									strContent = person1.getString("Text");	
									Log.d("strContent",strContent);
									// A Text equal to the literal string "null" counts as no
									// content, so the cached copy is used instead.
									if (strContent.compareTo("null")==0)
										sendMessage("getContent",false);
									else
										sendMessage("getContent",true);	
			 					}
				 			}
							else
								sendMessage("getContent",false);
			 			}
			 			catch (Exception ex)
			 			{
			 				sendMessage("getContent",false);
			 			}
			 			  
			 		}
				}).start();
	    	}
			else
			{
				getContentFromDB();
			}
    	}		
    }
    private void showUpdateWork(){
    	
		showAcceptWindow(true);
    }
    /**
     * Opens the application form with request code 2; an update passes the id of the work record
     * read by getWorkCount, and a new application passes "0".
     */
    private void showAcceptWindow(boolean showApplyInfo)
    {
		Intent i=new Intent(this, workAcceptActivity.class);
		i.putExtra("serviceId", serviceId);
		i.putExtra("isUpdate", showApplyInfo);
		String strId="0";
		if (showApplyInfo)
		{
			strId = work.id;
		}
		i.putExtra("workId", strId);
		startActivityForResult(i, 2);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 申请表关闭后重新获取业务数，已提交的申请不能再次申请
    	if (requestCode == 2) getWorkCount();
    }
    
    /**
     * Checks run in this order: counts fetched, network up, a pending application blocks a new
     * one, an application in process offers to add materials through onUpdateClick, and otherwise
     * a new form opens.
     */
    private void showAccept(){
    	if (!hasGetWorkCount)
    	{
    		showTip("信息获取失败，不能受理业务！");
    	}
    	else if (!webConnect.networkAvailable(this))
    	{
    		showTip("网络连接不可用，暂时无法上传");
    	}
    	else if (countUnAccept>0)
    	{
    		new AlertDialog.Builder(this).setTitle("业务预受理")
    			.setMessage("您的业务已提交，正在等待处理，您不能重新申请！")
    			.setCancelable(false).setNegativeButton("确    定", null).create().show();
    	}
    	else if (countAccept>0)
    	{
    		new AlertDialog.Builder(this).setTitle("业务预受理")
    			.setMessage("您的业务已正在处理中，确定追加材料吗？")
    			.setCancelable(false).setPositiveButton("确定", onUpdateClick)
    			.setNegativeButton("取消", null).create().show();
    	}
    	else
    	{
    		showAcceptWindow(false);
    	}
    }
  	/**
  	 * Builds the question from questionId, the current user id, the current time and the trimmed
  	 * dialog text with status 0, then posts it on a worker thread and reports under
  	 * "workQuestion".
  	 */
  	private void createQuestion(){
  		if (!webConnect.networkAvailable(this))
  		{
  			showTip("网络连接不可用，暂时无法提交咨询信息");
  		}
  		else
  		{
	  		question = new QuestionAnswer();
	  		question.bptype=questionId;
	  		question.RequestID = myApp.user.UserId;
	  		question.RequestDate = DateTime.getCurTime();
	  		question.RequestInfo = edQuestionContent.getText().toString().trim();
	  		question.RequesStatus=0;
	  		    new Thread(new Runnable(){  
			        Message msg = handler.obtainMessage();
			        Bundle bundle = new Bundle();
			        private void sendMessage(String msgType, boolean result){
			        	bundle.putBoolean(msgType, result);
			        	msg.setData(bundle);
			        	handler.sendMessage(msg);
			        }	        
			        public void run() {
				 		try  
				 		{		
					 		String strResult = myApp.webSrv.CreateNewQuestion(myApp.userBase.ConvertToJson(myApp.userBase),question.ConvertToJson(question));
				 			JSONTokener jsonParser = new JSONTokener(strResult);
				 			JSONObject  person =  (JSONObject) jsonParser.nextValue();
				 			Log.d("status", person.getString("Status"));
			 				if (person.getInt("Status")==200)
			 				{
			 					sendMessage("workQuestion",true);
			 				}
			 				else
			 				{
			 					sendMessage("workQuestion",false);
			 				}
				 		}
				 		catch (Exception ex)
				 		{
				 			sendMessage("workQuestion",false);
				 		}
	  			}
		 		}  ).start();
  		}
  	}
    /**
     * The dialog closes only on success, so after a failure the typed text is still there for
     * another try.
     */
    private void dealWorkQuestionResult(boolean questionResult)
    {
    	if (questionResult){
    		dialog.dismiss();
    		showTip("您的咨询信息已提交，请耐心等待民警回复");
    	}
    	else{
    		showTip("您的咨询信息提交失败！");
    	}	
    }
    /**
     * Runs on the main looper so the deal methods may touch views; each message carries one key,
     * and the first key that matches decides the branch.
     */
    public final Handler handler = new Handler(Looper.getMainLooper())
    {  
        @Override
        public void handleMessage(Message msg) {   
        	if (msg.getData().containsKey("getContent"))
        	{
	            boolean result = msg.getData().getBoolean("getContent");
	            dealGetContentResult(result);	            
	        }
        	else if (msg.getData().containsKey("workAccept"))
        	{
	            boolean result = msg.getData().getBoolean("workAccept");
	            dealWorkAcceptResult(result);	            
	        }
        	else if (msg.getData().containsKey("workQuestion"))
        	{
	            boolean result = msg.getData().getBoolean("workQuestion");
	            dealWorkQuestionResult(result);
        	}        	
        	else if (msg.getData().containsKey("getCount"))
        	{
	            boolean result = msg.getData().getBoolean("getCount");
	            dealGetCountResult(result);
        	}
        }  
    };
    /**
     * Position 1 closes the screen. Other positions follow the apply button's user-type rules,
     * except that after a re-login they refresh the counts first and let the "getCount" reply open
     * showAccept.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener
    {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position==1)
			{
				finish();
			}
			else
			{
				if (myApp.user.UserType==0)
				{
					if (!reLogin)
						showAccept();
					else
					   getWorkCount();
				}
				else if (myApp.user.UserType==1)
				{
					showTip("请已居民身份登录！");
				}
				else
				{
					login();
				}
			}
			
		}
    	
    }
    /**
     * Parallel arrays indexed by grid position; ImageAdapter sizes itself from tabIcon, so tabName
     * needs at least as many entries.
     */
    public int[] tabIcon = {R.drawable.tab_yewu,R.drawable.tab6};
    public String[] tabName = {"预受理","返回"};
    public class ImageAdapter extends BaseAdapter {
	    private Context mContext;
	    public ImageAdapter(Context c) {
		    mContext = c;
	    }
	    public long getItemId(int position) {
		    return position;
	    }
	    public Object getItem(int position) {
		    return true;
	    }
	    public int getCount() {
	    	return tabIcon.length;
	    }
	    /**
	     * Inflates a new tab view on every call instead of reusing convertView, filling icon and
	     * label from the arrays at the same position.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
			View view =  View.inflate(mContext, R.layout.tab_indicator, null);
			ImageView image =  (ImageView)view.findViewById(R.id.imgTab);
			TextView text =  (TextView)view.findViewById(R.id.tvTab);
			image.setImageResource(tabIcon[position]);
			text.setText(tabName[position]);
		    return view;
	    }

	    
    }
    TabHost mTabHost;
    RadioButton rbRadioButton0,rbRadioButton1,rbRadioButton2;
    ListView lvEvaluate, lvAccept;
    
    
    
    /**
     * Exposed to page scripts as local_obj; its method is invoked by the script that
     * onPageFinished injects.
     */
    final class InJavaScriptLocalObj
    {
    	// Receives the loaded page markup from the page script and caches it as a local file
    	@JavascriptInterface
    	public void showSource(String html)
    	{
    		Log.d("HTML", html);
    		webContent =html;
           	// The directory is created if needed, the target must pass insideSaveDir, the file is
           	// overwritten, and a hint row is inserted only when none exists for this hintID;
           	// errors are swallowed and leave no cache.
           	if (online!=0)
        	{
	            try {
	            	File file = new File(savePath);
	                //判断文件夹是否已存在，不存在则自动创建    
	                if (!file.exists()) 
	                	file.mkdir();   
	                File target = new File(savePath + hintID+".html");
	                if (!insideSaveDir(target))
	                	return;
	                FileOutputStream out = new FileOutputStream(target);   
	                out.write(webContent.getBytes());   
	                out.close();
		    		DBAdapter db = new DBAdapter(workActivity.this);
		    		db.open();
		    		boolean b=db.hasHintInfo(hintID);
		    		if (!b)
		    			db.insertHintInfo(serviceId, hintID, 0, serviceName, "", DateTime.getCurTime(), 1);
		    		db.close();

	            } catch (Exception e) {  
	            	
	            }
        	}
    		
        	    		    
    	}

    }
    
    /**
     * Loads a link inside the WebView only when its host matches the host of the fetched content
     * address. Other links, or any link before strContent is set, go to the system as ACTION_VIEW,
     * and a failure to start that is ignored.
     */
    final class MyWebViewClient extends WebViewClient{
    	
    	@Override    
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {    
            String host = Uri.parse(url).getHost();
            if (strContent == null || host == null || !host.equalsIgnoreCase(Uri.parse(strContent).getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
                return true;
            }
            view.loadUrl(url);   
                   
            return true;    
        }
           
        @Override    
        public void onPageStarted(WebView view, String url, Bitmap favicon) {    
            Log.d("WebView", "onPageStarted");    
            super.onPageStarted(view, url, favicon);    
        }
           
        @Override    
        public void onPageFinished(WebView view, String url) { 
            Log.d("WebView", "onPageFinished ");    
            // Only the first page that finishes after a fresh fetch is captured; the injected
            // script wraps the html element's inner markup in head tags and passes it to
            // showSource.
            if (saveHint) {
            	saveHint = false;
			view.loadUrl("javascript:window.local_obj.showSource('<head>'+" + 
					"document.getElementsByTagName('html')[0].innerHTML+'</head>');");  
            }
			      
            super.onPageFinished(view, url);    
        }
           
    }
    
    /**
     * Continues to the update form only for the positive button, BUTTON1; the dialog's cancel
     * button has no listener and just closes it.
     */
    DialogInterface.OnClickListener onUpdateClick=new DialogInterface.OnClickListener(){
		@Override    
        public void onClick(DialogInterface dialog, int which) {
			if (which==DialogInterface.BUTTON1)
			{
				showUpdateWork(); 
				
			}
		}
    };
}
