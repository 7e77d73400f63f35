/*
 * Shows image files passed in the Intent as two parallel lists, file names and full paths, and
 * lets the user mark some of them. deleteFile then removes the marked entries from those lists and
 * finishes with RESULT_OK. arrSel holds one flag per file at the same index as the other two
 * lists. Every tap handler flips flags there and refreshes an adapter, and that adapter redraws
 * its check boxes from arrSel. A two-item menu grid either runs deleteFile or closes the screen.
 * Nothing on disk is touched; only list entries are removed.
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

public class workAcceptDelActivity extends Activity
{
	//定义Grid图标以及字符
	public static final int[] tabIcon = new int[]
			{
					android.R.drawable.ic_menu_delete,
					android.R.drawable.ic_menu_close_clear_cancel
			};

	/**
	 * Index-aligned with tabIcon: position 0 is delete and 1 is cancel. The menu count comes from
	 * tabIcon.length, so both arrays must keep the same length.
	 */
	public static final String[] tabName = new String[]
			{
					"删除",
					"取消"
			};

	//定义变量
	private MiniSecApp myApp;
	Intent intent;
	GridView gdMenu, gdImg;
	ListView listview;
	CheckBox cbAll;

	/**
	 * Invariant: arrSel, arrFileName and arrFilePath always have equal length, and index i refers
	 * to the same file in all three.
	 */
	private ArrayList<Boolean> arrSel = new ArrayList<Boolean>();
	private ArrayList<String> arrFileName, arrFilePath;

	//实例化两个Adapter
	ImageAdapter imgAdapter;
	ImgFileAdapter fileAdapter;

	//创建活动函数
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) this.getApplication();
		intent = getIntent();

		// Both extras must be present. The loop below calls arrFilePath.size(), and the adapters
		// index arrFilePath and arrSel by positions counted from arrFileName.
		arrFileName = intent.getStringArrayListExtra("arrFileName");//图片文件名
		arrFilePath = intent.getStringArrayListExtra("arrFilePath");//图片路径，含文件名

		// Every file starts unselected.
		for (int i = 0; i < arrFilePath.size(); i++)
			arrSel.add(false);

		showMain();
	}

	private void showMain()
	{
		//使用布局文件创建界面
		setContentView(R.layout.work_delete);

		//返回功能
		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();// 结束此活动
			}
		});

		//解析Menu和ListView
		gdImg = (GridView) findViewById(R.id.gdImg);
		gdMenu = (GridView) findViewById(R.id.gdMenu);
		cbAll = (CheckBox) findViewById(R.id.cbAll);
		// The select-all box is hidden, so its listener below runs only if the box is checked from
		// code or made visible.
		cbAll.setVisibility(View.INVISIBLE);

		//绑定Menu点击事件
		imgAdapter = new ImageAdapter(this);
		gdMenu.setAdapter(imgAdapter);
		gdMenu.setOnItemClickListener(new GridItemClickListener());

		//显示待删除的图片
		fileAdapter = new ImgFileAdapter(this);
		gdImg.setAdapter(fileAdapter);
		// The spacing is in pixels.
		gdImg.setHorizontalSpacing(10);
		gdImg.setOnItemClickListener(new ImageSelectClickListener());

		//定义一个ListView适配器，并在listView中显示
		ChatAdapter listAdapter = new ChatAdapter(this);
		listview = (ListView) findViewById(R.id.lvInfo);
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Toggles the row's check box and copies the new state into arrSel. This works
				// because list positions match arrSel indices.
				CheckBox cb = (CheckBox) view.findViewById(R.id.cbSelect);

				if (cb.isChecked())
					cb.setChecked(false);
				else
					cb.setChecked(true);

				arrSel.set(position, cb.isChecked());
				Log.d("OK", "OK");
			}
		});

		//全选，可根据复选框的改变刷新
		cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Sets every flag to the box state, then refreshes the list adapter so each
				// visible row redraws its check box from arrSel.
				for (int i = 0; i < arrSel.size(); i++)
					arrSel.set(i, cbAll.isChecked());

				BaseAdapter sAdapter = (BaseAdapter) listview.getAdapter();
				sAdapter.notifyDataSetChanged();
			}
		});
	}

	//绑定Menu的Adapter
	private class ImageAdapter extends BaseAdapter
	{
		// 定义上下文
		private Context mContext;

		// ImageAdapter 构造函数
		public ImageAdapter(Context c)
		{
			mContext = c;
		}

		// 返回列表项Id
		public long getItemId(int position)
		{
			return position;
		}

		// 返回列表项
		@Override
		public Object getItem(int position)
		{
			// The menu listener works from the position alone, so the item object returned here is
			// never consulted.
			return true;//必须有返回值！
		}

		// 返回菜单项总数
		@Override
		public int getCount()
		{
			return tabIcon.length;
		}

		// 显示菜单图标和文字
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a fresh view on every call instead of reusing convertView; with only two
			// menu items this costs little.
			View view = View.inflate(mContext, R.layout.tab_indicator, null);
			ImageView image = (ImageView) view.findViewById(R.id.imgTab);
			TextView text = (TextView) view.findViewById(R.id.tvTab);
			image.setImageResource(tabIcon[position]);
			text.setText(tabName[position]);
			return view;
		}
	}

	//Menu的监听事件绑定
	class GridItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 runs the deletion. Any other position closes the screen without setting a
			// result.
			if (position == 0)//删除
			{
				deleteFile();
			}
			else
			{
				finish();
			}
		}
	}

	class ImageSelectClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Flips this image's flag, then refreshes the grid so the check box in the cell
			// follows arrSel.
			if (arrSel.get(position))
				arrSel.set(position, false);
			else
				arrSel.set(position, true);

			try
			{
				fileAdapter.notifyDataSetChanged();
			}
			catch (Exception e)
			{
				showTip(e.getMessage());
			}
		}
	}

	//文件Adapter
	public class ImgFileAdapter extends BaseAdapter
	{
		// 定义变量
		private LayoutInflater inflater = null;
		private Context mContext;

		// ImgFileAdapter 构造函数
		public ImgFileAdapter(Context c)
		{

			// 通过上下文创建LayoutInflater对象
			mContext = c;
			inflater = LayoutInflater.from(mContext);
		}

		// 返回列表项Id
		public long getItemId(int position)
		{
			return position;
		}

		// 返回列表项
		@Override
		public Object getItem(int position)
		{
			return true;//必须有返回值！
		}

		// 返回图片总数
		@Override
		public int getCount()
		{
			// The count comes from names, but getView reads arrFilePath and arrSel at the same
			// positions, so those lists must be at least this long.
			return arrFileName.size();
		}

		// 根据选择情况调整图片显示
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ChatHolder chatHolder;
			// Holder pattern: a new cell gets its child views looked up once and stored in the
			// tag, and recycled cells read them back from the tag.
			if (convertView == null)
			{
				chatHolder = new ChatHolder();
				convertView = inflater.inflate(R.layout.work_delete_img, null);
				chatHolder.image = (ImageView) convertView.findViewById(R.id.imgDelete);
				chatHolder.cb = (CheckBox) convertView.findViewById(R.id.cbDelete);
				convertView.setTag(chatHolder);
			}
			else
			{
				chatHolder = (ChatHolder) convertView.getTag();
			}

			try
			{
				// 缩略图显示
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The decoder rounds a sample size down to a power of two, so 5 acts as 4. A
				// 4000x3000 photo decodes at about 1000x750.
				options.inSampleSize = 5;
				Bitmap bm = BitmapFactory.decodeFile(arrFilePath.get(position), options);
				chatHolder.image.setImageBitmap(bm);
				// The check box mirrors arrSel, so a recycled cell never keeps the state of the
				// file it showed before.
				chatHolder.cb.setChecked(arrSel.get(position));
			}
			catch (Exception e)
			{
				showTip(e.getMessage());
			}
			return convertView;
		}

		// 定义一个内部类，用于显示图片和选择框
		private class ChatHolder
		{
			private ImageView image;
			private CheckBox cb;
		}
	}

	//文件列表适配器类
	private class ChatAdapter extends BaseAdapter
	{
		// 定义变量
		private Context context = null;
		private LayoutInflater inflater = null;
		private int COME_MSG = 0;
		private int TO_MSG = 1;

		// 通过上下文构造ChatAdapter
		public ChatAdapter(Context context)
		{
			// 通过上下文创建LayoutInflater对象
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		// 重写getCount()方法
		public int getCount()
		{
			return arrFileName.size();
		}

		// 重写getItem()方法
		public Object getItem(int position)
		{
			return arrFileName.get(position);
		}

		// 重写getItemId()方法
		public long getItemId(int position)
		{
			return position;
		}

		// 重写getViewTypeCount()方法
		@Override
		public int getViewTypeCount()
		{
			// Two view types are declared, but getItemViewType below returns 0 for every row, so
			// all rows share one recycled layout.
			return 2;
		}

		// 重写getItemViewType()方法
		public int getItemViewType(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ChatHolder chatHolder;
			if (convertView == null)
			{
				chatHolder = new ChatHolder();
				convertView = inflater.inflate(R.layout.work_delete_item, null);
				chatHolder.tvItem = (TextView) convertView.findViewById(R.id.tvFile);
				chatHolder.cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);
				chatHolder.imgFile = (ImageView) convertView.findViewById(R.id.imgFile);
				convertView.setTag(chatHolder);
			}
			else
			{
				chatHolder = (ChatHolder) convertView.getTag();
			}

			// 文件列表显示
			chatHolder.tvItem.setText("");
			chatHolder.cbSelect.setChecked(arrSel.get(position));

			// 缩略图显示
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 5;
			// The thumbnail is decoded again on every getView call, and no bitmap is cached
			// between scrolls.
			Bitmap bm = BitmapFactory.decodeFile(arrFilePath.get(position), options);
			chatHolder.imgFile.setImageBitmap(bm);

			return convertView;
		}

		// 定义一个内部类，用于显示图片、名字和选择框
		private class ChatHolder
		{
			private TextView tvItem;
			private CheckBox cbSelect;
			private ImageView imgFile;
		}
	}

	private void deleteFile()
	{
		int c = 0;
		// Walks backwards so removing index i does not shift indices still to be visited. For
		// flags [true, true, false]: i=2 is kept, i=1 is removed, then i=0 is removed, leaving
		// only the third file.
		for (int i = arrSel.size() - 1; i >= 0; i--)
		{
			if (arrSel.get(i))
			{
				c++;
				arrFileName.remove(i);
				arrFilePath.remove(i);
				arrSel.remove(i);
			}
		}
		// c counts removed entries. With none marked, the screen stays open and the lists are
		// unchanged.
		if (c == 0)
		{
			showTip("请选择要删除的图片");
		}
		else
		{
			showTip("图片删除成功！");
			// The result returns the Intent this activity was started with, marked RESULT_OK,
			// before closing.
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	private void showTip(String strTip)
	{
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
}
