/*
 * Collects a text tip and a list of attachments (gallery images, camera photos, sound recordings,
 * videos), then submits them as one report. A four-cell grid launches the capture or pick
 * activities, and onActivityResult appends each result to four parallel lists that the thumbnail
 * grid and the delete screen both use. Confirming the report calls submitReport, which builds a
 * QuestionAnswer and starts a worker thread. That thread uploads the files over FTP and then posts
 * the question through the web service. The outcome comes back as one Message to a main-looper
 * Handler, which clears the uploading flag, dismisses the spinner and finishes the activity on
 * success.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import dalderix.mini.policeman.object.FileInfo;
import dalderix.mini.policeman.object.QuestionAnswer;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.commonUtil;
import dalderix.mini.policeman.util.ftpService;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The class keeps mutable UI and attachment state in fields, so every callback (click, activity
 * result, handler) must run on the main thread except the upload Runnable.
 */
public class reportActivity extends Activity {
	/**
	 * Parallel to tabName; a grid position indexes both arrays and also picks the action in
	 * ItemClickListener.
	 */
	public static final int[] tabIcon = { R.drawable.report_icon1,
			R.drawable.report_icon2, R.drawable.report_icon3,
			R.drawable.report_icon4 };
	public static final String tabName[] = { "图片", "拍照", "语音", "视频" };

	public static final String SDCARD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * One map per tab; the keys "ItemImage" and "ItemText" must match the from-array passed to the
	 * SimpleAdapter in onCreate.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

	SimpleAdapter saImageItems;

	EditText edReportFile;

	EditText edReportInput;
	Intent intent; 
	GridView gridview;
	GridView gdImage;

	String strReportInput;
	private MiniSecApp myApp;
	String fileName;
	private String picName;
	FileImageAdapter fileAdapter;
	/**
	 * arrFileName, arrFilePath, arrPicName and arrFileType stay index-aligned: entry i of each
	 * describes the same attachment. arrPicName holds the full local path, arrFileName the name
	 * sent with the report, and arrFileType is 0 for image, 1 for audio and 2 for video.
	 */
	private ArrayList<String> arrFileName = new ArrayList<String>();
	private ArrayList<String> arrFilePath = new ArrayList<String>();
	private ArrayList<String> arrPicName = new ArrayList<String>();
	private ArrayList<Integer> arrFileType = new ArrayList<Integer>();

	public static final String SAVE_PATH_IN_SDCARD = "/Police/";
	/**
	 * SAVE_PATH_IN_SDCARD ends with a slash, so filePath + fileName forms a valid full path
	 * without adding a separator.
	 */
	String filePath = SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD;

	ProgressDialog mDialog = null;
	int serviceId = 201001;
	/**
	 * Set by the upload thread and cleared only in dealReportAcceptResult; the submit button, the
	 * exit button and the back key all check it.
	 */
	boolean uploading = false;
	/**
	 * Holds only the most recently decoded thumbnail, which is the one onDestroy recycles.
	 */
	Bitmap bm = null;

	RadioButton radio0;
	RadioButton radio1;

	QuestionAnswer work;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myApp = (MiniSecApp) this.getApplication();
		// picName and fileName are restored here because the activity may be recreated while the
		// camera or recorder is in front, and the result handler for request 1 depends on them.
		if (savedInstanceState != null) {
			picName = savedInstanceState.getString("picName");
			fileName = savedInstanceState.getString("fileName");
		}
		intent = getIntent();
		fileAdapter = new FileImageAdapter(this);

		for (int i = 0; i < tabIcon.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", tabIcon[i]);
			map.put("ItemText", tabName[i]);

			lstImageItem.add(map);
		}

