/*
 * Lets the user view and replace their profile photo. The photo shown comes from `savePath`, from
 * an FTP download, or from the default drawable. A two-item grid launches either the camera
 * (request 2) or the gallery picker (request 1), and both results go through the system crop
 * activity (request 30). The cropped bitmap is written as `<UserId>_t.jpg`, shown at once, and
 * uploaded over FTP on a worker thread, after which `webSrv.UserUpdate` records the new name.
 * Worker threads report back through the main-looper `handler` as a boolean stored under the key
 * "uploadPhoto" or "downPhoto". On upload success, `dealUploadResult` renames the temporary file
 * over `<UserId>.jpg` and finishes with `RESULT_OK`.
 */
package dalderix.mini.policeman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import dalderix.mini.policeman.util.ftpService;
import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("NewApi")
public class PicCutDemoActivity extends Activity {
	/**
	 * Both the final and the temporary photo live here, and the paths are built by appending file
	 * names straight onto this string, so its trailing slash is required.
	 */
	private static final String savePath = "/sdcard/Police/";
	private MiniSecApp myApp;
	private String tp = null;
	private ImageView iv = null;
	Intent intent = null;

	/**
	 * `tabIcon` and `tabName` are parallel arrays, and entry j of each becomes grid item j;
	 * `ItemClickListener` treats position 0 as camera and 1 as gallery, so any reordering must be
	 * matched there.
	 */
	public static final int[] tabIcon = {
			android.R.drawable.ic_menu_camera,
			android.R.drawable.ic_menu_upload
	};
	public static final String[] tabName = { "拍照", "图片" };
	GridView gridview = null;
	SimpleAdapter saImageItems = null;
	
