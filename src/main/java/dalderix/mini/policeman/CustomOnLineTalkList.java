/*
 * Shows a list of replies fetched from a web service, each with a cached picture, and opens a chat
 * screen for a tapped entry. On creation the layout and listeners are set up and a worker thread
 * requests the list. That thread fills arrTmpAdvice, downloads any picture not yet in savePath,
 * then posts a Message to handler on the main looper. The handler calls refreshList, which copies
 * the entries into arrAdvice and refreshes ChatAdapter. The getting flag keeps a second fetch from
 * starting until refreshList runs, and a RESULT_OK return from the chat screen clears the list and
 * fetches it again.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.MyOnLineByPolice;
import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CustomOnLineTalkList extends Activity{

	private MiniSecApp myApp;
	
	/**
	 * Pictures are cached here under ReplyId plus ".jpg"; the fetch thread and getView both build
	 * file names this way.
	 */
	private static final String savePath = "/mnt/sdcard/Police/";//图片存放位置
	private List<MyOnLineByPolice> arrAdvice = new ArrayList<MyOnLineByPolice>();
	/**
	 * Filled by the worker thread and cleared at the start of each fetch, then copied into
	 * arrAdvice by refreshList once the result message arrives on the main thread.
	 */
	private List<MyOnLineByPolice> arrTmpAdvice = new ArrayList<MyOnLineByPolice>();
	MyOnLineByPolice policeOnline = null;
	/**
	 * Holds only the most recently decoded row icon; onDestroy recycles just this one.
	 */
	Bitmap bitmap=null;
	/**
	 * True from the start of a fetch until refreshList runs, so a second fetch is refused
	 * meanwhile.
	 */
	boolean getting=false;
	ChatAdapter listAdapter=null;
	ListView listview;
	TextView tvInfoMain;
	GestureDetector detector;
	private ImageButton fouce_btn;
	ProgressDialog mDialog = null;
	
	/**
	 * Position of the last tapped row, reset to -1 after a successful return from the chat screen.
	 */
	int clickItem=-1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = ((MiniSecApp)getApplication());
        showMain();
    }
    
	protected void onResume(){
		super.onResume();
	}
    private void showMain(){
    	setContentView(R.layout.online_police);
    	
    	fouce_btn=(ImageButton)findViewById(R.id.button);
    	
    	mDialog = new ProgressDialog(this);
    	mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setTitle("进度提示");
		mDialog.setMessage("努力加载中，请稍后...");
		// Not cancelable, so the spinner stays until refreshList dismisses it.
		mDialog.setCancelable(false);
		
		tvInfoMain=(TextView)findViewById(R.id.tvInfoMain);
		tvInfoMain.setText("回复信息");
		
		listview = (ListView) findViewById(R.id.lvChat);
		// The adapter reads the arrAdvice field directly, so later changes show after
		// notifyDataSetChanged.
		listAdapter = new ChatAdapter(this, arrAdvice);
		listview.setAdapter(listAdapter);
		
		fouce_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), commMineActivity.class);
				startActivity(i);
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickItem=position;
				showMyOnLineList(position);
			}
		});
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.ibBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The first fetch runs only after mDialog and listAdapter exist, because it shows the
		// dialog and its result updates the adapter.
		getCustomOnLineList();
    }
    
    /**
     * Clears getting for either result; on success it appends to arrAdvice rather than replacing
     * it, and on failure the list is left as it was.
     */
    private void refreshList(boolean result){
    	getting=false;
    	try{
    		if(result==true){
    			for(int i=0;i<arrTmpAdvice.size();i++){
    				arrAdvice.add(arrTmpAdvice.get(i));
    			}
    			listAdapter.notifyDataSetChanged();
    		}
    		if(mDialog !=null)
    			mDialog.dismiss();
    	}catch(Exception e){
    	}
    }
    
	/**
	 * Checks run in order: no network gives a tip, a fetch already running gives another tip,
	 * otherwise the dialog is shown and a worker thread starts.
	 */
	private void getCustomOnLineList() {
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，暂时无法获取咨询建议！");
		} else if (getting == true) {
			showTip("系统正在获取数据，请稍后再试！");
		} else {
			mDialog.show();
			getting = true;
			new Thread(new Runnable() {
				// Each thread has its own Message and Bundle, and every path of run sends one
				// result under the key getList.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				public void run() {
					try {
						arrTmpAdvice.clear();
						boolean isDownload = false;
						String strResult = myApp.webSrv
								.getCustomOnLineList(myApp.userBase
										.ConvertToJson(myApp.userBase));
						Log.i("GetQuestionAnswerThemeList>>>===", "strResult=="+strResult);
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						// Status 200 means success; ReplyObject is first read as text, so empty or
						// "null" text is treated as failure before getJSONArray is tried.
						if (person.getInt("Status") == 200) {
							String strList = person.getString("ReplyObject");
							if (strList.compareTo("") == 0
									|| strList.compareTo("null") == 0) {
								sendMessage("getList", false);
								return;
							}
							JSONArray arrCommunityList = person
									.getJSONArray("ReplyObject");
							for (int j = 0; j < arrCommunityList.length(); j++) {
								// Each array element is read back as text and parsed again into an
								// object.
								JSONTokener fileObject = new JSONTokener(
										arrCommunityList.getString(j));
								JSONObject resultFile = (JSONObject) fileObject
										.nextValue();
								policeOnline=new MyOnLineByPolice();
								policeOnline.setName(resultFile.getString("Name"));
								policeOnline.setReplyId(resultFile.getString("ReplyId"));
								policeOnline.setTime(resultFile.getString("Time"));
								policeOnline.setIsRead(resultFile.getInt("IsRead"));
								// A missing picture is downloaded before the entry is added;
								// isDownload is only logged, so an entry whose download fails is
								// still listed and getView shows the default icon.
								final File file = new File(savePath+ policeOnline.getReplyId() + ".jpg");
								    if (!file.exists()) {
								    		isDownload =photoUtil.downPhoto(myApp,policeOnline.getReplyId());}
								       
									Log.e("isDownload==>>", "isDownload="+isDownload);
								    arrTmpAdvice.add(policeOnline);
							}
							sendMessage("getList", true);
						} else {
							sendMessage("getList", false);
						}
					}catch(Exception e){
						sendMessage("getList", false);
					}
				}
			}).start();
		}
	}
    
	private void showMyOnLineList(int position){
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，暂时无法获取咨询建议！");
		} else {
			// Passes the current user's id and name plus the reply's ReplyId and Name; request
			// code 1 is not checked on return, only resultCode.
			Intent i = new Intent(this, onlineP2pActivity.class);
			i.putExtra("phoneID", myApp.user.UserId);
			i.putExtra("phoneName", myApp.user.UserName);
			i.putExtra("policeID", arrAdvice.get(position).getReplyId());
			i.putExtra("policeName", arrAdvice.get(position).getName());
			startActivityForResult(i, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reloads; arrAdvice is cleared first because refreshList appends, which
		// would otherwise duplicate rows.
		switch (resultCode) {
		case RESULT_OK:
			arrAdvice.clear();
			listAdapter.notifyDataSetChanged();
			getCustomOnLineList();
			clickItem=-1;
			break;
		}
	}

    private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Decodes twice: first with inJustDecodeBounds to read only the size, then with inSampleSize
	 * set to the longer side divided by 400. For example, 1200x900 gives be 3 and about 400x300
	 * pixels, and 300x300 gives be 1. Returns null when the file does not exist.
	 */
	private Bitmap getFixedBitmap(String filePath){
		Bitmap bitmap = null;
		File file = new File(filePath);
		Log.d("path===>>>", "path=="+filePath);
		if(file.exists()){
			getWindowManager().getDefaultDisplay();
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath,newOpts);
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			float hh = 400;
			float ww = 400;
			int be = 1;
			// A square image is treated like a portrait one and scaled against the height.
			if (w > h && w > ww) {
				be = (int) (newOpts.outWidth / ww);
			} else if (w <= h && h > hh) {
				be = (int) (newOpts.outHeight / hh);
			} 
			// Keeps the sample rate at least 1.
			if (be <= 0)
				be = 1;
			newOpts.inSampleSize = be;//设置采样率 
			bitmap = BitmapFactory.decodeFile(filePath,newOpts);
			return bitmap;
		}
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	/**
	 * Bound to the main looper so refreshList and adapter updates run on the UI thread even though
	 * the message comes from the worker.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only messages carrying the getList key are acted on.
			if (msg.getData().containsKey("getList")) {
				boolean result = msg.getData().getBoolean("getList");
				refreshList(result);
			}
		}
	};
	
	private class ChatHolder {
		private TextView tvTitle;
		private TextView tvTime;
		private ImageView customIcon;
		private ImageView tipImage;
	}
	
	private class ChatAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		/**
		 * Only COME_MSG is ever returned by getItemViewType, matching the single type reported by
		 * getViewTypeCount.
		 */
		private int COME_MSG = 0, TO_MSG = 1;

		public ChatAdapter(Context context, List<MyOnLineByPolice> chatList) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return arrAdvice.size();
		}

		public Object getItem(int position) {
			return arrAdvice.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getItemViewType(int position) {
			MyOnLineByPolice customQues = arrAdvice.get(position);
			return COME_MSG;
		}

		public int getViewTypeCount() {
			return 1;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are looked up only when a new row view is inflated; text, the unread mark
			// and the icon are set every time.
			ChatHolder chatHolder;
			if (convertView == null) {
				chatHolder = new ChatHolder();
				convertView = inflater.inflate(R.layout.online_police_item, null);
				chatHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				chatHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				chatHolder.customIcon = (ImageView) convertView.findViewById(R.id.custom_image);
				chatHolder.tipImage =  (ImageView) convertView.findViewById(R.id.tip);
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			{
				
				chatHolder.tvTime.setText(arrAdvice.get(position).getTime());
				chatHolder.tvTitle.setText(arrAdvice.get(position).getName());

					Log.e("isread====>>", "getIsRead==+"+arrAdvice.get(position).getIsRead());
				// IsRead 0 shows the unread mark; any other value hides it, and INVISIBLE keeps
				// its space in the row.
				if(arrAdvice.get(position).getIsRead()==0){
					chatHolder.tipImage.setVisibility(View.VISIBLE);
				}else{
					chatHolder.tipImage.setVisibility(View.INVISIBLE);
					}
				
				// An empty ReplyId has no cached picture, so the icon is left empty as the layout
				// sets it.
				if(!arrAdvice.get(position).getReplyId().equals("")){
					Log.i("loadPth==== ==", "loadPth=="+savePath +arrAdvice.get(position).getReplyId() + ".jpg");
					File file = new File(savePath +arrAdvice.get(position).getReplyId() + ".jpg");
					if(file.exists()){
						// A file that exists but decodes to null also falls back to the minjing1
						// icon; each decode replaces the bitmap field.
						bitmap = getFixedBitmap(savePath +arrAdvice.get(position).getReplyId() + ".jpg");
						if(bitmap == null){
							chatHolder.customIcon.setBackgroundResource(R.drawable.minjing1);
						}else{
							Drawable drawable=new BitmapDrawable(bitmap);
							chatHolder.customIcon.setBackgroundDrawable(drawable);
						}
					}else{
						chatHolder.customIcon.setBackgroundResource(R.drawable.minjing1);
					}
				}else{
					chatHolder.customIcon.setBackgroundDrawable(null);
				}
			}
			return convertView;
		}
	}

}
