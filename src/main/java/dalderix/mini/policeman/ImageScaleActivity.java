/*
 * Shows one image, given by the "picPath" extra, in a zoomable view. onCreate shows a
 * non-cancelable progress dialog, checks the path and the file, then calls getFixedBitmap. That
 * method decodes a copy downsampled to the screen size into the bitmap field and reports the
 * outcome through mHandler. The handler dismisses the dialog and, on success, records the bitmap's
 * size and hands it to the ZoomImageView. Because decoding runs on the main thread inside
 * onCreate, the handler's messages are processed only after onCreate returns. The bitmap is
 * recycled in onDestroy.
 */
package dalderix.mini.policeman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

import dalderix.mini.policeman.imageview.ZoomImageView;

public class ImageScaleActivity extends Activity {

	private ZoomImageView zoomImageView;
	private String path = "";
	File picFile = null;
	Bitmap bmp = null;
	ProgressDialog mDialog = null;
	/**
	 * The decoded image: set by getFixedBitmap, shown by handler code 0 and recycled in onDestroy.
	 */
	Bitmap bitmap = null;
	Bitmap bitmapCpare = null;
	Button button = null;
	private Matrix matrix = new Matrix();
	private Matrix matrix2 = new Matrix();
	
	Display mDisplay = null;
	
	 private float mStartX;
	  
	   static final int ZOOM = 2;
	    
	 	private static final int NULL = 0;
		private static final int SCALE = 11;
		private static final int DRAG = 10;
		private int mode; 

		
	boolean jud = true;
	int size = 30;
	float pSize = 1.0f;//缩放系数
	DisplayMetrics dm;
	MyImageView image;
	
	/**
	 * Filled from the bitmap's pixel size when handler code 0 shows it.
	 */
	float width,hg;
float xx,yy;
	/**
	 * -1 means the file is missing and shows a toast; 0 means decoding succeeded and the image is
	 * shown; 1 means decoding returned null and the dialog closes with no message. Every code
	 * dismisses the dialog.
	 */
	private Handler mHandler = new Handler() {
		               @SuppressLint("NewApi")
						@Override
                         public void handleMessage(Message msg) {
                             super.handleMessage(msg);
                             switch (msg.what) {
                             case -1:
                                 if (mDialog != null) {
                                     mDialog.dismiss();
                                 }
                                 Toast.makeText(getApplicationContext(), "无效的图片！",
               							Toast.LENGTH_SHORT).show();
                                 break;
                             // 图片加载完成
                             case 0:
                                 if (mDialog != null) {
                                     mDialog.dismiss();
                                 }
                                 // Reads the bitmap field rather than msg.obj; both refer to the
                                 // same object when code 0 is sent.
                                 width=bitmap.getWidth();
                                 hg=bitmap.getHeight();
                                 zoomImageView.setImageBitmap(bitmap);
                                 break;
                             case 1:
                                 if (mDialog != null) {
                                     mDialog.dismiss();
                                 }
                                 break;
                             default:
                                 break;
                             }
                         }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);

		mDialog = new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setTitle("加载提示");
		mDialog.setMessage("努力加载中，请稍后...");
		// Because the dialog cannot be cancelled, each branch below closes it, either directly or
		// through a handler code.
		mDialog.setCancelable(false);
		mDialog.show();
		
		 mDisplay = getWindowManager().getDefaultDisplay(); 
		
         dm =new DisplayMetrics();
        mDisplay.getMetrics(dm);
        
      
		button = (Button) findViewById(R.id.back_btn);
		zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);

		try {
			path = getIntent().getStringExtra("picPath");
			// An empty path is rejected before any file access.
			if ("".equals(path)) {
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), "无效的图片路径！",
						Toast.LENGTH_SHORT).show();
			} else {
				picFile = new File(path);
				Log.d("ImageScaleActivity>>>>", "ImageScaleActivity>>." + path);
				if (picFile.exists()) {
					getFixedBitmap(picFile.getAbsolutePath());
					
					// The back button is wired only when the file exists.
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
				} else {
					mDialog.dismiss();
					Toast.makeText(getApplicationContext(), "无效的图片！",
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {

		}

	}
	 
		// 返回图片Bitmap
		private Bitmap getFixedBitmap(String path) {
			// Two passes: the first reads only the bounds, the second decodes with an integer
			// inSampleSize so that the longer side fits the screen's matching side. For example,
			// 3000x4000 on a 1080x1920 screen gives h>w and 4000>1920, so
			// be=ceil(4000/1920)=ceil(2.08)=3. The result is stored in bitmap and reported through
			// mHandler; the return value is not used by onCreate.
			try {
				if (new File(path).exists()) {
					Display d=getWindowManager().getDefaultDisplay(); //取屏幕高，宽
					
				        BitmapFactory.Options newOpts = new BitmapFactory.Options();
				        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
				        newOpts.inJustDecodeBounds = true;
				        // With inJustDecodeBounds true, decodeFile returns null and fills only
				        // outWidth and outHeight, so bitmap is null after this line.
				        bitmap = BitmapFactory.decodeFile(path,newOpts);//此时返回bm为空
				        
				        newOpts.inJustDecodeBounds = false;
				        int w = newOpts.outWidth;
				        int h = newOpts.outHeight;
				        float hh = d.getHeight();//屏幕高度
				        float ww = d.getWidth();//屏幕宽度
				        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
				        int be = 1;//be=1表示不缩放
				        if (h > w && h > hh) {//如果高大于宽
				         be = (int)Math.ceil(h / hh);
				        } else if (h <= w && w > ww) {//如果宽大于等于高
				         be = (int)Math.ceil(w / ww);
				        } 
				  		Log.d("压缩比例====>>>","比例："+be);
				        //设置采样率
				        newOpts.inSampleSize = be;
				        //压缩哦。
				       bitmap = BitmapFactory.decodeFile(path,newOpts);
				     
                       // decodeFile returns null when the file cannot be decoded as an image,
                       // which is reported as code 1.
                       if (bitmap != null) {
                        Message message = new Message();
                        message.what = 0;
                         message.obj = bitmap;

                        mHandler.sendMessage(message);
                        } else {
                      Message message = new Message();
                     message.what = 1;
                        message.obj = null;

                         mHandler.sendMessage(message);
                      }
                      } else {
					// Reached when the file no longer exists at this point; reported as code -1.
					Message message = new Message();
					message.what = -1;
					message.obj = null;

					mHandler.sendMessage(message);
					bitmap = null;
				}
				
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "无效的图片！",
						Toast.LENGTH_SHORT).show();
				bitmap = null;
			}
			return bitmap;
		}

	@Override
	protected void onDestroy() {
		// The bitmap's pixel memory is released as the activity ends, since nothing else here
		// keeps the image after that.
		super.onDestroy();

		// 防止OOM
		if (bitmap != null||bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	 private float calculate(float x1,float x2)  
	    {  
	        float pz = x1-x2;  
	        return pz;  
	    } 

}
