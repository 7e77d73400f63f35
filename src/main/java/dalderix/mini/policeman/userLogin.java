/*
 * Decides at start-up whether to log in automatically, fall back to anonymous mode or show a login
 * form, based on the "auto" intent extra and a stored LoginBean row. Login, profile and
 * registration requests run on worker threads. Each thread posts a Bundle holding one boolean key
 * ("userLogin", "userInfo" or "userRegister") to the main-looper handler, which routes it to the
 * matching deal*Result method. A successful login chains a profile request before switching to
 * MiniSecActivity. Results are written into the shared myApp.user and myApp.userBase objects, a
 * DBAdapter table, a DbUtils LoginBean row and the "userInfo" SharedPreferences.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.vmsnetsdk.ServInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

import dalderix.mini.policeman.bean.LoginBean;
import dalderix.mini.policeman.object.ResourceControl;
import dalderix.mini.policeman.object.User;
import dalderix.mini.policeman.util.PersonType;
import dalderix.mini.policeman.object.UIUtil;
import dalderix.mini.policeman.util.commonUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class userLogin extends Activity 
{
   /**
    * Login form widgets; they are bound only by showLoginMain, so they stay null on paths that
    * never show the form.
    */
   private EditText edtUserNO;
   private EditText edtUserPwd;
   private Button btnLogin;
   private Button btnNoLogin;
   private CheckBox chkPwdSave;
   private Button btnUserNew;
  
   /**
    * Registration form widgets, bound in showUserNew.
    */
   private EditText edUserNewNO;
   private EditText edUserNewPwd1;
   private EditText edUserNewPwd2;
   private EditText edUserNewPhone;
   private Button btnUserNewOK;
   private Button btnUserNewCancel;
   
   private SharedPreferences sharedPreference;
   private MiniSecApp myApp;   
   private ServInfo servInfo;
   /**
    * Server message from a failed registration. It is reset to empty before each request so
    * dealRegisterResult can fall back to its generic tip.
    */
   private String registerError;
   private ResourceControl rc ;
   
   /**
    * Shared progress dialog built in onCreate; it is shown when a form is submitted and hidden or
    * dismissed on the result paths.
    */
   private ProgressDialog mDialog = null;
   /**
    * Whether the credentials are marked for auto login; dealLoginResult turns it into the 1 or 0
    * stored in the DBAdapter row.
    */
   boolean todoSave;
   /**
    * Launch mode from the "auto" extra: 0 runs the start-up check, 1 shows the form; Login does
    * nothing for other values.
    */
   int    loginType=0;
   
   /**
    * Credentials read by sysLogin's worker thread; they come either from the stored LoginBean or
    * from the form.
    */
   String userNO;
   String userPwd;
  
   TelephonyManager phoneMg = null; 
   DbUtils  dbutils;
   LoginBean  mLoginBean;
   /**
    * User type before this login. dealInfoResult compares it with the type returned by the server
    * to choose a broadcast.
    */
   int oldUserType;
  
   /**
    * Registration payload, held in a field so the worker thread in sysUserNew can read it.
    */
   User newUser;
   
   userLogin curActivity;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		  phoneMg = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
          sharedPreference = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
          dbutils=DbUtils.create(this);
		  myApp = (MiniSecApp)this.getApplication();
		  mDialog = new ProgressDialog(this);
		  mDialog.setCancelable(true);
		  mDialog.setTitle("提示");
		  mDialog.setMessage("努力加载中，请稍后...");
		  mLoginBean=new LoginBean(); 
		    curActivity=this;
		    // A missing extra defaults to 0, so a plain launch runs the start-up auto-login check.
		    loginType = getIntent().getIntExtra("auto", 0);
		  
		   // Captured before Login can overwrite myApp.user.UserType, and also published to
		   // PersonType.type.
		   oldUserType=myApp.user.UserType;	
		   System.out.println("oldUserType...."+oldUserType);
		   PersonType.type=oldUserType;
		  // No content view is set here; Login sets one only on the form path, and the other paths
		  // leave the activity.
		  Login();

	}
	/**
	 * Loads the first DBAdapter login row into myApp.user, reading columns 0 to 3 as id, name,
	 * password and type. With no rows, the user keeps the defaults set below: type 2 and auto
	 * login off.
	 */
	private void getUserLogin()
	{
		DBAdapter db = new DBAdapter(this);
		
		
	
		myApp.user.UserType=2;
		myApp.user.AutoLogin=0;
		
		db.open();
		Cursor c= db.getUserLogin();
		if((c != null)&&(c.getCount()>0)){
				Log.d("User Count",String.valueOf(c.getCount()));
			c.moveToFirst();
			Log.d("User Count",String.valueOf(c.getCount()));				
			myApp.user.UserId = c.getString(0);
			Log.d("UserId",myApp.user.UserId);
			myApp.user.UserName = c.getString(1);
			Log.d("UserName",myApp.user.UserName);
			myApp.user.Password = c.getString(2);
			myApp.user.UserType = c.getInt(3);
			Log.e("USSER1",myApp.user.UserName);
		}
		 
		c.close();
		db.close();
	}

	
   public void Login()
   {
	   //说明是进入程序时检测自动登录事件
	   if(loginType==0){
	   // A set commonUtil.isExit flag skips the stored credentials and goes straight to anonymous
	   // mode.
	   if(commonUtil.isExit==true){
		  
		   nologin();
	   }else{
			   System.out.println("myApp.user.AutoLogin...."+myApp.user.AutoLogin);
			   try {
			   // State "200" is what sysLogin writes after a successful server login, so only such
			   // a row can drive auto login.
			   LoginBean Parent = (LoginBean) (dbutils.findFirst(Selector.from(LoginBean.class).where("state", "=", "200")));
			   if(Parent!=null){
				 
				   // These feed sysLogin's worker thread when autoLogin runs.
				   userNO=Parent.getUsername();
				   userPwd=Parent.getPwd();
				   System.out.println("自动登录》》"+Parent.isAutologin());
				   if(Parent.isAutologin()==true){
					   autoLogin();
					   }else{
					     nologin();
					   }
				   
			   }else{
				   nologin();
			   }
			   } catch (DbException e1) {
				// On a storage error, none of the routing branches runs, so the activity stays
				// open without a content view.
				e1.printStackTrace();
			}
		   }
	   }
	   //说明用普通用户登录
	   if(loginType==1){
		    // An explicit form login starts from anonymous defaults, so a failure later leaves the
		    // user in anonymous mode.
		    myApp.user.AutoLogin=0;
			myApp.user.UserType=2;
			showLoginMain();
	   }
   }
  private void autoLogin(){
	  mDialog.dismiss();
     // Passing true keeps the auto-login flag set when the saved row is rewritten after success.
     sysLogin(true);
     
  }
  /**
   * Switches to anonymous mode: type 2, the device id as Imei and an empty name. The DBAdapter
   * login table is replaced by one blank row with type 2 and flag 0. At start-up it opens the main
   * screen; from the form it only closes this activity.
   */
  private void nologin(){
	  System.out.println("匿名登录");
	    mDialog.dismiss();
		myApp.user.UserType = 2;
		myApp.user.Imei = getPhoneDeviceId();
		myApp.user.UserName = "";
		DBAdapter curDb=new DBAdapter(curActivity);
	
		curDb.open();
		// Deleting before inserting keeps the login table at a single row.
		curDb.deleteUserLogin();
		curDb.insertUserLogin("","","",2,0);
	    curDb.close();
	    
	    
	    if(loginType==0){
	    	gotoMain();
	    }else{
	    	 finish();
	    }
	   
  }
   /**
    * Shows the login form, prefilled from the saved state-"200" row, and wires its buttons. The
    * checkbox is only ever set to checked, so it keeps its layout default when the saved flag is
    * false.
    */
   private void showLoginMain()
   {
	  setContentView(R.layout.longin);
	  edtUserNO=(EditText)findViewById(R.id.edUserNO);
	  edtUserPwd=(EditText)findViewById(R.id.edUserPwd);
	  btnLogin=(Button)findViewById(R.id.btnLogin);
	  btnUserNew=(Button)findViewById(R.id.btnUserNew);
	  chkPwdSave=(CheckBox)findViewById(R.id.chkPwdSave);
	  
	  try {
			// This local DbUtils shadows the field of the same name.
			DbUtils dbutils=DbUtils.create(this);
		
			   LoginBean Parent = (LoginBean) (dbutils.findFirst(Selector.from(LoginBean.class).where("state", "=", "200")));
			   if(Parent!=null){
				   System.out.println("(Parent.isAutologin..."+Parent.isAutologin());
				   if(Parent.isAutologin()==true){
					   chkPwdSave.setChecked(Parent.isAutologin());
				   }
				   edtUserNO.setText(Parent.getUsername());
				   edtUserPwd.setText(Parent.getPwd());
			   }
		  } catch (DbException e) {
			e.printStackTrace();
		  }
	  
	  
	 
	 
	  btnLogin.setOnClickListener(new OnClickListener(){
		  @Override
		  public void onClick(View v)
		  {
		    // The dialog is shown before validation and hidden again when either field is empty.
		    mDialog.show();
			userNO = edtUserNO.getText().toString().trim();
			userPwd = edtUserPwd.getText().toString().trim();	
			
			if (userNO.compareTo("") == 0)
			{
			    mDialog.hide();
				showTip("用户名不能为空");
			}
			else if (userPwd.compareTo("") == 0)
			 {
            	 mDialog.hide();
				 showTip("密码不能为空");
			 }
			else	
			{
				// Disabling both buttons prevents a second submit while the request is running.
				btnLogin.setEnabled(false);
		        btnUserNew.setEnabled(false);
		        System.out.println("chkPwdSave.isChecked()..."+chkPwdSave.isChecked());
		        sysLogin(chkPwdSave.isChecked());
			}
		   }});
	
		btnUserNew.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showUserNew();
			}
		});

		// Back closes the activity without changing the current user.
		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	  
	}
   public void sysLogin(boolean bPwdSaved)
   {
	   if (!webConnect.networkAvailable(this))
		   {

		if (loginType == 1) 
		{
			showTip("网络连接失败，已改为匿名登录！");
			nologin();
		}
		else if(loginType == 0) 
		{
			showTip("网络连接失败，无法登录");
			finish();
	    }
		}
		else
		{
			commonUtil.isChecked=bPwdSaved;
			todoSave = bPwdSaved;
			new Thread(new Runnable()
			{
				// The Message and Bundle are created on the calling thread when the Runnable is
				// built; run only fills and sends them.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				public void run()
				{
					try
					{
						System.out.println("userNO.."+userNO);
					  String strResult = myApp.webSrv.UserLogin(userNO, userPwd);
					  System.out.println("dljg...."+strResult);
					  // Besides returning the outcome, parseResult fills myApp.userBase and
					  // myApp.user, which getUserInfo later sends.
					  boolean bLogin=parseResult(strResult);
					  System.out.println("bLogin..."+bLogin);
					  
					  bundle.putBoolean("userLogin", bLogin);
					  msg.setData(bundle);
					  if(bLogin==true){
						  
						  try {
							// Only the first LoginBean row is updated, so repeated logins
							// overwrite one record; a new row is saved only when none exists.
							List<LoginBean> entity =dbutils.findAll(LoginBean.class);

							System.out.println("entity.."+entity);
						
							if(entity!=null && entity.size()>0){
								 LoginBean  mBean=entity.get(0);
								 System.out.println("mBean.."+mBean);
								  mBean.setPwd(userPwd);
								  mBean.setUsername(userNO); 
								  mBean.setState("200");
								  mBean.setAutologin(bPwdSaved);
								  
								  System.out.println("353.."+mBean.toString());
								  
								  dbutils.update(mBean);
							}else{
								System.out.println("存储");
								LoginBean mBean=new LoginBean();
								  mBean.setPwd(userPwd);
								  mBean.setUsername(userNO); 
								  mBean.setState("200");
								  mBean.setAutologin(chkPwdSave.isChecked());
								  dbutils.save(mBean);
								 
							}
						} catch (DbException e) {
							
							e.printStackTrace();
						}
					
					   
					   
					  }
					  // DbException is caught above, so a storage failure still delivers a
					  // successful login result.
					  handler.sendMessage(msg);
					}
					catch (Exception e)
					{System.out.println("--+error365");
						// Any exception from the request or its parsing is reported as a failed
						// login.
						bundle.putBoolean("userLogin", false);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

				}
			}
			).start();
		}
		
	   }
	/**
	 * 显示登录的进度动画
	 */
	private void showLoginProgress() {

		// Uses UIUtil's own progress dialog, which is separate from mDialog.
		UIUtil.showProgressDialog(this, "加载中...");
	}

	/**
	 * 登录失败的处理
	 */
	public void onLoginFailed() {

		// Cancels UIUtil's dialog, shows login_failed formatted with UIUtil.getErrorDesc(), then
		// closes the activity.
		UIUtil.cancelProgressDialog();
		UIUtil.showToast(this, getString(R.string.login_failed,
				(Object) UIUtil.getErrorDesc()));

		// 退出
		finish();
	}

	/**
	 * 登录成功
	 */
	public void onLoginSuccess() {

		UIUtil.cancelProgressDialog();
	}
   
	/**
	 * Returns the Wi-Fi MAC address, with null replaced by an empty string so callers always get a
	 * non-null value.
	 */
	protected String getMacAddr() {
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		String mac = wm.getConnectionInfo().getMacAddress();
		if (mac == null) {
			mac = "";
		}
		return mac;
	}
  
	/**
	 * On failure, shows the server's registration message, or a generic tip when none was
	 * captured. On success, returns to the login form.
	 */
	private void dealRegisterResult(boolean bLogin){

		mDialog.hide();
	
		if (bLogin == false) 
		{
			if(registerError.compareTo("") == 0)
			  showTip("用户注册失败！");
			else
			  showTip(registerError);
		}
		else 
		{
			showTip("用户注册成功！");
		    showLoginMain();
		}
	}
	
	
	/**
	 * Handles the profile result. Failure behaves by mode like a failed login. Success opens the
	 * main screen, clears commonUtil.isExit and may broadcast tt_login. Examples: old 2, new 0
	 * sends "phone"; old 2, new 1 sends "police"; old 1, new 1 and old 0, new 0 send nothing.
	 */
	private void dealInfoResult(boolean bLogin){
		if (bLogin == false) 
		{
			if (loginType == 1) 
			{
				showTip("用户名或密码错误,已改为匿名登录！");
				nologin();
			}
			else 
			{
				showTip("用户名或密码错误,登录失败！");
				finish();
			}
		}
		else 
		{
			showTip("用户登录成功！");
			// gotoMain finishes the activity, but this method keeps running, so the flag reset and
			// broadcast still happen.
			gotoMain();
			commonUtil.isExit=false;
			int newUserType=myApp.user.UserType;
			if ( newUserType== 0 && ( oldUserType== 1|| oldUserType== 2 ) ) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.tt_login");
				intent.putExtra("userType", "phone");
				sendBroadcast(intent);

			} else if (( newUserType== 1) && (oldUserType!= 1 || oldUserType== 2 )) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.tt_login");
				intent.putExtra("userType", "police");
				sendBroadcast(intent);
			}
			
			
		}
		
	}
	/**
	 * Handles the login result. On failure, both modes switch to anonymous mode and differ only in
	 * the tip. On success, it rewrites the DBAdapter row, stores the name and password in
	 * SharedPreferences, then fetches the profile, which returns as "userInfo".
	 */
	private void dealLoginResult(boolean bLogin){
		if (bLogin == false) 
		{
			if (loginType == 1) {
				showTip("用户名或密码错误,已改为匿名登录！");
				nologin();

			}
			else
			{
				showTip("用户名或密码错误,登录失败！");
				nologin();
			}

		}
		else 
		{			
			Log.d("login 111",userNO);			
			
	
			
			int chk = 0;
			if(todoSave == true)
				chk = 1;
			
			DBAdapter curDb;
			curDb = new DBAdapter(curActivity);		
			curDb.open();
			curDb.deleteUserLogin();
			curDb.insertUserLogin(myApp.user.UserId,userNO,userPwd,myApp.user.UserType,chk);
			curDb.close();
			
			
			SharedPreferences.Editor myEditor = sharedPreference.edit();
			myEditor.putString("name", userNO);
			myEditor.putString("password", userPwd);
			myEditor.commit();		
			
			getUserInfo();//dealInfoResult
		}
	}
	
	/**
	 * Sends myApp.userBase, filled by jsonToObject from the login reply, as JSON to
	 * webSrv.getUserInfo; any exception reports false.
	 */
	private void getUserInfo()
	{
	
		new Thread(new Runnable()
		{
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			public void run()
			{
				try
				{
				  String strResult = myApp.webSrv.getUserInfo(myApp.userBase.ConvertToJson(myApp.userBase));
				  boolean bLogin=parseUserResult(strResult);
				  bundle.putBoolean("userInfo", bLogin);
				  msg.setData(bundle);
				  handler.sendMessage(msg);
				}
				catch (Exception e)
				{
					bundle.putBoolean("userInfo", false);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		}
		).start();
			
	}
	

	
	/**
	 * Returns true only for Status 200 with an object ReplyObject. The display name is NickName
	 * for user type 0 and UserName otherwise, and it is stored in the static MiniSecApp.userName.
	 * A missing key or a non-object reply returns false.
	 */
	private boolean parseUserResult(String result)
	{
		JSONTokener jsonParser = new JSONTokener(result);
		try
		{
			JSONObject person = (JSONObject) jsonParser.nextValue();
		    Log.d("status",person.getString("Status"));
		    
			if (person.getInt("Status") == 200 ) 
			{
			    JSONObject replyObject = person.getJSONObject("ReplyObject");
			    String userName = "";
			    if(myApp.user.UserType==0)
			    	userName = replyObject.getString("NickName");
			    else
			    	userName = replyObject.getString("UserName");
			    
			    MiniSecApp.userName = userName;
			    Log.d("ReplyObject",person.getString("ReplyObject"));
			    jsonUserToObject(replyObject.toString() );
				return true;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Copies the profile into myApp.user in a fixed order, turning the literal text "null" into an
	 * empty string, so Mail "null" becomes "". An exception stops the copy at that key and keeps
	 * the fields already set.
	 */
	private void jsonUserToObject(String strObject)
	{
		String str;
		try
		{
			JSONTokener parseObject = new JSONTokener(strObject);
			JSONObject resultObject = (JSONObject) parseObject.nextValue();
			
			str = resultObject.getString("Mail");
		    if(str.compareTo("null") == 0)
		    	myApp.user.Mail = "";
		    else
		        myApp.user.Mail = str;
		    
			str = resultObject.getString("NickName");
			Log.d(str,str);
		    if(str.compareTo("null") == 0)
		    	str = "";
		    myApp.user.NickName = str;
		    
		    str = resultObject.getString("OfficePhone");
		    Log.d(str,str);
		    if(str.compareTo("null") == 0)
		    	str = "";
		    myApp.user.OfficePhone = str;
		    
		    str = resultObject.getString("Phone");
		    Log.d(str,str);
		    if(str.compareTo("null") == 0)
		    	str = "";
		    myApp.user.Phone = str;
		    
		    str = resultObject.getString("Photo");
		    Log.d(str,str);
		    if(str.compareTo("null") == 0)
		    	str = "";
		    myApp.user.Photo = str;
		    
		    str = resultObject.getString("PoliceNumber");
		    Log.d(str,str);
		    if(str.compareTo("null") == 0)
		    	str = "";
		    myApp.user.PoliceNumber = str;
		    
		    str = resultObject.getString("SinaWeibo");
		    Log.d(str,str);
		    if(str.compareTo("null") == 0)
		    	str = "";
		    myApp.user.SinaWeibo = str;
		    
		    str = resultObject.getString("System");
		    Log.d(str,str);
		    if(str.compareTo("null") == 0)
		    	str = "";
		    myApp.user.System = str;
		    
		    str = resultObject.getString("TencentWeibo");
		    Log.d(str,str);
		    if(str.compareTo("null") == 0)
		    	str = "";
		    myApp.user.TencentWeibo = str;
		    
		    str = resultObject.getString("TrueName");
		    Log.d(str,str);
		    if(str.compareTo("null") == 0)
		    	str = "";
		    myApp.user.TrueName = str;
		    
		    str = resultObject.getString("UserId");
		    Log.d(str,str);
		    if(str.compareTo("null") == 0)
		    	str = "";
		    myApp.user.UserId = str;
		    
		    str = resultObject.getString("UserName");
		    Log.d(str,str);
		    if(str.compareTo("null") == 0)
		    	str = "";
		    myApp.user.UserName = str;
		    
			// This replaces the type set from the login reply, and it is the value dealInfoResult
			// compares with oldUserType.
			myApp.user.UserType = resultObject.getInt("UserType");
		    
			str = resultObject.getString("Password");
			if(str.compareTo("null") == 0)
		    	str = "";
			myApp.user.Password = str;
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Returns true for Status 200 after handing ReplyObject's text to jsonToObject. That call
	 * catches its own exceptions, so a bad inner object still yields true.
	 */
	public boolean parseResult(String result)
	{
		JSONTokener jsonParser = new JSONTokener(result);
		try
		{
			JSONObject person = (JSONObject) jsonParser.nextValue();
		    Log.d("status",person.getString("Status"));
		    
			if (person.getInt("Status") == 200) 
			{
			    String replyObject = person.getString("ReplyObject");
			    Log.d("ReplyObject",person.getString("ReplyObject"));
				jsonToObject(replyObject);
				return true;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Fills userBase from the reply and sets RequestPass to userPwd. It then mirrors the values
	 * into myApp.user, using RequestID as UserId and userNO as UserName.
	 */
	private void jsonToObject(String strObject)
	{
		try
		{
			JSONTokener parseObject = new JSONTokener(strObject);
			JSONObject resultObject = (JSONObject) parseObject.nextValue();
			
			Log.d("RequestID",resultObject.getString("RequestID"));
			myApp.userBase.Imei = resultObject.getString("Imei");
			myApp.userBase.Phone = resultObject.getString("Phone");
			myApp.userBase.RequestID = resultObject.getString("RequestID");
			myApp.userBase.UserType = resultObject.getInt("UserType");
			myApp.userBase.Version = resultObject.getInt("Version");
			myApp.userBase.RequestPass = userPwd;
			
			myApp.user.Imei = myApp.userBase.Imei;
			myApp.user.Phone = myApp.userBase.Phone;
			myApp.user.UserId = myApp.userBase.RequestID;
			myApp.user.UserName = userNO;
			myApp.user.Password = userPwd;
			myApp.user.UserType = myApp.userBase.UserType;
			
			Log.d("dddd","ddddd");
	
		} 
		catch (Exception e)
		{

		}
	}
	
	
	/**
	 * Shows the registration form and validates it on OK, reporting only the first failing rule.
	 * Examples: "1abc" fails the first-letter rule. A phone of 10 characters fails the length
	 * rule, and since only length is checked, digits are not required.
	 */
	private void showUserNew()
	{
		setContentView(R.layout.user_new);
		
		edUserNewNO = (EditText)findViewById(R.id.edUserNewNO);
		edUserNewPwd1 = (EditText)findViewById(R.id.edUserNewPwd1);
		edUserNewPwd2 = (EditText)findViewById(R.id.edUserNewPwd2);
		edUserNewPhone = (EditText)findViewById(R.id.edUserNewPhone);
		TextView tv=(TextView)findViewById(R.id.textView1);  
		// The red asterisk marks each of these four fields as required.
		tv.setText(Html.fromHtml("用 户 名(<font color='red'>*</font>)"));  
		TextView tv1=(TextView)findViewById(R.id.textView2);  
		tv1.setText(Html.fromHtml("登录密码(<font color='red'>*</font>)"));  
		TextView tv2=(TextView)findViewById(R.id.textView3);  
		tv2.setText(Html.fromHtml("确认密码(<font color='red'>*</font>)"));  
		TextView tv3=(TextView)findViewById(R.id.textView4);  
		tv3.setText(Html.fromHtml("手机号码(<font color='red'>*</font>)"));  
		
		btnUserNewOK = (Button)findViewById(R.id.btnUserNewOK);
		btnUserNewCancel = (Button)findViewById(R.id.btnUserNewCancel);

		btnUserNewOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean bFirst = false;
				
				String strUserNewNO = edUserNewNO.getText().toString().trim();
				String strUserNewPwd1 = edUserNewPwd1.getText().toString().trim();
				String strUserNewPwd2 = edUserNewPwd2.getText().toString().trim();
				String strUserNewPhone = edUserNewPhone.getText().toString().trim();
				
				// Computing bFirst only for a non-empty name avoids charAt(0) on an empty string;
				// the empty case is reported first below.
				if(strUserNewNO.compareTo("") != 0)
				{
					char first = strUserNewNO.charAt(0);
					bFirst = (first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z');
				}
				
				if(strUserNewNO.compareTo("") == 0)
				{
					showTip("用户名不能为空！");
				}
				else if(bFirst == false)
				{
					showTip("用户名不正确，首字符必须为字母！");
				}
				else if (strUserNewPwd1.compareTo("") == 0)
				{
					showTip("用户密码不能为空！");					
				}
				else if (strUserNewPwd2.compareTo("") == 0)
				{
					showTip("确认密码不能为空！");					
				}
				else if (strUserNewPwd1.compareTo(strUserNewPwd2) != 0)
				{
					showTip("用户密码不匹配！");					
				}
				else if (strUserNewPhone.compareTo("") == 0)
				{
					showTip("手机号码不能为空！");					
				}
				else if (strUserNewPhone.length() != 11)
				{
					showTip("手机号码不正确，必须为11位！");					
				}
				else
				{
					sysUserNew(strUserNewNO, strUserNewPwd1, strUserNewPhone);
				}
			}
		});

		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibBack);
		ibInfoMainBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Back and cancel re-run Login; with mode 0 this repeats the start-up check rather
				// than showing the form again.
				Login();
			}
		});
		
		btnUserNewCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Login();
			}
		});
		
	}
	
	/**
	 * Without network, only a tip is shown. Otherwise it builds a type-0 user with the device id
	 * and no auto login, sends it as JSON to webSrv.UserRegister on a worker thread, and posts
	 * "userRegister".
	 */
	private void sysUserNew(String strUserNewNO, String strUserNewPwd, String strUserNewPhone)
	{
		if (!webConnect.networkAvailable(this))
		{
			showTip("网络连接失败，暂时无法注册！");
		}
		else
		{
			 // Resetting this ensures that a failure with no server message, such as an exception,
			 // shows the generic tip.
			 registerError = "";
			newUser = new User();
			newUser.AutoLogin = 0;
			newUser.Imei = this.getPhoneDeviceId();
			newUser.Phone = strUserNewPhone;
			newUser.UserName = strUserNewNO;
			newUser.Password = strUserNewPwd;
			newUser.TrueName = "";
			newUser.OfficePhone = "111111";
			newUser.UserType = 0;

			mDialog.show();

			new Thread(new Runnable()
			{
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				public void run()
				{
					try
					{
						String strResult =myApp.webSrv.UserRegister(newUser.ConvertToJson(newUser));
						boolean bLogin=parseRegisterResult(strResult);
						bundle.putBoolean("userRegister", bLogin);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					catch (Exception e)
					{
						bundle.putBoolean("userRegister", false);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

				}
			}
			).start();
		}
	}

	/**
	 * For Status 200, runs jsonToObject on the reply, filling myApp.user, and returns true. For
	 * any other status, keeps the server's Message in registerError for dealRegisterResult.
	 */
	public boolean parseRegisterResult(String result)
	{
		Log.d("register",result);
		JSONTokener jsonParser = new JSONTokener(result);
		try
		{
			JSONObject person = (JSONObject) jsonParser.nextValue();
		    Log.d("status",person.getString("Status"));
		    
			if (person.getInt("Status") == 200) 
			{
			    String replyObject = person.getString("ReplyObject");
			    Log.d("ReplyObject",person.getString("ReplyObject"));
				jsonToObject(replyObject);
				return true;
			}
			else
			{
				registerError = person.getString("Message");
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the TelephonyManager device id, reached through the context of a freshly inflated
	 * login layout.
	 */
	private String getPhoneDeviceId()
	{
		// 生成唯一序列号
		View layout = getLayoutInflater().inflate(R.layout.longin, null);
		TelephonyManager telephonyManager = (TelephonyManager) layout .getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	private void showTip(String strTip)
	{
		// The toast's context comes from an inflated welcome layout; the long duration keeps the
		// tip visible after the activity finishes.
		View layout = getLayoutInflater().inflate(R.layout.welcome, null);
		Toast toast = Toast.makeText(layout.getContext(), strTip, Toast.LENGTH_LONG);
		toast.show();
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Bound to the main looper, so the deal*Result methods update views on the UI thread. Keys are
	 * checked in order, and each worker sets exactly one. Only the login branch dismisses mDialog
	 * here; registration hides it in dealRegisterResult.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) 
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.getData().containsKey("userLogin"))
			{
			  boolean result=msg.getData().getBoolean("userLogin");
			 
			   System.out.println("result...handler.."+result);
			  dealLoginResult(result);
			  
			  if (mDialog.isShowing()) 
			  {
					mDialog.dismiss();
			  }
			}
				
			else if(msg.getData().containsKey("userRegister"))
			{
				boolean result=msg.getData().getBoolean("userRegister");				
				dealRegisterResult(result);				
			}
			
			else if(msg.getData().containsKey("userInfo"))
			{
				boolean result=msg.getData().getBoolean("userInfo");				
				dealInfoResult(result);				
			}
			
		}
	};

	private void gotoMain()
	{
		// FLAG_ACTIVITY_CLEAR_TOP together with finish() means Back from the main screen does not
		// return to this login screen.
		Intent mainAct = new Intent(this, MiniSecActivity.class);
		mainAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(mainAct);
		this.finish();
			
	}
}
