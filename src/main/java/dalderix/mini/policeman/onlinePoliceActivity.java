/*
 * Shows an officer's consultation threads as a paged list, split into a to-do tab and a done tab
 * picked from a two-cell grid. getAdviseList runs on a worker thread. It asks the web service for
 * the item total, derives the page count, fetches one page, builds adviceList rows into
 * arrTmpAdvice and downloads missing avatar photos, then posts a flag to handler. On the main
 * thread, refreshList appends those rows to arrAdvice and either updates the page label or rolls
 * curPage back. The getting flag blocks overlapping loads, an upward fling at the last row loads
 * the next page, and tapping a row opens a chat screen.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.jsonToObject;
import dalderix.mini.policeman.util.adviceList;
import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own gesture listener so that vertical flings anywhere on the screen can trigger
 * paging.
 */
public class onlinePoliceActivity extends Activity implements
		GestureDetector.OnGestureListener {
	GestureDetector detector;
	TextView tvInfoMain;
	TextView tvPage;
	GridView gridview;
	ImageAdapter imgAdapter;
	ListView listview;
	RelativeLayout rlLoading;
	/**
	 * tabIcon and tabName are parallel arrays indexed by grid position, and that position also
	 * becomes hasDealed.
	 */
	public int[] tabIcon = new int[] { R.drawable.icon_daiban,
			R.drawable.icon_lishi };
	public String[] tabName = new String[] { "我的待办", "我的已办" };

	private MiniSecApp myApp;
	int pageCount = 0;// 当前类型数据的总页数
	int hintCount = 0;// 当前类型消息总个数

	/**
	 * curPage is 1-based and, with countPerPage, sets the first item index requested from the
	 * service.
	 */
	int curPage = 1;
	int countPerPage = 5;
	/**
	 * Set when a load starts and cleared only in refreshList on the main thread, so every user
	 * action that would start a second load is refused meanwhile.
	 */
	boolean getting = false;
	int serviceID = 401002;
	/**
	 * 0 selects the to-do tab and 1 the done tab; it is sent unchanged to both service calls.
	 */
	int hasDealed;

	Bitmap bitmap = null;
	/**
	 * Avatar cache folder; getAdviseList checks the same path literally when deciding whether to
	 * download.
	 */
	private static final String savePath = "/mnt/sdcard/Police/";

	adviceList chat;
	/**
	 * arrAdvice is what the list shows and is changed only on the main thread; the worker fills
	 * arrTmpAdvice, which refreshList then appends.
	 */
	private List<adviceList> arrAdvice = new ArrayList<adviceList>();
	private List<adviceList> arrTmpAdvice = new ArrayList<adviceList>();
	/**
	 * Stays false through the first onResume so the load started by onCreate is not repeated.
	 */
	private boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();
		detector = new GestureDetector(this);
		showMain();
	}

	private void showMain() {
		hasDealed = 0;
		setContentView(R.layout.online_police);
		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		tvInfoMain = (TextView) this.findViewById(R.id.tvInfoMain);
		tvInfoMain.setText("我的待办");
		tvPage = (TextView) this.findViewById(R.id.tvPage);
		gridview = (GridView) findViewById(R.id.gdMenu);

		imgAdapter = new ImageAdapter(this);
		gridview.setAdapter(imgAdapter);
		gridview.setOnItemClickListener(new GridItemClickListener());

		// 获得咨询建议列表
		getAdviseList();
		// getAdviseList was already called before listview is looked up; this works because its
		// result arrives through handler on the main thread, which runs only after showMain
		// returns.
		listview = (ListView) findViewById(R.id.lvChat);
		// The adapter ignores the list passed in and reads arrAdvice directly.
		ChatAdapter listAdapter = new ChatAdapter(onlinePoliceActivity.this,
				arrAdvice);
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showAdviceInfo(position);
			}
		});

		ImageButton info = (ImageButton) findViewById(R.id.button);
		info.setVisibility(View.GONE);

		ImageButton btnBack = (ImageButton) findViewById(R.id.ibBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View viewParam) {
				onlinePoliceActivity.this.finish();
			}
		});
	}

	/**
	 * A failed page rolls curPage back, so the next fling asks for the same page again; for
	 * example, a failed page 3 leaves curPage at 2. The page label changes only on success, and
	 * any exception here is swallowed.
	 */
	private void refreshList(boolean result) {
		getting = false;
		try {
			for (int i = 0; i < arrTmpAdvice.size(); i++) {
				arrAdvice.add(arrTmpAdvice.get(i));
			}

			BaseAdapter sAdapter = (BaseAdapter) listview.getAdapter();
			sAdapter.notifyDataSetChanged();

			if (result) {
				tvPage.setText("第" + String.valueOf(curPage) + "/"
						+ String.valueOf(pageCount) + "页");
			} else if (curPage > 1) {
				curPage--;
			}
		} catch (Exception e) {
		}
	}

	private void getAdviseList() {
		// With no network, the increment made by onFling is undone at once, since no message will
		// come back to do it.
		boolean isConn = webConnect.networkAvailable(this);
		if (!isConn) {
			showTip("网络连接失败，暂时无法获取咨询建议！");
			if (curPage > 1)
				curPage--;
		} else {			
			if (getting) {
				showTip("系统正在获取数据，请稍后再试！");
			} else {
				getting = true;
				new Thread(new Runnable() {

					// One Message and Bundle per run; sendMessage is reached at most once, because
					// every call is followed by a return or by the end of run.
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();

					private void sendMessage(String msgType, boolean result) {
						bundle.putBoolean(msgType, result);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

					public void run() {
						String strResult = null;
						try {
							// 首先获取消息总数，计算总页数
							arrTmpAdvice.clear();
							// The item total is fetched first, on every page load, so that
							// pageCount and hintCount stay current.
							String strResultP = myApp.webSrv
									.GetQuestionAnswerThemeTotle(
											myApp.userBase
													.ConvertToJson(myApp.userBase),
											serviceID, hasDealed, -1);
							JSONTokener jsonParserP = new JSONTokener(
									strResultP);
							JSONObject personP = (JSONObject) jsonParserP
									.nextValue();
							if (personP.getInt("Status") == 200) {
								hintCount = personP.getInt("ReplyObject");

								// Ceiling division: 12 items at 5 per page gives 12 / 5 = 2, then
								// 12 > 10 adds one, so pageCount is 3.
								pageCount = hintCount / countPerPage;
								if (hintCount > countPerPage * pageCount)
									pageCount++;

								// An empty result reports failure, so the list stays empty and the
								// page label is not updated.
								if (hintCount == 0) {
									sendMessage("getList", false);
									return;
								}
							} else {
								sendMessage("getList", false);
								return;
							}

							boolean isDownload = false;
							// The start index is 1-based: page 3 asks for 5 items starting at 5 *
							// 2 + 1 = 11.
							strResult = myApp.webSrv
									.GetQuestionAnswerThemeList(
											myApp.userBase
													.ConvertToJson(myApp.userBase),
											serviceID, hasDealed, countPerPage
													* (curPage - 1) + 1,
											countPerPage);
							Log.i("GetQuestionAnswerThemeList>>>===",
									"strResult==" + strResult);
							JSONTokener jsonParser = new JSONTokener(strResult);
							JSONObject person = (JSONObject) jsonParser
									.nextValue();
							if (person.getInt("Status") == 200) {
								// ReplyObject is first read as a string so that an empty or "null"
								// reply is skipped before array parsing; a non-200 status here
								// still ends in a success message with no rows.
								String strList = person.getString("ReplyObject");
								if ((strList.compareTo("") != 0)
										&& (strList.compareTo("null") != 0)) {
									JSONArray arrCommunityList = person
											.getJSONArray("ReplyObject");
									for (int j = 0; j < arrCommunityList
											.length(); j++) {
										JSONTokener fileObject = new JSONTokener(
												arrCommunityList.getString(j));
										JSONObject resultFile = (JSONObject) fileObject
												.nextValue();

										// Every row is marked hasReply, which makes getView show
										// the name, time and unread marker; title is never set
										// here.
										chat = new adviceList();
										chat.id = resultFile.getString("id");
										chat.EndTime = resultFile
												.getString("EndPhoneTime");
										chat.hasReply = true;
										chat.ReplyID = resultFile
												.getString("RequestID");
										chat.isRead = resultFile
												.getInt("IsReadPolice");
										// The name lookup runs once per row on this worker thread,
										// together with any photo download below.
										chat.ReplyName = jsonToObject
												.getUserNameById(myApp,
														chat.ReplyID);
										// A photo is downloaded only when no cached file exists;
										// the download result is only logged.
										File f = new File("/mnt/sdcard/Police/"
												+ chat.ReplyID + ".jpg");
										if (!f.exists()) {
											isDownload = photoUtil.downPhoto(
													myApp, chat.ReplyID);
										}
										Log.e("isDownload==>>", "isDownload="
												+ isDownload);
										arrTmpAdvice.add(chat);
									}
								}
							} 
							
						} catch (Exception e) {
							// Rows parsed before the failure are dropped so that refreshList
							// appends nothing.
							arrTmpAdvice.clear();
							sendMessage("getError", false);
							return;
						}
						// Not reached after an exception, which sends getError instead and drops
						// any rows added before the failure.
						sendMessage("getList", true);
					}

				}).start();
			}
		}
	}

	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			System.out.println("重新刷新列表");
			// Only the to-do tab is reloaded on return, since returning can change items there,
			// unless a reload (such as the one a reply starts) is already running; curPage is
			// reset to 1 because arrAdvice is emptied.
			if (tvInfoMain.getText().toString().equals("我的待办") && !getting) {
				arrAdvice.clear();
				((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
				curPage = 1;
				getAdviseList();
			}
		}
		isRefresh = true;
	}

	/**
	 * Bound to the main looper, so refreshList and the adapter update always run on the UI thread
	 * whichever thread sends the message.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("getList")) {
				boolean result = msg.getData().getBoolean("getList");
				refreshList(result);
			} else if (msg.getData().containsKey("getError")) {
				// An error is handled as a failed page (curPage rollback, getting cleared) plus a
				// toast.
				refreshList(false);
				showTip("网络连接失败，暂时无法获取咨询建议！");
			}
		}
	};

	/**
	 * position indexes arrAdvice directly, matching ChatAdapter's item order.
	 */
	private void showAdviceInfo(int position) {
		boolean isConn = webConnect.networkAvailable(this);
		if (!isConn) {
			showTip("网络连接失败，暂时无法获取咨询建议！");
		} else {
			Intent i = new Intent(onlinePoliceActivity.this,
					onlineP2pActivity.class);
			i.putExtra("policeID", myApp.user.UserId);
			i.putExtra("policeName", myApp.user.UserName);
			i.putExtra("phoneID", arrAdvice.get(position).ReplyID);
			i.putExtra("phoneName", arrAdvice.get(position).ReplyName);
			adviceList chat = arrAdvice.get(position);
			i.putExtra("chatid", chat.id);
			// Request code 1 is not checked in onActivityResult; only the result code matters
			// there.
			startActivityForResult(i, 1);
		}
	}

	/**
	 * A RESULT_OK return reloads the to-do tab from page 1, while the done tab is left as shown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			if (hasDealed == 0) {
				// 当前正在显示待办，重新刷新待办列表
				arrAdvice.clear();
				((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
				curPage = 1;
				getAdviseList();
			}
		}
	}

	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Decodes the file twice: first only its bounds, then the pixels, with a whole-number sample
	 * size picked from the longer side compared with the screen.
	 */
	private Bitmap getFixedBitmap(String filePath) {
		Log.d("path===>>>", "path==" + filePath);
		Bitmap bitmap;
		File file = new File(filePath);
		if (file.exists()) {

			Display mDisplay = this.getWindowManager().getDefaultDisplay();
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 只读取图片尺寸，此时把options.inJustDecodeBounds 设为true
			newOpts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(filePath, newOpts);// 此时返回的bitmap为null
			// 计算缩放比
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			float hh = mDisplay.getHeight();// 屏幕高度
			float ww = mDisplay.getWidth();// 屏幕宽度
			// 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
			int be = 1;// be=1表示不缩放
			if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = (int) (newOpts.outWidth / ww);
			} else if (w <= h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				// For a tall image, 800x1600 on a 1280-high screen gives (int) 1.25 = 1, so it is
				// decoded at full size.
				be = (int) (newOpts.outHeight / hh);
			}
			// The computed ratio is used as the sample size; for example a 2000x1000 image on a
			// 720-wide screen gives be = 2.
			if (be <= 0) {
				be = 1;
			}
			newOpts.inSampleSize = be;// 设置缩放比例
			// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
			bitmap = BitmapFactory.decodeFile(filePath, newOpts);

		} else
			bitmap = null;

		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the last avatar decoded by getView is held in this field, so only that one is
		// recycled here.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	private class ChatAdapter extends BaseAdapter {

		private Context context = null;
		private LayoutInflater inflater = null;

		private int COME_MSG = 0;
		private int TO_MSG = 1;

		public ChatAdapter(Context context, List<adviceList> chatList) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);

		}

		public int getCount() {
			return arrAdvice.size();
		}

		public Object getItem(int position) {

			return arrAdvice.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private class ChatHolder {
			private TextView tvTitle;
			private TextView tvTime;

			private ImageView customIcon;

			private ImageView tipImage;

		}

		/**
		 * Every row reports view type 0, so all recycled row views are interchangeable.
		 */
		public int getItemViewType(int position) {
			adviceList chat = arrAdvice.get(position);
			int iType = 0;

			return iType;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder = null;

			// Holder pattern: the child views are looked up once per inflated row and reused
			// through the view's tag.
			if (convertView == null) {
				chatHolder = new ChatHolder();

				convertView = inflater.inflate(R.layout.online_police_item,
						null);

				chatHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				chatHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				chatHolder.customIcon = (ImageView) convertView
						.findViewById(R.id.custom_image);

				chatHolder.tipImage = (ImageView) convertView
						.findViewById(R.id.tip);

				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			// The title is replaced by ReplyName whenever hasReply is set, which getAdviseList
			// does for every row.
			chatHolder.tvTitle.setText(arrAdvice.get(position).title);
			if (arrAdvice.get(position).hasReply) {
				chatHolder.tvTitle
						.setText(arrAdvice.get(position).ReplyName);
				chatHolder.tvTime.setText(arrAdvice.get(position).EndTime);
				// isRead equal to 0 shows the unread marker; INVISIBLE rather than GONE keeps the
				// row layout steady.
				if (arrAdvice.get(position).isRead == 0)
					chatHolder.tipImage.setVisibility(View.VISIBLE);
				else
					chatHolder.tipImage.setVisibility(View.INVISIBLE);

				// An empty ReplyID has no cached picture, so the icon is left empty.
				if (!arrAdvice.get(position).ReplyID.equals("")) {
					String loadPth = savePath
							+ arrAdvice.get(position).ReplyID + ".jpg";
					Log.i("loadPth==== ==", "loadPth==" + loadPth);
					File f = new File(savePath
							+ arrAdvice.get(position).ReplyID + ".jpg");
					if (f.exists()) {
						// The avatar is decoded from disk on every bind and stored in the
						// activity's bitmap field; a failed decode falls back to the default icon.
						bitmap = getFixedBitmap(loadPth);
						if (bitmap == null) {
							chatHolder.customIcon
									.setBackgroundResource(R.drawable.minjing1);
						} else {
							Drawable drawable = new BitmapDrawable(bitmap);
							chatHolder.customIcon
									.setBackgroundDrawable(drawable);
						}
					} else {
						chatHolder.customIcon
								.setBackgroundResource(R.drawable.minjing1);
					}
				} else {
					chatHolder.customIcon.setBackgroundDrawable(null);
				}
			}
			return convertView;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// All events reach the views first, then the detector too, so a fling over the list is
		// still seen; the detector's answer is what gets returned.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// An upward swipe: the finger must end more than 200 pixels above where it started.
		if (e1.getY() - e2.getY() > 200) {
			if (getting)
				showTip("正在获取数据，请稍后再试");
			else {
				// The next page loads only when the last loaded row is visible and more pages
				// remain; for example, with pageCount 3 and curPage 2 it asks for page 3 and
				// appends it.
				if (hintCount > 0
						&& listview.getLastVisiblePosition() == arrAdvice
								.size() - 1 && curPage < pageCount) {
					// 加页
					curPage++;
					// 获取咨询建议
					getAdviseList();
				}
			}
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

	class GridItemClickListener implements AdapterView.OnItemClickListener { // 响应grid_item的点击事件
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (getting) {
				showTip("系统正在获取数据，请稍后再试");
			} else {
				// Counters and paging are reset before the switch so that getAdviseList starts the
				// new tab at page 1.
				pageCount = 0;// 当前类型数据的总页数
				hintCount = 0;// 当前类型消息总个数
				curPage = 1;
				arg1.setSelected(true);
				// The tapped grid position doubles as the service flag: 0 for to-do, 1 for done.
				hasDealed = arg2;
				if (arg2 == 0)
					tvInfoMain.setText("我的待办");
				else
					tvInfoMain.setText("我的已办");
				arrAdvice.clear();
				((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
				getAdviseList();
			}
		}
	}

	/**
	 * Builds the two tab cells from tabIcon and tabName, inflating a new view on each call without
	 * reuse; getItem carries no data.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return true;
		}

		public int getCount() {
			return tabIcon.length;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			view = View.inflate(mContext, R.layout.tab_indicator, null);
			ImageView image = (ImageView) view.findViewById(R.id.imgTab);
			TextView text = (TextView) view.findViewById(R.id.tvTab);
			image.setImageResource(tabIcon[position]);
			text.setText(tabName[position]);
			return view;
		}

	}
}
