/*
 * Shows a list of police notices for one service, chosen by the serviceId extra. With a network,
 * pages come from myApp.webSrv on a worker thread, are parsed from JSON and posted to mHandler,
 * which appends them to listInfo and writes them to the local database. Without a network, the
 * rows saved earlier are read back from DBAdapter instead. Scrolling to the footer asks for the
 * next page through handler message 3, and isLoadingPage keeps one page request in flight at a
 * time. Images for rows with a ".jpg" cover are also saved under save_path, so offline rows point
 * at local files.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import dalderix.mini.policeman.object.PoliceMessage;
import dalderix.mini.policeman.object.UIUtil;
import dalderix.mini.policeman.util.webConnect;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PoliceNoticeActivity extends Activity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private ImageButton back_btn;
	private TextView tv_title;
	private String[] title = { "防范提示", "警务信息", "警方公告" };
	private MessageAdapter adapter = null;
	private ListView listview = null;
	private List<PoliceMessage> listInfo = null;

	private MiniSecApp myApp = null;
	/**
	 * Chooses the placeholder drawable, filters the database rows and is sent with each page
	 * request.
	 */
	private int serviceId = 0;
	private String serviceName = "";

	private List<Map<String, List<PoliceMessage>>> list = null;
	private ProgressDialog proDialog = null;
	private PoliceNoticeFragment policeFragment = null;
	private PoliceMessage message = null;

	private boolean isOnline = false;
	/**
	 * curPage is 1-based and is advanced only by handler message 3 or loadMoreData. It is stepped
	 * back when a page load fails.
	 */
	int pageCount = 0;
	int hintCount = 0;
	int curPage = 1;
	int countPerPage = 10;
	private String save_path = "/sdcard/Police/image/";
	private String ImageURL = "";
	private String filePath = "";
	private View loadView = null;// 表脚View
	private ProgressBar progressBar = null;// 圆形进度条
	private int count = 0;
	/**
	 * Only chooses which log line getNextPageDate prints. It is set by initData and cleared once
	 * the first page arrives.
	 */
	private boolean isFirstLoad = false;// 是否第一次加载数据
	private int total = 0; // 服务器数据总条数
	private int totalPages = 0; // 总页数
	// 定义格式化对象
	SimpleDateFormat sdf = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.police_notice);
		Intent i = getIntent();
		serviceId = i.getIntExtra("serviceId", 0);
		serviceName = i.getStringExtra("serviceName");
		// 格式化对象
		sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		myApp = (MiniSecApp) getApplication();
		imageLoader = ImageLoader.getInstance();
		tv_title = (TextView) findViewById(R.id.system_title);
		back_btn = (ImageButton) findViewById(R.id.ibBack);
		listview = (ListView) findViewById(R.id.info_list);
		listview.setOnItemClickListener(this);
		LayoutInflater inflater = getLayoutInflater();
		loadView = inflater.inflate(R.layout.loading, null);
		progressBar = (ProgressBar) loadView
				.findViewById(R.id.progressbar_moredata);
		listview.addFooterView(loadView);
		listview.setOnScrollListener(this);
		listInfo = new ArrayList<PoliceMessage>();
		proDialog = new ProgressDialog(PoliceNoticeActivity.this);
		proDialog.setCancelable(true);// 可返回
		proDialog.setTitle("提示");
		proDialog.setMessage("努力加载中。。。");
		tv_title.setText(serviceName);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PoliceNoticeActivity.this.finish();

			}
		});
		// 101501 and 301001 each get their own placeholder image; any other id uses the public
		// notice drawable for loading, empty and failed images.
		if (serviceId == 101501) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.police_tip)
					.showImageForEmptyUri(R.drawable.police_tip)
					.showImageOnFail(R.drawable.police_tip).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();
		}else if (serviceId == 301001) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.police_info)
					.showImageForEmptyUri(R.drawable.police_info)
					.showImageOnFail(R.drawable.police_info).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();
		}else {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.public_notice)
					.showImageForEmptyUri(R.drawable.public_notice)
					.showImageOnFail(R.drawable.public_notice).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();
		}
		// Must run last, because the handler cases it leads to use listview, loadView, proDialog
		// and options set above.
		initData();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Offline path. listInfo is emptied first, with message -1 so an existing adapter redraws.
	 * Then one PoliceMessage is rebuilt per stored row for serviceId. The result is message 1 when
	 * rows were found, or message -1 otherwise, which still creates the adapter and dismisses the
	 * dialog.
	 */
	private void getNoticeDateFromDB() {
		proDialog.show();
		new Thread() {
			public void run() {
				super.run();
				if (listInfo.size() > 0) {
					listInfo.clear();
					if (adapter != null) {
						mHandler.sendEmptyMessage(-1);
					}
				}
				DBAdapter db = new DBAdapter(PoliceNoticeActivity.this);
				db.open();
				Cursor cur = db.getHintInfoByService(serviceId);
				// cur.getCount() > 0 makes sure an empty cursor never enters the do-while, which
				// reads a row before it moves.
				if (cur.getCount() > 0 && cur.moveToFirst()) {
					do {
						int policeId = cur.getColumnIndex("policeId");
						int type = cur.getColumnIndex("type");
						int title = cur.getColumnIndex("hint_title");
						int image = cur.getColumnIndex("imageUrl");
						int time = cur.getColumnIndex("create_time");
						int status = cur.getColumnIndex("isRead");

						String policeID = cur.getString(policeId);
						int mType = cur.getInt(type);
						String mTitle = cur.getString(title);
						String mImageUrl = cur.getString(image);
						String mTime = cur.getString(time);
						int isread = cur.getInt(status);
						PoliceMessage message = new PoliceMessage();
						message.setType(mType);
						message.setTitle(mTitle);
						message.setPoliceID(policeID);
						message.setPicurl(mImageUrl);
						message.setCreateTime(mTime);
						message.setIsRead(isread);
						listInfo.add(message);
					} while (cur.moveToNext());
				}
				if (listInfo.size() > 0) {
					Message msg = mHandler.obtainMessage();
					Bundle data = new Bundle();
					msg.obj = listInfo;
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void initData() {
		// The network check decides the source once, here. Later pages are fetched only through
		// the scroll listener, which checks again.
		if (!webConnect.networkAvailable(this)) {// 无网络环境，加载离线数据
			showTip("网络连接失败,加载离线数据");
			getNoticeDateFromDB();
		} else {
			isFirstLoad = true;
			proDialog.show();
			getNextPageDate();
		}
	}

	/**
	 * Fetches page curPage and hands the parsed rows to the handler as message 0. A bad status, an
	 * empty result or any exception becomes message -1.
	 */
	private void getNextPageDate() {

		// 使用另一个线程来执行网络访问操作
		new Thread(new Runnable() {
			public void run() {
				List<PoliceMessage> pageItems = new ArrayList<PoliceMessage>();
				try {
					if (isFirstLoad) {
						System.out.println("第一次加载");
					} else {
						System.out.println("第二次加载");
					}

					// The start index is 1-based. With countPerPage 10 and curPage 3, the request
					// starts at 10 * 2 + 1 = 21 and asks for 10 items.
					String result = myApp.webSrv
							.GetNoticeList(myApp.userBase
									.ConvertToJson(myApp.userBase),
									serviceId, countPerPage * (curPage - 1)
											+ 1, countPerPage);
					System.out.println(myApp.userBase
							.ConvertToJson(myApp.userBase));
					Log.i("getNextPageDate>>>>>", ">>>>>>>result==" + result);

					JSONTokener jsonParser = new JSONTokener(result);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					if (person.getInt("Status") == 200) {
						if (person.getString("OutNum") != null
								&& person.getString("ReplyObject") != null) {
							total = Integer.valueOf(person.getString("OutNum"));
							// Integer division plus one. For example, OutNum 25 gives 25 / 10 + 1
							// = 3 pages, and curPage == totalPages then marks the last page.
							totalPages = total / countPerPage + 1;
							JSONArray arrCommunityList = person
									.getJSONArray("ReplyObject");
							for (int i = 0; i < arrCommunityList.length(); i++) {
								JSONTokener fileObject = new JSONTokener(
										arrCommunityList.getString(i));
								JSONObject resultFile = (JSONObject) fileObject
										.nextValue();
								message = new PoliceMessage();
								message.setTitle(resultFile
										.getString("NoticeCaption"));
								message.setCreateTime(resultFile
										.getString("DataDate"));

								// An empty cover leaves the URL empty, so the image loader shows
								// the empty-URI placeholder. Otherwise the server-relative path is
								// joined to myApp.webUrl.
								if (resultFile.getString("cover").equals("")) {
									message.setPicurl("");
								} else {
									message.setPicurl(myApp.webUrl
											+ resultFile.getString("cover"));
								}
								message.setIsRead(resultFile.getInt("SeeStatus"));
								// Top-level notices are type 1 and the nested Partiarlist entries
								// added below are type 0. Only type 0 rows can be shown gray when
								// read.
								message.setType(1);
								message.setPoliceID(resultFile.getString("id"));
								pageItems.add(message);
								if (resultFile.getJSONArray("Partiarlist")
										.length() > 0) {
									JSONArray array = resultFile
											.getJSONArray("Partiarlist");
									for (int j = 0; j < array.length(); j++) {
										JSONObject json = array
												.getJSONObject(j);
										message = new PoliceMessage();
										message.setTitle(json
												.getString("NoticeCaption"));
										message.setCreateTime(json
												.getString("DataDate"));
										if (json.getString("cover")
												.equals("")) {
											message.setPicurl("");
										} else {
											message.setPicurl(myApp.webUrl
													+ json.getString("cover"));
										}
										message.setIsRead(json
												.getInt("SeeStatus"));
										message.setType(0);
										message.setPoliceID(json
												.getString("id"));
										pageItems.add(message);
									}
								}
							}
						}
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = -1;
						mHandler.sendMessage(msg);
					}
					// A page with no items is still sent as message 0 if earlier pages exist, so
					// the list keeps its rows and is not treated as a failure.
					if (listInfo.size() > 0 || pageItems.size() > 0) {
						Message msg = mHandler.obtainMessage();
						Bundle data = new Bundle();
						msg.obj = pageItems;
						msg.what = 0;
						Log.i("执行了", "listInfo.size==" + listInfo.size());
						mHandler.sendMessage(msg);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = -1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * All UI changes happen here on the main thread. The codes are: -1 failure or nothing to show,
	 * 0 network page ready, 1 offline rows ready, 2 database save finished, 3 fetch the next page,
	 * 4 nothing more to load.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				// A failed next page is asked for again on the next scroll.
				if (isLoadingPage && curPage > 1)
					curPage--;
				isLoadingPage = false;
				System.out.println("刷新数据");
				if (adapter == null) {
					adapter = new MessageAdapter(listInfo);
					// 将适配器添加到listview上
					listview.setAdapter(adapter);
				}
				// The footer is taken away after a failure, so onScrollStateChanged compares
				// against a count without it from then on.
				if (loadView.isShown()) {
					listview.removeFooterView(loadView);
				}
				proDialog.dismiss();
				adapter.notifyDataSetChanged();

				break;
			case 0:
				isFirstLoad = false;
				isLoadingPage = false;
				// msg.obj is the page list built by the worker thread; appending it keeps the
				// earlier pages in listInfo.
				listInfo.addAll((List<PoliceMessage>) msg.obj);
				if (adapter == null) {
					adapter = new MessageAdapter(listInfo);
					// 将适配器添加到listview上
					listview.setAdapter(adapter);
				}
				System.out.println("加载数据case 0");
				// The footer stays while more pages remain, and its spinner is hidden until the
				// next scroll request shows it again.
				if (curPage == totalPages) {
					listview.removeFooterView(loadView);
				}
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				// The whole of listInfo is saved again, not just the new page, so rows from
				// earlier pages are updated each time.
				dealWithDBData(listInfo);
				break;
			// The offline path reaches here first, so the adapter is created here too.
			case 1:
				proDialog.dismiss();
				if (adapter == null) {
					adapter = new MessageAdapter(listInfo);
					listview.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				if (curPage == totalPages) {
					listview.removeFooterView(loadView);
				}
				break;
			case 2:
				proDialog.dismiss();
				break;
			case 3:
				// 加载数据
				curPage++;
				getNextPageDate();
				break;
			case 4:
				if (loadView.isShown()) {
					listview.removeFooterView(loadView);
				}
				showTip("加载完毕");
				break;
			}
		};
	};

	/**
	 * Inserts or updates each row by policeID, so fetching the same page twice gives no
	 * duplicates. Rows whose image URL contains ".jpg" store the expected local file URI and start
	 * a download. Other rows store an empty image path. Message 2 then dismisses the progress
	 * dialog.
	 */
	private void dealWithDBData(List<PoliceMessage> list) {
		DBAdapter db = new DBAdapter(this);
		db.open();
		for (int i = 0; i < list.size(); i++) {
			String id = list.get(i).getPoliceID();
			int type = list.get(i).getType();
			String title = list.get(i).getTitle();
			String imageurl = list.get(i).getPicurl();
			String time = list.get(i).getCreateTime();
			int status = list.get(i).getIsRead();
			if (!imageurl.equals("") && imageurl.contains(".jpg")) {
				// The stored path is built before the download finishes, so an offline row can
				// name a file that is not there yet. The loader then shows the failure
				// placeholder.
				String local = "file://" + save_path + id + ".jpg";
				if (db.hasHintInfo(id)) {
					db.updateHintInfo(serviceId, id, type, title, local, time,
							status);
				} else {
					db.insertHintInfo(serviceId, id, type, title, local, time,
							status);
				}
				downloadImageFromSever(imageurl, id);
			} else {
				if (db.hasHintInfo(id)) {
					db.updateHintInfo(serviceId, id, type, title, "", time,
							status);
				} else {
					db.insertHintInfo(serviceId, id, type, title, "", time,
							status);
				}
			}
		}
		db.close();
		mHandler.sendEmptyMessage(2);
	}

	/**
	 * Shows the shared progress dialog from UIUtil, not the proDialog used by the loading code
	 * here.
	 */
	private void showLoginProgress() {

		UIUtil.showProgressDialog(PoliceNoticeActivity.this, "加载中，请稍后...");
	}

	private void showTip(String strTip) {
		Toast.makeText(PoliceNoticeActivity.this, strTip, Toast.LENGTH_SHORT)
				.show();
	}

	private DisplayImageOptions options;
	private ImageLoader imageLoader = null;

	/**
	 * Fades in an image only the first time its URI loads. The static synchronized list is shared
	 * by every instance and remembers URIs for the life of the process.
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

	/**
	 * Wraps listInfo itself rather than a copy, so the handler's addAll and clear show up after
	 * notifyDataSetChanged.
	 */
	class MessageAdapter extends BaseAdapter {
		private List<PoliceMessage> list_mess = new ArrayList<PoliceMessage>();
		private LayoutInflater mInflater = null;

		public MessageAdapter(List<PoliceMessage> list_mess) {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list_mess = list_mess;
		}

		@Override
		public int getCount() {
			return list_mess == null ? 0 : list_mess.size();
		}

		@Override
		public Object getItem(int position) {
			return list_mess.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused through the ChatHolder tag, so every field is set again below;
			// otherwise a recycled row would keep the old row's title color or image.
			ChatHolder chatHolder = null;
			int type = list_mess.get(position).getType();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.police_notice_items,
						null);
				chatHolder = new ChatHolder();
				chatHolder.tv_title = (TextView) convertView
						.findViewById(R.id.sub_title);
				// Stores the layout's original title colors once per inflated row, so a reused row
				// can drop the gray read color.
				chatHolder.titleColors = chatHolder.tv_title.getTextColors();
				chatHolder.iv_Picture = (ImageView) convertView
						.findViewById(R.id.sub_image);
				chatHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			chatHolder.tv_title.setText(list_mess.get(position).getTitle());
			String time = list_mess.get(position).getCreateTime();
			// Times are parsed as 24-hour values and shown as "<month>月<day>日". Calendar.MONTH is
			// zero-based, so 1 is added. When parsing fails, tvTime keeps whatever text the reused
			// view already had.
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date date = format.parse(time);
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DATE);
				String month_day = month + "月" + day + "日";
				chatHolder.tvTime.setText(month_day);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int status = list_mess.get(position).getIsRead();
			// Only type 0 rows turn gray. Other rows get the title's original colors back.
			if (type == 0 && status == 1) {
				chatHolder.tv_title.setTextColor(Color.GRAY);
			} else {
				chatHolder.tv_title.setTextColor(chatHolder.titleColors);
			}
			String url = list_mess.get(position).getPicurl();
			System.out.println("加载视图");
			// The placeholders and caching come from the options chosen in onCreate; the listeners
			// given here are empty.
			imageLoader.displayImage(url, chatHolder.iv_Picture, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {

						}
					});
			return convertView;
		}

		private class ChatHolder {
			private TextView tv_title;
			private ImageView iv_Picture;
			private TextView tvTime;
			private RelativeLayout top_layout;
			private ColorStateList titleColors;
		}
	}

	/**
	 * Copies one cover image into save_path on a new thread. The file is skipped if it already
	 * exists. A URL without ".jpg" or a path that resolves outside save_path sets localPath to
	 * empty, and then nothing is fetched. The method returns filePath as it reads just after the
	 * thread starts; dealWithDBData ignores this value.
	 */
	private String downloadImageFromSever(final String url, final String ID) {
		new Thread() {
			public void run() {
				super.run();
				String localPath = "";
				File file = new File(save_path);
				if (!file.exists()) {
					file.mkdirs();
				}
				if (!url.equals("") && url.contains(".jpg")) {
					localPath = save_path + ID + ".jpg";
					// The ID comes from the server. Resolving it keeps a value with path segments
					// such as ".." from writing outside save_path.
					if (!isInSaveDir(localPath)) {
						localPath = "";
						filePath = "";
					}
				} else {
					filePath = "";
				}
				// 根据URL创建文件，便于后续操作
				if (new File(localPath).exists()) {
					filePath = localPath;
				} else {
					if (!localPath.equals("")) {
						// Get请求
						HttpGet httpRequest = new HttpGet(url);
						HttpClient httpclient = new DefaultHttpClient();

						try {

							// 发出HTTP request
							HttpResponse httpResponse = httpclient
									.execute(httpRequest);

							// 若状态码为200 ok
							if (httpResponse.getStatusLine().getStatusCode() == 200) {

								HttpEntity httpEntity = httpResponse
										.getEntity();
								InputStream is = httpEntity.getContent();
								byte[] bs = new byte[1024];
								int len;
								File file2 = new File(localPath);
								if (!file2.exists())
									file2.createNewFile();
								OutputStream os = new FileOutputStream(
										localPath);
								while ((len = is.read(bs)) != -1) {
									os.write(bs, 0, len);
								}
								os.close();
								is.close();
								filePath = file2.getAbsolutePath();

							}

						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Log.d("downloadImageFromSever===>>>", "localPath==>>"
								+ localPath);
					} else {
						filePath = "";
					}
				}
			}

		}.start();
		return filePath;
	}

	/**
	 * Compares canonical paths, which resolve ".." and links. The separator is appended so a
	 * sibling folder that only shares the prefix, such as one named "image2", does not match. An
	 * IOException counts as outside.
	 */
	private boolean isInSaveDir(String path) {
		try {
			String base = new File(save_path).getCanonicalPath()
					+ File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The footer view has position listInfo.size(), so a tap on it falls outside the list and
		// is ignored.
		if (arg2 >= listInfo.size()) {
			return;
		}
		Intent mIntent = new Intent(this, PoliceMessageInfo.class);
		mIntent.putExtra("title", serviceName);
		mIntent.putExtra("policeID", listInfo.get(arg2)
				.getPoliceID());
		mIntent.putExtra("comment_title", listInfo.get(arg2).getTitle());
		startActivity(mIntent);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Records the index of the last visible item, footer included, for the check made when
		// scrolling stops.
		lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
	}

	private int lastVisibileItem;
	private boolean isLoadingPage = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// listview.getCount() includes the footer while it is attached. With 10 rows and a footer,
		// the count is 11, and the check passes once index 10 is visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibileItem + 1 == listview.getCount()) {
			if (!webConnect.networkAvailable(this)) {
				mHandler.sendEmptyMessage(4);
			} else if (!isLoadingPage) {
				// The page is compared to the total from the last response; the last page, or an
				// earlier network failure, reports that loading is done through message 4.
				if (curPage != totalPages) {
					isLoadingPage = true;
					progressBar.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(3);
				} else {
					mHandler.sendEmptyMessage(4);
				}
			}
		}
	}

	/**
	 * Does what handler message 3 does but without the isLoadingPage guard, and it needs adapter
	 * to exist already.
	 */
	private void loadMoreData() {

		int count = adapter.getCount();
		Log.e("onScrollStateChanged", "count == " + count);
		curPage++;
		getNextPageDate();
	}

}
