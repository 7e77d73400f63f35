/*
 * Shows community-police information in two tabs picked from a grid: the first loads the officers
 * the user follows, the second pages through station data. Each load clears the lists, attaches a
 * fresh adapter to the shared ListView and starts a worker thread that calls the web service. The
 * worker fills a temporary list and posts a message keyed "getComm" or "getStation" to a
 * main-looper handler. The handler copies the temporary list into the displayed one and notifies
 * the adapter. The getting flag blocks paging while a load is pending, and vertical flings on the
 * second tab move between pages.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

import dalderix.mini.policeman.object.CommunityPolice;
import dalderix.mini.policeman.util.policeStation;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own gesture listener, so touches routed through dispatchTouchEvent reach onFling.
 */
public class policeCommActivity extends Activity implements GestureDetector.OnGestureListener
{
	/**
	 * Application object that supplies the web service client (webSrv) and the current user
	 * (userBase) used in every request.
	 */
	private MiniSecApp myApp;
	GestureDetector	detector;
	GridView gridview;
	ImageButton ibBack;
	TextView tvInfoMain, tvPage;
	ImageAdapter imgAdapter;
	ListView lvComm;
	/**
	 * Directory for downloaded officer photos, each stored as "<PoliceId>.jpg".
	 */
	private static final String savePath = "/sdcard/Police/";
	/**
	 * 1 while the first tab is active and 2 for the station tab; onFling pages only when it is not
	 * 1, and onActivityResult reloads only when it is 1.
	 */
	int infoType = 1;
	/**
	 * arrComm and arrStation are what the adapters display; the Tmp lists are filled on worker
	 * threads and copied across only inside handler callbacks, so the adapters' lists change only
	 * on the UI thread.
	 */
	private List<CommunityPolice> arrComm = new ArrayList<CommunityPolice>();
	private List<CommunityPolice> arrTmpComm = new ArrayList<CommunityPolice>();
	private List<policeStation> arrStation = new ArrayList<policeStation>();
	private List<policeStation> arrTmpStation = new ArrayList<policeStation>();
	public int[] tabIcon = { R.drawable.icon_comm1, R.drawable.icon_comm2};
	public String[] tabName = { "我的社区", "他人社区"};
	/**
	 * Paging state: hintCount is the server's total, pageCount is derived from it, curPage is
	 * 1-based, and countPerPage is the page size.
	 */
	int pageCount = 0, hintCount = 0, curPage = 1, countPerPage = 2;
	/**
	 * True from the start of a load until a refresh method or the network check clears it.
	 */
	boolean getting = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp)getApplication();
		detector = new GestureDetector(this);
		showMain();
		// Loads the first tab straight away, so showMain must already have created lvComm.
		getMyComm();
	}
	private void showMain()
	{
		setContentView(R.layout.police_comm);
		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				policeCommActivity.this.finish();
			}
		});
		tvInfoMain = (TextView) findViewById(R.id.tvInfoMain);
		tvPage = (TextView) findViewById(R.id.tvPage);
		lvComm = (ListView) findViewById(R.id.lvComm);
		gridview = (GridView) findViewById(R.id.gdMenu);
		imgAdapter = new ImageAdapter(this);
		gridview.setAdapter(imgAdapter);
		gridview.setOnItemClickListener(new GridItemClickListener());
	}
	private void showMyComm()
	{
		getMyComm();
	}
	private void showStation()
	{
		getStation();
	}
	/**
	 * Resets the community lists and shows them empty, then downloads the list and photos on a
	 * background thread.
	 */
	private void getMyComm()
	{
		infoType = 1;
		getting = true;
		arrComm.clear();
		arrTmpComm.clear();
		ChatAdapter listAdapter = new ChatAdapter(this);
		// A new adapter is attached before the fetch so the list is empty while loading;
		// refreshList later notifies whichever adapter is attached.
		lvComm.setAdapter(listAdapter);
		if(!webConnect.networkAvailable(this))
		{
			showTip("网络连接失败，无法获取我的社区信息！");
			getting = false;
			return;
		}
		Thread t = new Thread(new Runnable()
			{
				// One Message and one Bundle per runnable; each path through run calls sendMessage
				// exactly once.
				final Message msg = handler.obtainMessage();
				final Bundle bundle = new Bundle();
				private void sendMessage(String msgType, boolean result)
				{
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);					
				}
				
				@Override
				public void run()
				{
					String strResult;
					JSONTokener jsonParser;
					try
					{
						strResult = myApp.webSrv.GetUserAttentionCommunityPoliceList(myApp.userBase.ConvertToJson(myApp.userBase));
						jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						int nStatus = person.getInt("Status");
						if(nStatus == 200)
						{
							String t = person.getString("ReplyObject");
							// ReplyObject is first read as a string so an empty or "null" reply
							// skips the array parse and leaves arrTmpComm empty.
							if(t.compareTo("") != 0 && t.compareTo("null") != 0)
							{
								JSONArray arrCommunityList = person.getJSONArray("ReplyObject");
								for(int i = 0; i < arrCommunityList.length(); i++)
								{
									CommunityPolice myComm = new CommunityPolice();
									myComm.ConvertToObject(arrCommunityList.getString(i));
									// The entry is added before its photo is fetched, so it still
									// appears when the photo is skipped or its download fails.
									arrTmpComm.add(myComm);
									//获取图片
									try
									{
										// A null file means the id would resolve outside savePath;
										// no download is done for that entry.
										File photoFile = policePhotoFile(myComm.PoliceId);
										if(photoFile == null)
										{
											continue;
										}
										URL url = new URL(myComm.PolicePhoto);
										HttpURLConnection conn = (HttpURLConnection)url.openConnection();
										conn.connect();
										int count = conn.getContentLength();
										InputStream is = conn.getInputStream();
										File file = new File(savePath);
										if(!file.exists())
										{
											// mkdir creates only the last directory level.
											file.mkdir();
										}
										FileOutputStream fos = new FileOutputStream(photoFile);
										int numread = 0;
										byte buf[] = new byte[1024];
										count = 0;
										while (true)
										{
											// read returns -1 at end of stream, which closes both
											// streams and ends the loop.
											numread = is.read(buf);
											count += numread;
											// 写入文件
											if (numread <= 0) 
											{
												//下载完成
												fos.close();
												is.close();
												break;
											}
											else
											{
												fos.write(buf, 0, numread);
											}
										}
									}
									catch(Exception e)
									{
									}
								}
							}
							// The flag is false on every path, but refreshList ignores it and
							// always shows arrTmpComm.
							sendMessage("getComm", false);
						}
						else
						{
							sendMessage("getComm", false);
						}
					}
					catch(Exception e1)
					{
						sendMessage("getComm", false);
					}
				}
				
			});
			t.start();		
	}
	/**
	 * Switches to the station tab, asks the server for the total, derives the page count, then
	 * requests the page for curPage.
	 */
	private void getStation()
	{
		infoType = 2;
		getting = true;
		arrTmpStation.clear();
		StationAdapter listAdapter = new StationAdapter(this);
		lvComm.setAdapter(listAdapter);
		if(!webConnect.networkAvailable(this))
		{
			showTip("网络连接失败，无法获取我的社区信息！");
			getting = false;
			return;
		}
		Thread t = new Thread(new Runnable()
			{
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				private void sendMessage(String msgType, boolean result)
				{
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);					
				}
				
				@Override
				public void run()
				{
					String strResult, strResultP;
					JSONTokener jsonParser, jsonParserP;
					try
					{
						strResultP = myApp.webSrv.GetPoliceStationTotle(myApp.userBase.ConvertToJson(myApp.userBase));
						jsonParserP = new JSONTokener(strResultP);
						JSONObject personP = (JSONObject) jsonParserP.nextValue();
						int nStatusP = personP.getInt("Status");
						if(nStatusP == 200)
						{
							// Ceiling division: with a total of 5 and 2 per page, 5/2 gives 2, and
							// since 5 > 4 pageCount becomes 3.
							hintCount = personP.getInt("ReplyObject");
							pageCount = hintCount / countPerPage;
							if(hintCount > countPerPage * pageCount)
							{
								pageCount++;
							}
							// A total of zero reports success without requesting a page.
							if(hintCount == 0)
							{
								sendMessage("getStation", true);
							}
							else
							{
								// The start index is 1-based: curPage 3 with 2 per page asks for 2
								// items starting at 2*2+1 = 5.
								strResult = myApp.webSrv.GetPoliceStationList(myApp.userBase.ConvertToJson(myApp.userBase), countPerPage * (curPage - 1) + 1, countPerPage);
								jsonParser = new JSONTokener(strResult);
								JSONObject person = (JSONObject) jsonParser.nextValue();
								int nStatus = person.getInt("Status");
								// Only the Status of the page response decides the flag that is
								// sent.
								if(nStatus != 200)
								{
									sendMessage("getStation", false);
								}
								else
								{
									sendMessage("getStation", true);
								}
							}
						}
						else
						{
							sendMessage("getStation", false);
						}
					}
					catch(Exception e1)
					{
						sendMessage("getStation", false);
					}
				}
				
			});
			t.start();			
	}
	/**
	 * Renders arrComm directly, so its contents must change only on the UI thread before
	 * notifyDataSetChanged.
	 */
	private class ChatAdapter extends BaseAdapter
	{
		private Context context = null;
		private LayoutInflater inflater = null;
		
		public ChatAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount()
		{
			return arrComm.size();
		}

		@Override
		public Object getItem(int position)
		{
			return arrComm.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		public int getItemViewType(int position)
		{
			return 0;
		}
		public int getViewTypeCount()
		{
			return 2;
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ChatHolder chatHolder;

			// View-holder pattern: child views are looked up once per inflated row and reused
			// through the tag.
			if(convertView == null)
			{
				chatHolder = new ChatHolder();

				convertView = inflater.inflate(R.layout.police_item, null);
				chatHolder.tvName = (TextView) convertView.findViewById(R.id.tv1);
				chatHolder.tvStation = (TextView) convertView.findViewById(R.id.tv2);
				chatHolder.tvTel = (TextView) convertView.findViewById(R.id.tv3);
				chatHolder.tvWeibo = (TextView) convertView.findViewById(R.id.tv4);
				chatHolder.tvAnswer = (TextView) convertView.findViewById(R.id.tv5);
				chatHolder.tvTime = (TextView) convertView.findViewById(R.id.tv6);
				chatHolder.imgUser = (ImageView) convertView.findViewById(R.id.img1);
				chatHolder.layBack = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
				convertView.setTag(chatHolder);
			}
			else
			{
				chatHolder = (ChatHolder) convertView.getTag();
			}
			chatHolder.tvName.setText(arrComm.get(position).PoliceName);
			chatHolder.tvStation.setText(arrComm.get(position).PoliceRoomName + "/" + arrComm.get(position).PoliceStationName);
			chatHolder.tvTel.setText(arrComm.get(position).PolicePhone + "  QQ:" + arrComm.get(position).QQ);
			chatHolder.tvWeibo.setText("微博：" + arrComm.get(position).Weibo);
			chatHolder.tvAnswer.setText(arrComm.get(position).EndPoliceReply);
			chatHolder.tvTime.setText(arrComm.get(position).EndPoliceTime);
			//from File
			File f = policePhotoFile(arrComm.get(position).PoliceId);
			if(f != null && f.exists())
			{
				BitmapFactory.Options options = new BitmapFactory.Options();  
				// Asks the decoder to subsample the photo to cut memory use for the small avatar.
				options.inSampleSize = 5;   
				Bitmap bm = BitmapFactory.decodeFile(f.getPath(), options);
				chatHolder.imgUser.setImageBitmap(bm);
			}
			//判断Item的样式
			if(arrComm.size() == 1)
			{
				chatHolder.layBack.setBackgroundResource(R.drawable.comm4);
			}
			else if(arrComm.size() == 2)
			{
				if(position == 0)
				{
					chatHolder.layBack.setBackgroundResource(R.drawable.comm1);
				}
				else
				{
					chatHolder.layBack.setBackgroundResource(R.drawable.comm3);
				}
			}
			else
			{
				if(position == 0)
				{
					chatHolder.layBack.setBackgroundResource(R.drawable.comm1);
				}
				else if(position == (arrComm.size() -1))
				{
					chatHolder.layBack.setBackgroundResource(R.drawable.comm3);
				}
				else
				{
					chatHolder.layBack.setBackgroundResource(R.drawable.comm2);
				}
			}
			return convertView;
		}
		private class ChatHolder
		{
			private TextView tvName, tvStation, tvTel, tvWeibo, tvAnswer, tvTime;
			private ImageView imgUser;
			private RelativeLayout layBack;
		}
	}
	/**
	 * Adapter for the station tab, backed by arrStation.
	 */
	private class StationAdapter extends BaseAdapter
	{
		private Context context = null;
		private LayoutInflater inflater = null;
		private int COME_MSG = 0, TO_MSG = 1;
		
		public StationAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount()
		{
			return arrStation.size();
		}

		@Override
		public Object getItem(int position)
		{
			return arrStation.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		public int getItemViewType(int position)
		{
			return 0;
		}
		public int getViewTypeCount()
		{
			return 2;
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return parent;
		}
		private class ChatHolder
		{
			private TextView tvName, tvPolice, tvTel, tvStreet;
			private ImageView imgPhoto;
			private RelativeLayout layBack;
		}
	}
	/**
	 * Builds the tab cells from the parallel tabIcon and tabName arrays; getCount uses
	 * tabIcon.length, so both arrays must be the same length.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private Context mContext;
		public ImageAdapter(Context c)
		{
			mContext = c;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public Object getItem(int position)
		{
			return true;
		}

		public int getCount()
		{
			return tabIcon.length;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new view is inflated on every call, and convertView is not reused.
			View view = View.inflate(mContext, R.layout.tab_indicator, null);
			ImageView image = (ImageView) view.findViewById(R.id.imgTab);
			TextView text = (TextView) view.findViewById(R.id.tvTab);
			image.setImageResource(tabIcon[position]);
			text.setText(tabName[position]);
			return view;
		}
	}
	/**
	 * Position 0 clears the page label and reloads the first tab, while position 1 loads the
	 * current station page.
	 */
	class GridItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (position == 0)
			{ 
				tvPage.setText("");
                tvInfoMain.setText("我的社区");
                getMyComm();
			}
			else if (position == 1)
			{
				tvInfoMain.setText("他人社区");
				getStation();
			}
		}
	}
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}
	/**
	 * Only on the station tab, a vertical fling longer than 170 pixels changes the page. An upward
	 * fling with the last row visible moves forward and wraps past pageCount back to 1 (pageCount
	 * 3, curPage 3 gives 1). A downward fling with the first row visible moves back and stays at 1
	 * or above.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if(infoType != 1)
		{
	        if (e1.getY() - e2.getY() > 170)
	        {  
	        	//上翻页
	        	if(getting)
	        	{
	        		showTip("系统正在获取数据，请稍后再试");
	        	}
	        	else
	        	{
		          	if(lvComm.getLastVisiblePosition() == lvComm.getAdapter().getCount() - 1)
		          	{
		          		if(hintCount > 0)
		          		{
		          			curPage++;
		          			if(curPage > pageCount)
		          			{
		          				curPage = 1;
		          			}
		          			getStation();
		          		}
		          	}	        		
	        	}
	        }  
	        else if (e1.getY() - e2.getY() < -170)
	        {  
	    		//下翻页
	        	if(getting)
	        	{
	        		showTip("系统正在获取数据，请稍后再试");
	        	}
	        	else
	        	{
	        		if(lvComm.getFirstVisiblePosition() == 0)
		          	{
		          		if(hintCount > 0)
		          		{
		          			curPage--;
		          			if(curPage <= 0)
		          			{
		          				curPage = 1;
		          			}
		          			getStation();
		          		}
		          	}
	        	}

	        } 
		}
        return false;
	}
	@Override
	public void onLongPress(MotionEvent e)
	{			
	}
	@Override  
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
        return false;
    }
	@Override
	public void onShowPress(MotionEvent e)
	{
	}
	@Override  
    public boolean onSingleTapUp(MotionEvent e)
	{
        return false;
    }
	@Override
    public boolean onTouchEvent(MotionEvent event)
	{
        return detector.onTouchEvent(event);
    }
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Child views get the event first, then the detector sees it too, so flings over the
		// ListView still reach onFling.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}
	private void showTip(String strTip)
	{
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Returns savePath/<id>.jpg only if its canonical path stays inside the canonical savePath, so
	 * an id such as "../x" yields null. An IOException also yields null.
	 */
	private static File policePhotoFile(Object policeId)
	{
		File base = new File(savePath);
		File f = new File(base, policeId + ".jpg");
		try
		{
			String basePath = base.getCanonicalPath() + File.separator;
			if(f.getCanonicalPath().startsWith(basePath))
			{
				return f;
			}
		}
		catch(IOException e)
		{
		}
		return null;
	}
    /**
     * On RESULT_OK the first tab is reloaded only if it is the active one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	switch (resultCode)
    	{
    	case RESULT_OK:
    		if(infoType == 1)
    		{
    			getMyComm();
    		}
    		break;
    	default:
    		break;
    	}
    }
	//处理信息的Handler
	public final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.getData().containsKey("getComm"))
			{
				boolean result = msg.getData().getBoolean("getComm");
				refreshList(result);
			}
			else if(msg.getData().containsKey("getStation"))
			{
				boolean result = msg.getData().getBoolean("getStation");
				refreshStation(result);
			}
		}
	};
	/**
	 * Copies the fetched stations into the displayed list, notifies whatever adapter lvComm holds
	 * and shows the page as "curPage/pageCount". Exceptions are swallowed.
	 */
	private void refreshStation(boolean result)
	{
		getting = false;
		try
		{
			arrStation.clear();
			for(int i = 0; i < arrTmpStation.size(); i++)
			{
				arrStation.add(arrTmpStation.get(i));
			}
			Log.d("arrStation", String.valueOf(arrStation.size()));
			BaseAdapter sAdapter = (BaseAdapter)lvComm.getAdapter();
			sAdapter.notifyDataSetChanged();
			tvPage.setText("第" + curPage + "/" + pageCount + "页");
		}
		catch(Exception e)
		{
		}
	}
	/**
	 * Publishes the fetched community list to the adapter and clears getting. The result flag is
	 * not consulted.
	 */
	private void refreshList(boolean result)
	{
		getting = false;
		try
		{
			arrComm.clear();
			arrComm.addAll(arrTmpComm);
			BaseAdapter sAdapter = (BaseAdapter)lvComm.getAdapter();
			sAdapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
		}
	}
}
