/*
 * Shows a paged list of notice titles for one service, with the service id and title taken from
 * the launching intent. With no network it loads titles synchronously from the local database and
 * keeps only rows whose HTML file exists under savePath. With a network, a background thread asks
 * the web service for the total count and then for one page of countPerPage items, fills arrID and
 * arrTmpInfo, and posts 0 or -1 to the main-thread handler, which copies the page into arrInfo
 * (the list the adapter reads) or resets the page label. The radio buttons and vertical flings
 * change curPage and reload, and the getting flag marks a fetch in progress.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import dalderix.mini.policeman.object.UIUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class hintActivity extends ActivityGroup implements
		CompoundButton.OnCheckedChangeListener, GestureDetector.OnGestureListener {

	/**
	 * Ids kept in the same order as the titles in arrInfo, so a row position indexes both lists;
	 * showContentInfo relies on this.
	 */
	private ArrayList<String> arrID = new ArrayList<String>();
	/**
	 * The adapter holds this same list instance, so changing it and then calling
	 * notifyDataSetChanged redraws the rows.
	 */
	private ArrayList<String> arrInfo = new ArrayList<String>();
	/**
	 * Filled by the background thread and copied into arrInfo on the main thread in refreshList.
	 */
	private ArrayList<String> arrTmpInfo = new ArrayList<String>();
	private ArrayList<String> arrInfoContent = new ArrayList<String>();
	GestureDetector detector;
	ListView lvInfo;
	private MiniSecApp myApp;
	ActivityGroup curActivity = this;
	/**
	 * Last tapped row, or -1 for none; getView draws that row highlighted.
	 */
	int curPosition = -1;
	/**
	 * 1 online, 0 offline; 0 turns off fling paging and is passed on to the detail screen.
	 */
	int online = 1;
	RadioButton radio_button0;
	RadioButton radio_button1;
	RadioButton radio_button2;
	RelativeLayout rlLoading;
	int serviceId;
	String serviceName;
	/**
	 * 1 while the list layout is shown; refreshList only copies titles when it is 1, and
	 * refreshGetContent only writes text when it is 2.
	 */
	int showWindow;
	EditText edInfoContext;
	Dialog dialog;
	TextView tvInfoRLink;

	/**
	 * Ceiling of hintCount / countPerPage, computed in the fetch thread; for example 20 notices
	 * give 20/9 = 2, and since 20 > 18 the result is 3 pages.
	 */
	int pageCount = 0;
	int hintCount = 0;
	/**
	 * One-based page number that the next server fetch uses.
	 */
	int curPage = 1;
	int countPerPage = 9;

	ListView lvEvaluate;
	private ArrayList<String> arrEvaUser = new ArrayList<String>();
	private ArrayList<String> arrEvaTime = new ArrayList<String>();
	private ArrayList<String> arrEvaContent = new ArrayList<String>();

	/**
	 * Set true when the fetch thread starts and false again when the handler processes its result.
	 */
	boolean getting = false;
	/**
	 * Set by a fling that starts at the top of the list and cleared when scrolling goes idle;
	 * while it is true, gesture paging is ignored.
	 */
	boolean listing = false;
	int curPage1 = 0;
	TabHost mTabHost;
 	String varContent;
 	int currentCount = 0;
	
	private static final String savePath = "/sdcard/Police/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();
		// The activity is its own gesture listener, and dispatchTouchEvent feeds the detector.
		detector = new GestureDetector(this);
 
		Intent i = getIntent();
		serviceId = i.getIntExtra("serviceId", 0);
		serviceName = i.getStringExtra("serviceName");
 
		showMain();
	}

	private void showMain() {
		showWindow = 1;
		// Re-entering showMain inflates the layout again and rebinds every view and listener, but
		// the new adapter still wraps the same arrInfo.
		setContentView(R.layout.info_main);

		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		final TextView tvInfoMain = (TextView) findViewById(R.id.tvInfoMain);
		tvInfoMain.setText(serviceName);

		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibInfoMainBack);
		ibInfoMainBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvInfoRLink = (TextView) findViewById(R.id.tvInfoRLink);
		tvInfoRLink.setText("第1/1页");

		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button0.setOnCheckedChangeListener(this);
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button1.setOnCheckedChangeListener(this);
		radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
		radio_button2.setOnCheckedChangeListener(this);
		((View) radio_button0.getParent()).setVisibility(View.VISIBLE);

		lvInfo = (ListView) findViewById(R.id.lvInfo);
		lvInfo.setAdapter(new HintAdapter(this, curActivity, arrInfo));
		lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				showContentInfo(position);
			}
		});

		lvInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listing = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// A fling that reaches the last row only shows a toast; a fling that starts at
					// the top marks listing instead.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						Toast.makeText(getApplicationContext(), "滑动到底部！",
								Toast.LENGTH_SHORT).show();
					} else if (view.getFirstVisiblePosition() == 0) {
						listing = true;
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 12 gives 12/9 = 1, then +1, so page 2.
				curPage1 = firstVisibleItem / countPerPage;// 得到当前显示的是第几页
				curPage1++;
				if ((firstVisibleItem + visibleItemCount >= totalItemCount)
						&& (visibleItemCount == totalItemCount || totalItemCount < countPerPage)) {
					// 当最后一个可见条目是最后一个条目，并且显示总数目等于最后一个等于数据的总数时，代表他只有一页，所以让curpage1=1
					curPage1 = 1;
				}
				Log.i("curPage1", "curPage1====" + curPage1);
			}
		});

		// On the online path this only starts the thread, so pageCount here still holds the
		// previous fetch's value (0 the first time) until the handler rewrites the label.
		getListInfo();
		tvInfoRLink.setText("第1页/共" + pageCount + "页");
	}

	/**
	 * Writes varContent as HTML into the editor when the content window is shown; on failure it
	 * shows a toast.
	 */
	private void refreshGetContent(boolean result) {
		if (result) {
		// 设置内容
			if (showWindow == 2) {
				edInfoContext.setText(Html.fromHtml(varContent));
			}

		} else {
			// 加载失败
			showTip("信息获取失败！");
		}
	}

	private void getListInfoFromDB() {
		// Clearing the lists and notifying first removes stale rows before either source reloads
		// them.
		arrID.clear();
		arrInfo.clear();
		((BaseAdapter) lvInfo.getAdapter()).notifyDataSetChanged();
		if (webConnect.networkAvailable(this) == false) {// 判断是否联网,没联网
			online = 0;
			DBAdapter db = new DBAdapter(this);
			db.open();
			// Column 0 is read as the id and column 1 as the title.
			Cursor c = db.getHintInfoByService(serviceId);
			if (c.moveToFirst()) {
				do {
					// 判断该id的html文件是否在本地存在，如果存在则显示，否则不显示，取下一个
					String strBpid = c.getString(0);
					Boolean b = hintHtmlExist(strBpid);
					if (b == true) {// 存在
						arrID.add(strBpid);
						arrInfo.add(c.getString(1));
					}
				} while (c.moveToNext());
			}
			c.close();
			db.close();
			BaseAdapter sAdapter = (BaseAdapter) lvInfo.getAdapter();
			sAdapter.notifyDataSetChanged();
		} else {
			getNotifyFromServer();
		}

	}

	// 获取html文件是否存在
	private boolean hintHtmlExist(String strBpid) {
		// The local copy of a notice is expected at savePath + id + ".html".
		File f = new File(savePath + strBpid + ".html");
		boolean b = f.exists();
		return b;
	}

	private void getListInfo() {
		// Reset to 1 before each load so getListInfoFromDB can lower it to 0 when the network is
		// unavailable.
		online = 1;
		getListInfoFromDB();
		if (getting) {
			showTip("系统正在获取数据，请稍后再试！");
			return;
		}

	}

	private void getNotifyFromServer() {
		// The loading overlay and the disabled list stay in place until the handler runs on either
		// outcome.
		UIUtil.loadingInnerShow(rlLoading);
		lvInfo.setEnabled(false);
		new Thread(new Runnable() {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();

			// msgType is ignored; only result chooses what code 0 or -1 is sent.
			private void sendMessage(String msgType, boolean result) {
				if (result) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(-1);
				}

			}

			public void run() {
				try {
					Log.d("song", String.valueOf(curPage));
					getting = true;
					arrID.clear();
					// First call returns a JSON object whose Status 200 means success and whose
					// ReplyObject is the total notice count.
					String strResult = myApp.webSrv.GetNoticeTotle(
							myApp.userBase.ConvertToJson(myApp.userBase),
							serviceId, "");
					// 解析json字符串
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					if (person.getInt("Status") == 200) {
						hintCount = person.getInt("ReplyObject");
						pageCount = hintCount / (countPerPage);
						if (hintCount > countPerPage * pageCount) {
							pageCount = pageCount + 1;
						}

						if (hintCount > 0) {
							// The start index is one-based: curPage 3 asks for 9 items starting at
							// 9*2+1 = 19.
							String result = myApp.webSrv.GetNoticeList(
									myApp.userBase
											.ConvertToJson(myApp.userBase),
									serviceId, countPerPage
											* (curPage - 1) + 1,
									countPerPage);
							// 解析json字符串
							JSONTokener jsonParser1 = new JSONTokener(
									result);
							JSONObject person1 = (JSONObject) jsonParser1
									.nextValue();
							if (person1.getInt("Status") == 200) {
								if (arrTmpInfo.size() > 0)
									arrTmpInfo.clear();
								if (arrID.size() > 0)
									arrID.clear();

								JSONArray arrCommunityList = person1
										.getJSONArray("ReplyObject");
								for (int i = 0; i < arrCommunityList
										.length(); i++) {
									// Each array element is itself a JSON string that is parsed
									// again; id and NoticeCaption are appended together so the two
									// lists stay aligned.
									JSONTokener fileObject = new JSONTokener(
											arrCommunityList.getString(i));
									JSONObject resultFile = (JSONObject) fileObject
											.nextValue();
									arrID.add(resultFile.getString("id"));
									Log.d("arrID", resultFile.getString("id"));
									arrTmpInfo
											.add(resultFile.getString("NoticeCaption"));
									Log.d("arrInfoContent", resultFile.getString("NoticeInfo"));
								}
							}
							// A page that comes back empty is reported the same way as a failed
							// request.
							if (arrTmpInfo.size() > 0) {// 获取到列表信息，则显示当前页列表
								sendMessage("hintCount", true);
							} else {
								sendMessage("hintCount", false);
							}
						} else {// 没有信息
							sendMessage("hintCount", false);
						}
					} else {// 获取失败
						sendMessage("hintCount", false);
					}
				} catch (Exception e) {
					// Network, JSON and cast errors all end in the -1 path, so the list is
					// re-enabled.
					sendMessage("hintCount", false);
				}
			}
		}).start();
	}

	/**
	 * Bound to the main looper so results from the fetch thread touch views only on the UI thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// refreshList clears getting and re-enables the list.
				refreshList(true);
				break;

			// This branch re-enables lvInfo and clears getting, so later fetch requests are
			// accepted.
			case -1:
				getting = false;
				lvInfo.setEnabled(true);
				showTip("信息获取为空！");
				UIUtil.loadingInnerInhide(rlLoading);
				tvInfoRLink.setText("第1页/共0页");
				return;
			}
		}
	};

	private Boolean isFirst = true;

	private void refreshList(boolean result) {
		// Cleared before the copy so a new fetch can be accepted as soon as this page is drawn.
		getting = false;
		UIUtil.loadingInnerInhide(rlLoading);
		if (showWindow == 1) {
			if (arrInfo.size() > 0)
				arrInfo.clear();
			try {
				for (int i = 0; i < arrTmpInfo.size(); i++) {
					arrInfo.add(arrTmpInfo.get(i));
				}
				BaseAdapter sAdapter = (BaseAdapter) lvInfo.getAdapter();
				sAdapter.notifyDataSetChanged();
				tvInfoRLink.setText("第" + String.valueOf(curPage) + "页/"
						+ String.valueOf(pageCount) + "页");

			} catch (Exception e) {
			}
		}
		// Re-enabled even when the list window is not showing, matching the disable in
		// getNotifyFromServer.
		lvInfo.setEnabled(true);
	}

	private void showContentInfo(int position) {
		curPosition = position;
		Intent i = new Intent(this, hintInfoActivity.class);
		i.putExtra("serviceName", serviceName);
		// Offline, arrID holds only entries whose HTML file exists, so positions still line up
		// with the visible titles.
		i.putExtra("hintID", arrID.get(position));
		i.putExtra("online", online);
		startActivity(i);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {// 选中
			switch (buttonView.getId()) {
			case R.id.radio_button2:
				radio_button2.setChecked(false);
				// Rebuilds the screen and fetches curPage again.
				showMain();
				return;
			case R.id.radio_button1:
				radio_button1.setChecked(false);
				if (getting) {
					showTip("系统正在获取数据，请稍后再试！");
					return;
				}
				// Moves to the next page and wraps around: page 3 of 3 becomes 4, which is greater
				// than 3, so it becomes 1.
				if (hintCount > 0) {
					curPage = curPage + 1;
					if (curPage > pageCount) {
						curPage = 1;
					}
					getListInfo();
				}
				return;
			case R.id.radio_button0:
				radio_button0.setChecked(false);
				if (myApp.user.UserType == 2) {// 2 为匿名用户
					showTip("匿名登录用户不能转发至微博！");
					return;
				}
				 gotoWeibo();
				return;
			}
		}
	}

	private void gotoWeibo() {
		// The success toast appears only if updateStatus returns without a WeiboException; on
		// failure the stack trace is printed and a failure toast is shown.
		Weibo weibo = new Weibo();
		weibo.setOAuthConsumer("YOUR_WEIBO_APP_KEY",
				"YOUR_WEIBO_APP_SECRET");
		weibo.setToken("YOUR_WEIBO_ACCESS_TOKEN",
				"YOUR_WEIBO_TOKEN_SECRET");
		try {
			weibo.updateStatus("您尚未绑定微博，不能转发");
			showTip("微博发布成功");
		} catch (WeiboException e) {
			e.printStackTrace();
			showTip("微博发布失败");
		}

	}

	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (online == 0) {// 非联网状态，不判断
			return false;
		}
		// A finger moving up by more than 170 pixels moves forward a page, but only when the last
		// row is visible and curPage is below pageCount; there is no wrap.
		if (e1.getY() - e2.getY() > 170) {
			if (getting) {
				showTip("系统正在获取数据，请稍后再试");
				return false;
			}
			// 当前显示最后一条
			if (listing == false && hintCount > 0) {
				if (lvInfo.getLastVisiblePosition() == arrInfo.size() - 1) {
					if (curPage < pageCount) {
						curPage = curPage + 1;
						tvInfoRLink.setText("第" + String.valueOf(curPage) + "/"
								+ String.valueOf(pageCount) + "页");
						Log.d("song", String.valueOf(curPage));
						getListInfo();
					}
				}
			}
			return false;
		} else if (e1.getY() - e2.getY() < -170) {
			if (getting) {
				showTip("系统正在获取数据，请稍后再试");
				return false;
			}
			// 当前显示第一条
			if (listing == false && hintCount > 0) {
				if (lvInfo.getFirstVisiblePosition() == 0) {
					curPage = curPage - 1;
					if (curPage <= 0) {
						curPage = 1;
					}
					Log.d("song", String.valueOf(curPage));
					getListInfo();
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The views get the event first and the detector gets it afterwards, so a fling over the
		// list still reaches onFling; the detector's result is returned.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	/**
	 * Reads the list reference it is given, so the activity's changes to arrInfo show up after a
	 * notify.
	 */
	private class HintAdapter extends BaseAdapter {
		ArrayList<String> arrInfo = new ArrayList<String>();
		LayoutInflater mInflater;
		Context c;

		HintAdapter(Context context, Activity curActivity,
				ArrayList<String> arrInfo1) {
			this.c = context;
			this.arrInfo = arrInfo1;
			this.mInflater = curActivity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return arrInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return arrInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			CheckBox cbInfoSelect;
			TextView tvInfoItem;
			RelativeLayout rlBack;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated rows are reused through convertView, but their child views are looked up
			// again on every call.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.info_item, null);
			}
			holder.tvInfoItem = (TextView) convertView
					.findViewById(R.id.tvInfoItem);
			holder.tvInfoItem.setText(arrInfo.get(position));

			holder.rlBack = (RelativeLayout) convertView
					.findViewById(R.id.RelativeLayout1);
			if (curPosition == position) {// 已选中
				holder.rlBack.setBackgroundResource(R.drawable.ok_item2);
				holder.tvInfoItem.setTextColor(0xffffffff);
			} else {
				holder.rlBack.setBackgroundResource(R.drawable.ok_item1);
				holder.tvInfoItem.setTextColor(0xff000000);
			}
			// Two specific service ids get their own icon, and every other id gets the default
			// one.
			if (serviceId == 301001) {
				holder.tvInfoItem.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.hint_jingwu, 0, 0, 0);
			} else if (serviceId == 301002) {
				holder.tvInfoItem.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.hint_gonggao, 0, 0, 0);
			} else {
				holder.tvInfoItem.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.hint_tishi, 0, 0, 0);
			}

			return convertView;
		}
	}
}
