/*
 * Runs a one-to-one chat screen between a phone user and a police user, with text messages and
 * file attachments. onCreate reads the two parties' ids and names from the launching intent, and
 * showMain builds the list, input box and attachment grid, then calls getMyQuestion. That method,
 * on a worker thread, first asks the web service for the conversation id (bpid), then loads its
 * messages into chatContent through the main-thread handler. sendNewQuestion posts the typed text
 * under that same bpid, so sending relies on a load that has already succeeded. Picker and camera
 * results write a local path into filePath and the input box, which decides the attachment type
 * and whether an upload is started.
 */
package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.QuestionAnswerDetail;
import dalderix.mini.policeman.util.ChatEntity;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.object.UIUtil;
import dalderix.mini.policeman.util.commonUtil;
import dalderix.mini.policeman.util.ftpService;
import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Loader threads only build local objects; every change to chatContent and every adapter
 * notification happens on the main thread, through handler.post or handleMessage.
 */
public class onlineP2pActivity extends ActivityGroup {

	/**
	 * Used only for the first EXTRA_OUTPUT in showCamera, which is then replaced by a path under
	 * savePath.
	 */
	public static final String SDCARD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String SAVE_PATH_IN_SDCARD = "/Police/";
	/**
	 * Matched in onActivityResult so that a cancelled capture clears filePath.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE= 12;

	/**
	 * Folder that holds avatars as <id>.jpg and camera output; it is joined to ids by plain
	 * concatenation, so it must end with a slash.
	 */
	private static final String savePath = "/sdcard/Police/";

	/**
	 * Full local path of the attachment chosen last. It is cleared after a successful send or a
	 * cancelled capture, and it decides fileType when sending.
	 */
	private String filePath="" ;

	/**
	 * Request code for the generic file chooser; onActivityResult compares against it.
	 */
	int FILE_SELECT_CODE=4;	

	private GridView gridview;
	private ImageAdapter imgAdapter;
	/**
	 * Read in parallel with tabName by ImageAdapter, whose count comes from tabIcon, so both
	 * arrays need the same length. Positions 0 to 3 match the switch in onItemClick.
	 */
	public int[] tabIcon = { R.drawable.chat_icon2,
			R.drawable.chat_icon3, R.drawable.chat_icon4 ,R.drawable.chat_icon5};
	public String[] tabName = { "照片", "拍照", "录音", "文件" };

	/**
	 * Type codes come from these lists: 0 text, 1 picture, 2 audio, 3 video. They are checked in
	 * that order with contains and a later match overwrites, so a path ending ".3gp" appears in
	 * both audio and video and gets type 3.
	 */
	private String[] arrPic={".jpg",".png",".gif"};
	private String[] arrAudio={".amr",".3gp",".mp3"};
	private String[] arrVideo={".mp4",".3gp"};

