/*
 * Lets the user pick attachments passed in the launching Intent and remove them before returning.
 * Four parallel lists from the Intent, plus arrSel for checkbox state, all share the same index
 * per attachment. A ListView shows each entry with a type-specific icon and a checkbox, and a
 * two-cell grid offers delete or cancel. deleteFile removes every selected index from all five
 * lists, then sets RESULT_OK with the launching Intent and finishes. If nothing is selected, it
 * only shows a tip.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class crimeReportDelActivity extends Activity {
	GridView gdMenu;
	ImageAdapter imgAdapter;
	ListView listview;
	CheckBox cbAll;
	private MiniSecApp myApp;
	/**
	 * Parallel to arrFileType and arrSel: index i in each describes the same attachment, so all
	 * must be at least as long as arrFileName.
	 */
	private ArrayList<String> arrFilePath, arrFileName, arrPicName;
	/**
	 * One flag per attachment, kept separately because list rows are recycled and their checkboxes
	 * cannot hold state.
	 */
	private ArrayList<Boolean> arrSel = new ArrayList<Boolean>();
	private ArrayList<Integer> arrFileType;
	Intent intent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) this.getApplication();
		intent = this.getIntent();
		arrFileName = intent.getStringArrayListExtra("arrFileName");
		arrFilePath = intent.getStringArrayListExtra("arrFilePath");
		arrPicName = intent.getStringArrayListExtra("arrPicName");
		arrFileType = intent.getIntegerArrayListExtra("arrFileType");

		// Starts with nothing selected, one entry per name.
		for (int i = 0; i < arrFileName.size(); i++) {
			arrSel.add(false);
		}
		imgAdapter = new ImageAdapter(this);
		showMain();
	}

	private void showMain() {
		setContentView(R.layout.crime_delete);
		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				crimeReportDelActivity.this.finish();
			}
		});
		gdMenu = (GridView) findViewById(R.id.gdMenu);
		cbAll = (CheckBox) findViewById(R.id.cbAll);
		// Hidden, but its listener still sets every arrSel entry and redraws the list if it is
		// toggled.
		cbAll.setVisibility(View.INVISIBLE);
		gdMenu.setAdapter(imgAdapter);
		gdMenu.setOnItemClickListener(new GridItemClickListener());
		ChatAdapter listAdapter = new ChatAdapter(this);
		listview = (ListView) findViewById(R.id.lvInfo);
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.cbSelect);
				if (cb.isChecked()) {
					cb.setChecked(false);
				} else {
					cb.setChecked(true);
				}
				// Records the toggled state by position so getView can restore it when the row is
				// reused.
				arrSel.set(position, cb.isChecked());
				Log.d("OK", "OK");

			}
		});
		cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (int i = 0; i < arrSel.size(); i++) {
					arrSel.set(i, cbAll.isChecked());
				}
				BaseAdapter sAdapter = (BaseAdapter) listview.getAdapter();
				sAdapter.notifyDataSetChanged();

			}
		});
	}
	private class ChatAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		private class ChatHolder {
			private CheckBox cbSelect;
			private TextView tvItem;
			private ImageView imgFile;
		}
		private int COME_MSG = 0;
		private int TO_MSG = 1;
		public ChatAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}
		public int getCount() {
			return arrFileName.size();
		}
		public Object getItem(int position) {
			return arrFileName.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public int getItemViewType(int position) {
			return 0;
		}
		public int getViewTypeCount() {
			return 2;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder;
			if (convertView == null) {
				chatHolder = new ChatHolder();
				convertView = inflater.inflate(R.layout.work_delete_item, null);
				chatHolder.tvItem = (TextView) convertView.findViewById(R.id.tvFile);
				chatHolder.cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);
				chatHolder.imgFile = (ImageView) convertView.findViewById(R.id.imgFile);
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			chatHolder.tvItem.setText(arrPicName.get(position));
			// Restores the checkbox from arrSel so a recycled row does not show another entry's
			// selection.
			chatHolder.cbSelect.setChecked(arrSel.get(position));
			// Type 1 shows a microphone icon, 2 a view icon, and 0 decodes the picture itself at a
			// reduced sample size; any other type leaves whatever image the recycled row already
			// had.
			int t = arrFileType.get(position);
			if (t == 1) {
				chatHolder.imgFile.setImageResource(android.R.drawable.ic_btn_speak_now);
			} else {
				if (t == 2) {
					chatHolder.imgFile.setImageResource(android.R.drawable.ic_menu_view);
				} else {
					if (t == 0) {
						BitmapFactory.Options options = new BitmapFactory.Options();

						options.inSampleSize = 5;

						Bitmap bm = BitmapFactory.decodeFile(arrPicName.get(position), options);
						chatHolder.imgFile.setImageBitmap(bm);
					}
				}
			}

			return convertView;
		}
	}

	/**
	 * Grid cell 0 is delete and cell 1 is cancel; GridItemClickListener relies on this order.
	 */
	public static final int[] tabIcon = { android.R.drawable.ic_menu_upload, android.R.drawable.ic_menu_close_clear_cancel };
	public static final String[] tabName = { "删除", "取消" };

	class GridItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (arg2 == 0) {
				deleteFile();

			} else {
				crimeReportDelActivity.this.finish();
			}
		}
	}
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return true;
		}

		public int getCount() {
			return tabIcon.length;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.tab_indicator, null);
			ImageView image = (ImageView) view.findViewById(R.id.imgTab);
			TextView text = (TextView) view.findViewById(R.id.tvTab);
			image.setImageResource(tabIcon[position]);
			text.setText(tabName[position]);
			return view;
		}
	}
	private void deleteFile() {
		int c = 0;
		// Walks from the end so removing an index does not shift the ones still to be checked;
		// with entries 1 and 3 of 5 selected, 3 goes first and index 1 still names the same
		// attachment.
		for (int i = arrSel.size() - 1; i >= 0; i--) {
			if (arrSel.get(i)) {
				c++;
				arrFileName.remove(i);
				arrFilePath.remove(i);
				arrPicName.remove(i);
				arrFileType.remove(i);
				arrSel.remove(i);
			}
		}
		if (c == 0) {
			showTip("请选择要删除的附件");
		} else {
			showTip("附件删除成功！");
			this.setResult(RESULT_OK, intent);
			finish();

		}
	}
	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

}
