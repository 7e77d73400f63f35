/*
 * Shows a screen with two grids: a fixed top grid of category tiles from ARR_TITLE and a bottom
 * grid of camera cells. onCreate calls initView, which wires both adapters and the back button and
 * then calls getDate. getDate fetches and parses the camera list on a worker thread, stores it in
 * list and posts message 1 to mHandler. On the main thread the handler joins every category's
 * devicelist into cameralist, the same list object the bottom adapter reads, and refreshes the
 * grid. Tapping a camera calls gotoLive, which shows the progress dialog and records the camera's
 * title and name; message 17 dismisses that dialog.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalderix.mini.policeman.object.DeviceDetails;
import dalderix.mini.policeman.object.MsgCallback;
import dalderix.mini.policeman.object.ResourceControl;
import dalderix.mini.policeman.object.UIUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSquareActivity extends Activity implements MsgCallback {
	private MiniSecApp myApp;
	private int pCtrlUnitId;
	private int pRegionId;
	private ResourceControl rc;
	private GridView top_gridview = null;
	private GridView bottom_gridview = null;
	private ProgressDialog dialog = null;
	String serverUrl = "http://203.0.113.10:83/msp";
	String savePath = "/sdcard/Police/image";
	/**
	 * Eight category labels; their count fixes the top grid at eight cells, and the first one
	 * matches the title initView puts in the header.
	 */
	private String[] ARR_TITLE = { "学校", "路口", "广场", "商场", "车站", "加气站",
			"医院", "停车场" };
	private List<String> image_list = null;
	public List<DeviceDetails> list_device = null;
	private MainViewGridViewAdapter main_video_adapter = null;
	private MyPointVideoAdapter point_Adapter = null;
	private SimpleAdapter simpleAdapter = null;
	/**
	 * Rebuilt by each getDate run on its worker thread; each map describes one category with the
	 * keys type, name, image and devicelist.
	 */
	private List<Map<String, Object>> list = null;
	private String JSON = "";
	/**
	 * The bottom adapter holds this same list object, so the handler changes it in place with
	 * clear and addAll; assigning a new list here would leave the grid showing the old one.
	 */
	List<DeviceDetails> cameralist = new ArrayList<DeviceDetails>();
	private int imageType = 0;
	Bitmap bitmap = null;
	int select_position = 0;
	private TextView video_tv;
	private ImageButton back_btn;

	private SharedPreferences sharedPreference;

	/**
	 * Runs on the main thread and turns message ids into UI actions. Ids from onMsg and getDate
	 * land here. Id 1 sent by getDate fills cameralist; ids with no case fall to default and do nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Clearing first means a repeated load replaces the cells instead of appending;
				// every category's cameras are then joined in list order, so categories with 2 and
				// 3 cameras give 5 cells.
				cameralist.clear();
				for (Map<String, Object> item : list) {
					cameralist.addAll((List<DeviceDetails>) item.get("devicelist"));
				}
				point_Adapter.notifyDataSetChanged();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "数据获取失败！",
						Toast.LENGTH_SHORT).show();
				cancelProgress();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "设备列表为空！",
						Toast.LENGTH_SHORT).show();
				point_Adapter.notifyDataSetChanged();
				cancelProgress();
				break;
			case 2:
				showLoginProgress();
				break;
			case 3:
				point_Adapter.notifyDataSetChanged();
				cancelProgress();
				break;
			case 4:
				cancelProgress();
				break;
			case 6:
				point_Adapter.notifyDataSetChanged();
				break;
			case 12:
				Toast.makeText(getApplicationContext(), "验证失败请重试",
						Toast.LENGTH_SHORT).show();
				cancelProgress();
				break;
			case 17:
				// Closes the dialog field that gotoLive shows, which is separate from the UIUtil
				// dialog that cancelProgress closes.
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	boolean isDownload = false;
	int pResType = 0;
	int pId = 0;
	String deviceName = "";
	String liveTitle = "";

	private void onGetResListFailed() {
		Toast.makeText(getApplicationContext(), "获取设备列表失败，请重试！",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打开进度条
	 */
	private void showLoginProgress() {
		UIUtil.showProgressDialog(this, "加载中，请稍后...");
	}

	/**
	 * 取消进度条
	 */
	private void cancelProgress() {
		UIUtil.cancelProgressDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);
		myApp = (MiniSecApp) this.getApplication();
		initView();
		sharedPreference = this.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
	}

	private void initView() {
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("请求数据中，请稍后...");
		video_tv = (TextView) findViewById(R.id.title_tv);
		video_tv.setText("学校");
		top_gridview = (GridView) findViewById(R.id.main_video_grid);

		bottom_gridview = (GridView) findViewById(R.id.myvideo_grid);
		top_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		bottom_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		back_btn = (ImageButton) findViewById(R.id.ibBack);
		// 定点
		point_Adapter = new MyPointVideoAdapter(cameralist);
		bottom_gridview.setAdapter(point_Adapter);

		// Gridview adapter
		main_video_adapter = new MainViewGridViewAdapter();
		top_gridview.setAdapter(main_video_adapter);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoSquareActivity.this.finish();
			}
		});
		bottom_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes cameralist directly because the bottom adapter draws that
				// same list in the same order.
				gotoLive(cameralist.get(position));
			}
		});

		getDate();
	}

	private void getDate() {
		// The service call and JSON parsing run on a new thread; results reach the views only
		// through mHandler, which runs on the main thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String strResult1 = myApp.webSrv.GetVideoSquareList();
				try {
					JSONObject json = new JSONObject(strResult1);
					JSONArray jsonArray = json.getJSONArray("VideoClassDao");
					// A fresh list is built on every call, so categories from an earlier load are
					// dropped before message 1 is handled.
					list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// This local shadows the field cameralist, so the parsed cameras go into
						// each map's "devicelist"; the handler copies them to the bottom grid's list.
						List<DeviceDetails> cameralist = new ArrayList<DeviceDetails>();
						JSONObject object = (JSONObject) jsonArray.opt(i);
						// getString and getJSONArray throw when a key is missing, which ends the
						// whole parse in the catch below with no message sent, so the bottom grid
						// keeps what it showed before.
						String type = object.getString("videoType");
						String name = object.getString("videoName");
						String image = object.getString("imageUrl");
						map.put("type", type);
						map.put("name", name);

						map.put("image", image);
						JSONArray cameraArray = object.getJSONArray("videoArr");
						int arr_lenth = cameraArray.length();
						Log.i("paraseJson", "地点：" + name + "cameralist size=="
								+ arr_lenth);
						// An empty videoArr still stores an empty list, so every map has a
						// devicelist for the handler's addAll.
						if (arr_lenth == 0) {
							map.put("devicelist", cameralist);
						} else {
							for (int j = 0; j < cameraArray.length(); j++) {
								DeviceDetails detail = new DeviceDetails();
								JSONObject cameraObj = cameraArray
										.getJSONObject(j);
								String cameraName = cameraObj
										.getString("name");
								String DeviceID = cameraObj.getString("deviceId");
								String cameraId = cameraObj.getString("cameraID");
								int cameraType = cameraObj.getInt("cameraType");
								int channelNo = cameraObj.getInt("channelNo");
								cameraObj.getString("imageUrl");
								// Only the first matching prefix in this chain is removed, and
								// only from the grid title; setDeviceName below keeps the full
								// name, and a name with none of these prefixes is shown unchanged.
								if (cameraName.contains("东营东营明月所")) {
									detail.setGrid_title(cameraName.replace(
											"东营东营明月所", ""));
								} else if (cameraName.contains("东营交警支队")) {
									detail.setGrid_title(cameraName.replace(
											"东营交警支队", ""));
								} else if (cameraName.contains("东营东营文汇所")) {
									detail.setGrid_title(cameraName.replace(
											"东营东营文汇所", ""));
								} else if (cameraName.contains("东营东营东三路所")) {
									detail.setGrid_title(cameraName.replace(
											"东营东营东三路所", ""));
								} else if (cameraName.contains("东营东营胜利所")) {
									detail.setGrid_title(cameraName.replace(
											"东营东营胜利所", ""));
								} else if (cameraName.contains("东营东营黄河所")) {
									detail.setGrid_title(cameraName.replace(
											"东营东营黄河所", ""));
								} else {
									detail.setGrid_title(cameraName);
								}
								detail.setDeviceName(cameraName);
								detail.setDeviceId(DeviceID);
								detail.setCameraId(cameraId);
								detail.setCameraType(cameraType);
								detail.setChannelNo(channelNo);
								cameralist.add(detail);
								map.put("devicelist", cameralist);
							}
						}
						list.add(map);
					}
					mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected String getMac() {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String mac = wm.getConnectionInfo().getMacAddress();
		// A null address from WifiManager becomes an empty string, so callers can append the
		// result without a null check.
		if (mac == null) {
			mac = "";
		}
		return mac;
	}

	/**
	 * Runs on the main thread from the grid tap: shows the progress dialog and records the tapped
	 * camera's title and name in the activity's fields; message 17 to the handler is what
	 * dismisses that dialog.
	 */
	protected void gotoLive(DeviceDetails detail) {
		dialog.show();
		pResType = 3;
		liveTitle = detail.getGrid_title();// 实时标题
		deviceName = detail.getDeviceName();
	}

	@Override
	public void onMsg(int msgId, Object data) {
		// Wraps any callback id and payload in a Message so the switch in handleMessage runs on
		// the main thread, whichever thread calls onMsg.
		Message msg = new Message();
		msg.what = msgId;
		msg.obj = data;
		mHandler.sendMessage(msg);

	}

	/**
	 * Backs the top grid with one cell per ARR_TITLE entry; item ids are simply positions.
	 */
	class MainViewGridViewAdapter extends BaseAdapter {
		LayoutInflater mInflater = null;

		public MainViewGridViewAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return ARR_TITLE.length;
		}

		@Override
		public Object getItem(int position) {
			return ARR_TITLE[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// GridView passes back recycled cells, so the holder is created and tagged only when a
			// cell is inflated and read back from the tag otherwise.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.top_grid_items, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.main_icon);
				holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

	}

	/**
	 * Draws one cell per camera from the list passed in, which initView sets to the activity's
	 * cameralist.
	 */
	class MyPointVideoAdapter extends BaseAdapter {
		LayoutInflater mInflater = null;
		private List<DeviceDetails> cameralist = new ArrayList<DeviceDetails>();

		public MyPointVideoAdapter(List<DeviceDetails> list) {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cameralist = list;

		}

		@Override
		public int getCount() {
			Log.e("getCount==>>", "cameralist==>>" + cameralist.size());
			return cameralist.size();
		}

		@Override
		public Object getItem(int position) {
			return cameralist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.point_video_items, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.main_icon);
				holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView
					.setBackgroundResource(cameralist.get(position).getImageIcon());
			// This writes the activity's liveTitle field, so after a redraw it holds the title of
			// the last cell drawn, until gotoLive sets it again.
			liveTitle = cameralist.get(position).getGrid_title().toString();
			holder.title_tv.setText(liveTitle);
			Log.d("list_device>>>>>==",
					"device==" + cameralist.get(position).getDeviceName());
			return convertView;
		}
	}

	/**
	 * Shared by both adapters; both cell layouts use the ids main_icon and title_tv that fill it.
	 */
	private class ViewHolder {
		private ImageView imageView;
		private TextView title_tv;

	}

}
