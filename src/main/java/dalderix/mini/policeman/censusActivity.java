/*
 * Lets a user browse twelve household-registration services in an icon grid, read a service's
 * guide, photograph supporting papers, and submit an application or a question for that service.
 * Four parallel static tables, indexed by the same position, hold each service's label, icon,
 * service id and question id. The field censusType is that position plus one. Network work runs on
 * plain threads that report back through the main-thread handler, which dispatches on the single
 * boolean key each worker puts in its Bundle. A successful guide fetch triggers getWorkCount, and
 * showAccept allows an application only after that count has filled countUnAccept, countAccept,
 * work and hasGetWorkCount.
 */
package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import dalderix.mini.policeman.object.FileInfo;
import dalderix.mini.policeman.object.QuestionAnswer;
import dalderix.mini.policeman.object.jsonToObject;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.ftpService;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity itself is the checked-change listener for the radio buttons, and onCheckedChanged
 * tells them apart by view id.
 */
public class censusActivity extends ActivityGroup implements
		CompoundButton.OnCheckedChangeListener {

	TabHost mTabHost;
	RadioButton rbRadioButton0;
	RadioButton rbRadioButton1;
	RadioButton rbRadioButton2;
	RadioButton rbRadioButton10;
	RadioButton rbRadioButton11;
	RadioButton rbRadioButton12;

	GridView gridview;
	/**
	 * Which screen is showing, 1 for the grid and 2 for a service guide; onKeyDown picks the
	 * back-key action from this value.
	 */
	int showWindow;
	/**
	 * One-based service number, so every table lookup uses censusType - 1; for example censusType
	 * 3 reads serviceId[2], which is 101101.
	 */
	int censusType;
	EditText edInfoContext;
	SimpleAdapter saImageItems;
	Dialog dialog;
	EditText edQuestionContent;
	Button btnQuestionOK;
	/**
	 * One map per grid tile, keyed "ItemImage" and "ItemText" to match the SimpleAdapter's
	 * from-array.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Written by the guide worker thread or by getContentFromDB, and rendered as HTML on the main
	 * thread.
	 */
	String strContent;

	EditText edAcceptName;
	EditText edAcceptNO;
	EditText edAcceptPhone;
	ListView lvAccept;
	ListView lvEvaluate;
	EditText edAcceptInfo;
	EditText edMyEvaContent;
	/**
	 * Replaced by createWork, overwritten by the list parse in getWorkCount, extended by
	 * updateWork; its id is passed on by showAcceptWindow.
	 */
	dalderix.mini.policeman.object.WorkAccept work = new dalderix.mini.policeman.object.WorkAccept();
	QuestionAnswer question;
	/**
	 * Counts of the user's pending (status 0) and in-progress (status 1) applications, set by the
	 * getWorkCount thread and read by showAccept and acceptUpload.
	 */
	int countUnAccept = 0;
	int countAccept = 0;
	/**
	 * True only after both count queries in getWorkCount finish without an exception.
	 */
	boolean hasGetWorkCount = false;
	int Eva1, Eva2, Eva3, Eva4;
	ActivityGroup curActivity = this;

	private ArrayList<String> arrEvaUser = new ArrayList<String>();
	private ArrayList<String> arrEvaTime = new ArrayList<String>();
	private ArrayList<String> arrEvaContent = new ArrayList<String>();

	/**
	 * Parallel lists with one entry per photo the camera returned with RESULT_OK: the bare file
	 * name, its directory, and the full path.
	 */
	private ArrayList<String> arrFileName = new ArrayList<String>();
	private ArrayList<String> arrFilePath = new ArrayList<String>();
	private ArrayList<String> arrPicName = new ArrayList<String>();

	/**
	 * Request code for the capture intent; onActivityResult only records photos for this code.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 12; // 拍照常量

	/**
	 * Position i here matches tabIcon[i], serviceId[i] and questionId[i]; onCreate loops over
	 * tabIcon.length, so this array must be at least as long.
	 */
	public static final String[] tabName = new String[] { "购房户口迁入    ",
			"婴儿出生落户    ", "居住证办理(一年)  ", "居住证办理(三年)  ", "夫妻、父母、子女投靠落户    ",
			"大中专院校、技校毕业生户口落户", "军人转业和复员安置落户  ", "随军家属户口迁移  ", "公民民族成份变更更正",
			"企业职工落户", "干部、工人调动户口迁移", "大中专招生迁出" };

	public static final int[] tabIcon = { R.drawable.icon_1_21,
			R.drawable.icon_1_22, R.drawable.icon_1_23, R.drawable.icon_1_24,
			R.drawable.icon_1_28, R.drawable.icon_1_25, R.drawable.icon_1_26,
			R.drawable.icon_1_27, R.drawable.icon_1_201, R.drawable.icon_1_301,
			R.drawable.icon_1_302, R.drawable.icon_1_303 };

	public static final int[] serviceId = { 101301, 101201, 101101, 101102,
			101401, 101600, 101610, 101620, 101630, 101650, 101651, 101652 };

	/**
	 * Each entry is the matching serviceId plus 1000000, for example 101301 becomes 1101301.
	 */
	public static final int[] questionId = { 1101301, 1101201, 1101101,
			1101102, 1101401, 1101600, 1101610, 1101620, 1101630, 1101650,
			1101651, 1101652 };

	public static final String SDCARD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Joined directly after SDCARD_ROOT_PATH, so it needs both slashes to give a directory path
	 * ending in a separator.
	 */
	public static final String SAVE_PATH_IN_SDCARD = "/Police/"; // 照片在 SD 卡中的保存目录
	String fileName;
	String filePath;
	private String picName;

	private MiniSecApp myApp;

	/**
	 * Bound to the main looper so the worker threads' results touch views on the UI thread; each
	 * message carries exactly one of the three keys.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			if (msg.getData().containsKey("getContent")) {
				// 如果消息来自于子线程
				boolean result = msg.getData().getBoolean("getContent");
				// The flag is false when the server reply was the text "null" or the request
				// threw.
				dealGetContentResult(result);
			} else if (msg.getData().containsKey("workAccept")) {
				boolean result = msg.getData().getBoolean("workAccept");
				dealWorkAcceptResult(result);
			} else if (msg.getData().containsKey("workQuestion")) {
				boolean result = msg.getData().getBoolean("workQuestion");
				dealWorkQuestionResult(result);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();
		// Builds one tile per icon in table order, so grid position p maps to index p of every
		// table.
		for (int i = 0; i < tabIcon.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", tabIcon[i]);// 添加图像资源的ID
			map.put("ItemText", tabName[i]);// 添加业务名称
			lstImageItem.add(map);
		}
		
		saImageItems = new SimpleAdapter(this, lstImageItem,// 数据源
				R.layout.grid_item,// 界面布局
				new String[] { "ItemImage", "ItemText" },// 与HashMap中key的定义相对应
				new int[] { R.id.ItemImage, R.id.ItemText });

		// Starts on the grid screen.
		showMain();
	}

	/**
	 * 主窗口
	 */
	private void showMain() {
		showWindow = 1;
		setContentView(R.layout.gridshow);
		gridview = (GridView) findViewById(R.id.gdShow);
		// Twelve tiles in three columns give four rows.
		gridview.setNumColumns(3);
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
		ImageButton ibCensusBack = (ImageButton) findViewById(R.id.ibBack);
		ibCensusBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 办事指南窗口
	 * 
	 * @param intCensusType
	 */

	private void showCensus(int intCensusType) {
		// Marks the guide screen so that the back key returns to the grid.
		showWindow = 2;
		censusType = intCensusType;
		setContentView(R.layout.info_show);

		TextView tvInfoShow = (TextView) findViewById(R.id.tvInfoShow);
		tvInfoShow.setTextSize(10);
		// The label comes from the one-based type, so censusType 1 shows tabName[0].
		tvInfoShow.setText(tabName[intCensusType - 1]);

		ImageButton ibInfoShowBack = (ImageButton) findViewById(R.id.ibInfoShowBack);
		ibInfoShowBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMain();
			}
		});

		mTabHost = (TabHost) findViewById(R.id.tabhostP);
		mTabHost.setup();

		LocalActivityManager localLocalActivityManager = getLocalActivityManager();
		// The TabHost is set up again with the group's LocalActivityManager.
		mTabHost.setup(localLocalActivityManager);
		rbRadioButton0 = (RadioButton) findViewById(R.id.radio_button0);
		// Only buttons 0, 1 and 2 get this listener here; they mean apply, consult and back to the
		// grid.
		rbRadioButton0.setOnCheckedChangeListener(this);
		rbRadioButton1 = (RadioButton) findViewById(R.id.radio_button1);
		rbRadioButton1.setOnCheckedChangeListener(this);
		rbRadioButton2 = (RadioButton) findViewById(R.id.radio_button2);
		rbRadioButton2.setOnCheckedChangeListener(this);

		TabHost localTabHost = this.mTabHost;
		LayoutInflater localLayoutInflater1 = LayoutInflater.from(this);
		// Inflated straight into the tab content area, so the three tabs below can refer to
		// edInfoContent by id.
		View view3 = localLayoutInflater1.inflate(R.layout.info_content,
				mTabHost.getTabContentView());
		edInfoContext = (EditText) view3.findViewById(R.id.edInfoContent);
		// Starts loading the guide text before the tabs are added; the result arrives later
		// through the handler or at once from the database.
		getContext();
		// All three tabs use the same edInfoContent view as their content, so switching tabs shows
		// the same guide text.
		localTabHost.addTab(buildTabSpec("mblog_tab", "分享", R.drawable.icon_2_1,
				R.id.edInfoContent));
		localTabHost.addTab(buildTabSpec("message_tab", "评价", R.drawable.icon_2_1,
				R.id.edInfoContent));
		localTabHost.addTab(buildTabSpec("userinfo_tab", "咨询", R.drawable.icon_2_1,
				R.id.edInfoContent));

		// Opens on the middle tab, index 1.
		mTabHost.setCurrentTab(1);
	}

	/**
	 * 增加选项卡
	 * 
	 * @param tag
	 * @param resLabel
	 * @param resIcon
	 * @param content
	 * @return
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String resLabel,
			int resIcon, int content) {
		// The label is fixed text and only the icon is loaded from resources.
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(resLabel, this.getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * 处理选项卡选择事件
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each branch unchecks its own button at once, so the radio buttons behave like push
		// buttons and the same one can fire again.
		if (isChecked == true) {
			switch (buttonView.getId()) {
			case R.id.radio_button10:
				rbRadioButton10.setChecked(false);
				showCamera();
				break;
			case R.id.radio_button11:
				rbRadioButton11.setChecked(false);
				acceptUpload();
				break;
			case R.id.radio_button12:
				rbRadioButton12.setChecked(false);
				showCensus(censusType);
				break;
			case R.id.radio_button0:
				rbRadioButton0.setChecked(false);
				// UserType 0 may apply, 1 gets a refusal, and any other value falls through to
				// login(), which only shows a toast.
				if (myApp.user.UserType == 0) {
					showAccept();
				} else if (myApp.user.UserType == 1){
					showTip ("民警用户不能办理业务！");
				}else {
					login();
				}
				break;
			case R.id.radio_button1:
				rbRadioButton1.setChecked(false);
				if (myApp.user.UserType == 0){
				    // The dialog title is the service label followed by a fixed suffix.
				    showQuestion(tabName[censusType - 1] + "办理流程咨询");
				}else if (myApp.user.UserType == 1){
					showTip ("民警用户不能咨询业务！");
				}else {
					login();
				}
				break;
			case R.id.radio_button2:
				rbRadioButton2.setChecked(false);
				showMain();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only shows a toast and opens no login screen.
	 */
	private void login() {
		showTip("匿名用户不能办理业务！");
	}

	/**
	 * 拍照上传
	 */
	private void showCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A 14-digit timestamp down to the second becomes the file name, so two photos in the same
		// second would share one name.
		String fileNameTmp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		fileName = fileNameTmp + ".jpg";
		filePath = SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD;
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD, fileName)));
		// Creates the photo directory if it is absent, before the camera app is asked to write
		// into it.
		File out = new File(filePath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(filePath, fileName);
		// filePath already ends with a slash, so plain concatenation gives the full file path.
		picName = filePath + fileName;
		Uri uri = Uri.fromFile(out);
		// Replaces the EXTRA_OUTPUT put above with a Uri for the same file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("android.intent.extra.videoQuality", 1);
		// The literal 12 equals REQUEST_CODE_TAKE_PICTURE, the only code onActivityResult handles.
		startActivityForResult(intent, 12);
	}

	/**
	 * 接收照片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("照片名称", "111111111111");
		// A cancelled capture adds nothing to the lists.
		if (resultCode == RESULT_OK) {
			Log.d("照片名称", "22222222222");
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case REQUEST_CODE_TAKE_PICTURE:
				// All three lists get an entry together, so index i refers to the same photo in
				// each.
				arrPicName.add(picName);
				arrFileName.add(fileName);
				arrFilePath.add(filePath);
				showTip(picName);
				Log.d("照片名称", picName);
				refreshAcceptList();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 刷新Listview
	 */
	private void refreshAcceptList() {
		// Assumes lvAccept already holds an adapter that extends BaseAdapter.
		BaseAdapter sAdapter = (BaseAdapter) lvAccept.getAdapter();
		sAdapter.notifyDataSetChanged();
	}

	/**
	 * 弹出咨询编辑窗口
	 * 
	 * @param strTitle
	 */
	private void showQuestion(String strTitle) {
		View diaView = View.inflate(this, R.layout.question_dlg, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(diaView);

		TextView tvMyEvaTitle = (TextView) diaView
				.findViewById(R.id.tvQuestionTitle);
		tvMyEvaTitle.setText(strTitle);
		edQuestionContent = (EditText) diaView
				.findViewById(R.id.edQuestionContent);

		btnQuestionOK = (Button) diaView.findViewById(R.id.btnQuestionOK);
		btnQuestionOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, so no request is sent.
				if (edQuestionContent.getText().toString().trim()
						.compareTo("") == 0) {
					showTip("请输入您的咨询内容");
				} else {
					createQuestion();
				}
			}
		});

		Button btnQuestionCancel = (Button) diaView
				.findViewById(R.id.btnQuestionCancel);
		btnQuestionCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog stays open until cancel or a successful submission; dealWorkQuestionResult
		// dismisses it on success.
		dialog.show();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int intSelMenuId = item.getItemId();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Turns the long row id into an int; a value outside int range would throw
		// NumberFormatException.
		int intInfoId = Integer.parseInt(String.valueOf(info.id));
		if (intSelMenuId == 0) {
			// Menu item 0 removes the entry at the row id from arrFileName and then redraws the
			// list.
			arrFileName.remove(intInfoId);
			refreshAcceptList();
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 处理返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false after handling a back press stops the super call below from running for
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showWindow == 1) {
				this.finish();
				return false;
			} else if (showWindow == 2) {
				showMain();
				return false;
			} else if (showWindow == 3) {
				showCensus(censusType);
				return false;
			} else if (showWindow == 4) {
				showCensus(censusType);
				return false;
			}
		}
		// Other keys, and back presses for any other showWindow value, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every entry in the current serviceId table is non-zero, so each tile starts
			// workActivity.
			if (serviceId[position] == 0) {
				showTip("该功能正在建设中");
			} else {
				Intent i = new Intent(curActivity, workActivity.class);
				// Passes the tile's service id, question id and label by grid position to
				// workActivity.
				i.putExtra("serviceId", serviceId[position]);
				i.putExtra("questionId", questionId[position]);
				i.putExtra("serviceName", tabName[position]);
				curActivity.startActivity(i);
			}
		}
	}

	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	private void dealGetContentResult(boolean result) {
		if (result) {
			// The fresh guide is shown first and then cached: the old row for this service is
			// deleted before the insert, which leaves one row per service id.
			edInfoContext.setText(Html.fromHtml(strContent));
			DBAdapter db = new DBAdapter(this);
			db.open();
			db.deleteWorkInfo(serviceId[censusType - 1]);
			db.insertWorkInfo(serviceId[censusType - 1], strContent);
			db.close();
			// Only a successful network fetch starts the count query; the database fallback leaves
			// hasGetWorkCount false.
			getWorkCount();
		} else {
			getContentFromDB();
		}
	}

	private void getWorkCount() {
		// Cleared first so that showAccept refuses until this thread finishes.
		hasGetWorkCount = false;

		// 后台获取未受理和受理中的业务数量
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Asks for the number of status-0 (pending) applications for this service.
					String strResult = myApp.webSrv.GetWorkAcceptTotle(
							myApp.userBase.ConvertToJson(myApp.userBase),
							serviceId[censusType - 1],
							0,
							-1);
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					if (person.getInt("Status") == 200) {
						countUnAccept = person.getInt("ReplyObject");
						if (countUnAccept > 0) {
							String strWorkResult = myApp.webSrv
									.GetWorkAcceptList(
											myApp.userBase
													.ConvertToJson(myApp.userBase),
											serviceId[censusType - 1],
											0, -1, 1,
											1);
							// Parses the returned list into the shared work object.
							jsonToObject.getWorkByJSon(strWorkResult, work);
						}
					}

					// Same query for status 1 (in progress); if both counts are positive, this
					// parse overwrites the one above.
					strResult = myApp.webSrv.GetWorkAcceptTotle(
							myApp.userBase.ConvertToJson(myApp.userBase),
							serviceId[censusType - 1],
							1,
							-1);
					JSONTokener jsonParser1 = new JSONTokener(strResult);
					JSONObject person1 = (JSONObject) jsonParser1.nextValue();
					if (person1.getInt("Status") == 200) {
						countAccept = person1.getInt("ReplyObject");
						Log.d("countAccept", String.valueOf(countAccept));
						if (countAccept > 0) {
							String strWorkResult = myApp.webSrv
									.GetWorkAcceptList(
											myApp.userBase
													.ConvertToJson(myApp.userBase),
											serviceId[censusType - 1],
											1, -1,
											1, 1);
							jsonToObject.getWorkByJSon(strWorkResult, work);
						}
					}
					// Reached only if neither request nor parse threw; a non-200 status still
					// counts as done.
					hasGetWorkCount = true;
				} catch (Exception e) {
					// Any exception leaves the counts as far as they got but blocks showAccept.
					hasGetWorkCount = false;
				}
			}
		}).start();
	}

	private void getContentFromDB() {
		// Fallback text shown when no cached row exists.
		strContent = "暂无相关信息";
		DBAdapter db = new DBAdapter(this);
		db.open();

		Cursor c = db.getWorkInfo(serviceId[censusType - 1]);
		// Reads column 0 of the first cached row for this service id, if there is one.
		if (c != null && c.moveToFirst()) {
			strContent = c.getString(0);
		}
		c.close();
		db.close();
		edInfoContext.setText(Html.fromHtml(strContent));
	}

	private void dealWorkAcceptResult(boolean result) {
		if (result) {
			showTip("系统已接受您的申请，请耐心等待受理结果！");
			showMain();
		} else {
			showTip("系统受理失败！");
		}
	}

	/**
	 * 设置办事指南数据
	 */
	private void getContext() {
		// Counts are cleared on every guide load, so a stale count from another service is never
		// reused.
		countUnAccept = 0;
		countAccept = 0;
		hasGetWorkCount = false;
		if (webConnect.networkAvailable(this)) {
			// 后台获取办事指南内容
			new Thread(new Runnable() {
				// Each runnable obtains one Message and sends it once on every path, because a
				// Message cannot be queued twice.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					// 发送消息
					handler.sendMessage(msg);
				}

				@Override
				public void run() {
					try {
						String strResult = myApp.webSrv.GetWorkHintInfo(myApp.userBase.ConvertToJson(myApp.userBase), serviceId[censusType - 1], "");
						strContent = jsonToObject.parseWork(strResult);
						// The parser's text "null" is treated as no content, so the cached copy is
						// shown instead.
						if (strContent.compareTo("null") == 0) {
							sendMessage("getContent", false);
						} else {
							sendMessage("getContent", true);
						}
					} catch (Exception e) {
						
						// 定义一个消息传过去
						sendMessage("getContent", false);
					}
				}
			}).start();
		} else {
			// With no network the cached guide is shown at once and getWorkCount is not started.
			getContentFromDB();
		}
	}

	private void acceptUpload() {
		String strName = edAcceptName.getText().toString().trim();
		String strNO = edAcceptNO.getText().toString().trim();
		// Checks run in order: name, ID number, at least one photo, network, then an existing
		// in-progress application decides update versus create.
		if (strName.compareTo("") == 0) {
			showTip("请输入姓名！");
		} else if (strNO.compareTo("") == 0) {
			showTip("请输入身份证号！");
		} else if (arrFileName.size() == 0) {
			showTip("请对相关材料进行拍照后上传");
		} else if (!webConnect.networkAvailable(this)) {
			showTip("网络连接不可用，暂时无法上传");
		} else if (countAccept > 0) {
			updateWork();
		} else {
			createWork();
		}
	}

	private void createWork() {
		// Starts from a new object, so files or ids parsed earlier in getWorkCount are not carried
		// over.
		work = new dalderix.mini.policeman.object.WorkAccept();
		work.bptype = serviceId[censusType - 1];
		work.RequestID = myApp.user.UserId;
		work.RequesTime = DateTime.getCurTime();
		work.ApplyName = edAcceptName.getText().toString();
		work.ApplyIDNum = edAcceptNO.getText().toString();
		work.ApplyPhone = edAcceptPhone.getText().toString();
		work.ApplyInfo = edAcceptInfo.getText().toString();
		work.RequesStatus = 0;
		// ActionTypeSub is the photo's position, so three photos get 0, 1 and 2; only the bare
		// file name is sent in FilePath.
		for (int i = 0; i < arrFileName.size(); i++) {
			FileInfo file = new FileInfo();
			file.FileType = 0;
			file.FilePath = arrFileName.get(i);
			file.ActionTypeSub = i;
			work.FileList.add(file);
		}
		Log.d("work", work.ConvertToJson(work));
		// 后台上传照片并提交申请
		new Thread(new Runnable() {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();

			private void sendMessage(String msgType, boolean result) {
				bundle.putBoolean(msgType, result);
				msg.setData(bundle);
				// 发送消息
				handler.sendMessage(msg);
			}

			@Override
			public void run() {
				try {
					// The photos are uploaded first; the application is created only if every file
					// transfer reports success.
					boolean ftpResult = ftpService.ftpFilesToServer(
							myApp.user.UserName, arrFilePath, arrFileName);
					if (!ftpResult) {
						// 定义一个消息传过去
						sendMessage("workAccept", false);
					} else {
						String strResult = myApp.webSrv.CreateWorkAccept(
								myApp.userBase.ConvertToJson(myApp.userBase),
								serviceId[censusType - 1],
								work.ConvertToJson(work));
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						Log.d("status", person.getString("Status"));
						// The server's Status field must be exactly 200 for the application to
						// count as accepted.
						if (person.getInt("Status") == 200) {
							sendMessage("workAccept", true);
						} else {
							sendMessage("workAccept", false);
						}
					}
				} catch (Exception e) {
					// 定义一个消息传过去
					sendMessage("workAccept", false);
				}
			}
		}).start();
	}

	private void updateWork() {
		// Appends to the file list parsed by getWorkCount, numbering new files from the current
		// size; with two existing files, two new photos get 2 and 3.
		for (int i = 0; i < arrFileName.size(); i++) {
			FileInfo file = new FileInfo();
			file.FileType = 0;
			file.FilePath = arrFileName.get(i);
			file.ActionTypeSub = work.FileList.size();
			work.FileList.add(file);
		}
		// 后台上传照片并追加材料
		new Thread(new Runnable() {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();

			private void sendMessage(String msgType, boolean result) {
				bundle.putBoolean(msgType, result);
				msg.setData(bundle);
				// 发送消息
				handler.sendMessage(msg);
			}

			@Override
			public void run() {
				try {
					boolean ftpResult = ftpService.ftpFilesToServer(
							myApp.user.UserName, arrFilePath, arrFileName);
					if (!ftpResult) {
						// 定义一个消息传过去
						sendMessage("workAccept", false);
					} else {
						// Sends the whole work object with the appended files instead of creating
						// a new application.
						String strResult = myApp.webSrv.UpdateWorkAccept(
								myApp.userBase.ConvertToJson(myApp.userBase),
								work.ConvertToJson(work));
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						Log.d("status", person.getString("Status"));
						if (person.getInt("Status") == 200) {
							sendMessage("workAccept", true);
						} else {
							sendMessage("workAccept", false);
						}
					}
				} catch (Exception e) {
					// 定义一个消息传过去
					sendMessage("workAccept", false);
				}
			}
		}).start();
	}

	DialogInterface.OnClickListener onUpdateClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button continues; dismissing does nothing.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				showUpdateWork();
			}
		}
	};

	private void showUpdateWork() {
		showAcceptWindow(true);
	}

	private void showAcceptWindow(boolean showApplyInfo) {
		Intent i = new Intent(this, workAcceptActivity.class);
		i.putExtra("serviceId", serviceId[censusType - 1]);
		i.putExtra("isUpdate", showApplyInfo);
		// A new application sends workId "0"; an update sends the id of the work parsed by
		// getWorkCount.
		String strId = "0";
		if (showApplyInfo) {
			strId = work.id;
		}
		i.putExtra("workId", strId);
		startActivity(i);
	}

	private void showAccept() {
		// Refuses while the count query has not finished successfully, since the decision below
		// relies on its counts.
		if (!hasGetWorkCount) {
			showTip("信息获取失败，不能受理业务！");
		} else if (!webConnect.networkAvailable(this)) {
			showTip("网络连接不可用，暂时无法上传");
		} else if (countUnAccept > 0) {
			AlertDialog dlg = new AlertDialog.Builder(this).setTitle("业务预受理")
					.setMessage("您的业务已提交，正在等待处理，您不能重新申请！")
					.setCancelable(false)
					.setNegativeButton("确    定", null).create();
			dlg.show();
		} else if (countAccept > 0) {
			AlertDialog dlg = new AlertDialog.Builder(this).setTitle("业务预受理")
					.setMessage("您的业务已正在处理中，确定追加材料吗？")
					.setCancelable(false)
					.setPositiveButton("确定", onUpdateClick)
					.setNegativeButton("取消", null)
					.create();
			dlg.show();
		} else {
			showAcceptWindow(false);
		}
	}

	private void createQuestion() {
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接不可用，暂时无法提交咨询信息");
		} else {

			question = new QuestionAnswer();
			// Uses the question id table with the same one-based index as serviceId.
			question.bptype = questionId[censusType - 1];
			question.RequestID = myApp.user.UserId;
			question.RequestDate = DateTime.getCurTime();
			question.RequestInfo = edQuestionContent.getText().toString()
					.trim();
			question.RequesStatus = 0;

			// 后台提交咨询信息
			new Thread(new Runnable() {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					// 发送消息
					handler.sendMessage(msg);
				}

				@Override
				public void run() {
					try {
						String strResult = myApp.webSrv.CreateNewQuestion(
								myApp.userBase.ConvertToJson(myApp.userBase),
								question.ConvertToJson(question));
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						Log.d("status", person.getString("Status"));
						if (person.getInt("Status") == 200) {
							sendMessage("workQuestion", true);
						} else {
							sendMessage("workQuestion", false);
						}
					} catch (Exception e) {
						// 定义一个消息传过去
						sendMessage("workQuestion", false);
					}
				}
			}).start();
		}
	}

	private void dealWorkQuestionResult(boolean questionResult) {
		if (questionResult) {
			// Only success closes the dialog; on failure it stays open with the typed text so the
			// user can try again.
			dialog.dismiss();
			showTip("您的咨询信息已提交，请耐心等待民警回复");
		} else {
			showTip("您的咨询信息提交失败！");
		}
	}
}
