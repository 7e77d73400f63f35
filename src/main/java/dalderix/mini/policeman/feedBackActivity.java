/*
 * Shows a feedback form, checks the entered text, asks the user to confirm, then uploads the text
 * on a background thread and reports the outcome on the main thread. postNewAdvice checks the
 * uploading flag, empty input and network before showing the confirmation dialog. Its positive
 * button calls postAdvice, which shows the progress dialog and starts a worker that builds a
 * Feedback from the app's current user and the trimmed input. The worker sends a "post" boolean to
 * handler, which dismisses the dialog and passes the value to dealPostResult, which clears
 * uploading and closes the activity on success.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import dalderix.mini.policeman.object.Feedback;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class feedBackActivity extends Activity {

	private MiniSecApp myApp;
	
	private int serviceId;
	/**
	 * Bound to the main looper so that dealPostResult can show toasts and finish the activity even
	 * though the result comes from the worker thread; messages without a "post" key are ignored.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()){		
		@Override
		public void handleMessage(Message msg) {						
			if(msg.getData().containsKey("post"))
			{
				if(mDialog!=null)
				{
					mDialog.dismiss();
				}
				boolean result = msg.getData().getBoolean("post");
				dealPostResult(result);	
			}				        	
		}		
	};
	@Override
    public void onCreate(Bundle savedInstanceState) {		
    	super.onCreate(savedInstanceState);
    	myApp  = (MiniSecApp)getApplication();
    	showMain();
	}
    EditText edInput;
    
	/**
	 * Set by the worker when it starts and cleared in dealPostResult; while it is true,
	 * postNewAdvice refuses a second submission.
	 */
	boolean uploading = false;
	String ReplyID;
	private void showMain()
	{
		setContentView(R.layout.advice_new);
		// Not cancelable, so the spinner stays up until handler dismisses it when a result
		// arrives.
		mDialog = new ProgressDialog(this);  
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		mDialog.setTitle("进度提示");  
		mDialog.setMessage("努力加载中，请稍后...");  
		mDialog.setCancelable(false);
		edInput = (EditText) findViewById(R.id.edInput);
		edInput.setHint("请输入意见反馈内容（最多70字符）");
		RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup1);
		// The layout's radio group is made invisible rather than gone, so it still takes up its
		// space.
		rg.setVisibility(View.INVISIBLE);
		TextView tvMain = (TextView)findViewById(R.id.tvInfoMain);
		tvMain.setText("意见反馈");
		ImageButton ibBack = (ImageButton)findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){
	    		finish();
	    	}
	    });
		Button btnPost = (Button)findViewById(R.id.btnPost);
		btnPost.setOnClickListener(new View.OnClickListener(){//提交意见反馈按钮监听
			public void onClick(View v){
				postNewAdvice();
			}			
		});
	}
	
	private void postNewAdvice()
	{
		if(uploading)
		{
			showTip("系统正在提交数据，不能重复提交！");
			return;
		}
		// Trimmed first, so input made only of spaces counts as empty and is rejected by the next
		// check.
		inputContent = edInput.getText().toString().trim();
		if(inputContent.compareTo("")==0)
		{			
			showTip("请输入意见反馈内容");
			return;			
		}	
		
		if(!webConnect.networkAvailable(this))//检查网络连接
		{				
			showTip("网络连接失败，暂时无法提交您的意见反馈！");
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("意见反馈");
		builder.setMessage("确定提交吗？");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int i)
			{
				dialog.dismiss();
				postAdvice();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int i)
			{
				dialog.dismiss();				
			}			
		});
        
		builder.setCancelable(false);
        Dialog noticeDialog = builder.create();
        noticeDialog.show();		
	}
	
    static ProgressDialog mDialog = null;
    String inputContent;
	private void postAdvice() {	    			
		mDialog.show();
		//发线程进行上传数据
		new Thread(new Runnable(){    		
    		// One message and bundle per worker; each path through run calls sendMessage exactly
    		// once, which fills in the key and sends them.
    		Message msg = handler.obtainMessage(); // 创建一个Message对象
    		Bundle bundle = new Bundle(); // 创建一个Bundle对象                        
    		private void sendMessage(String msgType,boolean result)
    		{
    			bundle.putBoolean(msgType,result);// 存入一个布尔值		                	 
    			msg.setData(bundle);// 通过bundle对象把bundle传进msg
    			handler.sendMessage(msg); // 发送这个消息给handler
    		}	  
			@Override
			public void run()
			{
				try{
					uploading = true;
					Feedback fb = new Feedback();
					// Both Id and RequestID are set to the current user's id.
					fb.Id = myApp.user.UserId;
					fb.RequestID = myApp.user.UserId;
					fb.DataDate = DateTime.getCurTime();
					fb.info = inputContent;
					String result = myApp.webSrv.CreateFeedback(
							myApp.userBase.ConvertToJson(myApp.userBase),
							fb.ConvertToJson(fb));				
					
					JSONTokener jsonParser = new JSONTokener(result);
					
					// The reply must be a JSON object whose "Status" is 200 to count as success; a
					// non-object reply, a missing Status or any exception from the web call falls
					// into the catch and reports failure.
					JSONObject node = (JSONObject) jsonParser.nextValue();
					int iitem = node.getInt("Status");
					if(iitem==200)
					{
						sendMessage("post",true);					
					}
					else
					{
						sendMessage("post",false);
					}					
				}
				catch(Exception e)
				{
					sendMessage("post",false);
				}				
			}
    	}).start();    	
	}
    private void dealPostResult(boolean result)
    {   
    	// Cleared on both outcomes, so a failed attempt can be submitted again.
    	uploading = false;
    	if(!result)
        {
    		showTip("意见反馈提交失败！");                	
        }
        else
        {
        	showTip("意见反馈提交成功！");
        	finish();
        }	
    }
    private void showTip(String strTip)
    {
    	Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
    }
}
