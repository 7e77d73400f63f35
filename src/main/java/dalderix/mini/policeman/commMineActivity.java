/*
 * Shows the community police the user follows, loading them from the web service on a background
 * thread and saving each officer's photo to a local folder. The photo is later decoded at reduced
 * size for the list row. getMyComm's worker parses the JSON reply into a fresh list. It posts a
 * runnable that copies that list into the shared arrComm, then sends a Bundle message to handler.
 * On the main looper, handler calls refreshList or dealCancelResult and dismisses the progress
 * dialog. Each row's cancel button runs commCancel, and a successful unfollow reloads the list, as
 * does a child activity returning RESULT_OK or 1001.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dalderix.mini.policeman.object.CommunityPolice;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class commMineActivity extends Activity {
	ChatAdapter listAdapter;
	ImageButton ibBack = null;
	TextView tvInfoMain, tvPage, tvHint;
	ListView lvComm;
	/**
	 * Backing list shared with ChatAdapter; it is only replaced on the main thread, by the
	 * runnable getMyComm's worker posts, and reordered by refreshList.
	 */
	private List<CommunityPolice> arrComm = new ArrayList<CommunityPolice>();
	/**
	 * Row index captured by commCancel so its worker knows which entry's PoliceId to send.
	 */
	int curPosition;
	private MiniSecApp myApp;
	/**
	 * Set true while a load or unfollow is under way and reset to false when its result reaches
	 * refreshList or dealCancelResult.
	 */
	boolean getting = false;
	ProgressDialog mDialog = null;
	private static final String savePath = "/sdcard/Police/";
	/**
	 * Holds only the most recently decoded photo; getView and getFixedBitmap overwrite it, so
	 * onDestroy recycles just that one.
	 */
	Bitmap bitmap = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) this.getApplication();
		// Must run before getMyComm, which shows mDialog and relies on handler, listAdapter and
		// the views that showMain sets up.
		showMain();
		getMyComm();
	}

	private void showMain(){
		setContentView(R.layout.comm_list);
		mDialog = new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setTitle("进度提示");
		mDialog.setMessage("努力载入中，请稍后...");
		ibBack =(ImageButton)this.findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commMineActivity.this.finish();
			}
		});
		Button btnAdd = (Button)this.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(commMineActivity.this, commListActivity.class);
				// Request code 2 is not inspected; onActivityResult reloads based on the child's
				// result code only.
				startActivityForResult(i, 2);
			}
		});
		tvInfoMain = (TextView)this.findViewById(R.id.tvInfoMain);
		tvPage = (TextView)this.findViewById(R.id.tvPage);
		tvHint = (TextView)this.findViewById(R.id.tvHint);
		tvHint.setVisibility(View.INVISIBLE);
		lvComm=(ListView)this.findViewById(R.id.lvComm);
		listAdapter = new ChatAdapter(this, arrComm);
		lvComm.setAdapter(listAdapter);
		lvComm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				showPoliceInfo(position);

			}
		});
	}
	private void showPoliceInfo(int position){
		Intent i = new Intent(this, policeInfoActivity.class);
		i.putExtra("policeType", 16);
		i.putExtra("commType",1);
		// position indexes arrComm directly, so it is the order left by refreshList's descending
		// sort.
		i.putExtra("policeID", arrComm.get(position).PoliceId);
		startActivityForResult(i, 1);
	}

	private void getMyComm(){
		// When the network is available the dialog stays up until handler dismisses it after the
		// worker's message.
		mDialog.show();
		if (webConnect.networkAvailable(this) == false) {
			showTip("网络连接失败，无法获取我的社区信息！");
			getting = false;
			mDialog.dismiss();
		}else {
			Thread th = new Thread(new Runnable(){
				// Message and Bundle are created once per worker; sendMessage fills the Bundle
				// with a single key naming the operation.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				final List<CommunityPolice> newComm = new ArrayList<CommunityPolice>();
				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					// Posted before sendMessage on the same main-looper handler, so the list swap
					// always runs before handleMessage calls refreshList, which then sorts and
					// redraws the new contents. On failure newComm may be empty, which clears the
					// list and shows the hint.
					handler.post(new Runnable(){
						public void run(){
							arrComm.clear();
							arrComm.addAll(newComm);
							listAdapter.notifyDataSetChanged();
						}
					});
					handler.sendMessage(msg);
				}
				public void run(){
					try{
						getting = true;
						// The worker fills newComm; the adapter's list is replaced with it on
						// the main thread when the result is sent.
						newComm.clear();
						String strResult=myApp.webSrv.GetUserAttentionCommunityPoliceList(myApp.userBase.ConvertToJson(myApp.userBase));
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						if (person.getInt("Status")== 200){
							String t = person.getString("ReplyObject");
							// An empty or literal "null" ReplyObject means no followed police: it
							// reports failure with an empty newComm, so the list ends up cleared.
							if (t.compareTo("")==0||t.compareTo("null")==0){
								sendMessage("getComm", false);
								return;
							}
							JSONArray arrCommunityList = person.getJSONArray("ReplyObject");
							for(int i=0;i<arrCommunityList.length();i++) {
								CommunityPolice myComm = new CommunityPolice();		
								myComm.ConvertToObject(arrCommunityList.getString(i));
								newComm.add(myComm);

								try{
									Log.e(">>>>>>>","myComm.PolicePhoto==" + myComm.PolicePhoto);
									URL url = new URL(myComm.PolicePhoto);
									HttpURLConnection conn = (HttpURLConnection)url.openConnection();
									conn.connect();
									int length = conn.getContentLength();
									InputStream is = conn.getInputStream();

									File file = new File(savePath);
									if (!file.exists()){
										file.mkdir();
									} 
									String photoPath = savePath + myComm.PoliceId + ".jpg";
									File photoFile = new File(photoPath);
									// Skips the photo when PoliceId would resolve outside
									// savePath, for example an id containing "../"; the entry
									// itself stays in the list.
									if (!photoFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
										is.close();
										continue;
									}
									FileOutputStream fos = new FileOutputStream(photoFile);

									int count = 0;
									byte[] buf = new byte[1024];
									// Copies in 1024-byte chunks until read returns -1 (end of
									// stream) or 0, then closes both streams.
									while(true){
										int numread = is.read(buf);
										count += numread;
										if (numread <= 0){
											fos.close();
											is.close();
											break;
										}
										fos.write(buf,0,numread);
									}
								} catch (Exception e) {
								}
							}
							// Sent only after every photo has been attempted, so rows drawn after
							// refreshList can find their files.
							sendMessage("getComm", true);
						}else{
							sendMessage("getComm", false);
						}	
					}catch (Exception e) {
						sendMessage("getComm", false);
					} 
				}
			});th.start();
		}

	}
	private void commCancel(int myPosition){
		// commCancel sets getting itself; dealCancelResult clears it when the worker's message
		// comes back.
		getting = true;
		if (webConnect.networkAvailable(this) == false) {
			showTip("网络连接失败，无法获取我的社区信息！");
			getting = false;
		}else {
			curPosition = myPosition;
			Thread th = new Thread(new Runnable(){
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				public void run(){
					try{
						// Reads arrComm from the worker thread using the row index from when the
						// button was pressed.
						String strResult=myApp.webSrv.UserDeleteAttentionPolice(myApp.userBase.ConvertToJson(myApp.userBase), arrComm.get(curPosition).PoliceId);
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						if (person.getInt("Status")== 200){
							sendMessage("commCancel", true);
						}else{
							sendMessage("commCancel", false);
						}	
					}catch (Exception e) {
						sendMessage("commCancel", false);
					} 
				}
			});th.start();
		}
	}
	private void dealCancelResult(boolean result){
		getting = false;
		if (result){
			showTip("取消关注成功！");
			// A successful unfollow reloads the whole list from the server instead of removing the
			// row locally.
			getMyComm();
		}else{
			showTip("取消关注失败！");
		}
	}

	/**
	 * Called for both a successful and a failed load: an empty list hides the ListView and shows
	 * tvHint.
	 */
	private void refreshList(){
		getting = false;
		try{
			if (arrComm.size()==0){
				lvComm.setVisibility(View.INVISIBLE);
				tvHint.setVisibility(View.VISIBLE);
			}else{
				reverseList(arrComm);
				lvComm.setVisibility(View.VISIBLE);
				tvHint.setVisibility(View.INVISIBLE);
			}
			listAdapter.notifyDataSetChanged();
		}catch(Exception e){
		}
	}
	//倒序排序
	private void reverseList(List<CommunityPolice> list){
		// Sorts in place using the reverse of CommunityPolice's natural ordering, so the class
		// must be Comparable.
		Collections.sort(list,Collections.reverseOrder());
	}

	private class ChatAdapter extends BaseAdapter {
		/**
		 * Binds a row's cancel button to its position at the time the row was built.
		 */
		private class MyOnClickListener implements   
		android.view.View.OnClickListener {
			int myPosition;
			public MyOnClickListener(int position) {
				myPosition = position;
			}
			@Override
			public void onClick(View v) {
				commCancel(myPosition);

			}
		}
		private class ChatHolder {
			private TextView tvName, tvStation,  tvTel, tvWeibo, tvAnswer, tvTime, focus_tv, num_tv;
			private ImageView imgUser, imageIcon;
			private RelativeLayout layBack,tvnum_layout ;
			private Button btnCancel;
		}
		private Context context = null;
		private LayoutInflater inflater = null;
		private List<CommunityPolice> list = null;
		public ChatAdapter(Context context, List<CommunityPolice> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(this.context);
		}
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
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
		/**
		 * A new row is inflated on every call and convertView is discarded, so each field is
		 * always set on a fresh view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			String path = "/mnt/sdcard/Police/";
			ChatHolder chatHolder = new ChatHolder();
			convertView = null;
			convertView = inflater.inflate(R.layout.police_item, null);
			chatHolder.tvName = (TextView) convertView.findViewById(R.id.tv1);
			chatHolder.tvStation = (TextView) convertView.findViewById(R.id.tv2);
			chatHolder.tvTel = (TextView) convertView.findViewById(R.id.tv3);
			chatHolder.tvWeibo = (TextView) convertView.findViewById(R.id.tv4);
			chatHolder.tvAnswer = (TextView) convertView.findViewById(R.id.tv5);
			chatHolder.tvTime = (TextView) convertView.findViewById(R.id.tv6);
			chatHolder.imgUser = (ImageView) convertView.findViewById(R.id.img1);
			chatHolder.layBack=(RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
			chatHolder.btnCancel = (Button)convertView.findViewById(R.id.commCancel);
			// The reply badge and focus count are only filled in when their counts are positive;
			// otherwise the layout's defaults show.
			if (list.get(position).replyNum>0){
				chatHolder.tvnum_layout= (RelativeLayout)convertView
						.findViewById(R.id.image_num_layout);
				chatHolder.imageIcon= (ImageView)convertView
						.findViewById(R.id.show_num_iv);
				chatHolder.num_tv= (TextView)convertView
						.findViewById(R.id.message_nums_tv);

				chatHolder.tvnum_layout.setVisibility(View.VISIBLE);
				chatHolder.num_tv.setText(list.get(position).replyNum + "");
			}
			if (list.get(position).focusNum>0){

				chatHolder.focus_tv=(TextView)convertView
						.findViewById(R.id.myfocus_tv);
				chatHolder.focus_tv.setText("关注数: "+list.get(position).focusNum);

			}

			chatHolder.btnCancel.setOnClickListener(new MyOnClickListener(position));
			convertView.setTag(chatHolder);
			chatHolder.tvName.setText(list.get(position).PoliceName);
			chatHolder.tvStation.setText(list.get(position).PoliceRoomName + "/" + list.get(position).PoliceStationName);
			chatHolder.tvTel.setText(list.get(position).PolicePhone + "  QQ:" + list.get(position).QQ);
			chatHolder.tvWeibo.setText("微博：" + list.get(position).Weibo);
			chatHolder.tvAnswer.setText(list.get(position).EndPoliceReply);
			chatHolder.tvTime.setText(list.get(position).EndPoliceTime);
			// Reads <PoliceId>.jpg under this adapter's own path prefix; rows without that file
			// keep the layout's default image.
			String filepath = path + list.get(position).PoliceId + ".jpg";
			
			File f = new File(filepath);
			if (f.exists()){
				bitmap = getFixedBitmap(filepath);
				chatHolder.imgUser.setImageBitmap(bitmap);
			}
			
			// The background marks the row's place in the list: a lone row gets comm4; the first
			// row gets comm1, the last gets comm3 and any in between get comm2. With two rows,
			// index 0 is comm1 and index 1 comm3.
			if(list.size()==1){
				chatHolder.layBack.setBackgroundResource(R.drawable.comm4);
			}else if(list.size()==2){
				if(position == 0){
					chatHolder.layBack.setBackgroundResource(R.drawable.comm1);
				}else{
					chatHolder.layBack.setBackgroundResource(R.drawable.comm3);
				}
			}else{
				
				if(position == 0){
					chatHolder.layBack.setBackgroundResource(R.drawable.comm1);
				}else{
					if(position == list.size() -1){
						chatHolder.layBack.setBackgroundResource(R.drawable.comm3);
					}else{
						chatHolder.layBack.setBackgroundResource(R.drawable.comm2);
					}
				}
			}
			
			return convertView;
		}
	}
	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	public final Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// The getComm flag is read but not used; refreshList runs for both outcomes, and the
			// dialog is dismissed for either key.
			if (msg.getData().containsKey("getComm")){
				msg.getData().getBoolean("getComm");
				refreshList();
			}else if (msg.getData().containsKey("commCancel")){
				boolean result = msg.getData().getBoolean("commCancel");
				dealCancelResult(result);
			}
			if(mDialog!=null){
				mDialog.dismiss();
			}
		}
	};
	/**
	 * Decodes a photo scaled down so its larger side roughly fits an 800x480 screen, storing the
	 * result in the shared bitmap field too; returns null when the file is missing.
	 */
	private Bitmap getFixedBitmap(String fileName){
		Log.d("path===>>>", "fileName==" + fileName);
		File file = new File(fileName);
		if (file.exists()) {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
			newOpts.inJustDecodeBounds = true;
			// 此时返回的bitmap为null
			bitmap = BitmapFactory.decodeFile(fileName, newOpts);

			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
			float hh = 800f;// 这里设置高度为800f
			float ww = 480f;// 这里设置宽度为480f
			// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
			int be = 1;// be=1表示不缩放
			// A square image is treated like a portrait one and scaled against the height.
			if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = (int) (newOpts.outWidth / ww);
			} else if (w <= h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				// Portrait example: 1080x2400 gives 2400/800 = 3 as the requested sample size.
				be = (int) (newOpts.outHeight / hh);
			}
			// The computed ratio is used as the sample size. For example, 1920x1080: 1920/480 = 4,
			// giving a 480x270 decode. A small image gives 0, which becomes 1.
			if (be <= 0)
				be = 1;
			newOpts.inSampleSize = be;// 设置缩放比例
			// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

			bitmap = BitmapFactory.decodeFile(fileName, newOpts);
		}else{
			bitmap = null;
			
		}
		return bitmap;
	}

	/**
	 * Recycles only the last bitmap kept in the field; earlier ones stay attached to their
	 * ImageViews.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: a child returning 1001 (after a chat) or
		// RESULT_OK (a follow or unfollow made there) reloads the list.
		switch(resultCode){
		case RESULT_OK:
		case 1001:
			getMyComm();
			break;
		}
   }
}
