/*
 * Binds device maps, each with name and url entries, to grid cells that show a title and a
 * thumbnail. The list passed to the constructor is kept by reference, so the owner changes the
 * data and then calls notifyDataSetChanged. Thumbnails are not downloaded from the url: only its
 * last path segment is used to find a file of that name in the app's files directory, loaded
 * through Universal Image Loader.
 */
package dalderix.mini.policeman;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraGridViewAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;
	private int curPosition = 0;
	private MiniSecApp myApp = null;
	private String savePath="/mnt/sdcard/Police/";
	private String savePath1="";
	private static int sdkVersion = 0;
	
	@Override
	public int getViewTypeCount() {
		//返回布局种类数
		return 2;
	}
	public CameraGridViewAdapter(Context mContext, List<Map<String, Object>> workList) {
		context = mContext;
		// The reference is stored, not copied, so the caller's later changes show up here.
		list = workList;
		myApp = (MiniSecApp) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		imageLoader=ImageLoader.getInstance();
		// Must match the path that CameraFragment copies thumbnails into, or every cell falls back
		// to the default drawable.
		savePath1=context.getFilesDir().getAbsolutePath()+ "/";
		initLoaderOption();
		getSDKVersionNumber();
	}

	public static int getSDKVersionNumber() {
		   
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
	}
	/**
	 * Shows the same drawable while loading, for an empty uri and on failure. Images are cached in
	 * memory and on disk, decoded at 2 bytes per pixel with RGB_565, and scaled to the view's
	 * target size.
	 */
	private void initLoaderOption() {
		options=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.video10)
				.showImageForEmptyUri(R.drawable.video10)
				.showImageOnFail(R.drawable.video10).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHolder chatHolder = null;

		// A recycled cell reuses its holder and skips the findViewById lookups.
		if (convertView == null) {
			chatHolder = new ChatHolder();
			convertView = inflater.inflate(R.layout.camera_grid_item, null);
			chatHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tab_textview);
			chatHolder.img=(ImageView)convertView
					.findViewById(R.id.tab_imageview);
			convertView.setTag(chatHolder);
		}else {
			chatHolder = (ChatHolder) convertView.getTag();
		}
		// Every item needs name and url entries, or toString throws; initData always sets both.
		chatHolder.tvTitle.setText(list.get(position).get("name").toString());
		String imageUrl=list.get(position).get("url").toString();
		chatHolder.img.setTag(imageUrl);
		// The default drawable stays as background under the loaded image, so a missing file still
		// shows a placeholder.
		chatHolder.img.setBackgroundResource(R.drawable.video10);
	        
		if(chatHolder.img.getTag() != null &&  chatHolder.img.getTag().equals(imageUrl)){
            String url=imageUrl.substring(imageUrl.lastIndexOf("/")+1);
			imageLoader.displayImage("file://"+savePath1+url,chatHolder.img);//从本地文件目录加载图片
		}
		
		return convertView;
	}

	/**
	 * 显示提示信息
	 * @param strTip
	 */
	private void showTip(String strTip){
	    Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show();
	}
	    
	private class ChatHolder {
		private ImageView img;
		private TextView tvTitle;
	}
   
}
