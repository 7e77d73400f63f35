package dalderix.mini.policeman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dalderix.mini.policeman.object.CommentDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 公告评论输入框。发表评论(CreateNoticeForum)后重新读取该公告的评论，
 * 以 RESULT_OK 和 extra "data"(List&lt;CommentDetail&gt;)返回给 PoliceMessageInfo。
 */
public class InputEditBoxActivity extends Activity {
	private EditText edtInput = null;
	private Button send_btn = null;
	private String commId = "";// 公告id
	private List<CommentDetail> list = null;
	private SimpleDateFormat sdf = null;
	private ProgressDialog proDialog = null;
	private MiniSecApp myApp;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			proDialog.dismiss();
			switch (msg.what) {
			case 1:// 发表成功，返回评论列表
				Intent intent = new Intent();
				intent.putExtra("data", (Serializable) list);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 2:
				showTip("评论发表失败，请重试！");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_edit_box);
		myApp = (MiniSecApp) getApplication();
		commId = getIntent().getStringExtra("commid");
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		proDialog = new ProgressDialog(this);
		proDialog.setCancelable(false);
		proDialog.setTitle("提示");
		proDialog.setMessage("正在发表...");

		edtInput = (EditText) this.findViewById(R.id.edtInput);
		send_btn = (Button) this.findViewById(R.id.send_btn);
		send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 匿名用户(UserType 2)先登录
				if (myApp.user.UserType == 2) {
					new AlertDialog.Builder(InputEditBoxActivity.this)
							.setTitle("提示")
							.setMessage("您还没登，请登录后发表您的评论")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Intent login = new Intent(
													InputEditBoxActivity.this,
													userLogin.class);
											login.putExtra("auto", 1);
											startActivity(login);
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
					return;
				}
				String text = edtInput.getText().toString();
				if (text.trim().equals("")) {
					showTip("评论内容不能为空！");
				} else {
					proDialog.show();
					sendComment(text);
				}
			}
		});
	}

	/** 发表评论，成功后重新读取评论列表 */
	private void sendComment(final String text) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String qui = myApp.userBase.ConvertToJson(myApp.userBase);
					String js = myApp.webSrv.CreateNoticeForum(qui, text, commId);
					JSONObject obj = (JSONObject) new JSONTokener(js).nextValue();
					if (obj.getInt("Status") != 200) {
						handler.sendEmptyMessage(2);
						return;
					}
					js = myApp.webSrv.GetNoticeForum(qui, commId);
					obj = (JSONObject) new JSONTokener(js).nextValue();
					if (obj.getInt("Status") != 200) {
						handler.sendEmptyMessage(2);
						return;
					}
					JSONArray arr = obj.getJSONArray("ReplyObject");
					List<CommentDetail> comms = new ArrayList<CommentDetail>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.getJSONObject(i);
						CommentDetail det = new CommentDetail();
						det.setID(o.getString("ForumCreateID"));
						det.setNoticeID(o.getString("id"));// 评论Id
						det.setImageUrl(o.getString("ForumImag"));
						det.setNickName(o.getString("ForumName"));
						det.setSendTime(sdf.parse(o.getString("DataDate")));
						det.setContent(o.getString("ForumInfo"));
						det.setType(o.getInt("UserType"));
						comms.add(det);
					}
					Collections.sort(comms);
					list = comms;
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
}
