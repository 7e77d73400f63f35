package dalderix.mini.policeman.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * Gallery 的适配器：每项显示列表中 "image" 对应的图片。
 */
public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Bitmap>> list;

	public GalleryAdapter(Context context, List<Map<String, Bitmap>> list) {
		this.context = context;
		this.list = list;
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
		ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
		image.setImageBitmap(list.get(position).get("image"));
		return image;
	}
}
