/*
 * Runs one ID-card service screen: it shows the service's hint text, lets an ordinary user start
 * or extend a pre-acceptance application, and lets them send a consultation question. Network work
 * runs on plain threads. Each thread hands its outcome to the main-looper handler as a Bundle
 * holding one boolean under "getContent", "workAccept" or "workQuestion", and the matching deal
 * method updates the views. Hint text is fetched online and cached in the local DB by serviceId,
 * with the cache used when offline or when the fetch fails. A successful fetch triggers
 * getWorkCount, whose counts and hasGetWorkCount flag gate showAccept and choose between
 * createWork and updateWork.
 */
package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import dalderix.mini.policeman.object.FileInfo;
import dalderix.mini.policeman.object.QuestionAnswer;
import dalderix.mini.policeman.object.jsonToObject;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.ftpService;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity is its own listener for every bottom radio button, so onCheckedChanged dispatches
 * on the button id rather than on which object fired.
 */
public class identityActivity extends ActivityGroup 
implements CompoundButton.OnCheckedChangeListener{
	
	// =========================================================
	// 底部按钮相关变量
	// =========================================================
	public static final int REQUEST_CODE_TAKE_PICTURE = 12;
	/**
	 * Buttons 10 to 12 are handled in onCheckedChanged as camera, upload and back-to-info actions;
	 * buttons 0 to 2 are looked up and bound in showContent.
	 */
	RadioButton  rbRadioButton10;
	RadioButton  rbRadioButton11;
	RadioButton  rbRadioButton12;
	RadioButton  rbRadioButton0;
	RadioButton  rbRadioButton1;
	RadioButton  rbRadioButton2;
	
	
	// =========================================================
	// 变量定义
	// =========================================================
	TabHost mTabHost;
	ActivityGroup curActivity = this;
	private MiniSecApp myApp;
	String strContent;
	/**
	 * onKeyDown reads this: the value 1 finishes the activity, while 2 or 3 rebuild the info
	 * screen through showContent.
	 */
	int showWindow;		//当前显示窗口：1-主信息界面、2-申请材料界面(业务办理预受理)、3-评价界面
	/**
	 * The current application record. getWorkCount fills it from the server, createWork replaces
	 * it with a new object, updateWork appends files to it, and showAcceptWindow passes its id.
	 */
	dalderix.mini.policeman.object.WorkAccept work = new dalderix.mini.policeman.object.WorkAccept();
	/**
	 * Both counts and the flag are written from getWorkCount's background thread and read later on
	 * the UI thread by showAccept and acceptUpload.
	 */
	int countUnAccept = 0;
	int countAccept = 0;
	boolean hasGetWorkCount = false;
	//--------------------------------------------------------------------------------------
	int serviceId = 101001;
	/**
	 * Sent as the bptype of each consultation question built in createQuestion.
	 */
	int questionId = 1101001;
	
	//评价
	private ArrayList<String> arrEvaUser = new ArrayList<String>();	//评价人-用户名
	private ArrayList<String> arrEvaTime = new ArrayList<String>();;  //评价时间
	private ArrayList<String> arrEvaContent = new ArrayList<String>();;  //评价内容
	EditText edMyEvaContent;
	ListView lvEvaluate;

	//信息
	EditText edInfoContext;
	
	//材料上传
	ListView lvAccept;
	EditText edAcceptName;
	EditText edAcceptNO;
	EditText edAcceptPhone;
	EditText edAcceptInfo;
	ImageView img11,img12,img13,img14,img15;	
	ImageView img21,img22,img23,img24,img25;	
	ImageView img31,img32,img33,img34,img35;	
	ImageView img41,img42,img43,img44,img45;	
	int Eva1,Eva2,Eva3,Eva4;
	/**
	 * These lists also run in parallel. onActivityResult appends one entry to each per photo
	 * taken, createWork and updateWork turn arrFileName into FileList entries, and the FTP upload
	 * takes the path and name lists.
	 */
	private ArrayList<String> arrFileName= new ArrayList<String>();
	private ArrayList<String> arrFilePath= new ArrayList<String>();
	private ArrayList<String> arrPicName= new ArrayList<String>();
	/**
	 * Evaluated once when the class is loaded, not each time a photo is taken.
	 */
	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String SAVE_PATH_IN_SDCARD = "/Police/";			//外存储SD卡目录名称
	/**
	 * Set in showCamera before the camera starts and stored into arrPicName when the capture
	 * returns.
	 */
	private String picName;
	String fileName;
	String filePath;
	
	//问题
	EditText edQuestionContent ;
	Button btnQuestionOK;
	QuestionAnswer question;
	/**
	 * Shared by showQuestion and showMyEva; dealWorkQuestionResult dismisses whichever of the two
	 * was created last.
	 */
	Dialog dialog;
	
	// =========================================================
	// OnCreate
	// =========================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object supplies the logged-in user, the userBase JSON source and the
		// webSrv client used throughout.
		myApp = (MiniSecApp)getApplication();
		
		showContent();
	}	
	

	// ====================================================
	// 显示基本信息界面
	// ====================================================
	private void showContent(){
		// Marks the main screen so that the back key finishes the activity instead of rebuilding
		// it.
		showWindow = 1;
		// Replacing the content view discards the previous view tree, so every view field used
		// here is looked up again.
		setContentView(R.layout.info_show);
		((TextView)findViewById(R.id.tvInfoShow)).setText("身份证业务");
		ImageButton ibInfoShowBack=(ImageButton)findViewById(R.id.ibInfoShowBack);
		ibInfoShowBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});		

		mTabHost=(TabHost)findViewById(R.id.tabhostP);
		mTabHost.setup();

		//保证在Tab内嵌套Activity
		LocalActivityManager localLocalActivityManager =getLocalActivityManager();		
		// The second setup call attaches the LocalActivityManager; all three tabs here use a view
		// id as content rather than an intent.
		mTabHost.setup(localLocalActivityManager);
		
		rbRadioButton0 = (RadioButton)findViewById(R.id.radio_button0);
		rbRadioButton0.setOnCheckedChangeListener(this);
		rbRadioButton1 = (RadioButton)findViewById(R.id.radio_button1);
		rbRadioButton1.setOnCheckedChangeListener(this);
		rbRadioButton2 = (RadioButton)findViewById(R.id.radio_button2);
		rbRadioButton2.setOnCheckedChangeListener(this);

		TabHost localTabHost = this.mTabHost;

		LayoutInflater inflater_tab1 = LayoutInflater.from(this);
        // Inflating info_content into the tab content view must happen before addTab, because each
        // tab spec references R.id.edInfoContent as its content.
        View layout = inflater_tab1.inflate(R.layout.info_content,this.mTabHost.getTabContentView());
        edInfoContext=(EditText)layout.findViewById(R.id.edInfoContent);		
		
		// Must run after edInfoContext is bound: the offline path writes to it immediately, and
		// the online path writes to it later from the handler.
		getContext();	//获取相关信息
				
		//新增一个业务信息显示框
		localTabHost.addTab(buildTabSpec("mblog_tab","预受理", R.drawable.tab_yewu, R.id.edInfoContent));
		localTabHost.addTab(buildTabSpec("message_tab", "咨询", R.drawable.tab_zixun,R.id.edInfoContent));
		
		//返回上级
		localTabHost.addTab(buildTabSpec("userinfo_tab","返回", android.R.drawable.ic_menu_close_clear_cancel,R.id.edInfoContent));		
		// Index 1 selects the second tab added, the one labelled as consultation.
		mTabHost.setCurrentTab(1);

	}	
	private TabHost.TabSpec buildTabSpec(String tag, String resLabel,int resIcon, final int content) {
		return mTabHost.newTabSpec(tag).setIndicator(resLabel, getResources().getDrawable(resIcon)).setContent(content);
	}	
	
	// ====================================================
	// RadioGroup控件选择改变事件
	// ====================================================
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only check events act. Each case unchecks its button right away, and the resulting
		// isChecked=false callback is ignored, so tapping the same button again fires once more.
		if (isChecked){
			switch (buttonView.getId())
			{
				case R.id.radio_button10:
					rbRadioButton10.setChecked(false);
					showCamera();
					break;
				case R.id.radio_button11:
					rbRadioButton10.setChecked(false);
					acceptUpload();
					break;
					
					case R.id.radio_button12:
						rbRadioButton10.setChecked(false);
						//返回到基本信息界面
						showContent();
						break;
					case R.id.radio_button0:
					rbRadioButton0.setChecked(false);
					// Following the code's own comments, UserType 0 is an ordinary user and 1 is a
					// police user; any other value falls through to login.
					if (myApp.user.UserType == 0){
						//普通用户登录
						{
							showAccept();
						}
					}else if (myApp.user.UserType == 1){
						//民警用户不能办理业务
						showTip("民警用户不能办理业务！"); 
					}
					else
					{
						// 显示登录提示
						login();
					}
					break;
				case R.id.radio_button1:
					rbRadioButton1.setChecked(false);
					if (myApp.user.UserType == 0){
						
						showQuestion("二代身份证办理流程咨询");
						
					}else if (myApp.user.UserType == 1){
						//民警用户不能咨询业务
						showTip("民警用户不能咨询业务！"); 
					}
					else
					{
						// 显示登录提示
						login();
					}
					break;
				case R.id.radio_button2:
					rbRadioButton2.setChecked(false);
					finish();
					break;
			}
		}
	}	
	
	// ====================================================
	// 用户登录
	// ====================================================
	private void login()
	{
		// Shows a toast only; no login screen is opened.
		showTip("匿名用户不能办理业务！");
	}


	// ====================================================
	// 显示拍照界面
	// ====================================================
	private void showCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		//保存拍摄好的图片(照片名称)
		fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		fileName = fileName+".jpg";
		fileName =  myApp.user.UserName +"_" +fileName;
		// This extra is overwritten at the later putExtra with the same key, so the camera writes
		// to the file under filePath, not to the SD-card path built here.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File( identityActivity.this.SDCARD_ROOT_PATH + identityActivity.this.SAVE_PATH_IN_SDCARD , fileName )));
		
		// The folder is created before launch so the camera app has a directory to write into.
		File out = new File(filePath);
		if (!out.exists()) {
		    out.mkdirs();
		}
					        
				
		File out1 = new File(filePath, fileName);
		// Plain concatenation, so picName matches out1's path only when filePath ends with a
		// separator.
		picName = filePath + fileName;
		Uri uri = Uri.fromFile(out1);		        
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		
		intent.putExtra("android.intent.extra.videoQuality", 1);
		
		// The result arrives in onActivityResult under REQUEST_CODE_TAKE_PICTURE.
		startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
	}
	
	
	
    /* 
     * 拍照完成后记录照片名称及路径，并刷新材料列表
     */  
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  		        
		Log.d("照片名称", "111111111111");
   	
        // A cancelled capture leaves all lists unchanged. On success only fields set before launch
        // are used, since the image goes to EXTRA_OUTPUT rather than into data.
        if (resultCode == RESULT_OK) { 
    		Log.d("照片名称", "22222222222");
        	super.onActivityResult(requestCode, resultCode, data); 
              switch (requestCode) {  
	        	      case REQUEST_CODE_TAKE_PICTURE:
	        	    	  {
                    // The three lists are appended together so their indices stay aligned; the
                    // values come from the most recent showCamera call.
                    arrPicName.add	(picName);
                    arrFileName.add(fileName);
                    arrFilePath.add(filePath);
                    
		        	refreshAcceptList();
              
 	                   break;  
	               }
	               
              default:
            	  break;
              }  
	    }  
	}
	
	
	// ====================================================	
	// 刷新列表
	// ====================================================
	private void refreshAcceptList()
	{
		// The cast requires lvAccept to have a BaseAdapter whose data is these lists, so that
		// notifyDataSetChanged shows the change.
		BaseAdapter sAdapter = (BaseAdapter)lvAccept.getAdapter();
		sAdapter.notifyDataSetChanged();		
	}
	
	private void showEvaluate(){
		//显示Evaluate列表
		showWindow = 3;
		setContentView(R.layout.evaluate_list);
		((TextView)findViewById(R.id.tvEvaTitle)).setText("二代身份证办理流程评价");
		TextView tvMyEva = (TextView)findViewById(R.id.tvMyEva);
		tvMyEva.setText("我要评价");
		tvMyEva.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showMyEva("二代身份证办理流程评价");
			}
		});
		//返回事件
		ImageButton ibInfoMainBack=(ImageButton)findViewById(R.id.ibEvaBack);
		ibInfoMainBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});	
		// getEvaluate appends three entries without clearing, so each showEvaluate call grows the
		// lists by three before the adapter is built over them.
		getEvaluate();			
		lvEvaluate  = (ListView)findViewById(R.id.lvEvaluate);  
	    lvEvaluate.setAdapter(new avaluateAdapter(this,curActivity,arrEvaContent,arrEvaUser,arrEvaTime));
	    lvEvaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
			}
	    });		
	}
	
	
	
	private void showQuestion(String strTitle)
	{
		// The dialog stays open after OK until dealWorkQuestionResult reports success, so a failed
		// submission keeps the typed text.
		View diaView = View.inflate(this, R.layout.question_dlg, null);
    	dialog = new Dialog(this,R.style.dialog);
		dialog.setContentView(diaView);
		TextView tvMyEvaTitle = (TextView)diaView.findViewById(R.id.tvQuestionTitle);
		tvMyEvaTitle.setText(strTitle);
		edQuestionContent = (EditText)diaView.findViewById(R.id.edQuestionContent);
		btnQuestionOK = (Button)diaView.findViewById(R.id.btnQuestionOK);
		btnQuestionOK.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//检查
				if (edQuestionContent.getText().toString().trim().compareTo("")==0){
					showTip("请输入您的咨询内容");
				}
				else
				{
					//提交
					createQuestion();	
				}

			}
		});
		Button btnQuestionCancel = (Button)diaView.findViewById(R.id.btnQuestionCancel);
		btnQuestionCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void showMyEva(String strTitle)
	{
		View diaView = View.inflate(this, R.layout.evaluate_dlg, null);
    	// Reassigning the shared dialog field means a later dismiss from dealWorkQuestionResult
    	// targets this dialog.
    	dialog = new Dialog(this,R.style.dialog);
		dialog.setContentView(diaView);
		TextView tvMyEvaTitle = (TextView)diaView.findViewById(R.id.tvMyEvaTitle);
		tvMyEvaTitle.setText(strTitle);
		
		Button button = (Button)diaView.findViewById(R.id.btnMyEvaOK);
		Button btnMyEvaCancel = (Button)diaView.findViewById(R.id.btnMyEvaCancel);
		btnMyEvaCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}	
	
	
	@Override 
	public boolean onContextItemSelected(MenuItem item){
		int intSelMenuId = item.getItemId();		//Menu选定id
		AdapterView.AdapterContextMenuInfo info = null; 
		info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();//获得Context信息
		// info.id is a long; it goes through String to int, so an id outside int range would throw
		// NumberFormatException. Menu item 0 then uses it as an index into arrFileName.
		int intInfoId = Integer.parseInt(String.valueOf(info.id));       //获得被选中行的id
		if (intSelMenuId==0)
		{
			//删除一个图片并刷新列表
			arrFileName.remove(intInfoId);
			refreshAcceptList();
		}

	    return super.onContextItemSelected(item);
    }	
	
	
	private void getEvaluate()
	{
		//模拟添加一些评论
		arrEvaUser.add("李白");
		arrEvaTime.add("2013-8-29 12:00:00");
		arrEvaContent.add("aaaaaaaaaaaaaaaaaaaaaaaabbbbbbbbbbbbbbbbbbbbbbccccccccccccccccccccccccddddddd");
					
		arrEvaUser.add("杜甫");
		arrEvaTime.add("2013-8-29 13:00:00");
		arrEvaContent.add("aaaaaaaaaaaaaaaaaaaaaaaabbbbb");
			
		arrEvaUser.add("白居易");
		arrEvaTime.add("2013-8-29 14:00:00");
		arrEvaContent.add("aaaaaaaaaaaaaaaaaaaaaaaabbbbb\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29");
	}
	
	private void showTip(String strTip)
	{
		// Every user-facing message in this class goes through this short toast.
		Toast.makeText(this,strTip, Toast.LENGTH_SHORT).show();		
	}
   
	
	// =================================================================
	// 捕捉back键
	// =================================================================
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当back键按下时，关闭当前activity
		boolean bExit = false;
		// After acting on showWindow 1, 2 or 3 it returns false; other keys and other showWindow
		// values go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showWindow == 1){
				//主界面返回退出
				finish();
				return bExit;
			}
			else{
				//其它界面返回到主界面
				if (showWindow == 2)
				{
					//返回业务信息提示界面
					showContent();
					return bExit;
				}
				else if (showWindow == 3)
				{
					//返回业务信息提示界面
					showContent();
					return bExit;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	// =================================================================
	// 获取服务内容
	// =================================================================
	private void getContext(){
		// The reset means that after a failed or offline refresh showAccept refuses until a later
		// getContext succeeds.
		countUnAccept = 0;
		countAccept = 0;
		hasGetWorkCount = false;
		if (webConnect.networkAvailable(this)){
			new Thread(new Runnable(){
				// msg and bundle are created when the Runnable is built on the UI thread, and run
				// sends exactly one message.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				private void sendMessage(String msgType,boolean result){
					bundle.putBoolean(msgType, result);
		    		msg.setData(bundle);
		    		handler.sendMessage(msg);					
				}
				public void run(){
					try
					{
							String strResult = myApp.webSrv.GetWorkHintInfo(myApp.userBase.ConvertToJson(myApp.userBase), serviceId,"");
							strContent = jsonToObject.parseWork(strResult);
							// The literal text "null" from parseWork counts as failure. A real
							// null makes compareTo throw, which the catch also reports as failure.
							if (strContent.compareTo("null")==0)
								sendMessage("getContent",false);	//消息传到handler进行处理
							else
								sendMessage("getContent",true); //消息传到handler进行处理
						}
						catch (Exception e) {
							sendMessage("getContent",false);	//消息传到handler进行处理
						}
					}			    	
				}).start();
		}
		else{
			// The offline path never calls getWorkCount, so hasGetWorkCount stays false and
			// showAccept is blocked.
			getContentFromDB();	//从数据库读取业务办理内容描述				
			edInfoContext.setText(Html.fromHtml(strContent));
		}
	}

	// ====================================================
	// 从DB中获取数据词典
	// ====================================================
	private void getContentFromDB(){
		// This placeholder text remains if the DB has no row for serviceId.
		strContent = "暂无相关信息";
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor c = db.getWorkInfo(serviceId);
		if ((c != null) && c.moveToFirst()) 
		{   
			strContent = c.getString(0);
		}
		c.close();	
		db.close();		
	}


	/**
	 * Runs on the UI thread via the handler. On success the delete-then-insert keeps a single
	 * cached row per serviceId, and only this path starts getWorkCount.
	 */
	private void dealGetContentResult(boolean result){
		if (result){
			//保存到DB中
			DBAdapter db = new DBAdapter(this);
			db.open();
			db.deleteWorkInfo(serviceId);
			db.insertWorkInfo(serviceId, strContent);
			db.close();
			getWorkCount();
		}else{
			getContentFromDB(); //从数据库读取业务办理
		}
		edInfoContext.setText(Html.fromHtml(strContent));
	}
	
	
	private void getWorkCount(){
		hasGetWorkCount = false;
		new Thread(new Runnable(){
	    	public void run(){
	    		try
				{
					//先获取尚未提交成功的申请
					String strResult = myApp.webSrv.GetWorkAcceptTotle(myApp.userBase.ConvertToJson(myApp.userBase), serviceId, 0,-1);
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					if (person.getInt("Status")==200){
						countUnAccept = person.getInt("ReplyObject");
						if (countUnAccept>0){
							//未提交成功的申请> 0：获取具体信息
							strResult = myApp.webSrv.GetWorkAcceptList(myApp.userBase.ConvertToJson(myApp.userBase), serviceId, 0,-1, 1, 1);
							// Fills the shared work object. If both counts are positive, the
							// second getWorkByJSon call overwrites this one with the accepted
							// application.
							jsonToObject.getWorkByJSon(strResult, work);
						}
					}
					
					//获取是否存在已受理的申请
					//如果存在则进行更新，不再进行新建
					
					strResult = myApp.webSrv.GetWorkAcceptTotle(myApp.userBase.ConvertToJson(myApp.userBase), serviceId, 1,-1);
					JSONTokener jsonParser1 = new JSONTokener(strResult);
					JSONObject person1 = (JSONObject) jsonParser1.nextValue();
					if (person1.getInt("Status")==200){
						countAccept = person1.getInt("ReplyObject");
						Log.d("countAccept", String.valueOf(countAccept));
						if (countAccept>0){
							//已受理成功的申请>0：获取具体信息
							strResult = myApp.webSrv.GetWorkAcceptList(myApp.userBase.ConvertToJson(myApp.userBase), serviceId, 1,-1, 1, 1);
							jsonToObject.getWorkByJSon(strResult, work);
						}
					}

					// Reached only when both queries finish without throwing; any exception leaves
					// the flag false.
					hasGetWorkCount = true;
					
				}
				catch (Exception e) {
					hasGetWorkCount = false;
				}
	    	}
		}).start();		
	}	
	
	
	// =================================================================
	// 更新业务
	// =================================================================
	private void updateWork(){
		for (int i=0;i<arrFileName.size();i++)
		{
			FileInfo file = new FileInfo();			//每个文件需新建对象，否则会相互覆盖
			file.FileType = 0;
			file.FilePath = arrFileName.get(i);
			// Numbering continues after the existing files: with 2 files already present and 3 new
			// photos, the new entries get 2, 3 and 4.
			file.ActionTypeSub = work.FileList.size();	//相当于从现有的后面继续添加	
			work.FileList.add(file);
		}
				
		new Thread(new Runnable(){
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			private void sendMessage(String msgType,boolean result){
				bundle.putBoolean(msgType, result);
	    		msg.setData(bundle);
	    		handler.sendMessage(msg);					
			}
	    	public void run(){
	    		try
				{
					//先上传文件， 修改业务
	    			boolean ftpResult = ftpService.ftpFilesToServer(myApp.user.UserName, arrFilePath,arrFileName);
	    			if (ftpResult == false)
					{
						sendMessage("workAccept",false);
					}
					else
					{
						String strResult = myApp.webSrv.UpdateWorkAccept(myApp.userBase.ConvertToJson(myApp.userBase), work.ConvertToJson(work));
						
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						Log.d("status", person.getString("Status"));
						if (person.getInt("Status") == 200)	sendMessage("workAccept",true);
						else sendMessage("workAccept",false);
					}
				}
				catch (Exception e) {
					sendMessage("workAccept",false);
				}
			}			    	
		}).start();
	}
	
	private void showUpdateWork(){
		//显示更新业务界面
		showAcceptWindow(true);
	}
	
	private void showAcceptWindow(boolean showApplyInfo){
		Intent i = new Intent(this,workAcceptActivity.class);
		i.putExtra("serviceId", serviceId);
		i.putExtra("isUpdate", showApplyInfo);
		String strId = "0";
		// Only the update path passes the loaded work.id; a new application passes "0".
		if (showApplyInfo) strId = work.id;
		i.putExtra("workId", strId);
		startActivity(i);
	}
	
	
	private void showAccept()
	{
		//显示二级服务办理界面
		//1.检查：是否已经提交申请(尚未提交成功或即使提交成功但未受理)
		//2.如果已提交且尚未受理，则提示：您已提交，请等待处理
		//3.如果已提交且已受理，则询问是否追加材料
		//4.如果没有提交请求，则显示申请界面
		if (hasGetWorkCount==false){
			showTip("信息获取失败，不能受理业务！");
		}
		else if (webConnect.networkAvailable(this)==false)
			showTip("网络连接不可用，暂时无法上传");
		//检查：只要有未受理成功的，就不能申请，因为申请多了无法定位(因为work不是数组)
		else if (countUnAccept>0){
			AlertDialog dlg = new AlertDialog.Builder(this)
			  .setTitle("业务预受理")
			  .setMessage("您的业务已提交，正在等待处理，您不能重新申请！")
			  .setCancelable(false)
			  .setNegativeButton("确    定", null)
			  .create(); 
			dlg.show();		
		}
		else if (countAccept>0){
			AlertDialog dlg = new AlertDialog.Builder(this)
			  .setTitle("业务预受理")
			  .setMessage("您的业务已正在处理中，确定追加材料吗？")
			  .setCancelable(false)
			  .setPositiveButton("确定", onUpdateClick)
			  .setNegativeButton("取消", null)
			  .create(); 
			dlg.show();					
		}
		else{
			// No pending or accepted application exists, so workAcceptActivity opens for a new
			// application.
			showAcceptWindow(false);
		}		
	}
	
	
	
	private void createQuestion(){
		if (webConnect.networkAvailable(this)==false)
			showTip("网络连接不可用，暂时无法提交咨询信息");
		else
		{

			// The question is kept in a field because the background thread serializes it after
			// this method returns.
			question = new QuestionAnswer();
			question.bptype = questionId;
			question.RequestID = myApp.user.UserId;
			question.RequestDate = DateTime.getCurTime();
			question.RequestInfo = edQuestionContent.getText().toString().trim();		//服务流程问题描述
			question.RequesStatus = 0;
			new Thread(new Runnable(){
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				private void sendMessage(String msgType,boolean result){
					bundle.putBoolean(msgType, result);
		    		msg.setData(bundle);
		    		handler.sendMessage(msg);					
				}
		    	public void run(){
		    		try
					{
		    			String strResult = myApp.webSrv.CreateNewQuestion(myApp.userBase.ConvertToJson(myApp.userBase), question.ConvertToJson(question));
		    			JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						Log.d("status", person.getString("Status"));
						// Only Status 200 counts as success; a non-JSON reply throws and is
						// reported as failure.
						if (person.getInt("Status") == 200)	sendMessage("workQuestion",true);
						else sendMessage("workQuestion",false);
						
					}
					catch (Exception e) {
						sendMessage("workQuestion",false);
					}
				}			    	
			}).start();
		}
	}
	
	private void dealWorkQuestionResult(boolean questionResult){
		// On failure the dialog stays open, so the user can resubmit without retyping.
		if (questionResult){
			//提交成功
			dialog.dismiss();
			showTip("您的咨询信息已提交，请耐心等待民警回复");
		}
		else{
			showTip("您的咨询信息提交失败！");
		}
	}
	
	
	DialogInterface.OnClickListener   onUpdateClick = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button acts; the dialog's negative button has a null listener.
			if(which == AlertDialog.BUTTON_POSITIVE) {	
				showUpdateWork();	
			}    				
		}
	};		
	
	private void acceptUpload(){
		//1.检查：姓名、身份证号是否为空，至少附一个照片
		//2.检查：是否有已受理成功的，有则更新，没有则新建
		String strName,strNO;

		// The first failing check shows its toast and stops, so at most one message appears per
		// tap.
		strName = edAcceptName.getText().toString().trim();
		strNO = edAcceptNO.getText().toString().trim();
		if (strName.compareTo("")==0)
			showTip("请输入姓名！");
		else if (strNO.compareTo("")==0)
			showTip("请输入身份证号！");
		else if (arrFileName.size()==0)
			showTip("请对相关材料进行拍照后上传");
		//检查手机连接状态 
		else if (webConnect.networkAvailable(this)==false)
			showTip("网络连接不可用，暂时无法上传");
		else
		{			
			// countAccept comes from the last getWorkCount run; if that run failed, it remains at
			// the 0 set by getContext.
			if (countAccept>0)
			{
				//已受理成功的，进行更新工作
				updateWork();
			}
			else
			{
				//没有受理成功的，创建新工作
				createWork();	
			}			
		}
	}
	
	// =================================================================
	// 创建一个新业务
	// =================================================================
	private void createWork(){
		// A fresh object replaces whatever getWorkCount loaded, and its files are numbered 0 to
		// n-1 in photo order.
		work = new dalderix.mini.policeman.object.WorkAccept();
		work.bptype = serviceId;
		work.RequestID = myApp.user.UserId;
		work.RequesTime = DateTime.getCurTime();
		work.ApplyName = edAcceptName.getText().toString();
		work.ApplyIDNum = edAcceptNO.getText().toString();
		work.ApplyPhone = edAcceptPhone.getText().toString();
		work.ApplyInfo = edAcceptInfo.getText().toString();
		work.RequesStatus = 0;
		
		for (int i=0;i<arrFileName.size();i++)
		{
			FileInfo file = new FileInfo();			//每个文件需新建对象，否则会相互覆盖
			file.FileType = 0;
			file.FilePath = arrFileName.get(i);
			file.ActionTypeSub = i;	
			
			work.FileList.add(file);
		}
		Log.d("work",work.ConvertToJson(work));
		
		//发送数据时至少要有一个图片
		new Thread(new Runnable(){
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			private void sendMessage(String msgType,boolean result){
				bundle.putBoolean(msgType, result);
	    		msg.setData(bundle);
	    		handler.sendMessage(msg);					
			}
	    	public void run(){
	    		try
				{
					//先上传文件
					boolean ftpResult = ftpService.ftpFilesToServer(myApp.user.UserName, arrFilePath,arrFileName);
					if (ftpResult == false)
					{
						sendMessage("workAccept",false);
					}
					else
					{
						//发送到Service
						String strResult = myApp.webSrv.CreateWorkAccept(myApp.userBase.ConvertToJson(myApp.userBase), serviceId,work.ConvertToJson(work));
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						Log.d("status", person.getString("Status"));
						if (person.getInt("Status") == 200)	sendMessage("workAccept",true);
						else sendMessage("workAccept",false);
					}
				}
				catch (Exception e) {
					sendMessage("workAccept",false);
				}
			}			    	
		}).start();
	}
    
    private void dealWorkAcceptResult(boolean workAcceptResult){
    	if (workAcceptResult) {
			showTip("系统已接受您的申请，请耐心等待受理结果！");
			// Rebuilding the info screen reruns getContext, which also refreshes the counts so the
			// new application is seen as pending.
			showContent();
		}
		else showTip("系统受理失败！");     				
    }
    

    // =========================================================
    // Handler内部类:消息循环器
    // =========================================================
    public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override 
		public void handleMessage(Message msg) {
			if ((msg.getData().containsKey("getContent"))){
	    		boolean result = msg.getData().getBoolean("getContent");
	    		dealGetContentResult(result);
	    	}
			else if ((msg.getData().containsKey("workAccept"))){
	    		boolean result = msg.getData().getBoolean("workAccept");
	    		dealWorkAcceptResult(result);
	    	}
			else if ((msg.getData().containsKey("workQuestion"))){
	    		boolean result = msg.getData().getBoolean("workQuestion");
	    		dealWorkQuestionResult(result);
	    	}
		}
    };    
}
