/*
 * Changes the user's password. The new password must be entered twice, and the two entries must
 * match before anything is sent. On submit, the new password is written into the shared
 * myApp.user, and a background thread calls UserUpdatePwd with the base and user records as JSON.
 * A handler on the main looper reads the result, clears the uploading flag, and either returns
 * RESULT_OK or restores the old password saved in userOldValue.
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

import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 用户修改密码
 */
public class userPwdActivity extends Activity{
	private MiniSecApp myApp;
	private boolean uploading = false;		//数据提交中标志
	/**
	 * userOldValue holds the password captured when the screen opens; it is used only for rollback
	 * after a failed upload.
	 */
	String userOldValue,userNewValue;
	EditText edValue1,edValue2;
	Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	myApp = (MiniSecApp)getApplication();
    	intent = getIntent();
    	showMain();
    }
    
    private void showMain()
    {
    	//显示主界面
    	setContentView(R.layout.userinfo_pwd);
    	//返回按钮
    	ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
    	ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back is refused while a request is pending, so the handler's rollback or result
				// always runs first.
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
				if(uploading){
					showTip("正在提交数据，不能重复提交");
				}
				else {
					postModify();
				}
			}
		});

    	
    	edValue1 = (EditText) findViewById(R.id.edUserPwdNew1);
    	edValue2 = (EditText) findViewById(R.id.edUserPwdNew2);
		// Captured after the layout is set up and before any submit, so it is the password as it
		// was when the screen opened.
		userOldValue = myApp.user.Password;
    }
    
    //提交修改
    private void postModify(){
    	//取出输入值
    	userNewValue = edValue1.getText().toString().trim();
    	//验证格式
    	if(userNewValue.compareTo("")==0)
    	{
    		// The first field is trimmed and checked here; the second field is trimmed too, so
    		// surrounding spaces never cause a mismatch.
    		showTip("密码不能为空");
    		return;
    	}

    	String userNewValue2;
    	userNewValue2 = edValue2.getText().toString().trim();
    	if(userNewValue.compareTo(userNewValue2)!=0)
    	{
    		// The entries must be equal after trimming; for example, "abc " and "abc" count as the
    		// same.
    		showTip("密码不一致，请重新输入");
    		return;
    	}
    	
    	//判断网络
    	if(!webConnect.networkAvailable(this))
    	{
    		// The network check comes before Password is overwritten, so a rejected submit changes
    		// nothing.
    		showTip("网络连接失败，暂时无法修改！");
    		return;
    	}
    	//更新对象，提交新数据
		myApp.user.Password = userNewValue;
    	// Set on the UI thread before the thread starts, so a second tap already sees the upload
    	// as in progress.
    	this.uploading = true;
		new Thread(new Runnable(){
			// The message and bundle are built when the Runnable is created; sendMessage puts the
			// result in the bundle and posts it to handler.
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
					//修改密码标志
					myApp.user.IsChangePwd ="1";
					// The server's reply is parsed as a JSON object, and only a Status of 200
					// counts as success.
					strResult = myApp.webSrv.UserUpdatePwd(myApp.userBase.ConvertToJson(myApp.userBase),myApp.user.ConvertToJson(myApp.user));
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					Log.d("status", person.getString("Status"));
					if(person.getInt("Status")==200){
						sendMessage("userModify",true);
					}
					else sendMessage("userModify",false);
				}
				catch (Exception e) {
					// Any exception, from the call, the parse, the cast or a missing Status, is
					// reported as failure.
					sendMessage("userModify",false);
				}
			}
		}).start();
    }

	//处理上传结果
    public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Cleared whatever the result, so the screen can be left or the submit retried.
			uploading = false;
			if(msg.getData().containsKey("userModify")){
				if(msg.getData().getBoolean("userModify")){
					showTip("密码修改成功");
					setResult(RESULT_OK,intent);
			    	finish();
				}
				else {
					showTip("密码修改失败");
					// Only Password is restored here; IsChangePwd keeps the value set in the
					// upload thread.
					myApp.user.Password = userOldValue;
				}
			}
		}
	};
    
    //显示提示
    private void showTip(String strTip)
    {
		// Shows the tip as a long toast, using the context of a layout inflated by this activity.
		View layout = getLayoutInflater().inflate(R.layout.gridshow,null);
		Toast toast = Toast.makeText(layout.getContext(), strTip,Toast.LENGTH_LONG);
		toast.show();
    }
}
