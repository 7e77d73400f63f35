/*
 * Sends one chat message for a work item, optionally carrying an image or audio file. uploadEntity
 * fills a chatWork with a new GUID, the user, the timestamp and the text. For an image it first
 * writes a downsampled JPEG copy through getFixBit; for audio it reads the file from the audio
 * directory. It then embeds the file as base64 and posts it through the web service. fileUp
 * separately sends the file at filePath over FTP. Both methods report failure through their return
 * values.
 */
package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dalderix.mini.policeman.object.UIUtil;
import dalderix.mini.policeman.util.commonUtil;
import dalderix.mini.policeman.util.ftpService;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FileUp {
    
	  //获取SD卡的根目录
    public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    //SD卡中的保存目录
    public static final String SAVE_PATH_IN_SDCARD = "/Police/";

    /**
     * Both directories sit under external storage and are not created here; getFixBit writes into
     * the image directory, and audio attachments are read from the audio directory by name.
     */
    public String customImageDir = SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD + "image/";
    public String customAudioDir = SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD + "audio/";
    
	private String filePath,fileName,bpid,dateTime;
	private MiniSecApp myApp;
	private boolean isUpload;
	private chatWork chatWork;
	private int fileType;
	private ActivityGroup context;
	
	public FileUp(ActivityGroup context,String id,String fileName,int fileType, String bpid, MiniSecApp myApp,String filePath, String dateTime)
	{
		this.context = context;
		this.fileName = fileName;
		this.fileType = fileType;
		this.bpid = bpid;
		this.myApp=myApp;
		this.filePath=filePath;
		this.dateTime=dateTime;
	}
	
	
	/**
	 * Decodes twice. The first pass reads only the dimensions; the second uses an integer sample
	 * size chosen from the longer side, so that side ends up about 170 pixels. For example,
	 * 1000x3000 gives h>w and 3000>170, so be=ceil(3000/170)=ceil(17.6)=18. The result is saved as
	 * JPEG at quality 80 under customImageDir/newName, and null is returned if writing fails.
	 */
	public String getFixBit(String filePath, String newName)
	{
		context.getWindowManager().getDefaultDisplay();
	    BitmapFactory.Options newOpts = new BitmapFactory.Options();
	    newOpts.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filePath,newOpts);//此时返回bm为空
	     
	    newOpts.inJustDecodeBounds = false;
	    int w = newOpts.outWidth;
	    int h = newOpts.outHeight;
	    float hh = 170;//这里设置高度为170f
	    float ww = 170;//这里设置宽度为170f
	    //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
	    int be = 1;//be=1表示不缩放
	    if (h > w && h > hh) {//如果高大于宽
	     be = (int)Math.ceil(h / hh);
	    } else if (h <= w && w > ww) {//如果宽大于等于高
	     be = (int)Math.ceil(w / ww);
	    } 
	    
	    Log.d("getImage===>>","=========be=====>>>"+be);
	    
	    //设置采样率
	    newOpts.inSampleSize = be;
	    
	    Bitmap bitmap1 = BitmapFactory.decodeFile(filePath,newOpts);
	    //存储结果
	    String newFilePath=customImageDir+newName;
		File file = new File(newFilePath);
		String filepath =null;
		try {
			filepath = file.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap1.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			filepath=null;
		}
	    
		return filepath;
	}
	/**
	 * fileType 1 means image and 2 means audio; 0 or less sends text only. It returns "fail" if
	 * the compressed image cannot be written or the reply is not JSON, and "success" only when the
	 * reply's Status is 200.
	 */
	public String uploadEntity(String info)//返回"success"或"fail"
	{    
		 chatWork=new chatWork();
		 chatWork.setBpid(bpid);
		 
		 chatWork.setId(commonUtil.getGUID());
		 
         chatWork.setUserID(myApp.user.UserId);
         chatWork.setUserType(myApp.user.UserType);
         chatWork.setCreateDate(dateTime);
         chatWork.setInfo(info);
	     if(fileType > 0){
	    	     chatWork.setFilesType(fileType);
	    	     chatWork.setFilesName(fileName);
	    	     Log.i("音频名字", fileName);
	    	     Log.i("音频类型", fileType + "");

	    	     if(fileType == 1)//对图片压缩 ，设置chatWork.setFileInfo 
	    	     {
	    	    	 String newName = UIUtil.reImagename(fileName);
	    	    	 String path = getFixBit(filePath,newName);
	    	    	 if (path == null)
	    	    		 return "fail";
	    	    	 Log.i("得到返回的path ", path);
	    	    	 
	    	    	 chatWork.setFileInfo(UIUtil.convF64(new File(path)));// 采用网站base64编码
	    	     }
	    		 else if(fileType == 2)
	    			 chatWork.setFileInfo(UIUtil.convF64(new File(customAudioDir+fileName)));

	     }

		 // The reply must be a JSON object carrying Status; the message is sent with the user as
		 // JSON and the chatWork as JSON.
		 String result2 = myApp.webSrv.AddChatWork(myApp.userBase.ConvertToJson(myApp.userBase),chatWork.convertToJason(chatWork));//会话铭文信息
		 JSONTokener jsonParser2 = new JSONTokener(result2);
         JSONObject person2;
         try{
         person2 = (JSONObject) jsonParser2.nextValue();
         String s= person2.getInt("Status") == 200 ? "success":"fail";
         return s;
         }
         catch (JSONException e) {
             e.printStackTrace();
        return "fail";
        	 }
	}
	
	/**
	 * Uploads only when fileType is positive; otherwise it returns the current isUpload, which
	 * starts false and is set only here.
	 */
	public boolean fileUp()
	{
		if(fileType > 0){//上传文件
		       isUpload = ftpService.upLoadChatFile(filePath,fileName);
		}
		return isUpload;
	}


	public void updLocalName(String fileName) {
		int dot = filePath.lastIndexOf(".");
		filePath.substring(0, dot);
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	
}