	Intent intent;
	String policeID;
	String policeName;
	String phoneID;
	String phoneName;
	private Button sendButton = null;
	private EditText contentEditText = null;
	private ListView lvChatContent = null;
	private List<ChatEntity> chatContent = new ArrayList<ChatEntity>();
	private ChatAdapter contentAdapter = null;
	/**
	 * Conversation id from the first service call in getMyQuestion; sendNewQuestion copies it into
	 * each new message.
	 */
	String bpid ;
	private ChatEntity chatEntity;
	private MiniSecApp myApp;
	String myQueContent;
	String policePhoto = "";
	String phonePhoto = "";
	private int fileType = 0;
	private ImageView imgTalk;
	/**
	 * talkShow tracks whether the attachment grid is expanded. getting and uploading block a
	 * second load or send until the handler callback resets them.
	 */
	boolean talkShow = false;
	boolean getting = false;
	boolean uploading = false;
	/**
	 * Holds the picture decoded last by ChatAdapter.getView; onDestroy recycles it.
	 */
	Bitmap mBitmap=null;
	/**
	 * Each worker puts one boolean under a single key: "policeChat" routes to refreshChatList and
	 * "sendQuestion" to refreshNewChatList.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("policeChat")) {
				boolean result = msg.getData().getBoolean("policeChat");
				refreshChatList(result);
			} else if (msg.getData().containsKey("sendQuestion")) {
				boolean result = msg.getData().getBoolean("sendQuestion");
				refreshNewChatList(result);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myApp=(MiniSecApp)getApplication();
		intent = getIntent();
		policeID = intent.getStringExtra("policeID");
		policeName = intent.getStringExtra("policeName");
		phoneID = intent.getStringExtra("phoneID");
		phoneName = intent.getStringExtra("phoneName");
		showMain();

	}

	private void showMain() {
		setContentView(R.layout.chat_main);
		TextView tvChatListTitle = (TextView) findViewById(R.id.tvInfoMain);

		// UserType 0 is titled with policeName and any other type with phoneName, so the title
		// shows the other party.
		if (myApp.user.UserType == 0) {
			tvChatListTitle.setText(policeName);
		} else {
			tvChatListTitle.setText(phoneName);
		}
		contentEditText = (EditText) findViewById(R.id.et_content);
		sendButton = (Button) findViewById(R.id.btn_send);
		lvChatContent = (ListView) findViewById(R.id.listview);

		// The adapter wraps this same list object, so later clear, add and addAll calls show up
		// after notifyDataSetChanged.
		chatContent.clear();
		contentAdapter = new ChatAdapter(this, chatContent);
		lvChatContent.setAdapter(contentAdapter);
		
		ImageButton ibBack=(ImageButton)findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getMyQuestion();

		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				sendNewQuestion();
			}

		});
		
		/////////////////文件传输功能方法//////////////////

		gridview = (GridView) findViewById(R.id.gdMenu);

		imgAdapter = new ImageAdapter(this);
		gridview.setAdapter(imgAdapter);
		
		imgTalk = (ImageView) findViewById(R.id.imgTalk);
		imgTalk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the grid between 1 px and 90 scaled units; with UIUtil.scale 2.0 the
				// open height is (int)(180.5) = 180 px.
				if (talkShow) {
					LayoutParams para;
					para = gridview.getLayoutParams();
					para.height = 1;
					gridview.setLayoutParams(para);
					talkShow = false;
				} else {
					LayoutParams para;
					para = gridview.getLayoutParams();
					para.height = (int) (90 * UIUtil.scale + 0.5f);
					gridview.setLayoutParams(para);
					talkShow = true;
				}
			}
		});

		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				// 选择照片
				case 0:
					selectPictures();
					break;
				case 1:
					// 调用摄像头拍照
					showCamera();
					break;
				case 2:
					recorderAudio();
					break;
				// 选取文件
				case 3:
					chooseFiles();
					break;
				default:
					break;
				}

			}
		});

	}

	private void chooseFiles(){
		// The result comes back under FILE_SELECT_CODE; if no app can handle the chooser, a toast
		// is shown and nothing else happens.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    	intent.setType("*/*");
    	intent.addCategory(Intent.CATEGORY_OPENABLE);

