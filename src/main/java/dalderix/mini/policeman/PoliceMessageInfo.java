/*
 * Shows one notice as a web page with its comment thread underneath, and lets the current user
 * delete their own comments. Start-up fetches the notice on a worker thread to get the page URL,
 * and the WebView loads it. The first time loading reaches 100 percent, the comments are fetched,
 * parsed into CommentDetail objects, sorted and shown through CommentsListAdapter. Worker threads
 * never touch views; they post messages or runnables to mHandler, which updates listComm and the
 * widgets on the main thread. Avatar files are downloaded into localDir by FTP and decoded from
 * there when rows are bound, while new comments come back from InputEditBoxActivity as a list that
 * replaces the current one.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import dalderix.mini.policeman.object.CommentDetail;
import dalderix.mini.policeman.object.UserListView;
import dalderix.mini.policeman.util.ftpService;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PoliceMessageInfo extends Activity {
	private WebView webView = null;
	private UserListView listComments = null;
	private ProgressDialog proDialog = null;
	private String title = "";
	private MiniSecApp myApp;
	/**
	 * Notice id from the launching intent ("policeID"); every server call and the comment editor
	 * use it to pick the notice.
	 */
	private String policeId = "";// commentID
	private String comm_title = "";
	/**
	 * Page address taken from the notice's NoticeInfo field. The detail thread sets it before
	 * posting message 1, and the handler reads it only after that message arrives.
	 */
	private String webUrl = "";
	private TextView tv_title;
	private ImageButton back_btn;
	private ScrollView scrollView = null;
	private TextView tv_empty = null;
	private TextView comm_et;

	private RelativeLayout comm_layout = null;
	/**
	 * Comments currently shown and the adapter's only data. Loaders fill a separate list off the
	 * main thread and swap it in here through a posted runnable, so the adapter is not shown a
	 * half-filled list.
	 */
	private List<CommentDetail> listComm = null;
	/**
	 * Avatar folder: FTP saves files here and getView decodes them from here; isInLocalDir keeps
	 * each name inside it.
	 */
	private String localDir = "/mnt/sdcard/Police/";
	CommentsListAdapter commAdapter = null;
	InputMethodManager imm = null;
	SimpleDateFormat sdf = null;
	AlertDialog tempDialog = null;
	EditText edtInput = null;
	/**
	 * Holds only the bitmap decoded for the most recently bound row; each getView call overwrites
	 * it, and onDestroy recycles whichever one is left.
	 */
	Bitmap bm = null;
	Utility utility = null;
	private RelativeLayout comment_layout;

	/**
	 * Message codes drive the page flow. 1 loads the notice URL, progress first reaching 100 posts 2, 2
	 * fetches comments, and 3 shows them and starts avatar downloads. The other codes report
	 * errors or delete results. Background threads post here so that views are touched only on the
	 * main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:// error
				proDialog.dismiss();
				break;
			case 0:// no data
				showTip("数据获取出现错误！");
				break;
			case 1:// get data success
				webView.loadUrl(webUrl);
				break;
			case 2:// page loaded
				proDialog.dismiss();
				// Dismisses the page dialog, then getCommentsFromServe shows it again until the
				// comments arrive.
				getCommentsFromServe();// 获取评论数据
				break;
			case 3:// compile the list view
				getUserDataByFTP();// 通过FTP获取用户头像
				scrollView.smoothScrollTo(0, 2);
				commAdapter.notifyDataSetChanged();
				proDialog.dismiss();
				break;
			case 4:
				proDialog.dismiss();
				break;
			case 5:// send comment failed , resend please
				comm_et.setText("");
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
				}
				showTip("评论发表失败，请重试！");
				break;
			case 6:// 删除评论成功
				// A successful delete reloads the whole thread from the server rather than
				// removing the row locally.
				refreshCommmentsList();
				proDialog.dismiss();
				break;
			case 7:
				showTip("删除失败，请重试！");
				proDialog.dismiss();
				break;
			case 8:
				showTip("评论内容不能为空！");
				proDialog.dismiss();
				break;
			case 9:
				showTip("删除成功！");
				commAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Set the first time the page reaches 100 percent, so later progress events, including those
	 * of links opened inside the WebView, do not fetch the comments again.
	 */
	boolean isRef = false;

	// load picture method
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.police_info_layout);
		proDialog = new ProgressDialog(this);
		proDialog.setCancelable(true);
		// The second call wins, so Back cannot close the dialog; only the handler or the WebView
		// callbacks dismiss it.
		proDialog.setCancelable(false);
		proDialog.setTitle("提示");
		proDialog.setMessage("拼命加载中，请稍等...");
		utility = new Utility();
		// One pattern serves both for parsing the server's DataDate strings and for showing times
		// in rows, so the two must stay in the same format.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imageLoader = ImageLoader.getInstance();


		myApp = (MiniSecApp) getApplication();
		Intent intent = this.getIntent();
		title = intent.getStringExtra("title");
		policeId = intent.getStringExtra("policeID");
		comm_title = intent.getStringExtra("comment_title");
		
		webView = (WebView) this.findViewById(R.id.webView);
		comm_layout = (RelativeLayout) this.findViewById(R.id.webView_layout);
		comm_et = (TextView) this.findViewById(R.id.comm_et);
		
		// 初始化标题

		tv_title = (TextView) this.findViewById(R.id.system_title);
		back_btn = (ImageButton) this.findViewById(R.id.ibBack);
		scrollView = (ScrollView) this.findViewById(R.id.scrollview);
		tv_title.setText(title);

		// 初始化列表
		listComments = (UserListView) this.findViewById(R.id.list_comm);

		listComm = new ArrayList<CommentDetail>();
		commAdapter = new CommentsListAdapter();
		listComments.setAdapter(commAdapter);

		// 设置WebView属性，能够执行Javascrip脚本
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 设置Web视图
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// The dialog is shown again on every progress step below 100. Reaching 100 the
				// first time hands off to message 2, which also starts loading comments.
				if (progress == 100) {

					if (!isRef) {
						isRef = true;
						mHandler.sendEmptyMessage(2);
					}

				} else {
					proDialog.show();

				}

				super.onProgressChanged(view, progress);
			}
		});
		// 设置Web视图
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this WebView; returning true tells the WebView the load was
				// handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A load error only shows a toast with the WebView's description and scrolls back
				// near the top.
				Toast.makeText(PoliceMessageInfo.this, "Oh no! " + description,
						Toast.LENGTH_SHORT).show();

				scrollView.smoothScrollTo(0, 2);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				proDialog.dismiss();
				Log.i("执行的加载完成操作", "执行的加载完成操作   onPageFinished===");
				// Each finished page scrolls near the top and moves focus to the title view.
				scrollView.smoothScrollTo(0, 2);

				tv_title.setFocusable(true);
				tv_title.setFocusableInTouchMode(true);
				tv_title.requestFocus();
			}

		});
		// 返回
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		comm_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The editor gets the notice id under "commid"; its result comes back through
				// onActivityResult.
				Intent intent = new Intent(PoliceMessageInfo.this,
						InputEditBoxActivity.class);
				intent.putExtra("commid", policeId);
				startActivityForResult(intent, 1000);
			}
		});

		// Display options for the universal image loader: a placeholder while loading or for an
		// empty URI, another icon on failure, memory and disk caching, and RGB_565 decoding, which
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user2) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.user2) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.work_icon1) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY) // 设置图片的解码类型
				.build(); // 创建配置过得DisplayImageOption对象

		boolean isConnect = webConnect.networkAvailable(this);

		// 判断是否联网，未联网则跳转到错误界面
		if (!isConnect) {
			Intent mIntent = new Intent(this, NetWorkErrActivity.class);
			mIntent.putExtra("title", title);
			startActivity(mIntent);
			finish();

		} else {
			// 请求数据
			getDetailData();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, so any child that returns RESULT_OK with a "data" list
		// replaces the comments, whatever the request code.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// The cast is unchecked. An extra of another element type fails with
			// ClassCastException only when the loop below reads its elements.
			List<CommentDetail> list = (List<CommentDetail>) data.getExtras()
					.getSerializable("data");
			// An empty list leaves the shown comments as they are.
			if (list.size() > 0) {
				listComm.clear();
				for (CommentDetail detail : list) {
					listComm.add(detail);
				}
				commAdapter.notifyDataSetChanged();
				if (proDialog != null) {
					proDialog.dismiss();
				}

			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Reloads comments after a delete. It repeats the parsing in getCommentsFromServe but ends
	 * with message 9, which notifies the adapter and shows the delete tip, and it scrolls to the
	 * bottom instead of starting avatar downloads.
	 */
	private void refreshCommmentsList() {
		proDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final List<CommentDetail> fetched = new ArrayList<CommentDetail>();
					String js = myApp.webSrv.GetNoticeForum(
							myApp.userBase.ConvertToJson(myApp.userBase),
							policeId);
					JSONTokener jsonParser = new JSONTokener(js);
					JSONObject person = (JSONObject) jsonParser.nextValue();

					int statu = person.getInt("Status");
					if (statu == 200) {
						JSONArray replexArr = person
								.getJSONArray("ReplyObject");

						if (replexArr != null) {
							for (int i = 0; i < replexArr.length(); i++) {
								CommentDetail det = new CommentDetail();
								String noticeId = ((JSONObject) replexArr
										.get(i)).getString("id");// 评论Id
								String CommID = ((JSONObject) replexArr.get(i))
										.getString("ForumCreateID");
								String image = ((JSONObject) replexArr.get(i))
										.getString("ForumImag");
								String name = ((JSONObject) replexArr.get(i))
										.getString("ForumName");
								String date = ((JSONObject) replexArr.get(i))
										.getString("DataDate");
								int type = ((JSONObject) replexArr.get(i))
										.getInt("UserType");
								String info = ((JSONObject) replexArr.get(i))
										.getString("ForumInfo");
								det.setID(CommID);
								det.setNoticeID(noticeId);
								det.setImageUrl(image);
								det.setNickName(name);
								det.setSendTime(sdf.parse(date));
								det.setContent(info);
								det.setType(type);
								fetched.add(det);

							}
							Collections.sort(fetched);// 进行排序，然后加载到列表上去
						} else {
							mHandler.sendEmptyMessage(0);
						}
						// 使滚动条自动下拉到最下面
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listComm.clear();
								listComm.addAll(fetched);
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});

						mHandler.sendEmptyMessage(9);

					} else {
						// A non-200 status also ends with message 9 and leaves listComm unchanged.
						mHandler.sendEmptyMessage(9);
					}

				} catch (Exception e) {
					// Parsing, date or network failures post -1, which only dismisses the dialog.
					mHandler.sendEmptyMessage(-1);

				}
			}

		}).start();
	}

	private void getUserDataByFTP() {
		// Copied on the main thread, so the download thread walks a fixed list even if a later
		// load replaces listComm.
		final List<CommentDetail> snapshot = new ArrayList<CommentDetail>(listComm);

		new Thread() {
			@Override
			public void run() {
				super.run();
				for (int i = 0; i < snapshot.size(); i++) {
					String name = snapshot.get(i).getImageUrl();// 用户头像
					int type = snapshot.get(i).getType();// 用户类型
					// Names that would resolve outside localDir are skipped before any file or FTP
					// call.
					if (!isInLocalDir(name)) {
						continue;
					}
					File f = new File(localDir + name);
					// Only missing files are fetched, and a file already on disk is not refreshed.
					// The result is only logged; a row shows the file the next time getView binds
					// it.
					if (!f.exists()) {
						boolean flag = ftpService.downFileByUserType(name,
								type);
						Log.d("图片下载", "下载结果===》》》" + flag);
					}
				}
			}

		}.start();
	}

	/**
	 * Resolves both paths with getCanonicalPath, which removes .. segments, and accepts the name
	 * only if the result lies under localDir plus a separator. Example: "a.png" resolves inside
	 * the Police folder and passes, while "../x.png" resolves to its parent folder and fails. Null
	 * names and I/O errors count as outside.
	 */
	private boolean isInLocalDir(String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(localDir).getCanonicalPath();
			String target = new File(localDir + name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Fetches the comment thread for policeId on a worker thread. Each ReplyObject entry becomes
	 * one CommentDetail: id becomes the notice id used for deletion, ForumCreateID the author id
	 * compared with RequestID, ForumImag the avatar file name, and DataDate is parsed with sdf.
	 * The batch is sorted by CommentDetail's own ordering.
	 */
	private void getCommentsFromServe() {
		proDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final List<CommentDetail> fetched = new ArrayList<CommentDetail>();
					String js = myApp.webSrv.GetNoticeForum(
							myApp.userBase.ConvertToJson(myApp.userBase),
							policeId);
					JSONTokener jsonParser = new JSONTokener(js);
					JSONObject person = (JSONObject) jsonParser.nextValue();

					int statu = person.getInt("Status");
					if (statu == 200) {
						JSONArray replexArr = person
								.getJSONArray("ReplyObject");

						if (replexArr != null) {
							for (int i = 0; i < replexArr.length(); i++) {
								CommentDetail det = new CommentDetail();
								String noticeId = ((JSONObject) replexArr
										.get(i)).getString("id");// 评论Id
								String CommID = ((JSONObject) replexArr.get(i))
										.getString("ForumCreateID");
								String image = ((JSONObject) replexArr.get(i))
										.getString("ForumImag");
								String name = ((JSONObject) replexArr.get(i))
										.getString("ForumName");
								String date = ((JSONObject) replexArr.get(i))
										.getString("DataDate");
								int type = ((JSONObject) replexArr.get(i))
										.getInt("UserType");
								String info = ((JSONObject) replexArr.get(i))
										.getString("ForumInfo");
								det.setID(CommID);
								det.setNoticeID(noticeId);
								det.setImageUrl(image);
								det.setNickName(name);
								det.setSendTime(sdf.parse(date));
								det.setContent(info);
								det.setType(type);
								fetched.add(det);

							}
							Collections.sort(fetched);// 进行排序，然后加载到列表上去
						} else {
							mHandler.sendEmptyMessage(0);
						}
						// Posted ahead of message 3, so listComm already holds the new batch when
						// message 3 snapshots it for avatar downloads.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listComm.clear();
								listComm.addAll(fetched);
								commAdapter.notifyDataSetChanged();
							}
						});
						// An empty thread posts -1, which only closes the dialog, so no avatar
						// download starts.
						if (fetched.size() > 0) {
							mHandler.sendEmptyMessage(3);
						} else {
							mHandler.sendEmptyMessage(-1);
						}
					} else {
						mHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					// Any parse, network or date error drops the whole batch. listComm is left
					// as it was.
					mHandler.sendEmptyMessage(-1);

				}
			}

		}).start();

	}

	/**
	 * Fetches the notice itself; its NoticeInfo field is the URL the WebView shows. Status 200
	 * leads to message 1 and exceptions lead to message 0. Any other status posts nothing, so
	 * neither the page nor the comments load.
	 */
	private void getDetailData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String js = myApp.webSrv.GetNotice(
							myApp.userBase.ConvertToJson(myApp.userBase),
							policeId);
					JSONTokener jsonParser = new JSONTokener(js);
					JSONObject person = (JSONObject) jsonParser.nextValue();

					int statu = person.getInt("Status");
					if (statu == 200) {
						JSONObject replexObj = person
								.getJSONObject("ReplyObject");
						if (replexObj == null) {
							mHandler.sendEmptyMessage(0);
						} else {
							// ReplyObject is parsed again from its own text, which gives an equal
							// JSONObject.
							JSONTokener noticeJson = new JSONTokener(replexObj
									.toString());
							JSONObject noticerObj = (JSONObject) noticeJson
									.nextValue();

							webUrl = noticerObj.getString("NoticeInfo");
							if (webUrl != null) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(0);
							}
						}

					}

				} catch (Exception e) {
					mHandler.sendEmptyMessage(0);

				}
			}

		}).start();

	}

	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmap of the last bound row.
		if (bm != null) {
			if (bm != null || bm.isRecycled() == false) {
				bm.recycle();// 回收图片所占的内存
				bm = null;
			}
		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	/**
	 * Returns whole minutes between the given sdf time and now: (now - then) / 60000 ms, truncated
	 * toward zero. Example: a comment sent 150 seconds ago gives 2. A time in the future gives a
	 * negative count, and a gap too large for an int makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int stringDaysBetween(String smdate) throws ParseException,
			java.text.ParseException {
		long time1 = sdf.parse(smdate).getTime();
		long time2 = new Date().getTime();
		long between_days = (time2 - time1) / (1000 * 60);
		return Integer.parseInt(String.valueOf(between_days));
	}

	/* 评论数据的适配器 */
	class CommentsListAdapter extends BaseAdapter {
		/**
		 * Every adapter read goes straight to listComm, so that list should change only on the
		 * main thread and be followed by notifyDataSetChanged.
		 */
		private LayoutInflater mInflater = null;
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public CommentsListAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			Log.e("CommentsListAdapter>>>+++", "list.size()==" + listComm.size());
			return listComm.size();
		}

		@Override
		public Object getItem(int position) {

			return listComm.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ChatHolder holder = new ChatHolder();

			// A new row is inflated on every call and the holder is not attached to it, so nothing
			// carries over between calls.
			View v = mInflater.inflate(R.layout.comment_list_items, null);

			holder.nick_tv = (TextView) v.findViewById(R.id.name);
			holder.Comment_tv = (TextView) v.findViewById(R.id.content);
			holder.time_tv = (TextView) v.findViewById(R.id.send_time);
			holder.iv_Picture = (ImageView) v.findViewById(R.id.user_icon);
			holder.delete_tv = (TextView) v.findViewById(R.id.dele_tv);

			holder.nick_tv.setText(listComm.get(position).getNickName());
			holder.Comment_tv.setText(listComm.get(position).getContent());

			// sendTime is formatted with sdf and parsed back, which keeps its seconds but drops
			// milliseconds before the minutes are counted.
			try {
				// 计算时间间隔
				int mins = stringDaysBetween(sdf.format(listComm.get(position)
						.getSendTime()));
				Log.d("hhhhhhhhh", "间隔时间：" + mins + "分钟");
				// A count of 0 shows a just-now text, 1 to 29 and any negative count show a
				// minutes-ago text, and 30 or more show the full sdf timestamp. Example: 45
				// minutes gives the timestamp.
				if (mins == 0) {
					holder.time_tv.setText("刚刚");
				} else {
					if (mins < 30) {
						holder.time_tv.setText(mins + "分钟前");
					} else {
						holder.time_tv.setText(sdf.format(listComm.get(position)
								.getSendTime()));

					}
				}

			} catch (ParseException e) {

				e.printStackTrace();
			} catch (java.text.ParseException e) {
				
				e.printStackTrace();
			}
			String name = listComm.get(position).getImageUrl();
			String commID = listComm.get(position).getID();
			String url = "file://" + localDir + name;
			Log.d("local", "file path ==" + localDir + name);
			// Only names inside localDir are decoded. Otherwise, or when the file is missing or
			// cannot be decoded, the image is cleared with null.
			bm = isInLocalDir(name) ? BitmapFactory.decodeFile(localDir + name) : null;
			holder.iv_Picture.setImageBitmap(bm);
			// 当id与本地的id相同时，删除按钮才显示可见
			if (myApp.userBase.RequestID != null) {
				if (commID.equals(myApp.userBase.RequestID)) {// 评论数据是自己发的
				} else {
					holder.delete_tv.setVisibility(View.GONE);
				}
			} else {
				holder.delete_tv.setVisibility(View.GONE);
			}

			holder.delete_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// User type 2 gets a login prompt instead of a delete: OK opens userLogin with
					// auto set to 1, and Cancel closes this screen.
					if (myApp.user.UserType == 2) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								PoliceMessageInfo.this)
								.setTitle("提示")
								.setMessage("您还没登，请登录再操作")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														PoliceMessageInfo.this,
														userLogin.class);
												intent.putExtra("auto", 1);
												startActivity(intent);

											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();

											}
										}).show();

					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(
								PoliceMessageInfo.this)
								.setTitle("提示")
								.setMessage("确实要删除吗")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												// 执行删除操作
												new Thread() {
													@Override
													public void run() {
														super.run();
														String noticeID = listComm
																.get(position)
																.getNoticeID();
														String js = myApp.webSrv
																.DeleteNoticeForum(
																		myApp.userBase
																				.ConvertToJson(myApp.userBase),
																		noticeID);
														JSONTokener jsonParser = new JSONTokener(
																js);
														JSONObject person;
														try {
															person = (JSONObject) jsonParser
																	.nextValue();
															int statu = person
																	.getInt("Status");
															if (statu == 200) {
																mHandler.sendEmptyMessage(6);
															} else {
																mHandler.sendEmptyMessage(7);
															}

														} catch (JSONException e) {

															e.printStackTrace();
														}

													}
												}.start();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												// Cancelling the confirmation also closes this
												// screen.
												finish();
											}
										}).show();
					}

				}
			});

			return v;
		}

	}

	/**
	 * Per-row view references, filled in getView.
	 */
	private class ChatHolder {
		public TextView nick_tv;
		public TextView delete_tv;
		public TextView edit_tv;
		public ImageView iv_Picture;
		public TextView Comment_tv;
		public TextView time_tv;
	}

	/**
	 * Fades an image in over 200 ms only the first time its URI finishes loading in the process.
	 * The URI list is static and synchronized, so every listener shares it and loader threads can
	 * add to it concurrently.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 200);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	class Utility {
		/**
		 * Sets the list's height to the sum of all row heights plus the dividers between them.
		 * Rows come from the adapter of listComments, not from the listView argument, and are
		 * measured with measure(0, 0), an unspecified spec. Example: three rows of 100 px with a 2
		 * px divider give 100 * 3 + 2 * 2 = 304.
		 */
		public void setListViewHeightBasedOnChildren(final ListView listView) {
			CommentsListAdapter listAdapter = (CommentsListAdapter) listComments
					.getAdapter();
			if (listAdapter != null) {
				int totalHeight = 0;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					View listItem = listAdapter.getView(i, null, listView);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// With no rows the divider term is negative: a count of 0 and a 2 px divider give
				// -2.
				params.height = totalHeight
						+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
				listView.setLayoutParams(params);
			}

		}
	}
}
