/*
 * Loads the user's community police stations from a web service and shows them as an expandable
 * list, with stations as groups and their police rooms as children. getStation makes two service
 * calls on a worker thread: one for a total count, then one for the list, sized by that count. It
 * parses the JSON into policeStation and PoliceDetails objects in arrTmpStation and saves each
 * room photo on the SD card under its room ID. The worker posts a Bundle keyed "getStation" to
 * handler, which runs on the main looper, copies the stations into AllGroupData and refreshes the
 * adapter. A row's add button calls commAdd, which posts a "commAdd" result the same way; the
 * shared getting flag blocks commAdd while a fetch runs.
 */
package dalderix.mini.policeman;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.List;

import dalderix.mini.policeman.object.PoliceDetails;
import dalderix.mini.policeman.util.policeStation;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class commListActivity extends ExpandableListActivity {
	private MiniSecApp myApp;

	ListView lvComm;
	ImageButton ibBack;

	int pageCount = 0;
	/**
	 * Total station count returned by the first service call; zero ends the fetch early, otherwise
	 * it sizes the list request.
	 */
	int hintCount = 0;
	int curPage = 1;
	int countPerPage = 2;
	/**
	 * Set true by worker threads and reset only on the UI thread by refreshStation and
	 * dealCommAdd; commAdd refuses to start while it is true.
	 */
	boolean getting = false;

	ProgressDialog mDialog = null;
	private List<policeStation> arrStation = new ArrayList<policeStation>();
	private List<policeStation> arrTmpStation = new ArrayList<policeStation>();
	
	Intent intent;
	ExpandableListView expandableListView;
	
	private final static String savePath = "/sdcard/Police/";

	int groupIndex;
	int childIndex;
	/**
	 * Holds the most recently decoded photo; each child row overwrites it through getFixedBitmap,
	 * and onDestroy recycles whatever it holds last.
	 */
	Bitmap bitmap = null;
	policeStation police = null;
	ChatHolder chatHolder = null;
	MyExpandableListAdapter adapter = null;
	/**
	 * Backing list for the adapter: a group position indexes this list and a child position
	 * indexes that station's detail list. It is cleared in getStation and filled in
	 * refreshStation, both on the UI thread.
	 */
	private ArrayList<policeStation> AllGroupData = new ArrayList<policeStation>();
	int curPosition;
	GestureDetector detector; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();
		intent = this.getIntent();
		
		// Configured once here; getStation shows it, and it is dismissed either on the no-network
		// path or in refreshStation.
		mDialog = new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setTitle("进度提示");
		mDialog.setMessage("努力载入中，请稍后...");
		
		// showMain must run first because the adapter it creates is refreshed when getStation's
		// result arrives.
		showMain();
		getStation();
	}
	
	private void showMain() {
		setContentView(R.layout.comm_all);
		adapter = new MyExpandableListAdapter();
		expandableListView = (ExpandableListView) findViewById(android.R.id.list);
		expandableListView.setAdapter(adapter); 
		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Opens the detail screen with commType 3 for a room already followed (IsAttention 1) and
		// 2 otherwise. Request code 1 brings the result back to onActivityResult, and returning
		// false leaves default click handling to the list.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				Intent i = new Intent(commListActivity.this, policeInfoActivity.class);
				i.putExtra("policeType", 16);
				if(AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getIsAttention() == 1)
				 {
					 i.putExtra("commType", 3);
				 }
				 else
				 {
					 i.putExtra("commType", 2);
				 }
				//传入从查询所得到的警查ID，获取警查详情
				i.putExtra("policeID", AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getPoliceID());
				startActivityForResult(i, 1);
				return false;
			}
		});
	}
	
	private void getStation() {
		mDialog.show();
		// Emptied before every fetch so that the addAll in refreshStation does not append
		// duplicates of earlier stations.
		AllGroupData.clear();
		
		// The dialog was shown above, so this branch dismisses it before returning.
		if(!webConnect.networkAvailable(this)) {
			if(mDialog != null) mDialog.dismiss();
			showTip("网络连接失败，无法获取我的社区信息！");
			getting = false;
		}
		else {
			new Thread(new Runnable() {
				// Each Runnable obtains one Message and Bundle when it is built, and each branch
				// of run ends in a single sendMessage call, because a Message already queued
				// cannot be sent again.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				
				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				
				@Override
				public void run() {
					try {
						//获取后台数据
						getting = true;
						// Filled on this worker thread and read on the UI thread by refreshStation
						// only after the message posted at the end of run arrives.
						arrTmpStation.clear();
						
						String strResultP = myApp.webSrv.GetPoliceStationTotle(myApp.userBase.ConvertToJson(myApp.userBase));
						JSONTokener jsonParserP = new JSONTokener(strResultP);
						JSONObject personP = (JSONObject)jsonParserP.nextValue();
						
						if (personP.getInt("Status") == 200) {
							// In this first reply, ReplyObject is an integer count rather than a
							// list.
							hintCount = personP.getInt("ReplyObject");
							
						    if(hintCount == 0)
						    {	
						    	sendMessage("getStation", true);
						    	return;
						    }
						    else
						    {	
						    	// The count from the first call is passed together with 1, so the
						    	// list request is sized by the total number of stations.
						    	String strResult = myApp.webSrv.GetPoliceStationList(myApp.userBase.ConvertToJson(myApp.userBase), 1, hintCount);
						    	Log.d("getStation===>>", "strResult===>>" + strResult);

						    	JSONTokener jsonParser = new JSONTokener(strResult);
								JSONObject person = (JSONObject) jsonParser.nextValue();
								
								if (person.getInt("Status") == 200)//获取社区信息成功
								{
									//取得回传的多个警查详细的JSON串
									String strList = person.getString("ReplyObject");
									// An empty or literal "null" ReplyObject is treated as no
									// stations, yet it is still reported as a success with nothing
									// added.
									if(strList.compareTo("") != 0 && strList.compareTo("null") != 0)
									{
										//这里获取每个警查的详情
										JSONArray arrJsonStation = person.getJSONArray("ReplyObject");
			
										//后台传回的警查的数量
										for(int j= 0; j<arrJsonStation.length(); j++)
										{
											// Each array element is re-read from its string form
											// and parsed as its own JSON object.
											JSONObject resultStation = (JSONObject) new JSONTokener(arrJsonStation.getString(j)).nextValue();
											//基本信息的返回值
											strList = resultStation.getString("PoliceRoomList");
											
											police = new policeStation();
											// A station whose PoliceRoomList is empty or "null"
											// gets no name or detail list set but is still added
											// below.
											if(strList.compareTo("") != 0 && strList.compareTo("null") != 0)
											{
												//设置标题
												police.setDepartName(resultStation.getString("StationName"));
												police.setStreetInfo(resultStation.getString("StationStreetInfo"));
												
												JSONArray arrCommunityList = resultStation.getJSONArray("PoliceRoomList");
												List<PoliceDetails> detail_list = new ArrayList<PoliceDetails>();
												
												//逐个解析警务室信息
												for(int i=0; i<arrCommunityList.length(); i++)
												{
													JSONObject resultFile = (JSONObject) new JSONTokener(arrCommunityList.getString(i)).nextValue();
												
													PoliceDetails details = new PoliceDetails();
													//设置信息
													if(i==arrCommunityList.length()-1)
														details.setStationType(3);
													else
														details.setStationType(2);
													
													details.setName(resultFile.getString("RoomName"));
													details.setPhone(resultFile.getString("RoomPhone"));
													
													details.setIsAttention(resultFile.getInt("IsAttention"));
													details.setPhoto(resultFile.getString("RoomPhoto"));
													details.setPoliceID(resultFile.getString("PoliceId"));
													details.setPoliceName(resultFile.getString("PoliceName"));
													details.setPolicePhone(resultFile.getString("RoomPhone"));
													details.setRoomID(resultFile.getString("RoomId"));
													details.setStreet(resultFile.getString("RoomStreetInfo"));
													// AttentionNum arrives as a string; if it is not
													// numeric, the exception reaches the outer catch and
													// ends the whole fetch as a failure.
													details.setAttentNum(Integer.valueOf(resultFile.getString("AttentionNum")));

													detail_list.add(details);
													police.setDetail_list(detail_list);
													//存储图片
													try {
														// Photo download errors are swallowed here so that a
														// bad photo does not stop parsing; the room stays in
														// the list without a saved image.
														URL url = new URL(details.photo); 
													     HttpURLConnection conn = (HttpURLConnection)url.openConnection(); 
													     conn.connect();
													     conn.getContentLength();
													     InputStream is = conn.getInputStream();
													
													     File file = new File("/sdcard/Police/");
													     if(!file.exists())
													     {
													    	 file.mkdir();
													     }
													     String photoPath = "/sdcard/Police/" + details.roomID + ".jpg";
													     File photoFile = new File(photoPath);
													     // A room ID that resolves outside the Police folder
													     // skips only the photo; continue moves to the next
													     // room, and this room's details have already been
													     // added.
													     if (!isInsideFolder(file, photoFile)) {
													    	 is.close();
													    	 continue;
													     }
													     FileOutputStream fos = new FileOutputStream(photoFile);
													     int count = 0;
													     byte buf[] = new byte[1024];
													     
													     //写入数据
													     while (true)
													     { 
													    	 // read returns -1 at end of stream, so the loop
													    	 // stops on any count of zero or less before writing.
													    	 int numread = is.read(buf);
													    	 count += numread;
													    	 if (numread <= 0) {
													    		 break;
													    	 } 
													    	 fos.write(buf, 0, numread);
													     } 
													     
													     //关闭 
													     fos.close(); 
													     is.close(); 
														} catch (Exception e) {} 
												}
											}
											
											// Collected here and handed to the adapter's list on
											// the UI thread (refreshStation). Stations with no
											// rooms are added too, and getChildrenCount then calls
											// size() on their detail list.
											arrTmpStation.add(police);
										}
									}
									sendMessage("getStation", true);
								}
								else {
									sendMessage("getStation", false);
								}
						    }
						}
						else {
							sendMessage("getStation", false);
						}
					}
					catch (Exception e) {
						sendMessage("getStation", false);
					}
				}
			}).start();
		}
	}
	
	/**
	 * group and child are final so the worker can capture them; they index AllGroupData as it
	 * stood when the button was clicked.
	 */
	private void commAdd(final int group, final int child) {			
		if(getting) 
			showTip("正在获取数据，请稍后！");
		else if(!webConnect.networkAvailable(this)) 
			showTip("网络连接失败，无法获取我的社区信息！");
		else {
			new Thread(new Runnable() {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				
				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				
				@Override
				public void run() {
					try {
						//获取后台数据
						getting = true;
						// The selected room is read from AllGroupData on the worker thread; its
						// police ID is the one sent to the attention call.
						Log.d("点的民警2", AllGroupData.get(group).getDetail_list().get(child).getPoliceName());

						String strResult = myApp.webSrv.UserAttentionPolice(myApp.userBase.ConvertToJson(myApp.userBase), AllGroupData.get(group).getDetail_list().get(child).getPoliceID());
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						
						if (person.getInt("Status") == 200) {
							sendMessage("commAdd", true);
						}
						else {	sendMessage("commAdd", false);	}
					}
					catch (Exception e) {	sendMessage("commAdd", false);	}
				}
			}).start();
		}
	}

	/**
	 * The separator is appended so that a sibling such as "/sdcard/PoliceX/a.jpg" does not count
	 * as inside "/sdcard/Police". Both paths are canonicalised first, so ".." segments are
	 * resolved before the comparison.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	//按比例缩小读取图片
	private Bitmap getFixedBitmap(String fileName){
		Log.d("path===>>>", "fileName==" + fileName);
		File bitmapFile = new File(fileName);
		if (bitmapFile.exists()) { 
			 BitmapFactory.Options newOpts = new BitmapFactory.Options();
			 // The bounds-only decode returns null and just fills outWidth and outHeight, so
			 // bitmap is null until the second decode.
			 newOpts.inJustDecodeBounds = true;
			 bitmap = BitmapFactory.decodeFile(fileName,newOpts);

			 newOpts.inJustDecodeBounds = false;
			 int w = newOpts.outWidth;
			 int h = newOpts.outHeight;

			 // Target box is 480 wide by 800 high; the larger dimension is compared against its
			 // matching limit.
			 float hh = 800f;
			 float ww = 480f;

			 int be = 1;
			 // A square image is treated like a portrait one and scaled against the height.
			 if (w > h && w > ww) {
			 be = (int) (newOpts.outWidth / ww);
			 } else if (w <= h && h > hh) {
			 be = (int) (newOpts.outHeight / hh);
			 }
			 // The computed ratio is used as the sample size, which the decoder rounds down to a
			 // power of 2. Example: a 2400x1350 image gives 2400/480 = 5, decoded at a quarter
			 // size. A small image gives 0, which becomes 1.
			 if (be <= 0)
			 be = 1;
			 newOpts.inSampleSize = be;	
			 
			 bitmap = BitmapFactory.decodeFile(fileName,newOpts);
		}
		else
		{
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the bitmap still held in the field is recycled here; earlier row bitmaps were
		// replaced without recycling.
		if(bitmap != null && !bitmap.isRecycled()) { 
			bitmap.recycle(); 
			bitmap = null; 
		} 
		
	}
	
	/**
	 * Runs on the UI thread. The clicked row already has IsAttention set to 1, so refreshing the
	 * adapter hides its add button, and RESULT_OK tells the caller that something changed.
	 */
	private void dealCommAdd(boolean result) {
		getting = false;
		
		if(result) {
			showTip("添加关注成功！");
			adapter.notifyDataSetChanged();
			
			setResult(RESULT_OK, intent);
		}
		else {
			showTip("添加关注失败！");
		}
	}
	
	/**
	 * The result flag is not checked: on failure arrTmpStation may be empty or partly filled, and
	 * whatever it holds is still added and the dialog dismissed.
	 */
	private void refreshStation(boolean result) {
		getting = false;
		
		try {
			AllGroupData.addAll(arrTmpStation);
			adapter.notifyDataSetChanged();
			
			if(mDialog != null) mDialog.dismiss();
		}
		catch(Exception e) { }
	}
	
	/**
	 * Bound to the main looper so that worker results touch views only on the UI thread; the kind
	 * of message is told apart by which key its Bundle contains.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			boolean result;
			
			if(msg.getData().containsKey("getStation")) {
				result = msg.getData().getBoolean("getStation");
				refreshStation(result);
			}
			else if(msg.getData().containsKey("commAdd")) {
				result = msg.getData().getBoolean("commAdd");
				dealCommAdd(result);
			}
		}
	};
	
	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
	
	class MyExpandableListAdapter extends BaseExpandableListAdapter {

		// 生成固定高度的文本视图
		TextView getTextView() {
			// Converts 50 dp to pixels. At density 2.0 this gives 50 * 2 + 0.5 = 100.5, truncated
			// to 100 px.
			float scale = getResources().getDisplayMetrics().density;
			int hLayout = (int) (50.0f * scale + 0.5f);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hLayout);
			TextView textView = new TextView(commListActivity.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(36, 0, 0, 0);
			textView.setTextSize(18.0f);
			textView.setTextColor(Color.BLACK);
			return textView;
		}

		@Override
		public int getGroupCount() {
			return AllGroupData.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return AllGroupData.get(groupPosition).getDepartName();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, and hasStableIds claims they stay stable while the list
			// keeps its order.
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return AllGroupData.get(groupPosition).getDetail_list().size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return AllGroupData.get(groupPosition).getDetail_list().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		// 获取显示指定组的视图对象
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new group view is inflated on every call, and convertView is not reused.
			ViewHolder holder = new ViewHolder();
			View view = getLayoutInflater().inflate(R.layout.police_group, null);
			holder.tvName = (TextView) view.findViewById(R.id.tv1);
			holder.tvName.setText(getGroup(groupPosition).toString());
			return view;
		}

		// 获取显示指定组中的指定子元素数据的视图
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			String path = "/mnt/sdcard/Police/";
			chatHolder = new ChatHolder();
			LayoutInflater inflater = getLayoutInflater();
			View view;
			// A type 1 row uses the title layout, which only has a name; every other type uses the
			// body layout with the full set of fields.
			if (AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getStationType() == 1) {
				view = inflater.inflate(R.layout.station_title,null);
				
				chatHolder.tvName = (TextView) view.findViewById(R.id.tvName);
			}
			else {
				view = inflater.inflate(R.layout.station_body,null);
				
				chatHolder.tvName = (TextView) view.findViewById(R.id.tvName);
				chatHolder.tvStreet = (TextView) view.findViewById(R.id.tvInfo);
				chatHolder.tvTel = (TextView) view.findViewById(R.id.tvTel);
				chatHolder.tvPolice = (TextView) view.findViewById(R.id.tvPolice);
				chatHolder.imgPhoto = (ImageView) view.findViewById(R.id.img1);
				chatHolder.layBack = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
				
				chatHolder.btnAdd = (Button) view.findViewById(R.id.commAdd);
				//显示关注数
				chatHolder.focus_tv=(TextView) view.findViewById(R.id.tv_focus);
				chatHolder.focus_tv.setText("关注数： "+ AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getAttentNum());
				
				Log.d("", "是否关注：" + AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getIsAttention());
				
				if(AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getIsAttention() == 1) {
					 chatHolder.btnAdd.setVisibility(View.INVISIBLE);
				}
				else {
					chatHolder.btnAdd.setVisibility(View.VISIBLE);
					// The click starts the request and marks the room as followed locally at once,
					// before the server replies.
					chatHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							commAdd(groupPosition, childPosition);
							AllGroupData.get(groupPosition).getDetail_list().get(childPosition).setIsAttention(1);
						}
					});
				}
			}
			view.setTag(chatHolder);
			
			chatHolder.tvName.setText(AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getName());
			// The body-only fields are set only for types above 1, because the title layout has no
			// such views and those holder fields stay null.
			if(AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getStationType() > 1) {
				chatHolder.tvStreet.setText(AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getStreet());
				chatHolder.tvTel.setText(AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getPhone());
				chatHolder.tvPolice.setText(AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getPoliceName());
				if(AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getStationType() == 2)
					chatHolder.layBack.setBackgroundResource(R.drawable.comm2);
				else
					chatHolder.layBack.setBackgroundResource(R.drawable.comm3);
				
				// The photo is looked up by room ID, the same name the downloader gives the file,
				// and rows with no file keep the layout's default image.
				String filepath = path + AllGroupData.get(groupPosition).getDetail_list().get(childPosition).getRoomID() + ".jpg";
				File f = new File(filepath);
				if(f.exists()) {
					bitmap = getFixedBitmap(filepath);
					chatHolder.imgPhoto.setImageBitmap(bitmap);
				}
			}

			return view;
		}

		// 子项是否可选中，如果需要设置子项的点击事件，需要返回true
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {
			TextView tvName;
			TextView tvInfoItem;
			ImageView imgUser;
			RelativeLayout rlBack;
		}
	}
	
	private class ChatHolder {
		private ImageView imgPhoto;
		private TextView tvName;
		private TextView tvStreet;
		private Button btnAdd;
		private TextView tvTel;
		private TextView tvPolice;
		private RelativeLayout layBack;
		private TextView focus_tv;				//关注数
	}
	
	/**
	 * Stores the given positions in the activity's groupIndex and childIndex fields when built;
	 * its click handler does nothing.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		public MyOnClickListener(int groupPosition, int childPosition) {
			groupIndex = groupPosition;
			childIndex = childPosition;
		}
		
		@Override
		public void onClick(View v) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    // Any RESULT_OK from the detail screen is passed on to this activity's caller, whatever
	    // the request code.
	    switch (resultCode) {
	        case RESULT_OK: 
	        	setResult(RESULT_OK, intent);
	        	break;
	        default:
	        	break;
	    }
	}
}
