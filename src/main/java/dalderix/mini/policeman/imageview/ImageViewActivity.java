/*
 * Shows one image file, whose path arrives in the launching intent's "path" extra, in a MyGallery
 * and lets the user pinch to scale it. onCreate records the screen size, binds a GalleryAdapter to
 * a list of single-entry maps, and then calls initImageView. initImageView decodes the file at
 * half resolution and posts 0 or -1 to mHandler. The handler either adds the bitmap and refreshes
 * the adapter, or shows a failure toast. onTouch keeps two-finger distances in shared fields
 * across events and turns each change into a ScaleAnimation on the touched view.
 */
package dalderix.mini.policeman.imageview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalderix.mini.policeman.R;

public class ImageViewActivity extends Activity implements View.OnTouchListener{
	
	ProgressDialog mDialog = null;
	private boolean isScale = false;        //是否在变焦模式中
	/**
	 * Finger distance at the last applied step; each move event is measured against it.
	 */
	private float beforeLenght = 0.0f;      //两触点距离
	private float afterLenght = 0.0f;       //两触点距离
	/**
	 * Scale the view was left at by the last animation; each new animation starts from it, so the
	 * zoom accumulates.
	 */
	private float currentScale = 1.0f;      //当前比例
	public static int screenWidth ;			//屏幕宽度
	public static int screenHeight ;		//屏幕高度
	private MyGallery gallery;
	private List<Map<String, Bitmap>> list;
	
	private String filePath = "";
	Bitmap bitmap = null; 
	GalleryAdapter adapter = null;
	Button button = null;

	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there,
	 * after onCreate returns.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1://加载失败调用
				if (mDialog != null)
					mDialog.cancel();
				Toast.makeText(getApplicationContext(), "加载失败 请重试！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// Each gallery item is a map holding the bitmap under "image"; the bitmap field
				// keeps only the latest decode.
				Map<String, Bitmap> map = new HashMap<String, Bitmap>();
				map.put("image", bitmap);
				list.add(map);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	//去除自带的标题
        setContentView(R.layout.image_viewer);
        filePath = getIntent().getStringExtra("path");
        button = (Button)findViewById(R.id.back_btn);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //获取屏幕的宽和高
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
    	screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
    	list = new ArrayList<Map<String,Bitmap>>();
    	adapter = new GalleryAdapter(this, list);
    	gallery = (MyGallery) findViewById(R.id.gallery);
    	gallery.setAdapter(adapter);
    	gallery.setOnTouchListener(this);
    	// Called only after list and adapter exist, because the message it posts adds to both.
    	initImageView(filePath);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ImageViewActivity.this.finish();
			}
		});
	}
	/**
	 * 初始化图片列表
	 */
	private void initImageView(final String path){
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension, e.g. a 2000x1500 file decodes to 1000x750, a
		// quarter of the memory.
		newOpts.inSampleSize = 2; //采样缩小图片 2 默认1
		bitmap = BitmapFactory.decodeFile(path, newOpts);
		if(bitmap !=null)
			mHandler.sendEmptyMessage(0);
		else 
			mHandler.sendEmptyMessage(-1);
	}
	
	/**
	 * 触碰两点间距离
	 */
	private float spacing(MotionEvent event){
		float x = event.getX(0) - event.getX(1);
    	float y = event.getY(0) - event.getY(1);
    	return FloatMath.sqrt(x*x + y*y);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("lyc", "touched---------------");
		// Masking drops the pointer index bits, so a second finger's down or up matches the
		// POINTER cases whatever its index.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
            	isScale = false;
            	break;
            case MotionEvent.ACTION_POINTER_DOWN:
            	beforeLenght = spacing(event);
            	// Fingers closer than 5 px don't start scaling.
            	if(beforeLenght > 5f){
            		isScale = true;
            	}
            	break;
            case MotionEvent.ACTION_MOVE:
            	if(isScale){
            		afterLenght = spacing(event);
            		if(afterLenght < 5f){
            			// Returning false hands the event back to the gallery's normal handling.
            			return false;
            		}
            		float gapLenght = afterLenght - beforeLenght;
            		Log.d("ACTION_MOVE", "==gapLenght==" + gapLenght);
            		if(gapLenght == 0){
            			break;
            		}else if(Math.abs(gapLenght) > 5f){
            			// E.g. fingers moving from 200 to 285.4 px apart give a gap of 85.4 and a
            			// rate of 0.1, taking currentScale from 1.0 to 1.1; pinching in gives a
            			// negative rate.
            			float scaleRate = gapLenght/854;  //变焦速率
            			ScaleAnimation myAnimation_Scale = new ScaleAnimation(currentScale, (currentScale + scaleRate),
          					   currentScale, (currentScale + scaleRate),  
	                            Animation.RELATIVE_TO_SELF, 0.5f, 
	                            Animation.RELATIVE_TO_SELF, 0.5f);  
            			myAnimation_Scale.setDuration(100);
              			// Fill-after keeps the view at the end scale once the 100 ms animation
              			// stops.
              			myAnimation_Scale.setFillAfter(true); 
	                     myAnimation_Scale.setFillEnabled(true); 
            			v.startAnimation(myAnimation_Scale);
            			currentScale += scaleRate;
            			// Resetting the baseline makes the next step relative to this one rather
            			// than to where the fingers first landed.
            			beforeLenght = afterLenght;
            		}
            		// Consuming the move while scaling keeps the gallery's own touch handling from
            		// also acting on it.
            		return true;
            	}
        }
		return false;
	}

}
