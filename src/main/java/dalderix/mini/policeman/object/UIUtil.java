/*
 * Provides static Android screen helpers: scaling text through a view tree from the display size,
 * toasts and one tracked progress dialog, collapsing or expanding an inline loading panel,
 * deriving image file names, and Base64-encoding strings and files. setLayoutFontSize passes the
 * display size to changeViewSize, which recurses through the tree using a base size from
 * adjustFontSize. The dialog field and the scale factor are the shared state.
 */
package dalderix.mini.policeman.object;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalderix.mini.policeman.R;
import dalderix.mini.policeman.util.commonUtil;

import org.apache.commons.codec.binary.Base64;

public class UIUtil {

	/**
	 * Only the latest dialog is tracked: a second show replaces the reference, so
	 * cancelProgressDialog closes only that one.
	 */
	private static ProgressDialog dialog;

	public static void setLayoutFontSize(Activity activity) {

		RelativeLayout rlMain = (RelativeLayout) activity
				.findViewById(R.id.rlMain);

		Display display = activity.getWindowManager().getDefaultDisplay();
		UIUtil.changeViewSize(rlMain, display.getWidth(), display.getHeight());
	}

	/**
	 * Adjust the text size depending on the size of screen
	 * 
	 * @param viewGroup
	 * @param screenWidth
	 * @param screenHeight
	 */
	public static void changeViewSize(ViewGroup viewGroup, int screenWidth,
			int screenHeight) {
		int fontSize = adjustFontSize(screenWidth, screenHeight);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {

			View v = viewGroup.getChildAt(i);
			// Nested groups recurse with the same screen size. Button is tested before TextView
			// because Button extends TextView, so swapping the branches would give buttons the
			// plain size. tvInfoMain gets base + 4 and buttons get base + 2.
			if (v instanceof ViewGroup) {
				changeViewSize((ViewGroup) v, screenWidth, screenHeight);

			} else if (v instanceof Button) {
				((Button) v).setTextSize(fontSize + 2);
			} else if (v instanceof TextView) {
				if (v.getId() == R.id.tvInfoMain) {
					((TextView) v).setTextSize(fontSize + 4);
				} else {
					((TextView) v).setTextSize(fontSize);
				}
			}
		}
	}

	/**
	 * Show message by Toast
	 */
	public static void showToast(Context c, int resId) {
		Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context c, String desc) {
		Toast.makeText(c, desc, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context c, String msg) {

		dialog = ProgressDialog.show(c, "", msg);
	}

	public static void showProgressDialog(Context c, int resId) {
		dialog = ProgressDialog.show(c, "", c.getString(resId));
	}

	public static void cancelProgressDialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}

	}

	public static String getErrorDesc() {
		return null;
	}

	/**
	 * Accepts 6 to 16 characters, each a lowercase letter, digit or underscore; 'abc12' (too
	 * short) and 'Abc123' (uppercase) fail.
	 */
	public static boolean isPass(String pass) {
		Pattern p = Pattern.compile("^[_0-9a-z]{6,16}$");
		Matcher m = p.matcher(pass);
		return m.matches();
	}

	/**
	 * 根据屏幕的宽长计算字体大小
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public static int adjustFontSize(int width, int height) {
		int rate = 0;
		// Takes the longer side divided by 64: a side of 1280 gives 20, while 800 gives 12.5,
		// which is cut to 12 and then raised to the floor of 15.
		if (width <= height) {
			rate = (int) (5.0f * height / 320.0f);
		} else {
			rate = (int) (5.0f * width / 320.0f);
		}
		if (rate < 15) {
			rate = 15;
		}

		return rate;
	}
	
	public static float scale = 0.0f;

	public static void loadingInnerShow(RelativeLayout rlLoading) {

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rlLoading
				.getLayoutParams();
		// With scale 1.5, 50*1.5+0.5 = 75.5 becomes 75 pixels; scale starts at 0, which gives a
		// height of 0 until it is assigned. The parent must be a RelativeLayout, or the cast above
		// throws.
		param.height = (int) (50 * UIUtil.scale + 0.5f);
		rlLoading.setLayoutParams(param);
		rlLoading.setVisibility(View.VISIBLE);
	}

	public static void loadingInnerInhide(RelativeLayout rlLoading) {

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rlLoading
				.getLayoutParams();
		// Shrinks the panel to 2 pixels and makes it INVISIBLE, so it keeps a sliver of space
		// instead of leaving the layout as GONE would.
		param.height = 2;
		rlLoading.setLayoutParams(param);
		rlLoading.setVisibility(View.INVISIBLE);
	}
	
	public static String reImagename(String filename) {
		// Inserts 's' before the last dot, so 'photo.jpg' becomes 'photos.jpg'; a name without a
		// dot makes substring throw.
		int dot = filename.lastIndexOf('.'); 
		String orgName = filename.substring(0, dot);
		String exts = filename.substring(dot);
		String newfileName = orgName + "s" + exts;
		return newfileName;
	}
	
	public static String fanImagename(String filename) {
		int dot = filename.lastIndexOf('.'); 
		// Drops the single character before the last dot, whatever it is: 'photos.jpg' becomes
		// 'photo.jpg'.
		String orgName = filename.substring(0, dot - 1);
		String exts = filename.substring(dot);
		String newfileName = orgName + exts;
		return newfileName;
	}
	
	public static String reAllname (String filename) {
		int dot = filename.lastIndexOf('.'); 
		String orgName = filename.substring(0, dot);
		String exts = filename.substring(dot);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String DateString = sdf.format(new Date());
		// Only the extension is kept: 'a.png' becomes the current date as yyyy-MM-dd, then '_',
		// then commonUtil.getGUID(), then '.png'.
		String newfileName = DateString + "_" + commonUtil.getGUID() + exts;
		return newfileName;
	}
	
	/**
	 * 字符串Base64编码
	 * @param str
	 * @return
	 */
	public static String conv64(String str){
		byte[] result = null;
		String resultstr = null;
		// Null input returns null; otherwise the UTF-8 bytes are Base64-encoded without line
		// breaks.
		if(str == null)
			return resultstr;
		try {
			result = Base64.encodeBase64(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return resultstr;	
		}
		
		resultstr = new String(result);
		return resultstr;
	}
	
	/**
	 * 文件流转Base64
	 * @param file
	 * @return
	 */
	public static String convF64(File file){
		byte[] buffer;
		FileInputStream fs = null;
		// The buffer is sized by file.length() cast to int. Any exception yields null, and the
		// finally block closes the stream on every path.
		buffer = new byte[(int) file.length()];
		byte[] result;
		try {
			fs = new FileInputStream(file);
			fs.read(buffer);
			result = Base64.encodeBase64(buffer);
			return new String(result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
