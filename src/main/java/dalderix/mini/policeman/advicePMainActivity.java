/*
 * Shows the consultation items of one business type, chosen by the caller, under two tabs: pending
 * and handled. A tab click, or a confirmed return from the detail screen, calls getAdviseList. It
 * starts a worker thread that fetches the total count, derives pageCount, fetches the rows,
 * fetches each row's interaction count and downloads any missing avatar, then posts a "getList"
 * flag to the main-thread handler. refreshList copies arrTmpAdvice into arrAdvice, which
 * ChatAdapter draws. The getting flag is set before each fetch thread and cleared once the result
 * is handled, so tab clicks, flings and new fetches are refused while one runs.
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
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.jsonToObject;
import dalderix.mini.policeman.util.TextViewSetEllipsis;
import dalderix.mini.policeman.util.adviceList;
import dalderix.mini.policeman.util.ftpService;
import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class advicePMainActivity extends Activity implements GestureDetector.OnGestureListener {

	// 头像图片的本地存放目录
	private static final String savePath = "/sdcard/Police/";
	/**
	 * Application object whose webSrv and userBase are used by every request below.
	 */
	private MiniSecApp myApp;
	GridView gridview;
	Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;
	ImageAdapter imgAdapter;
	ListView listview;
	TextView tvInfoMain,tvPage;
	Intent intent;
	adviceList chat;
	RelativeLayout rlLoading;
	/**
	 * 1-based index into tabService and serviceType; it is 1 when the caller sends no "btnSelNO"
	 * extra.
	 */
	int btnSelNO;
	// GridView item 的图标及文字
	public int[] tabIcon = { R.drawable.icon_daiban, R.drawable.icon_lishi };

	/**
	 * Position 0 is the pending tab and position 1 the handled tab; GridItemClickListener stores
	 * the clicked position directly in hasDealed.
	 */
	public String[] tabName = { "我的待办", "我的已办" };
	// 各业务类型所对应的业务代码
	private int[] tabService = { 501001, 501004, 501003, 501002, 501009,
			501008, 501006, 501005 };
	// 存储未读信息数量
	private int[] unReadCount = new int[8];
	// 业务类型的文字样式
	private String[] serviceType = { "身份证", "出入境", "治安管理 ", "户籍", "法制",
			"网安", "其它", "消防" };

	/**
	 * Receives every touch through dispatchTouchEvent, so flings made over the list still reach
	 * onFling.
	 */
	GestureDetector detector;
	ChatAdapter listAdapter;// 自定义的Adapter
	ServiceAdapter srcAdapter;// 自定义的Adapter
	/**
	 * Sent as the status argument to both list requests and also picks which list request is made:
	 * 0 for pending, 1 for handled.
	 */
	int hasDealed; // 是否已处理 0，1 同时分页处理标记
	int pageCount = 0; // 总页数
	int hintCount = 0; // 总计数
	/**
	 * 1-based; only the handled request uses it to compute its start row.
	 */
	int curPage = 1; // 当前页码

	int countPerPage = 3;// 每页的条数

	/**
	 * Set on the UI thread before a fetch thread starts and cleared when the result is handled, so
	 * only one fetch runs at a time.
	 */
	boolean getting = false;// 是否正在获取数据

	/**
	 * Rows drawn by ChatAdapter; changed only on the main thread, in refreshList and the tab
	 * click.
	 */
	private List<adviceList> arrAdvice = new ArrayList<adviceList>();

	/**
	 * Filled by the worker thread and read by refreshList only after the "getList" message
	 * arrives.
	 */
	private List<adviceList> arrTmpAdvice = new ArrayList<adviceList>();

	int curPage1 = 0;

	/** 线程通讯类 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		// Dispatches on the bundle key: "getList" goes to refreshList and "unReadCount" to
		// refreshUnReadCount, and any other message is ignored. The handler uses the main looper,
		// so adapter updates happen on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			System.out.println("(msg.getData().containsKey().... "+msg.getData().containsKey("getList"));
			if (msg.getData().containsKey("getList")) 
			{
				boolean result = msg.getData().getBoolean("getList");
				System.out.println("刷新数据");
				refreshList(result);
			}else if(msg.getData().containsKey("unReadCount"))
			{
				boolean result = msg.getData().getBoolean("unReadCount");
				refreshUnReadCount(result);
			}
		};

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();

		// The activity itself is the gesture listener, so onFling below handles page changes.
		detector = new GestureDetector(this);
		
		intent = getIntent();
		// 获取从主页面传来的业务类型序号，从1开始
		btnSelNO = intent.getIntExtra("btnSelNO", 1);
		imgAdapter = new ImageAdapter(this);

		// Both adapters are created before showMain, because showMain attaches them to the views
		// it inflates.
		listAdapter = new ChatAdapter(this, arrAdvice);

		showMain();

	}

	// 显示主页面
	private void showMain() {
		// Resets to the pending tab so the first load matches the "我的待办" title set below.
		hasDealed = 0;

		setContentView(R.layout.advice_p_main);

		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		tvInfoMain = (TextView) findViewById(R.id.tvInfoMain);
		tvInfoMain.setText("我的待办");
		tvPage = (TextView) findViewById(R.id.tvPage);
		gridview = (GridView) findViewById(R.id.gdMenu);

		gridview.setAdapter(imgAdapter);
		gridview.setOnItemClickListener(new GridItemClickListener());
		listview = (ListView) findViewById(R.id.lvChat);
		
		listview.setAdapter(listAdapter);
		//设置点击事件，点击listview跳到单条纪录信息界面
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
					// position indexes arrAdvice directly, because the list has no header rows.
					showAdviceInfo(position);
			}
		});
		
		//返回按钮
		ImageButton btnBack = (ImageButton) findViewById(R.id.ibBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击返回按钮，将intent带回，不需要任何传递参数，关闭当前界面
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		//listview滚动时更新页码显示
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				}
				
			}

			// Only the handled tab is paged by countPerPage, because the pending tab asks for up
			// to 20 rows at once. With curPage 2 and pageCount 3 the label reads "第2/共3页".
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//如果是我的已办则显示页码
				if(tvInfoMain.getText().toString().equals("我的已办"))
				{
					// Before the first count arrives pageCount is 0, and the label keeps its old
					// text.
					if(pageCount!=0){
						tvPage.setText("第"+curPage+"/共"+pageCount+"页");
				}//如果是我的待办业务的滚动界面则讲tvPage设置为空
				}else
				{
					tvPage.setText("");
				}
			}
		});

		// 获取咨询建议数据
		getAdviseList();
	}

	// 转到咨询的信息界面
	private void showAdviceInfo(int position) {
		//获取到id和title，将这两个数据传递给单件记录界面，进行取数据
		Intent i = new Intent(this, advicePInfoActivity.class);
		// The detail screen receives the row's id, its title and askType 2; requestCode 1 is not
		// checked on return.
		i.putExtra("bpid", arrAdvice.get(position).id);
		i.putExtra("title", arrAdvice.get(position).title);
		i.putExtra("askType", 2);
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads only on RESULT_OK while the pending tab is shown. Handling an item
		// changes the pending set, while the handled tab keeps its current page.
		switch(resultCode){
		case RESULT_OK:
			if(hasDealed==0){
			//处理完建议以后，就返回建议主界面刷新后台数据
			getAdviseList();}
			break;
		default:
			break;}
	}


	// 获取咨询的列表数据
	private void getAdviseList() {
		// Shows a toast and does nothing else when the network is down or a fetch is already
		// running.
		System.out.println("getAdviseList");
		
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，暂时无法获取咨询建议！");
		} else if (getting) {
			showTip("系统正在获取数据，请稍后再试！");
		} else {
			// Set here on the UI thread, not inside the thread, so a second click made before the
			// thread runs is already refused.
			getting = true;
			new Thread(new Runnable() {
				// One Message and Bundle per thread; each exit path below calls sendMessage once
				// and then ends.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				public void run() {
					String strResult;
					String strResultP;
					
					JSONObject person;
					JSONTokener jsonParser;
					JSONObject personP;
					JSONTokener jsonParserP;
					try {
						// Drops the rows of an earlier fetch so they are not appended to the new
						// result.
						arrTmpAdvice.clear();
						//id 业务类型 是否已处理
						strResultP = myApp.webSrv.GetQuestionAnswerThemeTotle(
								myApp.userBase.ConvertToJson(myApp.userBase),
								tabService[btnSelNO-1], hasDealed, -1);
						System.out.println("strResultP.." + strResultP);
						jsonParserP = new JSONTokener(strResultP);
						personP = (JSONObject) jsonParserP.nextValue();
						// Status 200 marks success and ReplyObject holds the total count; any
						// other status reports failure without requesting the list.
						if (personP.getInt("Status") == 200) {
							// 获取总条数
							hintCount = personP.getInt("ReplyObject");
							// 获取总数除以每页数量为总页数
							pageCount = hintCount / countPerPage;
							// Rounds the page count up: 7 items at 3 per page gives 7/3 = 2, and
							// since 7 > 3*2 it becomes 3.
							if (hintCount > countPerPage * pageCount) {
								pageCount++;
							}
						} else {
							getting = false;
							sendMessage("getList", false);
							return;
						}

						// With a zero total the list request is skipped, and refreshList then
						// leaves the list empty.
						if (hintCount == 0) {
							getting = false;
							sendMessage("getList", false);
						} else {
							// The pending tab uses start -1 and 20 rows. The handled tab asks for
							// countPerPage rows from countPerPage*(curPage-1)+1, so page 2 starts
							// at row 4.
							if (hasDealed == 0)
							{
								// 获取我的待办列表
								strResult = myApp.webSrv
										.GetQuestionAnswerThemeList(
												myApp.userBase
														.ConvertToJson(myApp.userBase),
												tabService[btnSelNO-1],
												hasDealed, -1, 20);
							}
							else
							{
								
								// 获取我的已办列表
								strResult = myApp.webSrv
										.GetQuestionAnswerThemeList(
												myApp.userBase
														.ConvertToJson(myApp.userBase),
												tabService[btnSelNO-1],
												hasDealed, countPerPage*(curPage-1)+1, countPerPage);
							}
							Log.d("tabService[btnSelNO-1]===", "tabServer==" + tabService[btnSelNO-1]+"hasDclear=="+hasDealed+"id=="+ myApp.userBase
									.ConvertToJson(myApp.userBase));
							Log.d("strResult>>>>>>>===", "strResult===>>" + strResult);
							jsonParser = new JSONTokener(strResult);
							person = (JSONObject) jsonParser.nextValue();
							// ReplyObject is first read as text to reject "" and "null", and only
							// then read as an array.
							if (person.getInt("Status") == 200) {
								String strList = person
										.getString("ReplyObject");
								if (strList.compareTo("") != 0&&strList.compareTo("null") != 0) {
										JSONArray arrCommunityList = person.getJSONArray("ReplyObject");
										for (int i = 0; i < arrCommunityList.length(); i++) {
											// Each array element is parsed again from its string
											// form into its own JSONObject.
											JSONTokener fileObject = new JSONTokener(arrCommunityList.getString(i));
											JSONObject resultFile = (JSONObject) fileObject.nextValue();
											chat = new adviceList();
											chat.id = resultFile.getString("id");
											chat.title = resultFile.getString("QuestionTitle");
											chat.EndPoliceReply = resultFile.getString("EndPhoneReply");
											// A row counts as answered only if EndPhoneReply is
											// non-empty, is not the text "null" and differs from
											// the title. Only then are the reply time, RequestID
											// and display name read; otherwise only CreateDate is
											// read.
											if (chat.EndPoliceReply.compareTo(chat.title) != 0 && chat.EndPoliceReply.compareTo("") != 0&&chat.EndPoliceReply.compareTo("null") != 0) {
												chat.EndTime = resultFile.getString("EndPhoneTime");
												chat.startTime = resultFile.getString("CreateDate");
												chat.hasReply = true;
												chat.ReplyID = resultFile.getString("RequestID");
												chat.ReplyName = jsonToObject.getUserNameById(myApp, chat.ReplyID);
											} else {
												chat.hasReply = false;
												chat.startTime = resultFile.getString("CreateDate");
											}
											// Defaults: zero interactions and read. Rows built
											// here therefore keep the unread marker hidden in
											// getView.
											chat.infoCount=0;
											chat.isRead=1;
											// One extra request per row for its interaction count;
											// a non-200 status leaves the count at 0.
											String s=myApp.webSrv.GetQuestionAnswerDetailTotle(myApp.userBase.ConvertToJson(myApp.userBase),chat.id);
											JSONTokener j1 = new JSONTokener(s);
											JSONObject p1 = (JSONObject) j1.nextValue();
											if (p1.getInt("Status") == 200) {
												chat.infoCount = p1.getInt("ReplyObject");
											} 
											// Avatars are cached under savePath as ReplyID +
											// ".jpg", so each replier's photo is downloaded once;
											// getView checks the same path.
											File f=new File(savePath + chat.ReplyID + ".jpg");
											if(!f.exists())
											{
												ftpService.downLoadPhoto(myApp, chat.ReplyID, chat.ReplyID + ".jpg");
											}
											arrTmpAdvice.add(chat);
										}
										// Success is reported only after every row is built;
										// getting stays true until refreshList clears it on the
										// main thread.
										sendMessage("getList", true);
										return;
								}
							}
							getting = false;
							sendMessage("getList", false);
						}
					} catch (Exception ce) {
						getting = false;
						sendMessage("getList", false);
					}
				}
			}).start();
		}
	}

	private void refreshUnReadCount(boolean result) {
		// Clears the flag that getUnreadCount set, then redraws the type buttons so their badges
		// show the new counts.
		getting = false;
		if (result)
			srcAdapter.notifyDataSetChanged();
	}

	/**
	 * arrAdvice is emptied for every result, so a failed fetch leaves an empty list and a new
	 * handled page replaces the previous page instead of adding to it.
	 */
	private void refreshList(boolean result) {
		getting =false;
		// 清空列表数据
		arrAdvice.clear();
		try {
			if (result) {
				// 追加数据
				if (hasDealed == 0) {
					arrAdvice.clear();
				}
				for (int i = 0; i < arrTmpAdvice.size(); i++) {
					arrAdvice.add(arrTmpAdvice.get(i));
				}
				if (hintCount == 0) 
				{
					showTip("没有查到提问问题");
				}
				System.out.println("刷新");
				// 刷新列表
				BaseAdapter sAdapter = (BaseAdapter) listview.getAdapter();
				sAdapter.notifyDataSetChanged();
			} else {
				getting = false;
				// The list was emptied above; the view must hear of it too.
				((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
				return;
			}
		} catch (Exception ce) {
		}
	}

	// 获取每个业务中未读信息的数量
	private void getUnreadCount() {
		// When the network is down nothing is fetched and getting is left unchanged.
		if (!webConnect.networkAvailable(this)) {
		} else {
			getting = true;
			new Thread(new Runnable() {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				public void run() {
					String strResult;
					JSONObject person;
					JSONTokener jsonParser;
					try {
						// One request per entry of tabService; the count goes into unReadCount at
						// the same index that ServiceAdapter uses for serviceType. A non-200
						// status keeps the old value.
						for (int i = 0; i < unReadCount.length; i++) {
							// 获取该业务的未读数量
							 strResult =
							 myApp.webSrv.GetUnreadTotle(myApp.userBase
							 .ConvertToJson(myApp.userBase)
							 ,tabService[i]);
							jsonParser = new JSONTokener(strResult);
							person = (JSONObject) jsonParser.nextValue();
							if (person.getInt("Status") == 200) {
								// 获取未读信息数量
								unReadCount[i] = person.getInt("ReplyObject");
							}
						}
						sendMessage("unReadCount", true);
					} catch (Exception ce) {
						sendMessage("unReadCount", false);
					}
				}
			}).start();
		}
	}

	// 显示消息
	private void showTip(String strTip) {
		// Short toast shown for guards, failures and empty results.
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	// gridview item的监听器
	class GridItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where the
													// click happened
				View arg1,// The view within the AdapterView that was clicked
				int arg2,// The position of the view in the adapter
				long arg3// The row id of the item that was clicked
		) {
			// Paging is reset so the new tab starts at page 1 and its page count is derived again
			// from the next count request.
			if (getting) {
				showTip("系统正在获取数据，请稍后再试");
			} else {
				pageCount = 0;
				hintCount = 0;
				curPage = 1;

				arg1.setSelected(true);
				hasDealed = arg2;
				if (arg2 == 0) {
					tvInfoMain.setText("我的待办");
				} else {
					tvInfoMain.setText("我的已办");
				}
				// 清空列表
				arrAdvice.clear();
				// Old rows are cleared and redrawn before the fetch, so the other tab's rows never
				// show under the new title.
				listAdapter.notifyDataSetChanged();
				// 获取咨询建议数据
				getAdviseList();
			}
		}
	}

	// 自定义图片适配器
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns a constant; items are identified only by position.
		 */
		public Object getItem(int position) {
			return true;
		}

		// 返回 Item 个数
		public int getCount() {
			// The count follows tabIcon, so tabName must have at least as many entries.
			return tabIcon.length;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {
			// 生成一个tab项,显示在GridView里
			View view = View.inflate(mContext, R.layout.tab_indicator, null);
			ImageView image = (ImageView) view.findViewById(R.id.imgTab);
			TextView text = (TextView) view.findViewById(R.id.tvTab);
			image.setImageResource(tabIcon[position]);
			text.setText(tabName[position]);

			return view;
		}
	}

	// 自定义ListView中item适配器
	private class ChatAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		private int COME_MSG = 0;
		private int TO_MSG = 1;

		public ChatAdapter(Context context, List<adviceList> chatList) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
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

		@Override
		public int getItemViewType(int position) {
			// Reports type 0 for every row, whatever the entity holds.
			adviceList entity = arrAdvice.get(position);
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a new layout for every row, chosen by hasReply. Answered rows use
			// advice_list, with body, replier name, time, interaction count, avatar and unread
			// marker. Other rows use advice_title, with only title and type. On any exception the
			// view passed in is returned.
			try {
				ChatHolder chatHolder = new ChatHolder();
				if (arrAdvice.get(position).hasReply) {
					view = inflater.inflate(R.layout.advice_list, null);

					chatHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
					chatHolder.tvBody = (TextView) view.findViewById(R.id.tvBody);
					chatHolder.tvName = (TextView) view.findViewById(R.id.tvName);
					chatHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);

					chatHolder.imgUser = (ImageView) view.findViewById(R.id.imgUser);
					chatHolder.tvType = (TextView) view.findViewById(R.id.tvType);
					chatHolder.numberIcon = (ImageView) view.findViewById(R.id.num_icon);

					chatHolder.tvTitle.setText(arrAdvice.get(position).title);
					// Every row shows the same type label, because the whole list belongs to the
					// one business type in btnSelNO.
					chatHolder.tvType.setText("[咨询类别:" + serviceType[btnSelNO - 1]
							+ "] |" + arrAdvice.get(position).startTime);
					chatHolder.tvBody.setText(arrAdvice.get(position).EndPoliceReply);
					ViewTreeObserver vto = chatHolder.tvBody
							.getViewTreeObserver();
					vto.addOnGlobalLayoutListener(new TextViewSetEllipsis(
							chatHolder.tvBody, 4));
					chatHolder.tvName.setText(arrAdvice.get(position).ReplyName
							+ "  |  "
							+ arrAdvice.get(position).EndTime
							+ " | 交流("
							+ String.valueOf(arrAdvice.get(position).infoCount)
							+ ")");
					// Same path as the download in getAdviseList; a missing file falls back to the
					// default user2 drawable.
					File f=new File(savePath + arrAdvice.get(position).ReplyID + ".jpg");
					if(!f.exists())
					{
						chatHolder.imgUser.setBackgroundResource(R.drawable.user2);
					}else
					{
						photoUtil.loadPhoto(chatHolder.imgUser, arrAdvice.get(position).ReplyID + ".jpg");
					}
					// isRead 0 shows the marker; any other value hides it.
					if(arrAdvice.get(position).isRead==0)
					{
						chatHolder.numberIcon.setVisibility(View.VISIBLE);
					}else
					{
						chatHolder.numberIcon.setVisibility(View.GONE);
					}
				} else {
					view = inflater.inflate(R.layout.advice_title, null);
					chatHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
					chatHolder.tvType = (TextView) view.findViewById(R.id.tvType);
					chatHolder.tvTitle.setText(arrAdvice.get(position).title);
					chatHolder.tvType.setText("[咨询类别:" + serviceType[btnSelNO - 1]
							+ "]|" + arrAdvice.get(position).startTime);
				}
				view.setTag(chatHolder);
				ViewTreeObserver vto = chatHolder.tvTitle
						.getViewTreeObserver();
				// Applied to the title of both layouts, after the earlier call for the body on
				// answered rows.
				vto.addOnGlobalLayoutListener(new TextViewSetEllipsis(
						chatHolder.tvTitle, 3));
				if (arrAdvice.get(position).hasReply) {
				} else {
				}
			
			return view;
			}
			catch (Exception e) {
				return view;
			}
			
		}
				private class ChatHolder {
			private TextView tvTitle;
			private TextView tvBody;
			private TextView tvName;
			private TextView tvTime;
			private TextView tvType;
			private ImageView imgUser;
			private ImageView numberIcon;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A swipe up of more than 200 px moves to the next page, but only when the last row is
		// visible and curPage < pageCount. A swipe down of more than 200 px with the first row
		// visible goes back one page, clamped at 1, so at page 1 it reloads page 1.
		if (e1.getY() - e2.getY() > 200) {
			// 向下翻后，已到最后一屏到则不再刷新
			if (getting) {
				showTip("正在获取数据，请稍后再试");
			} else if (hintCount > 0
					&& listview.getLastVisiblePosition() == arrAdvice.size() - 1
					&& curPage < pageCount) {
				// 向下翻，加载数据
				curPage += 1;
				// 获取咨询建议数据
				getAdviseList();
			}
		} else if (e1.getY() - e2.getY() < -200) {
			// 向上翻
			if (getting) {
				showTip("正在获取数据，请稍后再试");
			} else if (hintCount > 0
					&& listview.getFirstVisiblePosition() == 0) {
				// 向上翻，加载上一页数据
				curPage -= 1;
				if (curPage <= 0) {
					curPage = 1;
				}
				// 获取咨询建议数据
				getAdviseList();
			}
		}

		// Returns false, so the fling is never reported as consumed.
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
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)// android里手势api的点
	{
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) // android里手势api的线
	{
		// super runs first so the list and buttons still get the event; the detector then sees the
		// same event, and its result is what this method returns.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	class ServiceItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where
													// the click happened
				View arg1,// The view within the AdapterView that was clicked
				int arg2,// The position of the view in the adapter
				long arg3// The row id of the item that was clicked
		) {
			// Switches btnSelNO to the clicked position + 1 and resets paging; the redraw moves
			// the highlight before the new fetch.
			if (getting) {
				showTip("系统正在获取数据，请稍后再试！");
			} else {
				pageCount = 0;
				hintCount = 0;
				curPage = 1;

				btnSelNO = arg2 + 1;
				// 更新业务的类型文字的状态
				srcAdapter.notifyDataSetChanged();

				getAdviseList();
			}
		}
	}

	// 业务类型适配器
	public class ServiceAdapter extends BaseAdapter {
		private Context mContext;

		public ServiceAdapter(Context c) {
			mContext = c;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return true;
		}

		// 返回 Item 个数
		public int getCount() {
			return serviceType.length;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = View.inflate(mContext, R.layout.advice_type_item, null);
			Button btnService = (Button) view.findViewById(R.id.btnService);
			Button btnNum = (Button) view.findViewById(R.id.btnNum);
			btnService.setText(serviceType[position]);

			// The selected type gets white text; the others get blue, rgb(0,0,192).
			if (btnSelNO - 1 == position) {
				btnService.setSelected(true);

				btnService.setTextColor(Color.WHITE);
			} else {
				btnService.setSelected(false);
				btnService.setTextColor(Color.rgb(0, 0, 192));
			}
			String strCount;
			// Counts below 10 are padded with a space on each side, so 5 becomes " 5 ". A count of
			// 0 hides the badge but keeps its space.
			if (unReadCount[position] < 10) {
				strCount = " " + String.valueOf(unReadCount[position]) + " ";
			} else {
				strCount = String.valueOf(unReadCount[position]);
			}
			btnNum.setText(strCount);
			if (unReadCount[position] == 0) {
				btnNum.setVisibility(View.INVISIBLE);
			} else {
				btnNum.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

	// 按返回键时带回结果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the back key RESULT_OK is set first, and the default handling then closes the
		// activity with that result, just as the back button does.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK, intent);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


}
