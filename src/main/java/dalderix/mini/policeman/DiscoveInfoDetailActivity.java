/*
 * Shows the detail screen for one posting, filling its header from the launching intent's extras,
 * and loads two lists from the web service on background threads: the icons of users tied to the
 * posting and its reply comments. Both loaders parse JSON and report back through a main-looper
 * handler by message code, which fills the icon strip or the comment adapter and dismisses the
 * shared progress dialog. onCreate must build the loader options, start the loaders and then bind
 * the views. This order holds because the handler runs on the main thread, so no message can be
 * handled before onCreate returns. The static commId picks the posting both loaders query, and
 * returning from the compose screen with result data reloads the replies.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalderix.mini.policeman.object.EZCommentsBean;
import dalderix.mini.policeman.util.ftpService;
import dalderix.mini.policeman.widget.PullToRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DiscoveInfoDetailActivity extends Activity {
	/**
	 * Set in onCreate; the worker threads read webSrv, userBase and httpUrl from it, so it must be
	 * assigned before initData starts them.
	 */
	public static MiniSecApp myApp;
	GridView gridView;
	RelativeLayout itmel;
	private PullToRefreshLayout pullRefreshLayout = null;
	private ListView pullListView = null;
	private List<Map<String, Object>> list = null;
	private PoliceCommentAdapter policeAdapter = null;
	private LinearLayout imageLayout = null;
	/**
	 * Each map holds "nick", "name", "type" (the Integer usertype) and "icon" (an absolute URL or
	 * an empty string); getCustomIconList replaces it with a new list on each call.
	 */
	public List<Map<String, Object>> listIcons = null;
	private String iconUrl = "";
	SimpleDateFormat sdf = null;
	/**
	 * Backing list of policeAdapter; it is changed only on the main thread (handler, task
	 * callbacks, onActivityResult), each time followed by notifyDataSetChanged.
	 */
	private List<EZCommentsBean> listComm = null;
	private RelativeLayout relativelayout = null;
	private ProgressDialog dialog = null;

	private String policeUrl = "";
	private String policeId = "";
	/**
	 * getPoliceIcon appends each listUrl entry to this directory to decide whether a download is
	 * needed.
	 */
	private String savePath = "/mnt/sdcard/Police/";
	/**
	 * Receives the icon value of every parsed reply, including empty strings for replies without
	 * an icon, appended from the reply loader's worker thread.
	 */
	private List<String> listUrl = null;
	private String picName = "";
	/**
	 * Static and taken from the "commId" extra; both loaders send it to the service, so a second
	 * instance of this screen overwrites it for the first.
	 */
	public static String commId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_detail_layout);
		// Must be assigned before initView and loadImagesList call displayImage on it.
		imageLoader = ImageLoader.getInstance();
		myApp = (MiniSecApp) getApplication();
		dialog = new ProgressDialog(this);
		dialog.setMessage("\u62fc\u547d\u52a0\u8f7d\u4e2d...");
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listComm = new ArrayList<EZCommentsBean>();
		Intent intent = getIntent();
		iconUrl = intent.getStringExtra("icon");
		name = intent.getStringExtra("nick");
		userName = intent.getStringExtra("name");
		time = intent.getStringExtra("time");
		content = intent.getStringExtra("comm");
		video_info = intent.getStringExtra("intro");
		zanNum = intent.getStringExtra("zanNum");
		commNum = intent.getStringExtra("commNum");
		commId  = intent.getStringExtra("commId");
		// initData starts the worker threads and initView creates imageLayout and policeAdapter;
		// the handler cases that use those views run only after onCreate returns, so both are set
		// by then.
		initLoaderOption();
		initData();
		initView();

	
	}

	private void initData() {
		listUrl = new ArrayList<String>();
		getCustomIconList();
		getCustomReplyComments();
	}

	/**
	 * Runs on its own thread and, for each listUrl entry whose file under savePath is missing,
	 * calls ftpService.downFile with that entry; entries whose file already exists are skipped.
	 */
	private void getPoliceIcon() {

		new Thread() {
			public void run() {
				super.run();
				if (listUrl != null) {
					for (int i = 0; i < listUrl.size(); i++) {
						String temp = listUrl.get(i);
						String path = savePath + temp;
						File file = new File(path);
						if (!file.exists()) {
							ftpService.downFile(temp);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on a worker thread and always returns null at once, so callers get the comments only
	 * through message 0, which adds the loaded rows to listComm on the main thread, or -1 (empty
	 * array). On a parse or network exception the rows read so far are still sent with message 0.
	 */
	private List<EZCommentsBean> getCustomReplyComments() {
		
		new Thread() {
			public void run() {
				super.run();
				String nick = "";
				String time = "";
				String icon = "";
				String comm = "";
				List<EZCommentsBean> batch = new ArrayList<EZCommentsBean>();
				try {
					String info = myApp.webSrv.getEZReplyCommentsList(
							myApp.userBase.ConvertToJson(myApp.userBase), commId);
					JSONObject jsonObject = new JSONObject(info);
					Log.d("getCustomReplyComments==========", "commId=="+commId+"result=="+info);
					JSONArray jsonP = jsonObject.getJSONArray("replyArr");
					int count = jsonP.length();
					if (count > 0) {
						EZCommentsBean ez = null;
						for (int i = 0; i < count; i++) {
							ez = new EZCommentsBean();
							// This local commId shadows the static field, so the bean gets the
							// row's replyId while the query above still used the posting's id.
							String commId = jsonP.getJSONObject(i).getString(
									"replyId");
							nick = jsonP.getJSONObject(i).getString("nick_name");
							icon = jsonP.getJSONObject(i).getString(
									"custom_icon");
							time = jsonP.getJSONObject(i).getString("send_time");
							comm = jsonP.getJSONObject(i).getString("comment");
							ez.setCommId(commId);
							ez.setNick(nick);
							// userName is this activity's field from the "name" extra, so every
							// reply bean carries the same user name rather than one taken from the
							// row.
							ez.setUserName(userName);
							String temp = "";
							if (!icon.equals("")) {
								// For example, a custom_icon of "x.png" becomes httpUrl +
								// "/PhoneApp/x.png"; an empty value stays empty so the adapter
								// sees no URL.
								temp = myApp.httpUrl + "/PhoneApp/" + icon;
								ez.setIcon(temp);
							} else {
								ez.setIcon("");
							}
							// The reply array has no like count here, so every reply starts at
							// "0".
							ez.setZan("0");
							// send_time must match "yyyy-MM-dd HH:mm:ss"; otherwise parse throws
							// and the batch stops; rows read so far are still delivered.
							Date dt = sdf.parse(time);
							ez.setTime(dt);
							ez.setComment(comm);
							
							// An empty icon is still appended, so listUrl has one entry per parsed
							// reply.
							listUrl.add(ez.getIcon());
							// Rows are collected here and handed to listComm on the main thread
							// by message 0.
							batch.add(ez);
						}
						handler.obtainMessage(0, batch).sendToTarget();
						
					} else
						handler.sendEmptyMessage(-1);
				} catch (Exception ex) {
					Log.e("getCustomReplyComments", "load failed", ex);
					handler.obtainMessage(0, batch).sendToTarget();
				}
			};
		}.start();
		// Callers, including GetReplyCommentListTask, always get null here; the real rows reach
		// listComm only through message 0.
		return null;

	}
	
	/**
	 * Called on the main thread by message 1; appends one ImageView per listIcons row to
	 * imageLayout, in list order, each added at 60 by 60 with padding, and the image loader fills
	 * each one from its "icon" URL.
	 */
	private void loadImagesList() {
		
		if (listIcons != null) {
			int count = listIcons.size();
			if (count > 0) {
				int type = 0;
				for (int i = 0; i < count; ) {
					 
					type = (Integer) listIcons.get(i).get("type");
					
					String icon = listIcons.get(i).get("icon").toString();
					ImageView image = new ImageView(DiscoveInfoDetailActivity.this);
					 
					image.setPadding(10, 2, 0, 10); 
					imageLoader.displayImage(icon, image);
					imageLayout.addView(image, 60, 60);
					i += 1;
				}

			}
		}
	}

	/**
	 * Shows the progress dialog and fills listIcons on a worker thread; message 1 means rows are
	 * ready, 1001 means the array was empty. On an exception the error is logged and 1001 is sent
	 * so the dialog is dismissed.
	 */
	private void getCustomIconList() {
		// Set to a new list before the thread starts, so the rows message 1 reads come only from
		// this call.
		listIcons = new ArrayList<Map<String, Object>>();
		// Dismissed by whichever of messages 0, -1, 1 or 1001 arrives first; later dismiss calls
		// on the already dismissed dialog have no effect.
		dialog.show();
		new Thread() {
			public void run() {
				super.run();
				String name = "";
				String nick = "";
				int type = 0;
				String temp = "";
				try {
					String info = myApp.webSrv
							.GetCustomIconList(commId);
					JSONTokener jsonParserP = new JSONTokener(info);
					JSONObject jsonObject = (JSONObject) jsonParserP
							.nextValue();
					Log.d("getCustomIconList=", "commId=="+commId+"result=="+info);
					JSONArray jsonP = jsonObject.getJSONArray("commLikeArr");
					int count = jsonP.length();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							nick = jsonP.getJSONObject(i)
									.getString("nick_name");
							name = jsonP.getJSONObject(i).getString("username");
							temp = jsonP.getJSONObject(i).getString(
									"custom_icon");
							type = jsonP.getJSONObject(i).getInt("usertype");
							map.put("nick", nick);
							map.put("name", name);
							map.put("type", type);
							// usertype above 0 resolves the icon under "/Upload/", otherwise under
							// "/PhoneApp/": usertype 1 with "a.jpg" gives httpUrl +
							// "/Upload/a.jpg", usertype 0 gives httpUrl + "/PhoneApp/a.jpg".
							if (type > 0) {

								if (!temp.equals("")) {
									temp = myApp.httpUrl + "/Upload/" + temp;
									map.put("icon", temp);
								} else {
									map.put("icon", "");
								}
							} else {
								if (!temp.equals("")) {
									temp = myApp.httpUrl + "/PhoneApp/" + temp;
									map.put("icon", temp);
								} else {
									map.put("icon", "");
								}
							}
							listIcons.add(map);

						}

						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(1001);

					}
				} catch (Exception ex) {
					Log.e("getCustomIconList", "load failed", ex);
					handler.sendEmptyMessage(1001);
				}
			};
		}.start();

	}

	private ImageButton back_btn;
	private ImageView userIcon;
	private TextView name_tv, time_tv, content_tv, video_info_tv, zan_num_tv,
			discover_num_tv, comm_tv;
	private String name, time, content, video_info, zanNum, commNum,userName;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Builds display options with a placeholder for loading and empty URIs, an error image on
	 * failure, memory and disk caching, RGB_565 bitmaps and exact scaling.
	 */
	private void initLoaderOption() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user2)
				.showImageForEmptyUri(R.drawable.user2)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.ibBack);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		name_tv = (TextView) findViewById(R.id.name);
		time_tv = (TextView) findViewById(R.id.send_time);
		content_tv = (TextView) findViewById(R.id.content);
		video_info_tv = (TextView) findViewById(R.id.video_info_tv);
		zan_num_tv = (TextView) findViewById(R.id.zan_num_tv);
		discover_num_tv = (TextView) findViewById(R.id.discover_num_tv);
		comm_tv = (TextView) findViewById(R.id.comm_et);

		name_tv.setText(name);
		time_tv.setText(time);
		content_tv.setText(content);
		video_info_tv.setText(video_info);
		zan_num_tv.setText(zanNum);
		discover_num_tv.setText(commNum);
		// The "icon" extra must be present because equals is called on it; an empty string shows
		// the user1 drawable instead of loading a URL.
		if (!iconUrl.equals("")) {
			imageLoader.displayImage(iconUrl, userIcon);
		} else {
			userIcon.setBackgroundResource(R.drawable.user1);
		}
 
		relativelayout = (RelativeLayout) findViewById(R.id.comments_layout);
		imageLayout = (LinearLayout) findViewById(R.id.custom_icon_layout);
		pullListView = (ListView) findViewById(R.id.content_view);
		// The adapter wraps listComm itself, so later changes to that list appear after
		// notifyDataSetChanged without setting a new adapter.
		policeAdapter = new PoliceCommentAdapter(this, listComm);
		pullListView.setAdapter(policeAdapter);
		pullListView.setOnItemClickListener(null);

		// only user type 1 may see the comments area
		if (myApp.user.UserType == 1) {
			relativelayout.setVisibility(View.VISIBLE);
		} else {
			relativelayout.setVisibility(View.GONE);
		}
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		comm_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// user type 2 is not logged in
				if (myApp.user.UserType == 2) {
					Toast.makeText(getApplicationContext(), "请登录", Toast.LENGTH_SHORT).show();
					
				}
				else{
					Intent intent = new Intent(DiscoveInfoDetailActivity.this,
							CustomSendDialogActivity.class);
			  
					intent.putExtra("state", "1");
					// Request code 2000 is the one onActivityResult matches to reload the replies.
					startActivityForResult(intent, 2000);
				}
			}
		});
	}

	/**
	 * Bound to the main looper so worker threads can post here; codes 0 and -1 come from the reply
	 * loader, 1 and 1001 from the icon loader.
	 */
	public final Handler handler = new Handler(
			Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				// 0 comes from the reply loader and carries the rows to add.
				listComm.addAll((List<EZCommentsBean>) msg.obj);
				policeAdapter.notifyDataSetChanged();
				break;
			// Sent when replyArr is empty; listComm is left unchanged and only a toast is shown.
			case -1:
				Toast.makeText(getApplicationContext(), "\u6682\u65e0\u8bc4\u8bba",
						Toast.LENGTH_SHORT).show();
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			// Sent after listIcons holds at least one row, so loadImagesList has something to add.
			case 1:
				
				loadImagesList();
				dialog.dismiss();
				break;
			case 1001:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Downloads a single path through ftpService on the calling thread, with no check for an
	 * existing file.
	 */
	private void getPoliceIcon(String path) {
		ftpService.downFile(path);
		
    	
	}

	private void getReplyCommentList(boolean headerOrFooter,
			PullToRefreshLayout refreashLayout) {
		new GetReplyCommentListTask(headerOrFooter, refreashLayout).execute();
	}

	/**
	 * doInBackground gets null from getCustomReplyComments, so onPostExecute only ends the refresh
	 * or load-more animation; the rows arrive separately through message 0.
	 */
	private class GetReplyCommentListTask extends
			AsyncTask<Void, Void, List<EZCommentsBean>> {

		private boolean mHeaderOrFooter;
		private PullToRefreshLayout refreashLayout;
		/**
		 * Starts at 0, and onError runs only when it is nonzero.
		 */
		private int mErrorCode = 0;

		public GetReplyCommentListTask() {
		}

		public GetReplyCommentListTask(boolean headerOrFooter,
				PullToRefreshLayout pullRefeashLayout) {
			mHeaderOrFooter = headerOrFooter;
			refreashLayout = pullRefeashLayout;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<EZCommentsBean> doInBackground(Void... params) {
			return getCustomReplyComments();
		}

		@Override
		protected void onPostExecute(List<EZCommentsBean> result) {
			super.onPostExecute(result);
			// true ends a pull-down refresh and, when a result is present, clears listComm before
			// adding; false ends a load-more and appends.
			if (mHeaderOrFooter) {
				refreashLayout.refreshFinish(0);
			} else {
				refreashLayout.loadmoreFinish(0);
			}
			if (result != null) {
				if (mHeaderOrFooter) {
					listComm.clear();
				}
				// With an empty adapter and an empty result the list is hidden instead of showing
				// no rows.
				if (policeAdapter.getCount() == 0
						&& result.size() == 0) {
					pullListView.setVisibility(View.GONE);
				} else {
					this.addCommentsList(result);
				}

				policeAdapter.notifyDataSetChanged();
			}

			if (mErrorCode != 0) {
				onError(mErrorCode);
			}
		}

		private void addCommentsList(List<EZCommentsBean> InfoList) {
			int count = InfoList.size();
			for (int i = 0; i < count; i++) {
				listComm.add(InfoList.get(i));
			}

		}

		protected void onError(int errorCode) {
			if (policeAdapter.getCount() == 0) {
				pullListView.setVisibility(View.GONE);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.get_camera_list_fail, errorCode);
			}
		}
	}

	/**
	 * Neither callback loads data: onRefresh waits 2000 ms through a handler on the calling
	 * thread's looper before calling refreshFinish, and onLoadMore finishes at once.
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 千万别忘了告诉控件刷新完毕了哦！
					pullToRefreshLayout
							.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 2000);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			// 千万别忘了告诉控件加载完毕了哦！
			pullToRefreshLayout.loadmoreFinish(0);
		}

	}

	/**
	 * Only request 2000 with a non-null data intent reloads; the list is cleared and the adapter
	 * notified at once, so it shows no rows until message 0 refills it, while any null-data return
	 * only refreshes the adapter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			switch (requestCode) {
			case 2000:
			
				listComm.clear();
				getCustomReplyComments();
				policeAdapter.notifyDataSetChanged();
				
				break;
			}
		}
		else{
			policeAdapter.notifyDataSetChanged();
		}
	}

	
	
	
}
