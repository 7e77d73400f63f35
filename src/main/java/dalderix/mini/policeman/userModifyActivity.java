/*
 * Lets the user edit one field of the shared user record held by the application object: the name
 * when the launching intent carries modifyType 2, the phone number when it carries 4. The submit
 * button runs postModify, which validates the input, writes the new value into myApp.user and
 * starts a background thread that uploads the whole record. The thread reports back through
 * handler on the main looper. The handler clears the uploading flag and then either returns
 * RESULT_OK and closes, or puts back the value saved in userOldValue. While uploading is true,
 * both the back button and a repeat submit are refused.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.regex.Pattern;

import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 用户修改信息，包括姓名与手机号
 */
public class userModifyActivity extends Activity{
	private MiniSecApp myApp;
	/**
	 * Set on the UI thread just before the upload thread starts and cleared only in handleMessage,
	 * so it spans the whole request.
	 */
	private boolean uploading = false;		//数据提交中标志
	/**
	 * 2 means name and 4 means phone. Any other value, including the default 0, gets the phone
	 * layout, but neither user field is read or written.
	 */
	private int modifyType;
	/**
	 * userOldValue keeps the value shown on entry so that a failed upload can restore it in
	 * myApp.user.
	 */
	String userOldValue,userNewValue;
	EditText edValue;
	Intent intent;
	String regx = "[\\u4e00-\\u9fa5]";     
	Pattern p = Pattern.compile(regx);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	myApp = (MiniSecApp)getApplication();
    	intent = getIntent();
    	modifyType = intent.getIntExtra("modifyType", 0);
    	showMain();
    }
    
    private void showMain()
    {
    	// Type 2 uses the name layout; every other type falls through to the phone layout.
    	if(modifyType==2){
        	setContentView(R.layout.userinfo_alias);
    	}else{
    		setContentView(R.layout.userinfo_phone);
    	}
    	//返回按钮
    	ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
    	ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving is refused until the handler has run, so the rollback or RESULT_OK
				// always happens before the activity closes.
				if(uploading){
					showTip("正在提交数据，请稍后退出");
				}
				else {
					finish();
				}
			}
		});
    	
		//提交修改按钮
    	Button btnPost = (Button) findViewById(R.id.btnPost);
		btnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For type 4 the 11-character rule is checked here and again in postModify; other
				// types go straight to postModify.
				if(uploading){
					showTip("正在提交数据，不能重复提交");
				}
				else {
					//只有手机号需要11位
					if(modifyType != 4 || edValue.getText().toString().trim().length()==11)
						postModify();
					else
						showTip("请输入正确的手机号码！");
				}
			}
		});

    	
    	// edValue is looked up after the listeners are attached; this works because the listeners
    	// read it only when clicked.
    	edValue = (EditText) findViewById(R.id.edValue);
    	if(modifyType == 2){
    		userOldValue = myApp.user.NickName; 
    	}else if(modifyType == 4){
    		userOldValue = myApp.user.Phone;
    	}
    	// Prefills the box with the current name or phone, so an unchanged submit re-sends the
    	// same value.
    	edValue.setText(userOldValue);
    }
    
    //判断用户输入汉字个数
    private int checkIsfont(String text)
    {
    	String regEx="[\u4e00-\u9fa5]";
    	Pattern.compile(regEx);
    	int num=0;
    	for(int i=0;i<text.length();i++)
    	{
    		if(Pattern.matches(regEx,text.substring(i,i+1)))
    			num++;
    	}
    	return num;	
    }
    
    //提交修改
    private void postModify(){
    	//取出输入值
    	userNewValue = edValue.getText().toString().trim();
    	//验证格式
    	if(modifyType == 2 && userNewValue.compareTo("")==0)
    	{
    		// compareTo("") is 0 only for an empty string, and the text was trimmed, so input made
    		// only of spaces is also rejected.
    		showTip("姓名不能为空");
    		return;
    	}
    	//验证电话
    	if(modifyType == 4 && userNewValue.length()!=11)
    	{
    		// Only the length after trimming is checked, not the characters, so any 11 characters
    		// pass.
    		showTip("手机号码不正确，必须为11位！");
    		return;
    	}
    	//判断网络
    	if(!webConnect.networkAvailable(this))
    	{
    		// All checks run before myApp.user is touched, so a rejected submit leaves the shared
    		// record unchanged.
    		showTip("网络连接失败，暂时无法修改！");
    		return;
    	}
    	//更新对象，提交新数据
    	if(this.modifyType == 2){
    		// The new value goes into the shared record before the upload because the request
    		// serializes myApp.user; handleMessage restores userOldValue if it fails.
    		myApp.user.NickName = userNewValue;
    	}else if(this.modifyType == 4){
    		myApp.user.Phone = userNewValue;
    	}
    	this.uploading = true;
		new Thread(new Runnable(){
			// The message and its bundle are created once, when the Runnable is built; sendMessage
			// fills the bundle under the given key and posts that message to handler.
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			private void sendMessage(String msgType,boolean result)
			{
				bundle.putBoolean(msgType, result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			@Override
			public void run() {
				String strResult;
				try
				{
					// Both the base record and the user record are sent as JSON; the reply counts
					// as success only if its Status field equals 200.
					strResult = myApp.webSrv.UserUpdate(myApp.userBase.ConvertToJson(myApp.userBase),myApp.user.ConvertToJson(myApp.user));
					JSONTokener jsonParser = new JSONTokener(strResult);
					// A reply that is not a JSON object makes this cast throw, and the catch below
					// reports that as a failure.
					JSONObject person = (JSONObject) jsonParser.nextValue();
					Log.d("status", person.getString("Status"));
					if(person.getInt("Status")==200){
						sendMessage("userModify",true);
					}
					else sendMessage("userModify",false);
				}
				catch (Exception e) {
					// Network, parse and missing-Status errors all end here and are reported as
					// false under the same key.
					sendMessage("userModify",false);
				}
			}
		}).start();
    }

	//处理上传结果
    public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared first, whatever the outcome, so the user can retry or go back
			// even after a failure.
			uploading = false;
			// A message without the userModify key changes nothing else, though uploading has
			// already been cleared.
			if(msg.getData().containsKey("userModify")){
				if(msg.getData().getBoolean("userModify")){
					if(modifyType == 2){
						showTip("姓名修改成功");
					}else if(modifyType == 4){
						showTip("手机号修改成功");
					}
					// RESULT_OK tells userinfoV2Activity to redraw its list, which then reads the
					// updated myApp.user.
					setResult(RESULT_OK,intent);
			    	finish();
				}
				else {
					if(modifyType == 2){
						showTip("姓名修改失败");
						// Rolls the shared record back so it matches the server again after a
						// failed update.
						myApp.user.NickName = userOldValue;
					}else if(modifyType == 4){
						showTip("手机号修改失败");
						myApp.user.Phone = userOldValue;
					}
				}
			}
		}
	};
    
    //显示提示
    private void showTip(String strTip)
    {
		// The toast takes its context from the inflated layout, which was inflated by this
		// activity's own inflater.
		View layout = getLayoutInflater().inflate(R.layout.gridshow,null);
		Toast toast = Toast.makeText(layout.getContext(), strTip,Toast.LENGTH_LONG);
		toast.show();
    }
}
