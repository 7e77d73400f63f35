/*
 * Collects a free-text question from the user and files it with the web service as a new
 * question-answer theme. The post button runs postNewAdvice, which checks for an upload in
 * progress, empty text and network, then asks for confirmation; only the confirm button starts
 * postAdvice on a worker thread. That thread makes two calls in order, creating the theme and then
 * attaching the same text as its first detail, and reports one boolean under the "post" key
 * through the main-looper handler. dealPostResult clears the uploading flag and, on success,
 * returns RESULT_OK to the caller and closes.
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
import android.widget.RadioButton;
import android.widget.Toast;

import dalderix.mini.policeman.object.QuestionAnswerDetail;
import dalderix.mini.policeman.object.QuestionAnswerTheme;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class adviceNewActivity extends Activity
{
	private MiniSecApp myApp;
	Intent intent;

	EditText edInput;
	RadioButton radio0;
	RadioButton radio1;

	String inputContent;
	private int serviceId;
	int isPublic; // 0-私密 1-公开
	/**
	 * Set by the worker thread and cleared in dealPostResult; while it is true, postNewAdvice
	 * refuses another submit.
	 */
	boolean uploading = false;
	String ReplyID;

	/**
	 * Bound to the main looper so that dealPostResult, which shows toasts and finishes the
	 * activity, runs on the UI thread even though the result comes from the worker thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			if (msg.getData().containsKey("post"))
			{
				boolean result = msg.getData().getBoolean("post");
				dealPostResult(result);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		myApp = (MiniSecApp) this.getApplication();

		intent = getIntent();

		// A missing extra gives 0; the value is sent as the theme's bptype and decides whether
		// ReplyID is attached.
		serviceId = intent.getIntExtra("serviceId", 0);
		ReplyID = intent.getStringExtra("ReplyID");
		
		showMain();
	}

	private void showMain()
	{
		setContentView(R.layout.advice_new);

		edInput = (EditText) findViewById(R.id.edInput);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);

		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Button btnPost = (Button) findViewById(R.id.btnPost);
		btnPost.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				postNewAdvice();
			}
		});
	}

	/**
	 * 提交数据
	 */
	private void postNewAdvice()
	{
		if (uploading == true)
		{
			showTip("系统正在提交数据，不能重复提交！");
			return;
		}
		inputContent = edInput.getText().toString().trim();
		// The text is trimmed first, so input of only spaces counts as empty.
		if (inputContent.compareTo("") == 0)
		{
			showTip("请输入咨询内容");
			return;
		}

		// The first radio button means public: checked gives 1, anything else gives 0.
		if (radio0.isChecked() == true)
			isPublic = 1;
		else
			isPublic = 0;

		// 网络不可用
		if (webConnect.networkAvailable(this) == false)
		{
			showTip("网络连接失败，暂时无法提交您的问题！");
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("咨询建议");
		builder.setMessage("确定提交吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				postAdvice();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// Not cancelable, so only one of the two buttons closes the dialog, and only the confirm
		// button reaches postAdvice.
		builder.setCancelable(false);
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}	
	
	private void postAdvice()
	{

		// 提交数据并等待返回结果
		new Thread(new Runnable()
		{
			// Obtained once per upload thread; sendMessage stores the result under the given key
			// and dispatches it to handler.
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();

			private void sendMessage(String msgType, boolean result)
			{
				bundle.putBoolean(msgType, result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

			@Override
			public void run()
			{
				try
				{
					uploading = true;
					QuestionAnswerTheme questionAnswerTheme = new QuestionAnswerTheme();

					questionAnswerTheme.bptype = serviceId;
					questionAnswerTheme.RequestID = myApp.user.UserId; // 提交者ID
					questionAnswerTheme.CreateDate = DateTime.getCurTime(); // 提交时间
					questionAnswerTheme.IsPublic = isPublic; // 是否是公开(0-私密 1-公开)
					questionAnswerTheme.QuestionTitle = inputContent; // 主题
					questionAnswerTheme.QuestionStatus = 0; // 当前状态(0-待处理 1-有回复
															// 2-已结束)
					questionAnswerTheme.IsReadPolice = 0; // 是否警员已查看(0-未查看
															// 1-已查看)
					// 业务类型为401002时需要附带ReplyID
					if (serviceId == 401002)
					{
						questionAnswerTheme.ReplyID = ReplyID;
					}

					// 询问建议
					String result = myApp.webSrv.CreateQuestionAnswerTheme(
							myApp.userBase.ConvertToJson(myApp.userBase), questionAnswerTheme.ConvertToJson(questionAnswerTheme));
					// The reply must be a JSON object whose Status of 200 means success; a reply
					// that is not an object fails the cast and, like any other exception, ends in
					// a false result.
					JSONTokener jsonParser = new JSONTokener(result);
					JSONObject person = (JSONObject) jsonParser.nextValue();

					if (person.getInt("Status") == 200)
					{
						// ReplyObject carries the new theme's id, which links the detail record to
						// it.
						String bpid = person.getString("ReplyObject");

						// 添加主题详情
						QuestionAnswerDetail questionAnswerDetail = new QuestionAnswerDetail();
						questionAnswerDetail.bpid = bpid;
						questionAnswerDetail.CreateDate = DateTime.getCurTime();
						questionAnswerDetail.Info = inputContent;
						questionAnswerDetail.UserType = 0; // 用户类型，0为用户，1为警员
						// This second call stores the question text as the theme's first detail;
						// the post counts as successful only if both calls return Status 200.
						result = myApp.webSrv.AddQuestionAnswerDetail(
								myApp.userBase.ConvertToJson(myApp.userBase),
								questionAnswerDetail.ConvertToJson(questionAnswerDetail));

						jsonParser = new JSONTokener(result);
						person = (JSONObject) jsonParser.nextValue();
						if (person.getInt("Status") == 200)
							sendMessage("post", true);
						else
							sendMessage("post", false);
					} else
					{
						sendMessage("post", false);
					}
				} catch (Exception e)
				{
					sendMessage("post", false);
				}

			}
		}).start();
	}

	/**
	 * 提交数据的返回结果
	 */
	private void dealPostResult(boolean result)
	{
		// Cleared for both outcomes, so a failed post can be retried.
		uploading = false;

		if (result == false)
		{
			showTip("咨询问题提交失败！");
			return;
		}

		//提交成功
		showTip("咨询问题提交成功，请耐心等待回复！");
		// Returns the intent that started this screen with RESULT_OK, so the caller can tell that
		// a question was filed.
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	private void showTip(String strTip)
	{
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

}
