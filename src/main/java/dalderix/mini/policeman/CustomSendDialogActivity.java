/*
 * Collects a comment text in a dialog-style activity and sends it to the server as a new comment,
 * an edit of an existing one, or a reply. The send button first rejects users with UserType 2 and
 * empty text, then shows a progress dialog and starts one background request. Worker threads never
 * touch views; they post integer codes to the main-thread handler, which hides the keyboard, shows
 * tips and may start a comment reload. Code 2 ends the flow by returning the shared list field as
 * the "data" result and finishing.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dalderix.mini.policeman.object.EZCommentsBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CustomSendDialogActivity extends Activity
{
	/**
	 * Obtained in onCreate and used by the handler to hide the soft keyboard before each result is
	 * shown.
	 */
	InputMethodManager imm = null;
	private EditText edtInput = null;
	private Button send_btn = null;
	private String commId = "";
	/**
	 * Filled by the refresh threads, replaced with a fresh list at the start of each refresh, and
	 * returned to the caller when the handler gets code 2.
	 */
	private List<EZCommentsBean> list = null;
	/**
	 * Parses server send_time strings; created in onCreate, before any click can start a worker
	 * thread.
	 */
	SimpleDateFormat sdf = null;
	private ProgressDialog proDialog = null;
	String cameraId = "45";

	private String host;
	private String imei;

	private MiniSecApp myApp;
	/**
	 * Holds the "text" extra; a non-empty value switches the activity into edit mode.
	 */
	private String commStr = "";
	private boolean isEdit = false;
	/**
	 * The "state" extra: "0" publishes a new comment, and any other value sends a reply.
	 */
	private String state = "";

	/**
	 * Loads the replies to DiscoveInfoDetailActivity.commId on a worker thread, with each like
	 * count fixed at "0". It posts 2 when at least one reply was parsed, and -1 for an empty
	 * replyArr or any network, JSON or date exception.
	 */
	private void refreshReplyList()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					list = new ArrayList<EZCommentsBean>();
					String result = myApp.webSrv
							.getEZReplyCommentsList(
									CustomVideoPlayActivity.myApp.userBase
											.ConvertToJson(myApp.userBase),
									DiscoveInfoDetailActivity.commId);
					JSONTokener jsonParser = new JSONTokener(result);
					// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
					JSONObject obj = (JSONObject) jsonParser.nextValue();

					JSONArray array = obj.getJSONArray("replyArr");
					int arrLen = array.length();

					if (arrLen > 0)
					{
						for (int i = 0; i < arrLen; i++)
						{
							EZCommentsBean bean = new EZCommentsBean();
							String id = array.getJSONObject(i).getString(
									"replyId");
							String nick_name = array.getJSONObject(i)
									.getString("nick_name");
							String custom_icon = array.getJSONObject(i)
									.getString("custom_icon");
							String send_time = array.getJSONObject(i)
									.getString("send_time");
							String comment = array.getJSONObject(i).getString(
									"comment");
							bean.setCommId(id);
							bean.setNick(nick_name);
							// The server gives a relative icon path, so it is prefixed with
							// myApp.httpUrl; an empty path stays empty instead of becoming the
							// bare base URL.
							if (!custom_icon.equals(""))
								bean.setIcon(myApp.httpUrl + custom_icon);
							else
								bean.setIcon("");

							// A send_time not matching yyyy-MM-dd HH:mm:ss throws ParseException,
							// which abandons the whole loop and posts -1.
							bean.setTime(sdf.parse(send_time));
							bean.setZan("0");
							bean.setComment(comment);
							list.add(bean);
						}
						// The order comes from EZCommentsBean's natural ordering.
						Collections.sort(list);

						handler.sendEmptyMessage(2);
					}
					else
						handler.sendEmptyMessage(-1);
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();

	}

	// 线程
	private void refreshCommmentsList()
	{
		// Reloads comment page CustomVideoPlayActivity.page for video
		// CustomVideoPlayActivity.localId on a worker thread, building beans with like state, like
		// count and reply count. It is reached after a successful publish (code 0) or edit (code
		// 4).
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					list = new ArrayList<EZCommentsBean>();
					String result = myApp.webSrv
							.getEZCommentsList(
									CustomVideoPlayActivity.myApp.userBase
											.ConvertToJson(myApp.userBase),
									CustomVideoPlayActivity.page + "",
									CustomVideoPlayActivity.localId, 1);
					JSONTokener jsonParser = new JSONTokener(result);
					// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					if (obj.getString("status").equals("0"))
					{
						JSONArray array = obj.getJSONArray("commentsArr");
						int arrLen = array.length();

						// With an empty commentsArr the handler receives -1 and then 2, so the
						// "数据为空" tip is followed by the success path, which returns the empty list
						// and closes.
						if (arrLen != 0)
						{
							for (int i = 0; i < arrLen; i++)
							{
								EZCommentsBean bean = new EZCommentsBean();
								String islike = array.getJSONObject(i)
										.getString("islike");
								String id = array.getJSONObject(i).getString(
										"commid");
								String name = array.getJSONObject(i).getString(
										"username");
								String nick_name = array.getJSONObject(i)
										.getString("nick_name");
								String custom_icon = array.getJSONObject(i)
										.getString("custom_icon");
								String send_time = array.getJSONObject(i)
										.getString("send_time");
								String comment = array.getJSONObject(i)
										.getString("comment");
								String zan = array.getJSONObject(i).getString(
										"zan");
								String commNum = array.getJSONObject(i)
										.getString("commNum");
								bean.setCommId(id);
								bean.setUserName(name);
								bean.setIsLike(islike);
								bean.setNick(nick_name);
								if (!custom_icon.equals(""))
									bean.setIcon(myApp.httpUrl + custom_icon);
								else
									bean.setIcon("");

								bean.setTime(sdf.parse(send_time));
								bean.setZan(zan);
								bean.setCommentNum(commNum);
								bean.setComment(comment);
								list.add(bean);
							}
							Collections.sort(list);
						}
						else
							handler.sendEmptyMessage(-1);
						handler.sendEmptyMessage(2);
					}
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * Reads the extras, prepares the progress dialog and date parser, binds the views and picks
	 * edit or new mode. The send button is wired last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialoglayout);

		state = getIntent().getStringExtra("state");
		if (getIntent().getStringExtra("text") != null)
		{
			commStr = getIntent().getStringExtra("text");
		}
		proDialog = new ProgressDialog(this);
		proDialog.setCancelable(true);
		proDialog.setTitle("提示");
		proDialog.setMessage("加载中...");
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		commId = getIntent().getStringExtra("commid");

		myApp = (MiniSecApp) this.getApplication();

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtInput, InputMethodManager.SHOW_FORCED);

		edtInput = (EditText) this.findViewById(R.id.edtInput);
		send_btn = (Button) this.findViewById(R.id.send_btn);

		// Edit mode pre-fills the box with the old text so the user changes it rather than
		// retyping it.
		if (!commStr.equals(""))
		{
			isEdit = true;
			edtInput.setText(commStr);
		}
		else
		{
			isEdit = false;
			edtInput.setText("");
		}

		send_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// UserType 2 is treated as not logged in. Confirming starts userLogin with auto=1
				// and keeps this activity open, while cancelling closes it.
				if (myApp.user.UserType == 2) {
					new AlertDialog.Builder(CustomSendDialogActivity.this)
					.setTitle("提示")
					.setMessage("您还没登，请登录后发表您的评论")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent login = new Intent(CustomSendDialogActivity.this,
											userLogin.class);
									login.putExtra("auto", 1);
									CustomSendDialogActivity.this.startActivity(login);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
				} else {
					String et_text = edtInput.getText().toString();
					// Only the exact empty string is rejected, so text made only of spaces is
					// still sent.
					if (et_text.equals(""))
					{
						Toast.makeText(getApplicationContext(),
								"评论内容不能为空！", Toast.LENGTH_SHORT).show();

					}
					else
					{
						// The dialog stays up until the handler receives a code that dismisses it:
						// 1, 2, 5 or 7.
						proDialog.show();
						// Edit mode takes priority over state. For example, a "text" extra of "hi"
						// with state "1" still edits instead of replying.
						if (isEdit)
							editMyComments(et_text);
						else
						{
							if (state.equals("0"))
								publishMyComments(et_text);
							else
								policeReplyList(et_text);
						}
					}
				}
			}
		});
	}

	/**
	 * Sends the reply text for DiscoveInfoDetailActivity.commId along with the host IP and IMEI
	 * held by CustomVideoPlayActivity. Status 200 posts 2 directly, without reloading comments,
	 * and any other status posts 7.
	 */
	private void policeReplyList(final String info)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					JSONObject pars = new JSONObject();
					pars.put("CommentId", DiscoveInfoDetailActivity.commId);
					pars.put("Reply", info);
					Log.e("sendReplyComments>>>>>>>>", "CommentId=="
							+ DiscoveInfoDetailActivity.commId);
					String commStr = pars.toString();
					String result = myApp.webSrv.sendReplyComments(
							myApp.userBase.ConvertToJson(myApp.userBase),
							CustomVideoPlayActivity.hostIp,
							CustomVideoPlayActivity.imei, commStr);
					JSONTokener jsonParser = new JSONTokener(result);
					// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					int status = obj.getInt("Status");
					if (status == 200)
						handler.sendEmptyMessage(2);
					else
						handler.sendEmptyMessage(7);
				}
				catch (Exception e)
				{

				}
			}

		}).start();
	}

	/**
	 * Created on the main thread, so its messages run there and may touch views. The success
	 * chains are: publish posts 0, which reloads and then posts 2; edit posts 4, which reloads and
	 * then posts 2; a reply posts 2 at once.
	 */
	private Handler handler = new Handler()
	{// 得到子线程传递过来的数据
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				refreshCommmentsList();
				break;
			case -1:
				showTip("数据为空");
				break;
			case 1:
				proDialog.dismiss();
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			case 2:
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				showTip("操作成功");
				edtInput.setText("");

				proDialog.dismiss();

				Intent intent = new Intent();
				// The list travels as a Serializable extra, so the caller reads it with
				// getSerializableExtra("data").
				intent.putExtra("data", (Serializable) list);

				setResult(RESULT_OK, intent);
				finish();
				break;
			// 更新数据
			case 4:

				// Edit accepted; the reload that follows ends in code 2, which returns the
				// refreshed comments.
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				refreshCommmentsList();
				break;
			case 5:
				showTip("编辑失败！");
				proDialog.dismiss();
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			// Only hides the keyboard, leaving the progress dialog and the activity as they are.
			case 6:
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				break;
			case 7:
				showTip("发布信息失败");
				proDialog.dismiss();
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;

			}

		}
	};

	private void showTip(String strTip)
	{
		Toast toast = Toast.makeText(this, strTip, Toast.LENGTH_SHORT);// 提示toast
		toast.show();

	}

	/**
	 * Reads RequestID from the user JSON on the calling thread and sends it as userName, along
	 * with VideoId, CommentAdapter.commId and the new text. Status 200 posts 4 and any other
	 * status posts 5. When RequestID is missing, the JSONException is printed and no request is
	 * made.
	 */
	public void editMyComments(final String info)
	{
		String string = myApp.userBase.ConvertToJson(myApp.userBase);
		try
		{
			JSONObject obj = new JSONObject(string);
			final String id = obj.getString("RequestID");
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						JSONObject pars = new JSONObject();
						pars.put("VideoId", CustomVideoPlayActivity.localId);
						pars.put("Id", CommentAdapter.commId);
						pars.put("Comments", info);
						pars.put("userName", id);
						String commStr = pars.toString();
						String result = myApp.webSrv.editCustomComments(
								myApp.userBase.ConvertToJson(myApp.userBase),
								commStr);
						JSONTokener jsonParser = new JSONTokener(result);
						// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
						JSONObject obj = (JSONObject) jsonParser.nextValue();
						int status = obj.getInt("Status");
						if (status == 200)
							handler.sendEmptyMessage(4);
						else
							handler.sendEmptyMessage(5);
					}
					catch (Exception e)
					{

					}
				}

			}).start();
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

	}

	/**
	 * 发表评论
	 */
	private void publishMyComments(final String info)
	{
		// Posts 0 on Status 200 so the comments reload. A different status or any exception posts
		// 1, which dismisses the progress dialog.
		new Thread(new Runnable()
		{
			public void run()
			{

				try
				{

					JSONObject pars = new JSONObject();
					pars.put("VideoId", CustomVideoPlayActivity.localId);
					pars.put("Comments", info);
					String commStr = pars.toString();
					String result = myApp.webSrv.sendCustomComments(
							myApp.userBase.ConvertToJson(myApp.userBase),
							CustomVideoPlayActivity.hostIp,
							CustomVideoPlayActivity.imei, commStr);
					JSONTokener jsonParser = new JSONTokener(result);
					// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					int status = obj.getInt("Status");
					if (status == 200)
						handler.sendEmptyMessage(0);
					else
						handler.sendEmptyMessage(1);
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
}
