/*
 * Screen for sending a follow-up question or an answer to an existing question. The launching
 * intent supplies bpid, title and appendType; appendType selects the labels and is also sent as
 * the entry's UserType. Posting checks the in-progress flag, the network, empty input and input
 * equal to the title, then asks for confirmation. On confirmation a worker thread submits a
 * QuestionAnswerDetail and posts the outcome to the main-looper handler. dealPostResult clears the
 * flag and, on success, returns RESULT_OK and closes the screen.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import dalderix.mini.policeman.object.QuestionAnswerDetail;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class adviceAppendActivity  extends Activity {

	/**
	 * Blocks a second submission while one is pending. It is cleared on each early return and in
	 * dealPostResult.
	 */
	boolean uploading = false;
	Button btnPost;	
	EditText edInput;



	private MiniSecApp myApp;

	Intent intent;

	/**
	 * Kept in a field so the worker thread can read the checked text after the dialog closes.
	 */
	String inputContent;

	//传过来的数据
		String bpid;
		String title;
		int appendType=0;//0-追问，1-回答
		
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	myApp=(MiniSecApp)getApplication();
    	intent=getIntent();
		//获取传递进来的bpid 和title
		bpid=intent.getStringExtra("bpid");
		title=intent.getStringExtra("title");
		// Defaults to 0, the follow-up mode, when the extra is missing.
		appendType=intent.getIntExtra("appendType", 0);
		
        showMain();
        
    }
    
    
    private void showMain(){
    	setContentView(R.layout.advice_append);	
    	TextView tv=(TextView)findViewById(R.id.tvInfoMain);
    	// Only 1 selects answer labels. Any other value shows the question labels.
    	if(appendType==1)
    		tv.setText("我要回答");
    	else
    		tv.setText("我的提问");
    	
    	
    	edInput = (EditText) findViewById(R.id.edInput);
    	
    	    if(appendType==1){
    	    	edInput.setHint("请输入回复内容");
    	    }
    	
    	    //设置标题
    	TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
    	tvTitle.setText(" 原问题："+this.title);

    	//设置返回的事件监听
    	ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
    	ibBack.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// Closes without calling setResult, so the caller gets Android's default canceled
    			// result.
    			adviceAppendActivity.this.finish();

    		}
    	});
           	
    	btnPost = (Button) findViewById(R.id.btnPost);
    	btnPost.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			postAppendAdvice();

    		}
    	});
    	
    	}
    
    
    
    /**
     * 提交追问或回复
     */
    private void postAppendAdvice(){

    	if (uploading){
    		
    		showTip("系统正在提交数据，不能重复提交！");
    		uploading=false;
    		return;
    	}
    	// Set before the checks. Each failing check below resets it.
    	uploading=true;
    	
    	if (!webConnect.networkAvailable(this))
    	{  		
    		showTip("网络连接失败，暂时无法提交您的问题！");
    		
    		
    		uploading=false;
    		return;
    	}

    	inputContent=edInput.getText().toString().trim();
    	// Because the text was trimmed first, whitespace-only input also counts as empty.
    	if(inputContent.compareTo("")==0)
    	{

    		if(appendType==1)			
    		showTip("请输入回复内容");
    		else
    		showTip("请输入咨询内容");

    		uploading=false;
    		return;
    	}
    	// Exact, case-sensitive comparison with the original question's title.
    	if(inputContent.compareTo(title)==0)
    	{
    		if(appendType==1)
    		showTip("回复内容与原问题不能相同！");
    		else
        		showTip("追问问题与原问题不能相同！");
    		uploading=false;
    		return;
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

    	if(appendType==1){
    		builder.setTitle("问题回复");
    		builder.setMessage("确定提交回复信息吗？");
    	}else{
    		builder.setTitle("问题追问");
    		builder.setMessage("确定提交追问信息吗？");
    	}
    	builder.setPositiveButton("确定",
    			new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();


    			new Thread(new Runnable() {

    				// Built when the Runnable is constructed on the UI thread, and sent once from
    				// run.
    				Message msg = handler.obtainMessage();
    				Bundle bundle = new Bundle();
    				private void sendMessage(String msgType,boolean result)
    				{
    					bundle.putBoolean(msgType,result);
    					msg.setData(bundle);
    					handler.sendMessage(msg);
    				}
    				@Override
    				public void run() {
    					try {

    						uploading=true;
    						QuestionAnswerDetail questionAnswerDetail = new QuestionAnswerDetail();
    						questionAnswerDetail.bpid=bpid;
    						// The timestamp is taken on the worker thread at the moment of
    						// submission.
    						questionAnswerDetail.CreateDate=DateTime.getCurTime();
    						questionAnswerDetail.Info=inputContent;
    						questionAnswerDetail.UserType=appendType;
    						
    						String result = myApp.webSrv.AddQuestionAnswerDetail(myApp.userBase.ConvertToJson(myApp.userBase),
    								questionAnswerDetail.ConvertToJson(questionAnswerDetail));
       
    						
    						JSONTokener jsonParser = new JSONTokener(result);
    						JSONObject personObject = (JSONObject) jsonParser.nextValue();
    						
    						int status=personObject.getInt("Status");
    				
    						// Only Status 200 is success. Any other status or any exception posts
    						// false.
    						if(status==200)
    						{
    							//提交成功
    							sendMessage("post",true);
    						}else
    						{
    							//提交失败
    							sendMessage("post",false);
    						}

    					} catch (Exception e) {
    						sendMessage("post",false);
    					}
    				}
    			}).start();
    		}
    	});
    	builder.setNegativeButton("取消",
    			new DialogInterface.OnClickListener() {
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
     * 异步处理提交结果
     */
    public final Handler handler = new Handler(Looper.getMainLooper())
    {
    	public void handleMessage(Message msg)
    	{
    		//获得信息结果
    		if (msg.getData().containsKey("post"))
    		{
    			boolean result = msg.getData().getBoolean("post");
    			dealPostResult(result);
    			return;
    		}
    	}
    };

    private void dealPostResult(boolean result)
    {
    	// Cleared on both outcomes, so the user can retry after a failure.
    	uploading=false;
    	if(!result){
    		if(appendType==1)
    			showTip("回复内容提交失败");
    			else
    			showTip("追问问题提交失败！");
    	}else
    	{
    		
    		if(appendType==1)
    		showTip("回复内容提交成功");
    		else
    		showTip("追问问题提交成功，请耐心等待回复！");
    		// Returns the intent that started this screen together with RESULT_OK.
    		setResult(RESULT_OK,intent);
    		finish();
    	}
    }

    
    
   
    // 提示信息
    private void showTip(String strTip) {
        Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
    }


}