		// The adapter is built once in onCreate, and showMain reuses it for the grid that it
		// inflates.
		saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.grid_item, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });

		showMain();
	}

	private void showMain() {
		setContentView(R.layout.crime_report);
		// Non-cancelable, so it stays on screen until the handler dismisses it after the upload
		// thread reports.
		mDialog = new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setTitle("进度提示");
		mDialog.setMessage("努力加载中，请稍后...");
		mDialog.setCancelable(false);

		gridview = (GridView) findViewById(R.id.gdReport);
		gridview.setNumColumns(4);
		gridview.setVerticalSpacing(1);

		gridview.setAdapter(saImageItems);

		gridview.setOnItemClickListener(new ItemClickListener());

		gdImage = (GridView) findViewById(R.id.gdImage);

		gdImage.setVerticalSpacing(2);
		gdImage.setAdapter(fileAdapter);
		gdImage.setOnItemClickListener(new imgItemClickListener());

		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);

		ImageButton ibReport = (ImageButton) findViewById(R.id.ibReport);
		edReportInput = (EditText) findViewById(R.id.edReportInput);

		Button btnReport = (Button) findViewById(R.id.btnReport);
		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uploading) {
					showTip("系统正在提交数据，不能重复提交！");
				} else {
					strReportInput = edReportInput.getText().toString().trim();
					// The text is trimmed first, so input made only of spaces counts as empty and
					// the report is refused.
					if (strReportInput.compareTo("") == 0) {
						showTip("请输入举报内容！");
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								reportActivity.this);
						builder.setTitle("线索举报");
						builder.setMessage("确定要提交线索举报信息吗？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Only the positive button of the confirmation dialog
										// starts the upload; cancelling only closes the dialog.
										submitReport();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setCancelable(false);
						Dialog noticeDialog = builder.create();
						noticeDialog.show();
					}
				}
			}
		});

		ibReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uploading) {
					showTip("系统正在提交数据，请稍后退出");
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picName", picName);
		outState.putString("fileName", fileName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

	/**
	 * Grid position maps to the request code used in onActivityResult: 0 gallery pick (4), 1
	 * camera (1), 2 sound recorder (2), 3 video capture (3).
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0,
				View arg1,
				int arg2,
				long arg3
		) {
			if (arg2 == 0) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 4);
			} else if (arg2 == 1) {
				showCamera();
			} else if (arg2 == 2) {
				Intent intent = new Intent(
						"android.provider.MediaStore.RECORD_SOUND");
				// A GUID name avoids collisions in the shared folder; picName records the intended
				// full path, but the result for request 2 reads the path from the returned Uri
				// instead.
				fileName = commonUtil.getGUID() + ".mp3";
				Log.d("PicFile", fileName);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(SDCARD_ROOT_PATH
								+ SAVE_PATH_IN_SDCARD, fileName)));

				// The target folder must exist before the recorder writes into it, so it is
				// created on demand.
				File out = new File(filePath);
				if (!out.exists()) {
					out.mkdirs();
				}
				File outFile = new File(filePath, fileName);
				picName = filePath + fileName;
				Uri uri = Uri.fromFile(outFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 2);
			} else if (arg2 == 3) {
				Intent i = new Intent("android.media.action.VIDEO_CAPTURE");
				startActivityForResult(i, 3);
			}
		}
	};

	/**
	 * Any tapped thumbnail opens the delete screen with copies of all four lists; its result under
	 * code 5 replaces them.
	 */
	class imgItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0,
				View arg1,
				int arg2,
				long arg3
		) {
			Intent i = new Intent(reportActivity.this,
					crimeReportDelActivity.class);
			i.putStringArrayListExtra("arrFileName", arrFileName);
			i.putStringArrayListExtra("arrFilePath", arrFilePath);
			i.putStringArrayListExtra("arrPicName", arrPicName);
			i.putIntegerArrayListExtra("arrFileType", arrFileType);
			startActivityForResult(i, 5);
		}
	};

	private void showCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The photo is written to filePath + GUID.jpg; since the camera result carries no path,
		// case 1 of onActivityResult relies on the picName and fileName set here.
		fileName = commonUtil.getGUID() + ".jpg";
		Log.d("PicFile", fileName);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(SDCARD_ROOT_PATH
						+ SAVE_PATH_IN_SDCARD, fileName)));

		File out = new File(filePath);
		if (!out.exists()) {
			out.mkdirs();
		}
		File outFile = new File(filePath, fileName);
		picName = filePath + fileName;
		Uri uri = Uri.fromFile(outFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, 1);
	}

	// Copies the file into the given directory under a new random .mp3 name.
	private boolean moveFilesToCustomsDir(String oldPath, String newPath) {

		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(
						oldfile.getAbsolutePath());
				String strRandomFileName = commonUtil.getGUID() + ".mp3";
				File filePath = new File(newPath);
				if (!filePath.exists()) {
					filePath.mkdir();
				}
				FileOutputStream fs = new FileOutputStream(
						filePath.getAbsolutePath() + "/" + strRandomFileName);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread;
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				fs.flush();
				inStream.close();
				return true;
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Results with a code other than RESULT_OK are ignored, so a cancelled capture adds nothing.
	 * Every case appends one entry to each of the four lists, which keeps them aligned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case 1:
				arrPicName.add(picName);
				arrFileName.add(fileName);
				arrFilePath.add(filePath);
				arrFileType.add(0);
				break;
			case 2: {
				Uri uriRecorder = data.getData();
				// A file-scheme Uri whose path exists on disk is used as is; any other Uri is
				// resolved through the content resolver.
				if (new File(uriRecorder.getPath()).exists()) {
					arrPicName.add(uriRecorder.getPath());
					arrFileName.add(new File(uriRecorder.getPath()).getName());
					arrFileType.add(1);
					arrFilePath.add(filePath);
					break;
				}
				String path = "";
				Cursor cursor = getContentResolver().query(uriRecorder, null,
						null, null, null);
				cursor.moveToFirst();
				if (cursor != null) {
					// Reads the second column of the first row as the file path.
					path = cursor.getString(1);
					cursor.close();
				}
				arrPicName.add(path);
				arrFileName.add(new File(path).getName());
				arrFileType.add(1);
				arrFilePath.add(filePath);
				break;
			}

			case 3:
				Uri uriVideo = data.getData();
				Cursor videoCursor = getContentResolver().query(uriVideo,
						null, null, null, null);
				// When the query returns no row, nothing is added and the recorded video is not
				// attached.
				if (videoCursor.moveToNext()) {
					String strRecorderPath = videoCursor.getString(videoCursor
							.getColumnIndex(MediaStore.Video.Media.DATA));
					Log.d("allPath", strRecorderPath);
					String fileNameV = videoCursor.getString(videoCursor
							.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
					// The directory is rebuilt by joining every path segment except the last and
					// adding a trailing slash; the last segment is the file name.
					String[] pathStr = strRecorderPath.split("/");
					String path = "";
					for (int i = 0; i < pathStr.length - 1; i++) {
						path += "/" + pathStr[i];
					}
					path += "/";
					Log.d("path", path);
					arrFilePath.add(path);
					String file = pathStr[pathStr.length - 1];
					String[] fs = file.split("\\.");
					// The extension is the text after the first dot, so "clip.mp4" gives GUID +
					// ".mp4"; a name without a dot makes fs[1] throw.
					String newfilename = commonUtil.getGUID() + "." + fs[1];
					arrFileName.add(newfilename);
					arrPicName.add(strRecorderPath);
					arrFileType.add(2);

				}
				break;

			// Gallery pick. A plain file path is used directly; otherwise the DATA column of the
			// media store row gives the path.
			case 4:
				Uri selectedImage = data.getData();
				if (new File(selectedImage.getPath()).exists()) {
					arrPicName.add(selectedImage.getPath());
					arrFileName.add(new File(selectedImage.getPath()).getName());
					// getParent() omits the trailing slash, so one is appended to match the
					// directory format used by the other cases.
					arrFilePath.add(new File(selectedImage.getPath()).getParent() + "/");
					arrFileType.add(0);
					break;
				}
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor2 = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor2.moveToFirst();
				int columnIndex = cursor2.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor2.getString(columnIndex);
				cursor2.close();
				arrPicName.add(picturePath);

				String[] s = picturePath.split("/");
				String p = "";
				for (int i = 0; i < s.length - 1; i++) {
					p += "/" + s[i];
				}
				p += "/";
				Log.d("path", p);
				arrFilePath.add(p);
				String f = s[s.length - 1];
				String[] ff = f.split("\\.");
				String fileNameF = commonUtil.getGUID() + "." + ff[ff.length - 1];
				// The stored name is the original file name, so the same name is sent with the
				// report and used for the upload.
				arrFileName.add(new File(picturePath).getName());
				arrFileType.add(0);
				break;

			// The lists are replaced, not merged, so deletions made on the other screen take
			// effect here. The adapter reads the fields on each call, so it sees the new lists.
			case 5:
				arrFileName = data.getStringArrayListExtra("arrFileName");
				arrFilePath = data.getStringArrayListExtra("arrFilePath");
				arrPicName = data.getStringArrayListExtra("arrPicName");
				arrFileType = data.getIntegerArrayListExtra("arrFileType");
				fileAdapter.notifyDataSetChanged();
				break;
			}
			fileAdapter.notifyDataSetChanged();
		}
	}

	private class FileImageAdapter extends BaseAdapter {
		private Context mContext;

		public FileImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// getItem is not used to look up data; getView reads the activity lists directly by
			// position.
			return true;
		}

		@Override
		public int getCount() {
			// arrFileName sets the count; the other three lists are read at the same positions, so
			// they must be at least as long.
			return arrFileName.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is inflated on every call and convertView is never reused, so each row
			// that comes into view is decoded again.
			View view = View.inflate(mContext, R.layout.crime_report_img, null);
			ImageView image = (ImageView) view.findViewById(R.id.imgCrime);
			if (arrFileType.get(position) == 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at 1/4 of the width and height, 1/16 of the pixels, to keep thumbnail
				// memory small.
				options.inSampleSize = 4;
				Bitmap bmp = BitmapFactory.decodeFile(arrPicName
						.get(position), options);
				bm = bmp;
				image.setImageBitmap(bmp);
			} else {
				// Non-image attachments show the icon of their tab
				image.setImageResource(tabIcon[arrFileType.get(position) + 1]);
			}
			return view;
		}

	};

	private void submitReport() {
		// With no network the report is not sent and only a toast is shown; the lists are kept, so
		// the user can retry.
		if (webConnect.networkAvailable(this)) {
			work = new QuestionAnswer();

			work.bptype = serviceId;
			work.RequestID = myApp.user.UserId;
			work.RequestDate = DateTime.getCurTime();
			work.RequesStatus = 0;
			work.RequestInfo = edReportInput.getText().toString().trim();
			work.IsRead = 0;
			// radio0 checked gives IsPublic 0; any other state gives 1.
			if (radio0.isChecked()) {
				work.IsPublic = 0;
			} else {
				work.IsPublic = 1;
			}

			for (int i = 0; i < arrFileName.size(); i++) {
				FileInfo file = new FileInfo();
				file.FileType = arrFileType.get(i);
				// Each FileInfo carries the name from arrFileName, the same name passed to the FTP
				// upload, and its list index as ActionTypeSub.
				file.FilePath = arrFileName.get(i);
				file.ActionType = 90000;
				file.ActionTypeSub = i;
				work.FileList.add(file);
			}
			Log.d("work", work.ConvertToJson(work));
			mDialog.show();
			new Thread(new Runnable() {
				// The Message and Bundle are created once per Runnable, on the calling thread.
				// That works because every path through run sends exactly one message.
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
						String remote = "/";
						uploading = true;
						// With no attachments the FTP step is skipped and only the question is
						// posted.
						if (arrPicName.size() > 0) {
							System.out.println("arrPicName.."+arrPicName.size());
							System.out.println("arrFileName.."+arrFileName.size());
							System.out.println("remote.."+remote);
							// Local paths and target names are passed as two aligned lists, with
							// "/" as the remote directory.
							boolean ftpResult = ftpService.uploadFile(arrPicName,
									arrFileName, remote);
							// A failed upload ends the thread before the question is posted, so
							// the server never gets a report that refers to missing files.
							if (!ftpResult) {
								sendMessage("reportAccept", false);
								Log.d("举报", "ftp上传失败");
								return;
							}
						}
						
						String strResult = myApp.webSrv.CreateNewQuestion(
								myApp.userBase.ConvertToJson(myApp.userBase),
								work.ConvertToJson(work));

						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						Log.d("status", person.getString("Status"));
						// Only a Status of 200 in the JSON reply counts as success. A missing key,
						// a reply that is not an object, or any exception in the block leads to a
						// false result through the catch.
						if (person.getInt("Status") == 200) {
							sendMessage("reportAccept", true);
						} else {
							sendMessage("reportAccept", false);
						}

					} catch (Exception e) {
						sendMessage("reportAccept", false);
					}
				}
			}).start();
		} else {
			showTip("网络连接不可用，暂时无法上传");
		}

	};

	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs on the main thread through handler. It resets uploading before anything else so the
	 * user can retry after a failure. On success it returns RESULT_OK with the launching intent
	 * and closes the screen.
	 */
	private void dealReportAcceptResult(boolean result) {
		uploading = false;
		if (result) {
			showTip("线索举报成功！");
			setResult(RESULT_OK, intent);
			finish();
		} else {
			showTip("线索举报失败！");
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}

	}

	/**
	 * Bound to the main looper, so the upload thread can safely trigger UI work through it.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("reportAccept")) {
				boolean result = msg.getData().getBoolean("reportAccept");
				dealReportAcceptResult(result);
			}

			// A message without the reportAccept key only hides the spinner and leaves the
			// uploading flag unchanged.
			if (!msg.getData().containsKey("reportAccept")) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Returning false while uploading keeps the activity open so the worker thread can finish
		// and deliver its result.
		if (keyCode == event.KEYCODE_BACK) {
			if (uploading) {
				showTip("系统正在提交数据，请稍后退出");
				result = false;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
