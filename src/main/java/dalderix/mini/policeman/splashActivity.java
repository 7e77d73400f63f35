/*
 * Splash screen that shows the local version number and, after a one-second delay, checks the
 * server for a newer build. A scheduled task posts a tianteMsg message to mainHandler. The handler
 * runs getVersion on the main thread. getVersion either goes straight to showWelcome when there is
 * no network, or starts a thread that fetches the server version and posts a version boolean back.
 * True hands control to UpdateManager; false or any failure leads to showWelcome, which opens the
 * next screen and finishes the splash.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class splashActivity extends Activity {

	splashActivity varCurActivity=this;
	private MiniSecApp myApp;


	String verNumber;
	String apkFile;
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  

		myApp = (MiniSecApp) this.getApplication();

		// 设置窗口风格
		setContentView(R.layout.welcome);

		TextView text = (TextView) findViewById(R.id.textView1);
		text.setText("版本号 " + MiniSecApp.version);

		// 开1个定时器
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();  
        Runnable runner = new Runnable() {  
            Message msg = mainHandler.obtainMessage();  
            Bundle bundle = new Bundle();  
  
            public void run() {  
                try {  
                	
         			Bundle b = new Bundle();
       				Message msg = mainHandler.obtainMessage();
       				b.putInt("tianteMsg", 2);
       				msg.setData(b);
       				mainHandler.sendMessage(msg);   	
         						
                } catch (Exception e) {  
                	
                }  
            }  
        };  
        // The runner fires once after 1000 ms and only posts a message; all later work happens in
        // mainHandler on the main thread.
        executor.schedule(runner, 1000, TimeUnit.MILLISECONDS); 
	}
	private void getVersion(){

		if(!webConnect.networkAvailable(this)){
			//没有网络

			showWelcome();
		}else{
			// The network call runs on its own thread; results return only through mainHandler.
			new Thread(new Runnable() {  
				Message msg = mainHandler.obtainMessage();  
				Bundle bundle = new Bundle();  

				// 发消息。msgType,标识消息的类型；result,成功、失败
				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);   
					msg.setData(bundle);  					
					mainHandler.sendMessage(msg);   	
				}

				public void run() {  
					try { 

						//取版本号
						String strResult = myApp.webSrv.GetPhoneVersion(1);
						Log.d("version", strResult);
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						if(person.getInt("Status") == 200){
							
							// ReplyObject holds a JSON string, so it is parsed a second time to
							// reach FileName and Version.
							String result = person.getString("ReplyObject");
							JSONTokener jsonVersion = new JSONTokener(result);
							JSONObject version = (JSONObject)jsonVersion.nextValue();
							 
							apkFile = version.getString("FileName");
							verNumber = version.getString("Version");
							System.out.println("verNumber....."+verNumber); 
							double d1 =Double.parseDouble(verNumber);
							System.out.println("d--"+d1);
							// Versions are compared as decimal numbers. For example, local 1.2
							// against server 1.3 gives 1.2 < 1.3, which sends true and starts the
							// update; an equal or lower server version sends false.
							if(Double.valueOf(MiniSecApp.version) < d1){
								sendMessage("version", true);
							}else{
								sendMessage("version",false);
							}
							
						}else {
							sendMessage("version", false);

						}
					} catch (Exception e) {  
						sendMessage("version",false);
					}  
				}  
			}).start(); 
		}
	}

	/**
	 * Bound to the main looper so that getVersion, the download prompt and activity starts run on
	 * the UI thread, whichever thread posted the message.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper()) {  

		@Override  
		public void handleMessage(Message msg) {  
			if (msg.getData().containsKey("tianteMsg")) {
				
				getVersion();

			}
			else if (msg.getData().containsKey("version")) {  

				boolean result = msg.getData().getBoolean("version");

				if (!result) {
					showWelcome();
				} else {

					downloadFile();
				}
			}

			super.handleMessage(msg);
		}  
	};  

	/**
	 * hasHelped decides the next screen: false opens welcomeActivity, true opens userLogin with
	 * auto 0. Both paths finish the splash so back does not return to it.
	 */
	public void showWelcome(){

		boolean b ;
		DBAdapter db = new DBAdapter(varCurActivity);
		db.open();
		b=db.hasHelped();
		db.close();
		if(b==false){
			Intent login = new Intent(varCurActivity, welcomeActivity.class);
			startActivity(login);		
		}else{		
			Intent login = new Intent(varCurActivity, userLogin.class);
			login.putExtra("auto", 0);		//手动输入用户名和密码登录
			startActivity(login); 
		}
		finish();
	}	

	private void downloadFile() {
		UpdateManager manager = new UpdateManager(this);
		//检查软件更新
		manager.checkUpdateInfo();

	}

}
