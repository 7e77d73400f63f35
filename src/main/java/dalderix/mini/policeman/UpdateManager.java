package dalderix.mini.policeman;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the newer version that the splash screen found: downloads the package the server named
 * and hands it to the package installer; declined or failed, the app goes on as usual.
 */
public class UpdateManager {

	private splashActivity mContext;
	private MiniSecApp myApp;
	private ProgressDialog mDialog;
	private File apkFile;

	public UpdateManager(Context context) {
		mContext = (splashActivity) context;
		myApp = (MiniSecApp) mContext.getApplication();
	}

	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包，请下载！");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mContext.showWelcome();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	private void downloadApk() {
		mDialog = ProgressDialog.show(mContext, "", "正在下载新版本...");
		File dir = mContext.getExternalFilesDir(null);
		apkFile = new File(dir != null ? dir : mContext.getFilesDir(), new File(mContext.apkFile).getName());
		new Thread(new Runnable() {
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(myApp.httpUrl + "/" + mContext.apkFile).openConnection();
					conn.setConnectTimeout(30000);
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(apkFile);
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						out.close();
						in.close();
						ok = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(ok ? 1 : 0);
			}
		}).start();
	}

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			if (msg.what == 1) {
				// 安装新版本
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(install);
				mContext.finish();
			} else {
				Toast.makeText(mContext, "新版本下载失败", Toast.LENGTH_SHORT).show();
				mContext.showWelcome();
			}
		}
	};
}
