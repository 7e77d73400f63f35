/*
 * Shows police notices in a list inside a fragment. The fragment inflates its layout once in
 * onCreate and hands that same view back on every onCreateView. Each onResume empties listInfo and
 * calls getListInfo. MessageAdapter renders PoliceMessage items with one of two row layouts,
 * chosen by the item's type. It caches each row's child views in a ChatHolder stored as the row's
 * tag.
 */
package dalderix.mini.policeman;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.PoliceMessage;

public class PoliceNoticeFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Emptied on every resume before getListInfo runs, so a refresh never keeps rows from an
	 * earlier load.
	 */
	private List<PoliceMessage> listInfo = new ArrayList<PoliceMessage>();
	private View mMainView = null;
	private ProgressDialog proDialog = null;
	private MessageAdapter adapter = null;
	private ListView listview = null;
	private PoliceMessage message = null;

	
	public PoliceNoticeFragment()
	{

	}

	public PoliceNoticeFragment(String arg)
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("AuditTaskFragment>>>>===", "AuditTaskFragment-->onCreate()");
		// The viewpager is passed only to give layout params, and attachToRoot is false, so the
		// view gets no parent here; it is attached later when onCreateView returns it.
		mMainView = getActivity().getLayoutInflater().inflate(R.layout.fragment1,
				(ViewGroup) getActivity().findViewById(R.id.viewpager), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The retained view may still sit in a parent from an earlier onCreateView; that parent
		// must drop it first, or adding it again fails because a view can have only one parent.
		// removeAllViewsInLayout clears every child of that parent, not just this view, and
		// requests no layout pass.
		ViewGroup childView = (ViewGroup) mMainView.getParent();
		if (childView != null) {
			childView.removeAllViewsInLayout();
			Log.v("huahua", "fragment1-->移除已存在的View");

		}
		return mMainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMainView != null) {
			mMainView = null;
		}

		Log.v("huahua", "fragment1-->onDestroy()");
	}


	@Override
	public void onResume() {
		super.onResume();
		if (listInfo.size() > 0) {
			listInfo.clear();
		}

		getListInfo();

		Log.v("AuditTaskFragment onResume=", "执行刷新操作了");
	}

	private void getListInfo() {
	}

	/**
	 * For any one row, only the fields of its own layout are set; the other pair stays null, which
	 * is what the null checks in getView rely on.
	 */
	private class ChatHolder {
		private TextView tvTime;
		private TextView main_tv_title;
		private ImageView main_iv_Picture;
		
		private TextView sub_tv_tilte;
		private ImageView sub_iv_picture; 
	}

	class MessageAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this list with the caller's list object itself, so changes to
		 * that list show up once the adapter is notified.
		 */
		private List<PoliceMessage> list_mess = new ArrayList<PoliceMessage>();
		private LayoutInflater mInflater = null;

		public MessageAdapter(List<PoliceMessage> list) {
			list_mess = list;

			// Reads mMainView's context, so the adapter can only be built after onCreate has
			// inflated the view and before onDestroy nulls it.
			mInflater = LayoutInflater.from(mMainView.getContext());
		}

		@Override
		public int getCount() {
			return list_mess.size();
		}

		@Override
		public Object getItem(int position) {
			return list_mess.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// ListView recycles a convertView only into a row of the same view type, so the holder
			// read from a tag always matches that row's layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 maps to view type 0 (police_message_sub); any other value maps to 1. For
			// example, getType 5 gives view type 1 and the police_message_items layout.
			return list_mess.get(position).getType() == 0 ? 0 : 1;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call, but it is thrown away when a recycled view
			// brings its own holder through the tag.
			ChatHolder chatHolder = new ChatHolder();
			if (convertView == null) {
				if (list_mess.get(position).getType()==0) {
					convertView = mInflater.inflate(
							R.layout.police_message_sub, null);

					chatHolder.sub_tv_tilte = (TextView) convertView.findViewById(R.id.sub_title);
					chatHolder.sub_iv_picture = (ImageView) convertView.findViewById(R.id.sub_image);
					
					/**
					 * 创建时间控件
					 */
					LinearLayout linearLayout=new LinearLayout(convertView.getContext());
					LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView time_tv = new TextView(convertView.getContext());
					time_tv.setTextColor(Color.WHITE);
					time_tv.setBackgroundColor(Color.DKGRAY);
					time_tv.setText("2015/09/13 16:09:10");
					time_tv.setGravity(Gravity.CENTER);
					linearLayout.addView(time_tv,layoutParams);
				
				} else {
					convertView = mInflater.inflate(
							R.layout.police_message_items, null);

					chatHolder.main_tv_title = (TextView) convertView.findViewById(R.id.first_title);
					chatHolder.main_iv_Picture = (ImageView) convertView.findViewById(R.id.first_image);		

				
				}
				
				// Tagging the holder lets later recycles skip the findViewById lookups.
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}

			// only one of the two title views exists, depending on the item type
			if (chatHolder.sub_tv_tilte != null)
				chatHolder.sub_tv_tilte.setText(list_mess.get(position).getTitle());
			if (chatHolder.main_tv_title != null)
				chatHolder.main_tv_title.setText(list_mess.get(position).getTitle());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