    	try {
    		startActivityForResult(
    				Intent.createChooser(intent, "Select a File to Upload"),
    				FILE_SELECT_CODE);
    	} catch (ActivityNotFoundException ex) {
    		Toast.makeText(this, "Please install a File Manager.", 
    				Toast.LENGTH_SHORT).show();
    	}		
	}

	private void recorderAudio(){
		Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		// Request code 1 is handled as a sound recording in onActivityResult.
		startActivityForResult(intent, 1);		
	}

	private void selectPictures() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 0 is handled as a gallery pick, reading the path from the MediaStore DATA
		// column.
		startActivityForResult(intent, 0);
	}

	private void showCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// A GUID-based name keeps each capture from overwriting an earlier one.
		filePath = commonUtil.getGUID()+ ".jpg";
		Log.d("filename",filePath);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SDCARD_ROOT_PATH
				+ SAVE_PATH_IN_SDCARD,filePath)));

		// filePath is changed to the absolute path under savePath before launch; on success
		// onActivityResult just shows this value.
		File out = new File(savePath, filePath);
		filePath = out.getAbsolutePath();//存放全路径
		Uri uri = Uri.fromFile(out);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

		startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 is the gallery pick, 1 is the sound recorder, FILE_SELECT_CODE (4) is
		// the file chooser, and REQUEST_CODE_TAKE_PICTURE (12) clears the path when cancelled.
		// After a capture, the path set in showCamera is shown as it is.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			// 选择照片
			Uri selectedImage = data.getData();
			// The DATA column of the images provider holds the file path on disk.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
					null, null, null);

			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			filePath = cursor.getString(columnIndex);
			cursor.close();
			 
		} else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			// 录音
			if ((data == null) || ("".equals(data))) {
				return;
			}
			filePath = getPath(onlineP2pActivity.this, data.getData());
		} else if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK
				&& data != null) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				filePath = getPath(this, uri);
			}
		} else if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode != RESULT_OK) {
			filePath = "";
		}
		// getPath may return null. Turning it into an empty string keeps the later equals and
		// contains calls from throwing.
		if (filePath == null) {
			filePath = "";
		}
		// The path is placed in the input box, so it becomes the message text that sendNewQuestion
		// posts.
		if (!filePath.equals("")) {			
			contentEditText.setText(filePath);
		}
		Log.d("chat fileName===>>", "fileName==" + filePath);
	}

	/**
	 * Turns a content or file Uri into a file path. Content Uris read the "_data" column of the
	 * first row. Any exception, an empty cursor, or another scheme gives null.
	 */
	public String getPath(Context context, Uri uri) {

		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection,
						null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {

			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private void getMyQuestion() {
		// Reports a tip and returns without loading when offline or when a load is still running.
		if(!webConnect.networkAvailable(this)){
			showTip("网络连接失败，无法获取交流记录！");			
		}else if (getting) {
			showTip("系统正在获取数据，请稍后再试！");
		} else {

		// The flag is set before the thread starts and cleared only in refreshChatList on the main
		// thread.
		getting = true;
		new Thread(new Runnable() {
			// Each runnable makes one Message and one Bundle, and each branch below sends exactly
			// once.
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
					// Avatars are fetched only when <id>.jpg is not already under savePath;
					// ChatAdapter later shows the local file if it exists.
					File f = new File(savePath + phoneID + ".jpg");
					if (!f.exists()) {
						ftpService.downLoadPhoto(myApp, phoneID, phoneID+".jpg");
					}

					File ff = new File(savePath + policeID + ".jpg");
					if (!ff.exists()) {
						photoUtil.downPhoto(myApp, policeID);
					}
					// Rows are collected in a local list here and copied into chatContent, the
					// adapter's backing list, on the main thread before the adapter is told.
					final List<ChatEntity> loaded = new ArrayList<ChatEntity>();
					String strResult = myApp.webSrv.GetOnlineQuestionAnswerThemeId(
							myApp.userBase.ConvertToJson(myApp.userBase),
							phoneID, policeID);
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					// Each reply is JSON with Status and ReplyObject; any Status other than 200
					// reports failure and leaves the list unchanged.
					if (person.getInt("Status") == 200) {
						
						bpid= person.getString("ReplyObject");
		
					strResult = myApp.webSrv.GetQuestionAnswerDetailList(
							myApp.userBase.ConvertToJson(myApp.userBase), bpid, -1,
							50);

					jsonParser = new JSONTokener(strResult);
					Log.i("ReplyObject===>>","strResult=="+strResult);
					person = (JSONObject) jsonParser.nextValue();
					if (person.getInt("Status") == 200) {
						String replyObject = person.getString("ReplyObject");
						// An empty or "null" ReplyObject skips parsing, so loaded stays empty and
						// the posted runnable clears the list.
						if ((replyObject.compareTo("") != 0)
								&& (replyObject.compareTo("null") != 0)) {
					
						JSONArray arrCommunityList = person
								.getJSONArray("ReplyObject");

						for (int i = 0; i < arrCommunityList.length(); i++) {
							String substr = arrCommunityList.getString(i);
							JSONTokener fileObject = new JSONTokener(substr);
							JSONObject resultFile = (JSONObject) fileObject
									.nextValue();
							chatEntity = new ChatEntity();
							int UserType = resultFile.getInt("UserType");
							// A row counts as incoming when its sender type differs from the
							// current user's type.
							if (UserType == myApp.user.UserType) {
								chatEntity.setComeMsg(false);
							} else {
								chatEntity.setComeMsg(true);
							}
							if (UserType == 0) {
								chatEntity.setUserName(phoneName);
								chatEntity.setUserImage(R.drawable.user2);
							} else {
								chatEntity.setUserName(policeName);
								chatEntity.setUserImage(R.drawable.user1);
							}
							chatEntity.setChatTime(resultFile.getString("CreateDate"));
							String path=resultFile.getString("Info");
							int type=0;
							// Classifies by substring, not by suffix. "/a/b.3gp" matches audio,
							// giving 2, then video, giving 3, so the result is 3.
							for (String name:arrPic){						
								if (path.contains(name)){
									type=1;
								}
							}
							for (String name:arrAudio){						
								if (path.contains(name)){
									type=2;
								}
							}
							for (String name:arrVideo){						
								if (path.contains(name)){
									type=3;
								}
							}
							// Info fills both content and filepath, so text rows display it and
							// attachment rows open it as a file.
							chatEntity.setContent(path);
							chatEntity.setFilepath(path);
							chatEntity.setType(type);
							loaded.add(chatEntity);
						}
						
						}
					
						// This runnable is queued on the main looper before sendMessage, so the
						// list is refilled before refreshChatList calls notifyDataSetChanged.
						handler.post(new Runnable() {
							@Override
							public void run() {
								chatContent.clear();
								chatContent.addAll(loaded);
							}
						});
						sendMessage("policeChat", true);
					}else {
						sendMessage("policeChat", false);
					}
				}else {
					sendMessage("policeChat", false);
				}

				} catch (Exception e) {
					// Any parse or network exception, such as a reply that is not a JSON object,
					// reports failure, which also clears getting.
					sendMessage("policeChat", false);
				}

			}
		}).start();
	}

	}
	private void sendNewQuestion() {
		myQueContent = contentEditText.getText().toString().trim();
		if(!myQueContent.equals("")){		
			// fileType is picked from filePath, not from the typed text, and the same
			// later-match-wins rule applies.
			for (String name:arrPic){						
				if (filePath.contains(name)){
					fileType=1;
				}
			}
			for (String name:arrAudio){						
				if (filePath.contains(name)){
					fileType=2;
				}
			}
			for (String name:arrVideo){						
				if (filePath.contains(name)){
					fileType=3;
				}
			}
		}else {
			// Empty input resets the type to text; the send is then refused below.
			fileType=0;
		}

		// Checks run in this order: sending already in progress, then no network, then empty text.
		if(uploading){
			showTip("系统正在提交数据，不能重复提交！");			

		}else if(!webConnect.networkAvailable(this)){
			showTip("网络连接失败，暂时无法提交交流信息！");			

		}else if (myQueContent.compareTo("") == 0) {
			showTip("提交内容不能为空！");			
		} else {
		// The upload runs on its own thread and is not waited for; the message is posted at once
		// whether or not the upload succeeds.
		if (fileType > 0) {
			updateFilesToServer(filePath);
		}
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
					// This flag is set only once the thread runs and is cleared in
					// refreshNewChatList.
					uploading = true;
					QuestionAnswerDetail question = new QuestionAnswerDetail();
					question.bpid = bpid;
					question.UserID = myApp.user.UserId;
					question.UserType = myApp.user.UserType;					
					question.CreateDate = DateTime.getCurTime();
					// Info carries the input text, which after a pick is the local path itself.
					question.Info = myQueContent;
					String strResult = myApp.webSrv.AddQuestionAnswerDetail(myApp.userBase
							.ConvertToJson(myApp.userBase), question
							.ConvertToJson(question));
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					if (person.getInt("Status") == 200) {
						chatEntity = new ChatEntity();
						chatEntity.setComeMsg(false);
						if (myApp.user.UserType == 0) {
							chatEntity.setUserName(phoneName);
						} else {
							chatEntity.setUserName(policeName);
						}
						chatEntity.setChatTime(question.CreateDate);
						// Attachment rows keep the path and show no text; text rows do the
						// reverse.
						if (fileType > 0) {
							chatEntity.setFilepath(filePath);
							chatEntity.setContent("");
						} else {
							chatEntity.setFilepath("");
							chatEntity.setContent(myQueContent);
						}
						chatEntity.setType(fileType);						
						// chatEntity is a shared field that another thread may reassign, so the
						// runnable captures this final copy.
						final ChatEntity sentEntity = chatEntity;
						handler.post(new Runnable() {
							@Override
							public void run() {
								chatContent.add(sentEntity);
							}
						});

						// 发送消息成功
						sendMessage("sendQuestion", true);
					} else {
						// 发送消息失败
						sendMessage("sendQuestion", false);
					}

				} catch (Exception e) {
					// 发送消息失败
					sendMessage("sendQuestion", false);
				}

			}
		}).start();
}
	}


	/**
	 * Decodes a picture reduced toward 320x480 and then shrinks its JPEG size. The first decode
	 * reads only the dimensions.
	 */
	private Bitmap getFixedBitmap(String file_path)
	{
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(file_path, newOpts);//此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 480f;//这里设置高度为480f
		float ww = 320f;//这里设置宽度为320f
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;//be=1表示不缩放
		// A square image is treated like a portrait one and scaled against the height.
		if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
			// A landscape 1280x720 picture gives 1280 / 320 = 4, so it decodes at 320x180.
			be = (int) (newOpts.outWidth / ww);
		} else if (w <= h && h > hh) {//如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// The computed ratio is used as the sample size: a 640x480 image gives be = 2 and decodes
		// at 320x240. A small image gives 0, which keeps full size.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
		//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(file_path, newOpts);
		return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
	}


	/**
	 * Recycles only the bitmap decoded last; the list no longer draws after destruction.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(mBitmap!=null&&!mBitmap.isRecycled())
			{
				mBitmap.recycle();//回收图片所占的内存
				mBitmap=null;
			}
	}

	protected void onPause()
	{
		super.onPause();
	}
	/**
	 * Re-encodes as JPEG until the data is at most 100 KB, lowering quality by 10 each round,
	 * starting at 100 and then 90, 80 and so on. The check uses integer KB: 103,423 bytes gives
	 * 100 and stops, while 103,424 gives 101 and loops again. Returns null for a null input.
	 */
	private Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 90;
		while ( baos.toByteArray().length / 1024>100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();//重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;//每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	private void refreshNewChatList(boolean result){
		// Runs on the main thread. Clearing the flag here lets the next send start even when this
		// one failed.
		uploading = false;
		if (result) {
			// Passes the launching intent back with RESULT_OK so the caller can tell a message was
			// sent.
			setResult(RESULT_OK,intent);
			BaseAdapter sAdapter = (BaseAdapter) lvChatContent.getAdapter();
			sAdapter.notifyDataSetChanged();
			contentEditText.setText("");
			// 发送后下一条消息不带附件
			filePath = "";
			fileType = 0;
		} else {
			showTip("在线交流信息提交失败，请稍后再试");
		}
	}

	/**
	 * View references cached in each row's tag, so recycled rows skip findViewById.
	 */
	private class ChatHolder {
		private TextView timeTextView;
		private TextView contentTextView;
		private ImageView userImageView;
		private TextView tvUserName;
		private ProgressBar uploadFiles;

	}

	/**
	 * Uploads only when the path exists on disk, on a separate thread; the result is only logged.
	 */
	private void updateFilesToServer(String path) {
		if ((new File(path)).exists()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean iSucc = uploadFile(path);
					if (iSucc) {
						Log.d("uploadFiles ==>>", "uploadFile -->>" + iSucc);
					}
				}
			}).start();
		}
	}

	/**
	 * Passes two parallel lists: the local path and the bare file name, without folders, for the
	 * server side.
	 */
	private boolean uploadFile(String fileName) {
		List<String> list = new ArrayList<String>();
		list.add(fileName);//本地文件路径		

		List<String> list1 = new ArrayList<String>();
		list1.add(new File(fileName).getName());//服务器端保存的文件名称		
		return ftpService.uploadFile(list, list1);
	}


	/**
	 * Shows chatContent with two row layouts; getItemViewType keeps recycled views on the same
	 * side as the new row.
	 */
	private class ChatAdapter extends BaseAdapter {

		private Context context = null;
		private List<ChatEntity> chatList = null;
		private LayoutInflater inflater = null;
		private int COME_MSG = 0;

		private int TO_MSG = 1;

		public ChatAdapter(Context context, List<ChatEntity> chatList) {
			this.context = context;
			this.chatList = chatList;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			ChatEntity entity = chatList.get(position);
			// Incoming rows are type 0 and outgoing rows are type 1, which matches
			// getViewTypeCount returning 2.
			return entity.isComeMsg() ? COME_MSG : TO_MSG;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String file_path=chatList.get(position).getFilepath();
			final int type=chatList.get(position).getType();

			ChatHolder chatHolder;
			// convertView is reused only for rows of the same view type, so its layout already
			// matches isComeMsg.
			if (convertView == null) {
				chatHolder = new ChatHolder();
				if (chatList.get(position).isComeMsg()) {
					convertView = inflater.inflate(R.layout.chat_from_item,
							null);

				} else {
					convertView = inflater.inflate(R.layout.chat_to_item, null);

				}
				chatHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.tv_time);

				chatHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.tv_content);
				chatHolder.userImageView = (ImageView) convertView
						.findViewById(R.id.iv_user_image);

				chatHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.tvUserName);
				
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}

			chatHolder.timeTextView.setText(chatList.get(position)
					.getChatTime());

			chatHolder.contentTextView.setText(chatList.get(position)
					.getContent());
			chatHolder.tvUserName.setText(chatList.get(position)
					.getUserName());

			// A picture row decodes its file on every bind and uses it as the text view's
			// background, clearing the text. Audio and video rows use fixed drawables instead.
			if(type==1){
		
			
			mBitmap=getFixedBitmap(file_path);		
			Drawable drawable =new BitmapDrawable(mBitmap);
			chatHolder.contentTextView.setBackgroundDrawable(drawable);
			chatHolder.contentTextView.setText("");


			}else if(type==2) {

			chatHolder.contentTextView.setBackgroundResource(R.drawable.audio);
			chatHolder.contentTextView.setText("");

			}else if(type==3){
				chatHolder.contentTextView.setText("");
				chatHolder.contentTextView.setBackgroundResource(R.drawable.video);
			}
			
			// Tapping opens an external viewer for the stored path with a MIME type of image,
			// audio or video; text rows do nothing.
			chatHolder.contentTextView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if (type==1){

					Intent intent= new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri =Uri.fromFile(new File(file_path));
					intent.setDataAndType(uri, "image/*");   

					startActivity(intent); 

					} else if (type==2){
						Intent intent= new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("oneshot", 0); 
						intent.putExtra("configchange", 0);    
						Uri uri =Uri.fromFile(new File(file_path)); 
						intent.setDataAndType(uri, "audio/*");   
						startActivity(intent); 

					}else if (type==3){
						Intent intent= new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("oneshot", 0); 
						intent.putExtra("configchange", 0);    
						Uri uri =Uri.fromFile(new File(file_path)); 
						intent.setDataAndType(uri, "video/*");   
						startActivity(intent); 
					}

				}});

			// The avatar shown is the other party's for incoming rows and the user's own for
			// outgoing rows. It falls back to the entity's drawable when <id>.jpg is missing.
			// Users whose type is neither 0 nor 1 keep whatever image the view already had.
			if (myApp.user.UserType == 0) {
				if (chatList.get(position).isComeMsg()) {
					File f = new File(savePath + policeID + ".jpg");
					if (f.exists()) {
						photoUtil.loadPhoto(chatHolder.userImageView,policeID+".jpg");
					} else {
						chatHolder.userImageView
								.setImageResource(chatList.get(position).getUserImage());
					}
				} else {
					File f = new File(savePath + phoneID + ".jpg");
					if (f.exists()) {
						photoUtil.loadPhoto(chatHolder.userImageView,phoneID+".jpg");
					} else {
						chatHolder.userImageView
								.setImageResource(chatList.get(position).getUserImage());
					}
				}
			} else if (myApp.user.UserType == 1) {
				if (chatList.get(position).isComeMsg()) {
					File f = new File(savePath + phoneID + ".jpg");
					if (f.exists()) {
						photoUtil.loadPhoto(chatHolder.userImageView,phoneID+".jpg");
					} else {
						chatHolder.userImageView
								.setImageResource(chatList.get(position).getUserImage());
					}
				} else {
					File f = new File(savePath + policeID + ".jpg");
					if (f.exists()) {
						photoUtil.loadPhoto(chatHolder.userImageView,policeID+".jpg");
					} else {
						chatHolder.userImageView
								.setImageResource(chatList.get(position).getUserImage());
					}
				}
			}

			return convertView;
		}

	}
	/**
	 * Runs on the main thread after a load finishes; clearing getting here is what allows a later
	 * reload.
	 */
	private void refreshChatList(boolean result) {
		getting = false;
		if (result) {
			try{
			BaseAdapter sAdapter = (BaseAdapter) lvChatContent.getAdapter();
			sAdapter.notifyDataSetChanged();
			}catch(Exception e){}
		} else {
			showTip("在线交流信息获取失败，请稍后再试");
		}
	}

	/**
	 * Shows a short toast; every caller runs on the main thread.
	 */
	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Supplies the four attachment buttons; each cell is inflated anew and convertView is ignored.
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
			// Only the position matters to onItemClick, so the item value goes unused.
			return true;
		}

		@Override
		public int getCount() {

			return tabIcon.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.tab_indicate_chat,
					null);
			ImageView image = (ImageView) view.findViewById(R.id.imgTab);
			TextView text = (TextView) view.findViewById(R.id.tvTab);

			image.setImageResource(tabIcon[position]);
			text.setText(tabName[position]);

			return view;
		}

	}
}
