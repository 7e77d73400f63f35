/*
 * Shows police officers grouped into seven labelled categories, each group opening to a
 * four-column grid of officer cards with photo, name, department and attention count. onCreate
 * builds the screen and starts two worker threads: one fetches officer lists by type from
 * myApp.webSrv and parses the JSON into groups, the other walks the types and downloads each
 * officer's photo into a folder on external storage. Both report through handler on the main
 * thread, which appends the groups to the shared list and refreshes the adapter. The grid reads
 * photos from that same folder, and tapping a card opens policeInfoActivity.
 */
package dalderix.mini.policeman;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalderix.mini.policeman.object.PoliceInfo;
import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class policemanV3Activity extends ExpandableListActivity {

	/**
	 * Photo cache folder; each photo is stored as <PoliceId>.jpg, written by getPolicePhoto and
	 * read back by MyGridAdapter.getView.
	 */
	private static final String savePath = "/sdcard/Police/";
	
	/**
	 * Shown when the list fetch starts, but cancelled only when the photo thread reports back.
	 */
	ProgressDialog mDialog = null;
	/**
	 * Groups shown by the adapter; each map holds one officer list under the key "police". Only
	 * the handler adds to it, on the main thread, while the worker builds its own list and hands
	 * it over whole.
	 */
	private List<Map<String, List<PoliceInfo>>> list = null;
	private MiniSecApp myApp;

	/**
	 * Group labels by position: group i holds service type 16 - i, so index 0 is type 16 and index
	 * 6 is type 10. The leading spaces indent the text in the group row.
	 */
	private String[] policeTypes = { "    社区民警", "    消防民警", "    网安民警",
			"    法制民警", "    出入境民警", "    治安民警", "    户籍民警" };
	private int[] policeCount = new int[7];
	private boolean downing = false;
	private MyBaseExpandableListAdapter adapter = null;
	ExpandableListView expandableListView;
	private List<PoliceInfo> list_info = null;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread and may touch list and
	 * adapter. Each worker sends one message whose bundle key says which job finished.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {

			if (msg.getData().containsKey("getPoliceList")) {
				downing = false;
				// The groups the worker built are handed to the adapter's list here, on the UI
				// thread.
				list.addAll((List<Map<String, List<PoliceInfo>>>) msg.obj);
				adapter.notifyDataSetChanged();
			} else if (msg.getData().containsKey("getPhoto")) {
				msg.getData().getBoolean("getPhoto");
				adapter.notifyDataSetChanged();
				// The dialog closes after the photos are done, not when the list arrives; if the
				// list fetch never showed it, there is nothing to close.
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), "加载完成！",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();
		showMain();
	}

	/**
	 * Both worker threads start before the adapter is created, but their messages run on the main
	 * thread and cannot be handled until onCreate returns, by which time adapter is set.
	 */
	private void showMain() {
		setContentView(R.layout.policeman_listgroup);

		mDialog = new ProgressDialog(this);
		mDialog.setTitle("提示");
		mDialog.setMessage("努力加载中，请稍后...");

		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibInfoMainBack);

		ibInfoMainBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must exist before any worker reports, since the handler appends into it.
		list = new ArrayList<Map<String, List<PoliceInfo>>>();

		expandableListView = getExpandableListView();

		getPoliceInfo();
		getPhoto();

		adapter = new MyBaseExpandableListAdapter();

		expandableListView.setAdapter(adapter);

		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Each group has a single child, so childPosition is 0 here and this picks
						// the group's first officer in its unsorted order, passing that officer's
						// own type.
						Intent i = new Intent(policemanV3Activity.this,
								policeInfoActivity.class);
						i
								.putExtra(
										"policeType",
										list.get(groupPosition)
												.get("police").get(childPosition).getPoliceType());
						i.putExtra("commType", 3);
						i.putExtra("policeID",
								list.get(groupPosition).get("police").get(
										childPosition).getPoliceId());
						startActivity(i);
						return false;
					}
				});

	}

	/**
	 * Fetches all officer lists on a worker thread and posts them as msg.obj under the key
	 * getPoliceList. Without a network it only shows a toast and posts nothing, so the list stays
	 * empty.
	 */
	private void getPoliceInfo() {
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，无法获取民警信息！");
		} else {
			mDialog.show();
			new Thread(new Runnable() {
				// The message and bundle are created when the Runnable is built, on the calling
				// thread, and sent once at the end of run().
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				public void run() {
					// Built off the UI thread; if parsing throws midway, the groups built so far
					// are still sent.
					List<Map<String, List<PoliceInfo>>> groups = new ArrayList<Map<String, List<PoliceInfo>>>();
					try {

						downing = true;
						int policeType = 0;
						List<List<PoliceInfo>> list_fenju = null;
						myApp.webSrv
								.GetWorkPoliceListByType(
										myApp.userBase
												.ConvertToJson(myApp.userBase),
										17);

						// Type 0 is parsed first and kept aside in list_fenju to fill the last
						// group afterwards.
						String strResult1 = myApp.webSrv.GetWorkPoliceListByType(
								myApp.userBase.ConvertToJson(myApp.userBase),
								policeType);
						JSONTokener jsonParser1 = new JSONTokener(strResult1);
						JSONObject person1 = (JSONObject) jsonParser1
								.nextValue();

						// Any other Status leaves list_fenju null.
						if (person1.getInt("Status") == 200) {
							JSONArray arrCommunityList = person1
									.getJSONArray("ReplyObject");
							List<PoliceInfo> list_police = new ArrayList<PoliceInfo>();
							list_fenju = new ArrayList<List<PoliceInfo>>();
							for (int i = 0; i < arrCommunityList.length(); i++) {
								JSONTokener fileObject = new JSONTokener(
										arrCommunityList.getString(i));
								JSONObject resultFile = (JSONObject) fileObject
										.nextValue();
								PoliceInfo info = new PoliceInfo();
								info.setPoliceId(resultFile
										.getString("PoliceId"));
								info.setPoliceDept(resultFile
										.getString("DeptName"));
								info.setPolicePhone(resultFile
										.getString("PolicePhone"));
								info.setPoliceName(resultFile
										.getString("PoliceName"));
								info.setPoliceNo(resultFile
										.getString("PoliceNumber"));
								// AttentionNum arrives as a string and is parsed; a non-numeric
								// value throws and ends the whole fetch through the catch below.
								info.setAttentionNum(Integer.valueOf(resultFile
										.getString("AttentionNum")));
								info.setIsAttention(resultFile
										.getInt("IsAttention"));
								info.setPoliceType(policeType);
								list_police.add(info);
							}
							list_fenju.add(list_police);

						}
						// Types 16 down to 10 give seven groups, in that order, matching
						// the seven labels. A type whose Status is not 200 adds an empty group,
						// so every later group stays under its own label.
						for (policeType = 16; policeType >= 10; policeType--) {
							String strResult11 = myApp.webSrv
									.GetWorkPoliceListByType(
											myApp.userBase
													.ConvertToJson(myApp.userBase),
											policeType);
							JSONTokener jsonParser11 = new JSONTokener(
									strResult11);
							JSONObject person11 = (JSONObject) jsonParser11
									.nextValue();

							if (person11.getInt("Status") == 200) {
								JSONArray arrCommunityList = person11
										.getJSONArray("ReplyObject");
								Map<String, List<PoliceInfo>> map = new HashMap<String, List<PoliceInfo>>();

								List<PoliceInfo> list_police = new ArrayList<PoliceInfo>();
								for (int i = 0; i < arrCommunityList.length(); i++) {
									JSONTokener fileObject = new JSONTokener(
											arrCommunityList.getString(i));
									JSONObject resultFile = (JSONObject) fileObject
											.nextValue();
									PoliceInfo info = new PoliceInfo();
									info.setPoliceId(resultFile
											.getString("PoliceId"));
									info.setPoliceDept(resultFile
											.getString("DeptName"));
									info.setPolicePhone(resultFile
											.getString("PolicePhone"));
									info.setPoliceName(resultFile
											.getString("PoliceName"));
									info.setPoliceNo(resultFile
											.getString("PoliceNumber"));
									info.setAttentionNum(Integer
											.valueOf(resultFile
													.getString("AttentionNum")));
									info.setIsAttention(resultFile
											.getInt("IsAttention"));
									info.setPoliceType(policeType);
									list_police.add(info);
								}
								map.put("police", list_police);
								groups.add(map);
							} else {
								Map<String, List<PoliceInfo>> map = new HashMap<String, List<PoliceInfo>>();
								map.put("police", new ArrayList<PoliceInfo>());
								groups.add(map);
							}

						}
						// Overwrites the officers of the last group (type 10) with the type-0
						// list. This throws if the type-0 call failed, and the catch below
						// swallows it.
						groups.get(groups.size() - 1).put("police",
								list_fenju.get(0));
					} catch (Exception e) {
					}
					// Runs after the try even when it failed, so the handler gets a list that may
					// be short or empty.
					bundle.putBoolean("getPoliceList", true);
					msg.setData(bundle);
					msg.obj = groups;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Downloads photos for officers of types 10 through 16, then posts getPhoto so the grids
	 * redraw with the new files. A failure fetching or parsing one type's list stops the loop, but
	 * the message is still sent. Type 0 is not among the requested types.
	 */
	private void getPhoto() {
		new Thread(new Runnable() {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();

			private void sendMessage(String msgType, boolean result) {
				bundle.putBoolean(msgType, result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

			public void run() {
				int policeType = 10;
				while (true) {
					try {
						String strResult1 = myApp.webSrv
								.GetWorkPoliceListByType(
										myApp.userBase
												.ConvertToJson(myApp.userBase),
										policeType);
						JSONTokener jsonParser1 = new JSONTokener(strResult1);
						JSONObject person1 = (JSONObject) jsonParser1
								.nextValue();

						if (person1.getInt("Status") == 200) {
							JSONArray arrCommunityList = person1
									.getJSONArray("ReplyObject");
							for (int i = 0; i < arrCommunityList.length(); i++) {
								JSONTokener fileObject = new JSONTokener(
										arrCommunityList.getString(i));
								JSONObject resultFile = (JSONObject) fileObject
										.nextValue();
								getPolicePhoto(resultFile
										.getString("PoliceId"));

							}
						}
						policeType++;
						// Checking for 17 after the increment makes type 16 the last one fetched.
						if (policeType == 17) {
							break;
						}

					} catch (Exception e) {
						break;
					}

				}

				bundle.putBoolean("getPhoto", true);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Looks up one officer's profile, reads its Photo URL and downloads it to
	 * savePath/<policeID>.jpg unless that file already exists. Every error is caught here, so one
	 * bad officer does not end getPhoto's loop.
	 */
	private void getPolicePhoto(String policeID) {

		String strResult = myApp.webSrv.GetUserBaseInfo(myApp.userBase
				.ConvertToJson(myApp.userBase), policeID);
		JSONTokener jsonParser = new JSONTokener(strResult);
		JSONObject person;
		try {
			person = (JSONObject) jsonParser.nextValue();
			if (person.getInt("Status") == 200) {
				JSONTokener jsonParser1 = new JSONTokener(person
						.getString("ReplyObject"));
				JSONObject person1 = (JSONObject) jsonParser1.nextValue();
				String photo = person1.getString("Photo");
				Log.d("photo", photo);
				File file = new File(savePath);
				if (!file.exists()) {
					// mkdir creates only the last folder level; if it fails, the write below
					// throws and is swallowed.
					file.mkdir();
				}
				File f = new File(savePath + policeID + ".jpg");
				// The path check rejects ids that resolve outside the folder: "../x" gives
				// /sdcard/Police/../x.jpg, whose canonical form /sdcard/x.jpg does not start with
				// the folder path.
				if (!f.exists() && isInsideSaveDir(f)) {
					URL url = new URL(photo);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();

					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					String photoPath = savePath + policeID + ".jpg";

					File photoFile = new File(photoPath);
					// Writing to a .tmp file and renaming afterwards keeps a partial download from
					// appearing as the .jpg that the exists checks look for.
					File tmpFile = new File(photoPath + ".tmp");
					FileOutputStream fos = new FileOutputStream(tmpFile);
					int count = 0;
					byte buf[] = new byte[1024];

					do {

						// read returns -1 at end of stream, which ends the loop before any write.
						int numread = is.read(buf);
						count += numread;

						if (numread <= 0) {
							break;
						}
						fos.write(buf, 0, numread);
					} while (true);
					// Neither stream is closed if a read or write throws; the photo is only renamed
					// into place once complete, so a later visit retries.
					fos.close();
					is.close();
					tmpFile.renameTo(photoFile);
				}

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Both sides are canonicalized so links and ".." resolve alike; the added separator stops a
	 * sibling such as /sdcard/PoliceX/ from matching the /sdcard/Police prefix.
	 */
	private static boolean isInsideSaveDir(File f) throws IOException {
		String base = new File(savePath).getCanonicalPath() + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}

	private BaseAdapter getMenuAdapter(List<PoliceInfo> myList, Context context) {
		return new MyGridAdapter(myList, context);
	}

	/**
	 * Grid adapter over one group's officers; it keeps the list it is given rather than copying
	 * it.
	 */
	class MyGridAdapter extends BaseAdapter {
		List<PoliceInfo> list_info = new ArrayList<PoliceInfo>();
		private LayoutInflater mInfalter = null;
		private Context mContext = null;

		public MyGridAdapter(List<PoliceInfo> list_info, Context context) {
			mInfalter = LayoutInflater.from(context);
			this.list_info = list_info;
			mContext = context;
		}

		@Override
		public int getCount() {
			return list_info.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list_info.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// A fresh row is inflated on every call, ignoring convertView, so a hidden attention
			// label from an earlier officer never carries over.
			convertView = mInfalter.inflate(R.layout.info_items, null);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.name_tv);
			holder.tv_room = (TextView) convertView
					.findViewById(R.id.room_tv);
			holder.tv_num = (TextView) convertView.findViewById(R.id.focus_tv);
			holder.iv_police = (ImageView) convertView
					.findViewById(R.id.main_icon);
			File f = new File(savePath
					+ list_info.get(position).getPoliceId() + ".jpg");
			// The photo only shows once its download has been renamed into place; until then the
			// default drawable is used.
			if (f.exists()) {
				photoUtil.loadPhoto(holder.iv_police, f.getName());
			} else {
				holder.iv_police
						.setBackgroundResource(R.drawable.user2);

			}
			holder.tv_name.setText(list_info.get(position)
					.getPoliceName());
			holder.tv_room.setText(list_info.get(position)
					.getPoliceDept());
			// A count of zero or less hides the label entirely.
			if (list_info.get(position).getAttentionNum() > 0) {
				holder.tv_num.setText("关注数："
						+ list_info.get(position).getAttentionNum());
			} else {
				holder.tv_num.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Shared by both adapters; each getView fills only the fields it uses.
	 */
	class ViewHolder {
		RelativeLayout rlBack;
		ImageView imgUser;
		TextView tvName;
		TextView tvInfoItem;
		private ImageView iv_police;
		private TextView tv_name;
		private TextView tv_room;
		private TextView tv_num;

	}

	/**
	 * Returns a sorted copy of one group. It also replaces the shared list_info field.
	 */
	private List<PoliceInfo> getMyList(int groupID) {

		// A new list on every call, so a grid's click listener keeps the list it was built with
		// even after another group replaces this field.
		list_info = new ArrayList<PoliceInfo>();
		// Before the worker reports, list is empty and an empty list is returned.
		if (list.size() > 0) {
			for (PoliceInfo info : list.get(groupID).get("police")) {
				list_info.add(info);
			}
		}

		reverseList(list_info);

		return list_info;

	}

	/**
	 * Presents each group as one child row whose grid holds all of that group's officers.
	 */
	class MyBaseExpandableListAdapter extends BaseExpandableListAdapter {

		int parentID;
		int childID;

		TextView getTextView() {

			// 密度
			final float scale = getResources().getDisplayMetrics().density;
			// Converts 50 dp to pixels with rounding: at density 1.5, 50 × 1.5 + 0.5 = 75.5, cast
			// to 75 px.
			int hLayout = (int) (50 * scale + 0.5f);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, hLayout);
			TextView textView = new TextView(policemanV3Activity.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// Set the text starting position
			textView.setPadding(100, 0, 0, 0);
			// 设置文字大小
			textView.setTextSize(18);
			textView.setTextColor(Color.BLACK);
			return textView;
		}

		/**
		 * Zero until the worker's list arrives, then at most seven, one per label.
		 */
		public int getGroupCount() {
			return list.size();
		}

		public Object getGroup(int groupPosition) {
			// Depends on the group count staying within the seven labels.
			return policeTypes[groupPosition];
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public int getChildrenCount(int groupPosition) {
			// One child per group: the whole group is drawn as a single grid in getChildView.
			return 1;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).get("police").get(childPosition);

		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			convertView = (View) getLayoutInflater().inflate(
					R.layout.police_group, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv1);
			holder.tvName.setText((String) getGroup(groupPosition)
					.toString());
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// 这里实现二级菜单下的界面
			childID = childPosition;
			parentID = groupPosition;
			convertView = (View) getLayoutInflater().inflate(
					R.layout.info_item_police, null);
			GridView toolbarGrid = (GridView) convertView
					.findViewById(R.id.police_info_item_grid);
			toolbarGrid.setNumColumns(4);
			toolbarGrid.setGravity(Gravity.CENTER);// 位置居中
			toolbarGrid.setHorizontalSpacing(10);// 水平间距

			// A sorted copy, so grid positions differ from the order in list.
			final List<PoliceInfo> group = getMyList(groupPosition);
			toolbarGrid.setAdapter(getMenuAdapter(group,
					convertView.getContext()));
			toolbarGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adapte,
								View view, int position, long arg3) {
							Log.d("点击的位置>>>>", "parentID==" + groupPosition
									+ "childID==" + position + "pliceName==>"
									+ group.get(position).getPoliceName());
							Intent i = new Intent(policemanV3Activity.this,
									policeInfoActivity.class);
							// The type sent is fixed at 16 whatever the group; commType is 3 when
							// IsAttention is 1, otherwise 2.
							i.putExtra("policeType", 16);
							if (group.get(position).getIsAttention() == 1) {
								i.putExtra("commType", 3);
							} else {
								i.putExtra("commType", 2);
							}

							i.putExtra("policeID", group.get(position)
									.getPoliceId());
							startActivityForResult(i, 1);
						}

					});
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sorts in place in descending natural order of PoliceInfo rather than reversing positions;
	 * PoliceInfo must be Comparable or the sort throws ClassCastException.
	 */
	private void reverseList(List<PoliceInfo> list_info) {

		Collections.sort(list_info, Collections.<PoliceInfo> reverseOrder());

	}
}
