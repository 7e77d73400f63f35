/*
 * Finds the HIKVISION folder at the root of external storage and creates it if it is absent. Both
 * methods return that same folder.
 */
package dalderix.mini.policeman.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 管理图片和录像路径
 * 
 * */

public class UtilFilePath {
	
	public static File getPictureDirPath() {
		File mIVMSFolder = null;
		try {
			File SDFile = Environment.getExternalStorageDirectory();
			String path = SDFile.getAbsolutePath() + File.separator + "HIKVISION";
			mIVMSFolder = new File(path);
			if (mIVMSFolder != null) {
				if (!mIVMSFolder.exists()) {
					mIVMSFolder.mkdir();
					mIVMSFolder.createNewFile();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mIVMSFolder;
	}
	
	public static File getVideoDirPath() {
		File mIVMSFolder = null;
		try {
			File SDFile = Environment.getExternalStorageDirectory();
			mIVMSFolder = new File(SDFile.getAbsolutePath() + File.separator + "HIKVISION");
			if (mIVMSFolder != null) {
				if (!mIVMSFolder.exists()) {
					mIVMSFolder.mkdir();
					mIVMSFolder.createNewFile();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mIVMSFolder;

	}
}
