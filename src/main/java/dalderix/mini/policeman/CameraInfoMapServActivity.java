package dalderix.mini.policeman;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图服务：监控点和派出所的位置。这里没有地图，按名称、地址和经纬度列出。
 */
public class CameraInfoMapServActivity extends Activity {

	private MiniSecApp myApp;
	private ImageButton back_btn;
	private ListView device_lv;
	private ListView station_lv;
	private List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> stations = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_map_layout);
		myApp = (MiniSecApp) getApplication();

		back_btn = (ImageButton) findViewById(R.id.ibBack);
		device_lv = (ListView) findViewById(R.id.lvDevices);
		station_lv = (ListView) findViewById(R.id.lvStations);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getMapInfo();
	}

	/** 0 已取到，-1 取失败 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String[] from = new String[] { "name", "info" };
				int[] to = new int[] { android.R.id.text1, android.R.id.text2 };
				device_lv.setAdapter(new SimpleAdapter(CameraInfoMapServActivity.this, devices,
						android.R.layout.simple_list_item_2, from, to));
				station_lv.setAdapter(new SimpleAdapter(CameraInfoMapServActivity.this, stations,
						android.R.layout.simple_list_item_2, from, to));
				break;
			case -1:
				Toast.makeText(CameraInfoMapServActivity.this, "数据获取失败，稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void getMapInfo() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String qui = myApp.userBase.ConvertToJson(myApp.userBase);
					JSONArray arr = replyList(myApp.webSrv.getMapDeviceInfo(qui));
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.getJSONObject(i);
						devices.add(row(o.getString("DeviceName"), o));
					}
					arr = replyList(myApp.webSrv.getPoliceStationInfo(qui));
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.getJSONObject(i);
						Map<String, String> map = row(o.getString("StationName"), o);
						map.put("info", map.get("info") + "  电话：" + o.getString("Phone"));
						stations.add(map);
					}
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	private JSONArray replyList(String result) throws Exception {
		JSONObject obj = new JSONObject(result);
		if (obj.getInt("Status") != 200) {
			throw new Exception(obj.getString("Message"));
		}
		return obj.getJSONArray("ReplyObject");
	}

	private Map<String, String> row(String name, JSONObject o) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("info", o.getString("Address") + "（经度 " + o.getString("Longitude") + "，纬度 "
				+ o.getString("Latitude") + "）");
		return map;
	}
}
