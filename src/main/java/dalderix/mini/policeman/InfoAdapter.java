package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter that shows one title per row (info_item) from a list of strings.
 */
public class InfoAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	Context c;
	ArrayList<String> arrInfo = new ArrayList<String>();

	InfoAdapter(Context _c, ActivityGroup _curActivity, ArrayList<String> _arrInfo) {
		c = _c;
		arrInfo = _arrInfo;
		mInflater = _curActivity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return arrInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return arrInfo.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.info_item, null);
		}
		TextView tvInfoItem = (TextView) convertView.findViewById(R.id.tvInfoItem);
		tvInfoItem.setText(arrInfo.get(position));
		return convertView;
	}
}
