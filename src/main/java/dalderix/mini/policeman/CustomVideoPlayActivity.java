package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.vmsnetsdk.CameraInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dalderix.mini.policeman.object.EZCommentsBean;
import dalderix.mini.policeman.util.TempData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 监控点页面：实时画面(由监控设备提供，这里只是占位)、监控点简介和网友评论。
 * 评论的发表、编辑、点赞、删除和回复由 CommentAdapter、CustomSendDialogActivity、
 * DiscoveInfoDetailActivity 完成，它们读这里的静态字段。
 */
public class CustomVideoPlayActivity extends Activity {

	public static MiniSecApp myApp;
	/** 监控点id，评论按它归属 */
	public static String localId = "";
	/** 评论页码 */
	public static int page = 1;
	public static String hostIp = "";
	public static String imei = "";
	/** 监控点简介，评论详情页显示 */
	public static String introtext = "";

	private ImageButton back_btn;
	private TextView title_tv;
	private TextView live_tv;
	private TextView intro_tv;
	private Button comment_btn;
	private ListView comment_lv;
	private CommentAdapter adapter;
	private List<EZCommentsBean> list = new ArrayList<EZCommentsBean>();
	private List<EZCommentsBean> loaded = null;
	private String cameraName = "";
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_play_layout);

		myApp = (MiniSecApp) getApplication();
		Intent intent = getIntent();
		localId = intent.getStringExtra("local_id");
		cameraName = intent.getStringExtra("name");
		page = 1;
		imei = myApp.userBase.Imei;
		hostIp = getHostIp();
		introtext = "监控点：" + cameraName;

		back_btn = (ImageButton) findViewById(R.id.ibBack);
		title_tv = (TextView) findViewById(R.id.tvTitle);
		live_tv = (TextView) findViewById(R.id.tvLive);
		intro_tv = (TextView) findViewById(R.id.tvIntro);
		comment_btn = (Button) findViewById(R.id.btnComment);
		comment_lv = (ListView) findViewById(R.id.lvComments);

		title_tv.setText(cameraName);
		CameraInfo info = TempData.getIns().getCameraInfo();
		live_tv.setText("实时画面：" + (info != null ? info.getName() : cameraName));
		intro_tv.setText(introtext);
		adapter = new CommentAdapter(this, list);
		comment_lv.setAdapter(adapter);

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		comment_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(CustomVideoPlayActivity.this, CustomSendDialogActivity.class);
				send.putExtra("state", "0");
				startActivityForResult(send, 1000);
			}
		});
		getCommentsList();
	}

	private String getHostIp() {
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/** 0 评论已取到，-1 没有评论或取失败 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.clear();
				list.addAll(loaded);
				adapter.notifyDataSetChanged();
				break;
			case -1:
				Toast.makeText(CustomVideoPlayActivity.this, "暂无评论", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void getCommentsList() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String result = myApp.webSrv.getEZCommentsList(
							myApp.userBase.ConvertToJson(myApp.userBase), page + "", localId, 1);
					JSONObject obj = new JSONObject(result);
					JSONArray array = obj.getJSONArray("commentsArr");
					List<EZCommentsBean> comments = new ArrayList<EZCommentsBean>();
					for (int i = 0; obj.getString("status").equals("0") && i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						EZCommentsBean bean = new EZCommentsBean();
						bean.setCommId(o.getString("commid"));
						bean.setUserName(o.getString("username"));
						bean.setIsLike(o.getString("islike"));
						bean.setNick(o.getString("nick_name"));
						String icon = o.getString("custom_icon");
						bean.setIcon(icon.equals("") ? "" : myApp.httpUrl + icon);
						bean.setTime(sdf.parse(o.getString("send_time")));
						bean.setComment(o.getString("comment"));
						bean.setZan(o.getString("zan"));
						bean.setCommentNum(o.getString("commNum"));
						comments.add(bean);
					}
					Collections.sort(comments);
					loaded = comments;
					handler.sendEmptyMessage(comments.size() > 0 ? 0 : -1);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/** 发表(1000)或编辑(1005)评论后，评论框带回刷新过的评论列表 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("data") != null) {
			list.clear();
			list.addAll((List<EZCommentsBean>) data.getSerializableExtra("data"));
			adapter.notifyDataSetChanged();
		}
	}
}
