/*
 * Shows one police officer's profile, loaded from a web service, with buttons to follow or
 * unfollow the officer, start a chat and open the rating screen. onCreate reads policeType,
 * commType and policeID from the launching intent, then showMain builds the layout, sets button
 * visibility by commType, attaches InfoAdapter and calls getInfo. getInfo and dealGuanzhu run
 * their network calls on worker threads and report a single boolean to the main-looper handler
 * under the key "getInfo" or "AttentionPolice". The handler routes these to refreshInfo or
 * dealAttentionPolice. The officer fields are written by the worker thread, and the row lists are
 * changed only on the main thread.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

//......查看民警信息。
public class policeInfoActivity extends Activity {

	/**
	 * Application object that supplies webSrv, userBase and user for every request this screen
	 * makes.
	 */
	private MiniSecApp myApp;

	Intent intent;
	TextView tvName;
	TextView tvStation;
	Button btnGuanzhu;
	Button btnDuihua;
	Button btnPingjia;
	Button btnPingjia2;
	ImageView imgUser;
	GridView gdMenu;
	ImageAdapter imgAdapter;
	ListView listview;

	/**
	 * Value 1 makes getInfo read PoliceRoom and dealPingJing pass it as the station; 16 switches
	 * two row labels; any other value uses DptName.
	 */
	int policeType = 1;
	/*
	 * 1－已关注，可取消关注；2－可加关注；3－仅查看
	 */
	int commType = 1;
	/**
	 * Key for both web requests and the base of the photo file name loaded in refreshInfo.
	 */
	String policeID;
	/**
	 * policeName, policeRoom and policeStation stay null until getInfo's worker parses a reply, so
	 * earlier clicks on the rate or chat buttons pass nulls.
	 */
	String policeName;
	String policePhoto;
	String policeRoom;
	String policeStation;
	private static final String savePath = "/sdcard/Police/";
	/**
	 * Parallel lists of row labels and values read by InfoAdapter; each label is added together
	 * with its value, which keeps both lists the same length.
	 */
	private ArrayList<String> arrColName = new ArrayList<String>();
	private ArrayList<String> arrColValue = new ArrayList<String>();

	/**
	 * Parallel arrays read by ImageAdapter at the same position, which takes its count from
	 * tabIcon.length.
	 */
	public int[] tabIcon = { R.drawable.tab_yewu, R.drawable.tab_zixun };
	public String[] tabName = { "评价", "交流" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();

		intent = getIntent();
		// A missing extra gives policeType 0 and commType 1, so the field initializers are always
		// overwritten.
		policeType = intent.getIntExtra("policeType", 0);
		commType = intent.getIntExtra("commType", 1);
		policeID = intent.getStringExtra("policeID");

		showMain();
	}

	private void showMain() {
		setContentView(R.layout.policeinfo_main);

		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		tvName = (TextView) findViewById(R.id.tvName);
		tvStation = (TextView) findViewById(R.id.tvStation);
		imgUser = (ImageView) findViewById(R.id.imgUser);

		btnGuanzhu = (Button) findViewById(R.id.btnGuanzhu);
		btnGuanzhu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dealGuanzhu();
			}
		});

		btnDuihua = (Button) findViewById(R.id.btnDuihua);
		btnDuihua.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result code is set before the network check, so the caller receives 1001
				// once this screen finishes, even if the chat screen never opened.
				setResult(1001);
				dealDuihua();
			}
		});

		btnPingjia = (Button) findViewById(R.id.btnPingjia);
		btnPingjia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dealPingJing();
			}
		});

		btnPingjia2 = (Button) findViewById(R.id.btnPingjia2);
		btnPingjia2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dealPingJing();
			}
		});

		// Mode 1 turns the follow button into an unfollow button; mode 2 hides chat and the first
		// rate button; mode 3 hides follow and the second rate button; any other value leaves all
		// four visible.
		if (commType == 1) {
			btnGuanzhu.setBackgroundResource(R.drawable.guanzhu_del);
			btnGuanzhu.setText("-取消关注");
			btnGuanzhu.setTextColor(Color.rgb(0, 0, 0));			
			btnPingjia2.setVisibility(View.INVISIBLE);

		} else if (commType == 2) {
			btnDuihua.setVisibility(View.INVISIBLE);
			btnPingjia.setVisibility(View.INVISIBLE);
		} else if (commType == 3) {
			btnGuanzhu.setVisibility(View.INVISIBLE);
			btnPingjia2.setVisibility(View.INVISIBLE);
		}

		listview = (ListView) findViewById(R.id.lvInfo);
		InfoAdapter listAdapter = new InfoAdapter(policeInfoActivity.this);
		listview.setAdapter(listAdapter);

		// Runs after the adapter is attached, because refreshInfo later fetches that adapter from
		// the list to call notifyDataSetChanged.
		getInfo();
	}

	private void dealPingJing() {
		Intent i = new Intent(policeInfoActivity.this, policeGradeActivity.class);
		i.putExtra("policeID", policeID);
		i.putExtra("policeName", policeName);
		// For example, with policeType 1 the rating screen receives PoliceRoom; with 16 it
		// receives DptName as the station.
		if (policeType == 1) {
			i.putExtra("policeStation", policeRoom);
		} else {
			i.putExtra("policeStation", policeStation);
		}
		startActivity(i);
	}

	private void dealDuihua() {
		if (!webConnect.networkAvailable(policeInfoActivity.this)) {
			showTip("网络连接失败，暂时无法操作");
		} else {
			Intent i = new Intent(policeInfoActivity.this,
					onlineP2pActivity.class);
			i.putExtra("policeID", policeID);
			i.putExtra("policeName", policeName);
			i.putExtra("phoneID", myApp.user.UserId);
			i.putExtra("phoneName", myApp.user.UserName);
			startActivity(i);
		}
	}

	private void dealGuanzhu() {
		if (!webConnect.networkAvailable(policeInfoActivity.this)) {
			showTip("网络连接失败，暂时无法与民警进行交流");
		} else {
			new Thread(new Runnable() {
				// One Message per worker, obtained on the calling thread; each path through run
				// sends it exactly once.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				@Override
				public void run() {
					try {
						String strResult;
						// commType 1 means already followed, so the unfollow call is made; every
						// other mode makes the follow call.
						if (commType == 1) {
							strResult = myApp.webSrv
									.UserDeleteAttentionPolice(
											myApp.userBase
													.ConvertToJson(myApp.userBase),
											policeID);
						} else {
							strResult = myApp.webSrv.UserAttentionPolice(
									myApp.userBase
											.ConvertToJson(myApp.userBase),
									policeID);
						}
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						// Only Status 200 counts as success; a malformed reply or a missing key
						// throws and is reported as failure.
						if (person.getInt("Status") == 200) {
							sendMessage("AttentionPolice", true);
						} else {
							sendMessage("AttentionPolice", false);
						}
					} catch (Exception e) {
						sendMessage("AttentionPolice", false);
					}
				}
			}).start();
		}
	}

	private void getInfo() {
		if (!webConnect.networkAvailable(policeInfoActivity.this)) {
			showTip("网络连接不可用，暂时无法上传");
		} else {
			// The worker fills the police fields off the main thread and builds the rows in local
			// lists that are copied into arrColName/arrColValue on the main thread; the adapter
			// only sees them after the handler calls notifyDataSetChanged.
			new Thread(new Runnable() {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				@Override
				public void run() {
					try {
						Log.d("getInfo>>>>++", "policeID=="+policeID+"qui=="+myApp.userBase
								.ConvertToJson(myApp.userBase));
						String strResult = myApp.webSrv.GetUserBaseInfo(
								myApp.userBase.ConvertToJson(myApp.userBase),
								policeID);
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						if (person.getInt("Status") == 200) {
							String strList = person.getString("ReplyObject");

							// A blank ReplyObject, or the literal text "null", counts as failure
							// and adds no rows.
							if (strList.compareTo("") != 0
									&& strList.compareTo("null") != 0) {
								JSONTokener jsonParser1 = new JSONTokener(
										strList);
								JSONObject person1 = (JSONObject) jsonParser1
										.nextValue();

								policeName = person1.getString("UserName");
								// policeRoom is cleared for other types, so tvStation shows an
								// empty string for them.
								if (policeType == 1) {
									policeRoom = person1
											.getString("PoliceRoom");
								} else {
									policeRoom = "";
								}

								// Local lists shadow the fields so rows are built off the main
								// thread and only handed over once every field was read.
								final ArrayList<String> arrColName = new ArrayList<String>();
								final ArrayList<String> arrColValue = new ArrayList<String>();

								// Seven rows in a fixed order; getString throws on a missing key,
								// which fails the whole load and hands over no rows.
								arrColName.add("警号");
								arrColValue
										.add(person1.getString("PoliceNumber"));

								if (policeType == 16) {
									arrColName.add("派出所");
								} else {
									arrColName.add("单位");
								}
								arrColValue.add(person1.getString("DptName"));
								policeStation = person1.getString("DptName");

								if (policeType == 16) {
									arrColName.add("手机号码");
								} else {
									arrColName.add("办公电话");
								}
								arrColValue.add(person1.getString("Phone"));

								arrColName.add("QQ号");
								arrColValue.add(person1.getString("QQ"));

								arrColName.add("微信");
								arrColValue.add(person1.getString("Wechat"));

								arrColName.add("博客");
								arrColValue.add(person1.getString("Blog"));

								arrColName.add("微博");
								arrColValue
										.add(person1.getString("PoliceWeibo"));

								// A failed photo download is ignored so the text rows still show.
								try {
									photoUtil
											.downPhoto(myApp, policeID);
								} catch (Exception e) {
								}

								// The post is queued on the main looper before sendMessage, so the
								// rows are added before refreshInfo calls notifyDataSetChanged.
								handler.post(new Runnable() {
									public void run() {
										policeInfoActivity.this.arrColName.addAll(arrColName);
										policeInfoActivity.this.arrColValue.addAll(arrColValue);
									}
								});
								sendMessage("getInfo", true);

							} else {
								sendMessage("getInfo", false);
							}
						} else {
							sendMessage("getInfo", false);
						}
					} catch (Exception e) {
						sendMessage("getInfo", false);
					}
				}
			}).start();
		}
	}

	/**
	 * Bound to the main looper so workers can post to it; each message carries exactly one of the
	 * two keys.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("getInfo")) {
				boolean result = msg.getData().getBoolean("getInfo");
				refreshInfo(result);
			} else if (msg.getData().containsKey("AttentionPolice")) {
				boolean result = msg.getData().getBoolean("AttentionPolice");
				dealAttentionPolice(result);
			}
		}
	};

	/**
	 * On success, returns RESULT_OK with the launching intent and closes; on failure the screen
	 * stays open so the user can retry.
	 */
	private void dealAttentionPolice(boolean result) {
		if (!result) {
			if (commType == 1) {
				showTip("取消关注民警失败！");
			} else {
				showTip("关注民警失败！");
			}
		} else {
			if (commType == 1) {
				showTip("取消关注民警成功！");
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showTip("关注民警成功！");
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Sets name and station from the fields the worker filled, then redraws the rows and loads the
	 * photo named policeID + ".jpg".
	 */
	private void refreshInfo(boolean result) {
		if (!result) {
			showTip("民警信息获取失败！");
		} else {
			tvName.setText(policeName);
			tvStation.setText(policeRoom);

			BaseAdapter sAdapter = (BaseAdapter) listview.getAdapter();

			sAdapter.notifyDataSetChanged();

			photoUtil
					.loadPhoto(imgUser, policeID+".jpg");
		}
	}

	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	class GridItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				dealPingJing();
			} else if (position == 1) {
				dealDuihua();
			}
		}
	}

	/**
	 * Builds one tab cell per icon from the tab_indicator layout, pairing tabIcon and tabName at
	 * the same index.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return tabIcon.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.tab_indicator, null);
			ImageView image = (ImageView) view.findViewById(R.id.imgTab);
			TextView text = (TextView) view.findViewById(R.id.tvTab);
			image.setImageResource(tabIcon[position]);
			text.setText(tabName[position]);
			return view;
		}
	}

	/**
	 * Lists the outer activity's arrColName and arrColValue, not the worker's local lists of the
	 * same names.
	 */
	private class InfoAdapter extends BaseAdapter {

		private Context context = null;
		private LayoutInflater inflater = null;

		public InfoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// The count comes from the labels while getView indexes the values, which is only
			// correct because the two lists grow in pairs.
			return arrColName.size();
		}

		@Override
		public Object getItem(int position) {

			return arrColName.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder = new ChatHolder();
			View view = inflater.inflate(R.layout.policeinfo_item, null);
			chatHolder.tvName = (TextView) view.findViewById(R.id.tv1);
			chatHolder.tvValue = (TextView) view.findViewById(R.id.tv2);
			chatHolder.layBack = (RelativeLayout) view
					.findViewById(R.id.relativeLayout1);

			view.setTag(chatHolder);

			chatHolder.tvValue.setText(arrColValue.get(position));
			chatHolder.tvName.setText(arrColName.get(position));

			// Background marks the row's place in the list: a single row gets comm4; with seven
			// rows, position 0 gets room1, 6 gets room3 and 1 to 5 get room2.
			if (arrColValue.size() == 1) {
				chatHolder.layBack.setBackgroundResource(R.drawable.comm4);
			} else {
				if (position == 0) {
					chatHolder.layBack.setBackgroundResource(R.drawable.room1);
				} else if (position == (arrColValue.size() - 1)) {
					chatHolder.layBack.setBackgroundResource(R.drawable.room3);
				} else {
					chatHolder.layBack.setBackgroundResource(R.drawable.room2);
				}
			}

			return view;
		}

		/**
		 * Holds the row's views and is stored as the row view's tag.
		 */
		private class ChatHolder {
			private TextView tvName;
			private TextView tvValue;
			private RelativeLayout layBack;
		}
	}
}