	/**
	 * Both names are set in `setPicToView` and read again in `dealUploadResult` once the upload
	 * thread reports back, so they must not change in between.
	 */
	String fileName;
	String tfileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) (MiniSecApp) getApplication();
		intent = getIntent();

		// 生成动态数组，加入数据
		for (int j = 0; j < tabIcon.length; j++) {
			// The keys "ItemImage" and "ItemText" must match the from-array passed to the
			// `SimpleAdapter` below, or the grid cells stay empty.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", tabIcon[j]);// 添加图像资源的ID
			map.put("ItemText", tabName[j]);// 按序号做ItemText
			lstImageItem.add(map);
		}

		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.grid_menu_item, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });

		// Called last because `showMain` attaches `saImageItems` to the grid, so the adapter must
		// already be built.
		showMain();
	}

	private void showMain() {
		this.setContentView(R.layout.photo_cut);
		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The launching intent is passed back unchanged, so the caller only learns that
				// the screen closed.
				PicCutDemoActivity.this.setResult(RESULT_OK, intent);
				finish();
			}

		});

		iv = (ImageView) findViewById(R.id.imageView1);
		iv.setBackgroundResource(R.drawable.minjing1);
		File file = new File(savePath + File.separator + myApp.user.UserId + ".jpg");
		// A cached local file takes priority; a download is started only when that file is missing
		// and `user.Photo` holds a non-empty name.
		if (file.exists()) {
			try {
				iv.setBackground(new BitmapDrawable(new FileInputStream(file
						.getAbsolutePath())));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			if (myApp.user.Photo != null && myApp.user.Photo.compareTo("") > 0) {
				downLoadPhoto();
			}
		}

		gridview = (GridView) this.findViewById(R.id.gdMenu);
		gridview.setNumColumns(2);
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				// The camera writes the full-size image to `xiaoma.jpg` at the external storage
				// root, and case 2 of `onActivityResult` rebuilds that same path instead of
				// reading the returned intent.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "xiaoma.jpg")));
				startActivityForResult(intent, 2);
			} else if (position == 1) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results skip everything. Code 1 carries a gallery URI in `data`,
		// code 2 relies on the camera file, and code 30 carries the cropped bitmap in the extras.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				System.out.println("d 如果是直接从相册获取ata.getData().." + data.getData().toString());
				startPhotoZoom(data.getData());
				break;
			case 2:
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/" + "xiaoma.jpg");

				System.out.println("拍照的图片大小:" + Uri.fromFile(temp).toString()
						+ "temp.." + temp.getPath());
				// When the camera left no file, a toast is shown and no crop is started.
				if (temp.exists()) {
					startPhotoZoom(Uri.fromFile(temp));
				} else {
					showTip("很抱歉，您拍的照片无法加载！");
				}

				break;
			case 30:
				if (data != null) {
					System.out.println(" data.getExtras().." + data.getExtras());
					if (data.getExtras() != null)
						System.out.println("裁切后返回的路径.." + data.getExtras().getParcelable("data"));
					setPicToView(data.getExtras());
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	ArrayList<String> arrLocalFile = new ArrayList<String>();
	ArrayList<String> arrRemoteName = new ArrayList<String>();
	
	/**
	 * Starts the system crop activity with a 1:1 aspect ratio and a 150x150 output. Because
	 * "return-data" is true, the bitmap comes back in the extras under "data", which
	 * `setPicToView` reads when request 30 returns.
	 */
	public void startPhotoZoom(Uri uri) {
		System.out.println("裁剪图片uri.." + uri.toString());

		Intent intent = new Intent("com.android.camera.action.CROP");
		/* 设置数据源 */
		intent.setDataAndType(uri, "image/*");
		/* 是否可裁剪 */
		intent.putExtra("crop", "true");
		/* 宽高比例 */
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		/* 裁剪图片宽高 */
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		/* 是否将数据保留在Bitmap中返回 */
		intent.putExtra("return-data", true);
		/* 调用Activity并制定请求码，此请求码用于在onActivityResutl()中判断返回值 */
		startActivityForResult(intent, 30);
	}

	/**
	 * When the file named by `user.Photo` is missing, `ftpService.downLoadPhoto` runs on a new
	 * thread and its boolean is posted as "downPhoto". Otherwise the existing file is loaded into
	 * `iv` through `photoUtil`.
	 */
	private void downLoadPhoto() {
		File phoneFile = new File(savePath + myApp.user.Photo);
		if (!phoneFile.exists()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean b = ftpService.downLoadPhoto(myApp,
							myApp.user.UserId, myApp.user.UserId + ".jpg");
					
					sendMessage("downPhoto", b);
				}

				// These fields are initialised when the Runnable is constructed on the calling
				// thread, and `sendMessage` sends this one message exactly once from `run`.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}).start();
		}else{
			
			photoUtil.loadPhoto(iv,myApp.user.Photo);
		}
	}

	private void setPicToView(Bundle extras) {
		// A crop result with no extras does nothing.
		if (extras != null) {
			Log.e("setPicToView", "path==" + extras.toString());
			Bitmap photo = extras.getParcelable("data");
			System.out.println("264..图片的宽度" + photo.getHeight());
			new BitmapDrawable(photo);
			System.out.println("266");

			// The cropped image is saved locally under the temporary name but uploaded under the
			// final name. For UserId "42", "/sdcard/Police/42_t.jpg" is sent as "42.jpg".
			fileName = myApp.user.UserId + ".jpg";
			
			tfileName = myApp.user.UserId + "_t.jpg";
			File myCaptureFile = new File(savePath + tfileName);

			System.out.println("savePath../sdcard/Police/");
			System.out.println("tfileName。。。" + tfileName);
			System.out.println("new File(savePath).exists().."
					+ new File(savePath).exists());
			// The folder may not exist yet on first use, and opening the `FileOutputStream` would
			// fail without it.
			if (!new File(savePath).exists()) {
				new File(savePath).mkdirs();
			}
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				// Quality 100 is the maximum JPEG quality, so the 150x150 crop is stored with the
				// least possible loss.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();

				// The new photo is shown from the temporary file immediately, before the upload
				// outcome is known.
				photoUtil.loadPhoto(iv,tfileName);
				
				// The lists are cleared and refilled with one pair so that each upload sends only
				// this photo; local entry i is paired with remote name i.
				arrLocalFile.clear();
				arrRemoteName.clear();
				arrLocalFile.add(savePath + tfileName);
				arrRemoteName.add(fileName);
				// Without a network, the temporary file and the preview remain but nothing is
				// uploaded, and the screen stays open.
				if (!webConnect.networkAvailable(this)) {
					showTip("网络连接不可用，暂时无法上传头像");
				} else {
					
					new Thread(new Runnable() {
						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();

						private void sendMessage(String msgType,
								boolean bResult) {
							bundle.putBoolean(msgType, bResult);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}

						@Override
						public void run() {
							try {
								String romote = "/PhoneApp";
								boolean ftpResult = ftpService.uploadFile(
										arrLocalFile, arrRemoteName, romote);
								if (!ftpResult)
									sendMessage("uploadPhoto", false);
								else {
									// 更新user表头像字段
									myApp.user.Photo = fileName;
									// `user.Photo` is set before serialising `user`, so the update
									// request carries the new file name.
									String strResult = myApp.webSrv.UserUpdate(
											myApp.userBase
													.ConvertToJson(myApp.userBase),
											myApp.user
													.ConvertToJson(myApp.user));

									System.out.println(strResult.toString());
									JSONTokener jsonParser = new JSONTokener(
											strResult);
									JSONObject obj = (JSONObject) jsonParser
											.nextValue();

									// Only a JSON "Status" of 200 counts as success. A failed FTP
									// transfer, another status, or any exception while calling or
									// parsing all report false.
									if (obj.getInt("Status") == 200) {
										sendMessage("uploadPhoto", true);
									} else {
										sendMessage("uploadPhoto", false);
									}
								}
							} catch (Exception e) {
								sendMessage("uploadPhoto", false);
							}

						}
					}).start();
				}
			} catch (Exception ee) {
				showTip("头像创建失败");
				Log.e("图片", ee.toString());
			}
		}
	}

	/**
	 * Failure only shows a toast and keeps the temporary file. Success deletes any old final file
	 * so the rename can take its name, which is the file `showMain` looks for next time, then
	 * returns `RESULT_OK`.
	 */
	private void dealUploadResult(boolean result) {
		if (!result) {
			showTip("头像上传失败");
		} else {
			showTip("头像上传成功");
			File f1 = new File(savePath + fileName);
			if (f1.exists()) {
				f1.delete();
			}

			File f2 = new File(savePath + tfileName);
			f2.renameTo(f1);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Bound to the main looper so that results from the worker threads touch views and toasts on
	 * the UI thread; the message type is chosen by which bundle key is present.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("uploadPhoto")) {
				boolean result = msg.getData().getBoolean("uploadPhoto");
				dealUploadResult(result);
			}else if(msg.getData().containsKey("downPhoto")) {
				boolean result = msg.getData().getBoolean("downPhoto");
				// A failed download leaves the default background in place.
				if(result)
					photoUtil.loadPhoto(iv, myApp.user.Photo);
			}
		}
	};
}
