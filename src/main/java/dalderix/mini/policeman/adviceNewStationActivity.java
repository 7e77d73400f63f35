/*
 * Lets the user pick a police station from a list fetched from the web service, type a question
 * and file it as a question-answer theme addressed to that station. showMain starts the station
 * fetch on a worker thread before it builds the spinner. The fetched rows are merged into the
 * spinner's two parallel lists on the main looper and then reported under the "getStation" key.
 * Submitting goes through postNewAdvice, a confirmation dialog and postAdvice, which creates the
 * theme, adds the text as its first detail and reports under the "post" key. The handler sends
 * each key to its own result method, and a successful post returns RESULT_OK and closes.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import dalderix.mini.policeman.object.QuestionAnswerDetail;
import dalderix.mini.policeman.object.QuestionAnswerTheme;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class adviceNewStationActivity extends Activity
{
	private MiniSecApp myApp;
	Intent intent;

	EditText edInput;
	RadioButton radio0;
	RadioButton radio1;
	Spinner spnStation;

	/**
	 * Backed directly by arrStationName, so changes to that list appear in the spinner once
	 * notifyDataSetChanged is called.
	 */
	private ArrayAdapter<String> adapter;
	/**
	 * Parallel to arrStationID: index i in both lists holds the name and ID of the same station,
	 * with the placeholder at index 0 after a fetch. The spinner position indexes both.
	 */
	private ArrayList<String> arrStationName;
	private ArrayList<String> arrStationID;
	String selStation;
	String selStationID;

	String inputContent;
	private int serviceId;
	int isPublic; // 0-私密 1-公开
	boolean uploading = false;
	String ReplyID;

	/**
	 * Runs on the main looper; each message carries a single key, which picks the result method.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			if (msg.getData().containsKey("post"))
			{
				boolean result = msg.getData().getBoolean("post");
				dealPostResult(result);
			} else if (msg.getData().containsKey("getStation"))
			{
				boolean result = msg.getData().getBoolean("getStation");
				dealGetStationResult(result);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		arrStationName = new ArrayList<String>();
		arrStationID = new ArrayList<String>();
		selStation = "";
		// "0" like the placeholder row, so a submit before the list loads fails the station check.
		selStationID = "0";

		myApp = (MiniSecApp) this.getApplication();

		intent = getIntent();

		serviceId = intent.getIntExtra("serviceId", 0);
		ReplyID = intent.getStringExtra("ReplyID");
		
		showMain();
	}

	private void showMain()
	{
		setContentView(R.layout.advice_new_station);

		edInput = (EditText) findViewById(R.id.edInput);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);

		// 配置Spinner下拉式菜单控件
		// 将可选内容与ArrayAdapter连接起来
		getStationList();
		// getStationList has already started its thread, but its list updates are posted to the
		// main looper, which cannot run them until onCreate returns, so adapter and spnStation are
		// set by then.
		spnStation = (Spinner) findViewById(R.id.spnStation);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrStationName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnStation.setAdapter(adapter);
		spnStation.setOnItemSelectedListener(new SpinnerSelectedListener());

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
	 * 获取派出所列表，异步处理
	 */
	private void getStationList()
	{
		// 网络不可用
		if (webConnect.networkAvailable(this) == false)
		{
			showTip("网络连接不可用，获取数据失败");
			return;
		}

		// When the network is unavailable the method returns before this point, so the lists stay
		// empty and selStationID keeps its initial "0", which blocks submitting.
		arrStationName.clear();
		arrStationID.clear();
		arrStationName.add("请选择派出所");
		// Placeholder ID "0" is the value postNewAdvice treats as "no station chosen".
		arrStationID.add("0");

		// 异步获取列表
		new Thread(new Runnable()
		{
			// Rows are gathered in these worker-local lists and copied into the adapter's lists
			// only on the main thread, so the spinner's data is never changed from the worker.
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			ArrayList<String> newIDs = new ArrayList<String>();
			ArrayList<String> newNames = new ArrayList<String>();

			private void sendMessage(String msgType, boolean result)
			{
				// Posted before the result message on the same looper, so the merge runs first and
				// dealGetStationResult sees the filled lists.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						arrStationID.addAll(newIDs);
						arrStationName.addAll(newNames);
						adapter.notifyDataSetChanged();
					}
				});
				bundle.putBoolean(msgType, result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

			@Override
			public void run()
			{
				try
				{
					// 派出所列表
					String strResult = myApp.webSrv
							.GetWorkAcceptPoliceStationList(
									myApp.userBase
											.ConvertToJson(myApp.userBase), 10);
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					if (person.getInt("Status") == 200)
					{
						JSONArray arrCommunityList = person
								.getJSONArray("ReplyObject");
						// An empty list is reported as failure; the spinner then shows only the
						// placeholder.
						if (arrCommunityList.length() == 0)
						{
							sendMessage("getStation", false);
							return;
						}

						jsonParser = new JSONTokener(
								arrCommunityList.getString(0));
						JSONObject object = (JSONObject) jsonParser
								.nextValue();
						for (int i = 0; i < arrCommunityList.length(); i++)
						{
							jsonParser = new JSONTokener(
									arrCommunityList.getString(i));
							JSONObject fileObject = (JSONObject) jsonParser
									.nextValue();

							// Each ID and its name come from the same row and are appended
							// together, which keeps the two lists the same length.
							newIDs.add(fileObject.getString("StationId"));
							newNames.add(fileObject
									.getString("StationName"));
						}

						sendMessage("getStation", true);

					} else
					{
						sendMessage("getStation", false);
					}
				} catch (Exception e)
				{
					sendMessage("getStation", false);
				}
			}
		}).start();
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
		if (inputContent.compareTo("") == 0)
		{
			showTip("请输入咨询内容");
			return;
		}

		//派出所没有选择
		if (selStationID.compareTo("0") == 0)
		{
			showTip("请选择派出所");
			return;
		}
		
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
		builder.setCancelable(false);
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}	
	
	private void postAdvice()
	{

		// 提交数据并等待返回结果
		new Thread(new Runnable()
		{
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
					//派出所ID不为0时
					if (selStationID.compareTo("0") != 0)
					{
						// postNewAdvice already rejects "0"; this check keeps the placeholder ID
						// out of ReplyDept.
						questionAnswerTheme.ReplyDept = selStationID;
					}
																
					// 业务类型为401002时需要附带ReplyID
					if (serviceId == 401002)
					{
						questionAnswerTheme.ReplyID = ReplyID;
					}

					// 询问建议
					String result = myApp.webSrv.CreateQuestionAnswerTheme(
							myApp.userBase.ConvertToJson(myApp.userBase), questionAnswerTheme.ConvertToJson(questionAnswerTheme));
					JSONTokener jsonParser = new JSONTokener(result);
					JSONObject person = (JSONObject) jsonParser.nextValue();

					// Any non-200 Status, a reply that is not a JSON object, or any thrown
					// exception ends in a false "post" result.
					if (person.getInt("Status") == 200)
					{
						String bpid = person.getString("ReplyObject");

						// 添加主题详情
						QuestionAnswerDetail questionAnswerDetail = new QuestionAnswerDetail();
						questionAnswerDetail.bpid = bpid;
						questionAnswerDetail.CreateDate = DateTime.getCurTime();
						questionAnswerDetail.Info = inputContent;
						questionAnswerDetail.UserType = 0; // 用户类型，0为用户，1为警员
						// Stores the question text as the theme's first detail, linked through the
						// bpid returned by the first call; both calls must return 200 for success.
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
		this.setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 派出所异步获取的处理结果
	 */
	private void dealGetStationResult(boolean result)
	{
		// 由于是异步的，需要这句
		BaseAdapter sAdapter = (BaseAdapter) spnStation.getAdapter();
		// Called for both outcomes, so the spinner also reflects a list that holds only the
		// placeholder.
		sAdapter.notifyDataSetChanged();

		// 默认第一个
		if (arrStationName.size() > 0)
		{
			// After a fetch, index 0 is the placeholder, so this resets the choice to "no station"
			// and the user must pick one before posting.
			selStation = arrStationName.get(0);
			selStationID = arrStationID.get(0);
		}
	}

	
	/**************************** Spinner显示使用的类 ***************************/

	// 使用数组形式操作
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
		{
			// The position indexes both lists, which stay the same length, so the name and ID
			// always belong to the same row.
			selStation = arrStationName.get(position);
			selStationID = arrStationID.get(position);
		}

		/**
		 * Leaves the previous selection in place.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			
		}
	}

	
	//显示提示
	private void showTip(String strTip)
	{
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

}
