/*
 * Downloads a user's photo from the app's web URL into a local folder and shows saved photos in
 * image views. downPhoto writes into a .tmp file and renames it once the stream ends, so the final
 * name appears only after a full read.
 */
package dalderix.mini.policeman.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dalderix.mini.policeman.MiniSecApp;

public class photoUtil {
	public static String localDir="/mnt/sdcard/Police";

	public static boolean loadPhoto(ImageView iv,String fileName){
		String fullPath=localDir+"/"+fileName;
		File f=new File(fullPath);
		if(f.exists() && f.length()>0){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and height, so 800x600 becomes 400x300, a quarter of the
			// pixels.
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(fullPath, options); 
			iv.setImageBitmap(bm);
		}
		// Returns true whether or not a photo was shown.
		return true;

	}

	public static boolean downPhoto(MiniSecApp myApp,String userId){

		boolean issucc=false;
		try {
			URL url=new URL(myApp.webUrl+"/PhoneApp/"+userId+".jpg");
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			//真正开始请求获取
			InputStream is=conn.getInputStream();

			File file=new File(localDir);
			if(!file.exists())
				file.mkdir();
			String photoPath=localDir+"/"+userId+".jpg";
			File photoFile=new File(photoPath);
			File tmpFile=new File(photoPath+".tmp");
			FileOutputStream fos=new FileOutputStream(tmpFile);
			int count=0;
			byte[] buf=new byte[1024];
			while(true){
				int numread=is.read(buf);
				count+=numread;
				// read returns -1 at the end of the stream, and only that path marks success.
				if(numread<=0){
					issucc=true;
					break;
				}
				fos.write(buf,0,numread);
			}
			fos.close();
			is.close();
			tmpFile.renameTo(photoFile);
		} catch (Exception e) {
			issucc=false;
		}
		return issucc;
	}
}
