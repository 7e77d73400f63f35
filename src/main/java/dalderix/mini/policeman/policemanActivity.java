/*
 * Shows a list of police officers fetched from a web service and opens a detail screen for the
 * tapped officer; it also holds routines that fetch and submit ratings and questions for the
 * selected officer. Worker threads call the web service and parse JSON replies whose Status is
 * 200. They hand results to the UI thread by posting a Runnable, or by sending a Message whose
 * bundle key names the event to the main-looper handler. The officer data lives in parallel
 * ArrayLists indexed by list position, and curPosition, set when a row is tapped, picks the
 * officer that the rating and chat calls act on. Officer photos are downloaded into a folder on
 * external storage, and a row shows its photo only once that file exists.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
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

import dalderix.mini.policeman.object.PoliceGrade;
import dalderix.mini.policeman.object.QuestionAnswer;
import dalderix.mini.policeman.util.ChatEntity;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.photoUtil;
import dalderix.mini.policeman.util.sinaOAuth;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * ActivityGroup whose one screen is the officer list built by showMain; onCreate caches the
 * application object first, and detail views open as separate activities.
 */
public class policemanActivity extends ActivityGroup {
	
	//---定义私有变量
	//-----显示控制变量-------------
	int showWindow;			//---1  为主列表
	/**
	 * Passed to the adapter so it can take this activity's layout inflater.
	 */
	ActivityGroup curActivity = this;
	/**
	 * Index of the tapped row, -1 until a tap. The adapter highlights this row, and the rating and
	 * chat routines read arrID, arrManName and arrManNO at this index, so it must be a valid row
	 * before they run.
	 */
	int curPosition = -1;			//-----当前查看信息 便于返回时刷新
	TabHost mTabHost;
	ImageView imagePolice;
	private MiniSecApp myApp;
	String  serviceName = "民警信息列表";
	//-------民警信息列表变量-----------------------
	ListView lvInfo;			//----ListView对象
	/**
	 * arrInfo, arrManName, arrManNO, arrManHouse, arrManTel, arrID and arrType are parallel: index
	 * i in each describes the same officer. getListInfo clears and refills them together so their
	 * lengths stay equal; arrInfo is the adapter's backing list.
	 */
	private ArrayList<String> arrInfo = new ArrayList<String>();
	private ArrayList<String> arrInfoContent = new ArrayList<String>();
	private ArrayList<String> arrManName = new ArrayList<String>();
	private ArrayList<String> arrManNO = new ArrayList<String>();
	private ArrayList<String> arrManHouse = new ArrayList<String>();
	private ArrayList<String> arrManTel = new ArrayList<String>();
	private ArrayList<String> arrID = new ArrayList<String>();
	private ArrayList<Integer> arrType = new ArrayList<Integer>();
	/**
	 * Photo cache folder holding one file per officer, named by officer id plus .jpg;
	 * getPolicePhoto and the adapter both build paths from it.
	 */
	private static final String savePath = "/sdcard/Police/";	//sd卡地址
	private static final String saveFileName = "/sdcard/Police/000000000000000.jpg";
		
	
	String policeManID;
	String photoName;
	
	//--------民警评价-------------开始===========
	RadioButton radio_button0;
	RadioButton radio_button1;
	RadioButton radio_button2;
	/**
	 * Star scores for the rating form; sendNewEvaluate sends Eva2 as Service, Eva3 as Justice and
	 * Eva4 as Norm.
	 */
	int Eva1,Eva2,Eva3,Eva4;
	//----------民警评价 结束=============
	
	
	
	//------按钮控件---------	
	Button btnMyEvaOK;
	EditText edMyEvaContent;
	String myEvaContent;
	
	//--------------民警在线聊天-----------开始========
	private ArrayList<String> arrEvaUser = new ArrayList<String>();
	private ArrayList<String> arrEvaTime = new ArrayList<String>();
	private ArrayList<String> arrEvaContent = new ArrayList<String>();
	//-----------ListView--------
	ListView lvEvaluate;
	//-----------控件---------
	EditText edQuestionContent;
	//--------------民警聊天------结束=================
	
	sinaOAuth sina;
	String requestToken;
	String oauth_verifier;
	
	/**
	 * Each worker thread assigns a fresh ChatEntity here before appending it to chatList or
	 * chatContent.
	 */
	private ChatEntity chatEntity;
	
	//-------成员函数-------------
	@Override
	public void onCreate(Bundle savedInstalceState){
				
		super.onCreate(savedInstalceState);
		// Its webSrv, userBase and user fields feed every web call below, so it must be set before
		// showMain starts the fetch.
		myApp = (MiniSecApp) getApplication();
		showMain();
	}
	
	/**
	 * Sets the layout, wires the back button to finish, starts the asynchronous fetch and binds
	 * the adapter.
	 */
	private void showMain(){
		showWindow = 1;
		
		setContentView(R.layout.info_main);

		//------取得标题控件--------------
		TextView tvInfoMain = (TextView) findViewById(R.id.tvInfoMain);
		tvInfoMain.setText(serviceName);
		
		//--------返回图片按钮-----------
		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibInfoMainBack);
		ibInfoMainBack.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v){
					finish();
				}
			}
		);
				
		
		// This only starts a thread. The results reach the UI through the main-looper queue, which
		// runs only after showMain returns, so lvInfo and its adapter are already set when
		// refreshList reads them.
		getListInfo();
		lvInfo = (ListView)findViewById(R.id.lvInfo);
		
		
		//--------产生适配器
		lvInfo.setAdapter(new policeInfoAdapter(policemanActivity.this, curActivity, arrInfo));
		//----------设置条目选择监听
		lvInfo.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					
					showContentInfo(position);		//点击条目显示细节
				}
			}
		);

	}
		
	//============显示项目界面===========
	private void showContentInfo( int position){
		// Recording the position and then notifying the adapter redraws the rows, so the tapped
		// row is highlighted before the detail screen opens.
		curPosition = position;	//---记下当前位置---
		BaseAdapter sAdapter = (BaseAdapter)(lvInfo.getAdapter());
	    sAdapter.notifyDataSetChanged();
	    Intent i = new Intent(this,policeInfoActivity.class);
	    // The detail activity receives the officer's type (2 for every row filled by getListInfo),
	    // a fixed commType of 3 and the officer id.
	    i.putExtra("policeType", arrType.get(position));
	    i.putExtra("commType", 3);
	    i.putExtra("policeID", arrID.get(position));
	    startActivity(i);
	}
	
	/**
	 * Adapter over arrInfo that also reads arrManName and arrID at the same index, so it depends
	 * on the parallel lists having equal lengths.
	 */
	private class policeInfoAdapter extends BaseAdapter{

		Context c;
		LayoutInflater mInflater;
		/**
		 * The constructor replaces this with the activity's own list object, so items appended
		 * later to that list are picked up by notifyDataSetChanged.
		 */
		ArrayList<String> arrInfo =new ArrayList<String>();
		
		policeInfoAdapter(Context context, Activity curActivity, ArrayList<String> arrInfo){
			c=context;
			this.arrInfo = arrInfo;
			mInflater = curActivity.getLayoutInflater();	//取得布局填充器
		}
		
		public int getCount() {
			return arrInfo.size();
		}

		// 返回指向对应的类对象
		public Object getItem(int arg0) {
			return arrInfo.get(arg0);
		}
		// 返回类编号
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder{
			TextView tvName;
			TextView tvInfoItem;
			ImageView imgUser;
			RelativeLayout rlBack;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and fills a new row on each call; the holder only groups this call's view
			// lookups.
			ViewHolder holder = new ViewHolder();
			//-----------加载条目布局－－－－－－－－－
			View view = mInflater.inflate(R.layout.info_item_police, null);
			
			//-------查找控件
			
			holder.tvName = (TextView)view.findViewById(R.id.tvName);
			holder.tvName.setText(arrManName.get(position));
			holder.tvInfoItem = (TextView)view.findViewById(R.id.tvInfoItem);
			holder.tvInfoItem.setText(arrInfo.get(position));
			holder.imgUser = (ImageView)view.findViewById(R.id.imgUser);
			
			
			holder.rlBack = (RelativeLayout)view.findViewById(R.id.RelativeLayout1);
			
			
			// Example: after tapping row 3, curPosition is 3, so row 3 gets ok_item2 with white
			// text and every other row gets ok_item1 with black text.
			if( curPosition == position  )
			{
				holder.rlBack.setBackgroundResource(R.drawable.ok_item2);
				holder.tvName.setTextColor(Color.WHITE);
				holder.tvInfoItem.setTextColor(Color.WHITE);
			}
			else
			{
				holder.rlBack.setBackgroundResource(R.drawable.ok_item1);
				holder.tvName.setTextColor(Color.BLACK);
				holder.tvInfoItem.setTextColor(Color.BLACK);
			}
			
			// The photo is set only when its cached file exists. Until the download finishes, the
			// row keeps the layout's image, and loadPhoto's refresh re-runs this check.
			File f = new File(savePath + arrID.get(position) + ".jpg");
			if( f.exists() )
				photoUtil.loadPhoto(holder.imgUser,arrID.get(position)+ ".jpg");
			return view;
			
		}
	}
	
	/**
	 * Clears the lists on the UI thread, fetches from the web service on a worker thread, then
	 * refills them on the UI thread. With no network the lists are left as they were and only a toast is shown.
	 */
	private void getListInfo()
	{
		//--------检查网络--------
		if( webConnect.networkAvailable(policemanActivity.this) == false )
		{
			showTip("网络连接失败，无法获取民警信息！");
		}
		else
		{
			//------清空列表----------
			arrManName.clear();
			arrManNO.clear();
			arrManHouse.clear();
			arrManTel.clear();
			arrInfo.clear();
			arrID.clear();
			arrType.clear();
			
			Thread webThread = new Thread(new Runnable(){
				// The Message is obtained once, when the runnable is created; run sends it exactly
				// once, tagged getPoliceList.
				Message msg = handler.obtainMessage();
	    		Bundle bundle = new Bundle();
	    		private void sendMessage( String msgType, boolean result ){
	    			bundle.putBoolean(msgType, result);
	    			msg.setData(bundle);
	    			handler.sendMessage(msg);
	    		};
	    		
				public void run() 
				{
					// Results collect in local lists, so the worker never touches the shared
					// lists; only the posted Runnable appends them, on the UI thread.
					final ArrayList<String> house = new ArrayList<String>();
					final ArrayList<String> number = new ArrayList<String>();
					final ArrayList<String> name = new ArrayList<String>();
					final ArrayList<String> tel = new ArrayList<String>();
					final ArrayList<String> id = new ArrayList<String>();
					try
			        {
						//调用WebService方法
						String strResult1 = myApp.webSrv.GetWorkPoliceList(myApp.userBase.ConvertToJson(myApp.userBase));
						JSONTokener  jsonParser1 = new JSONTokener(strResult1);
						JSONObject person1  = (JSONObject) jsonParser1.nextValue();
						
						// A status other than 200, or any exception swallowed below, leaves the
						// local lists empty, so the UI step appends nothing and the list refreshes
						// empty.
						if( person1.getInt("Status") == 200 )
						{
							JSONArray arrCommunityList = person1.getJSONArray("ReplyObject");
							for( int i=0; i<arrCommunityList.length(); i++  ) 
							{
								// Each array element is read as a string and parsed again as its
								// own JSON object.
								JSONTokener  fileObject = new JSONTokener( arrCommunityList.getString(i) );
								JSONObject resultFile = (JSONObject) fileObject.nextValue();
								String dept = resultFile.getString("DeptName");
								String no = resultFile.getString("PoliceNumber");
								String pname = resultFile.getString("PoliceName");
								String phone = resultFile.getString("PolicePhone");
								String pid = resultFile.getString("PoliceId");
								house.add(dept);
								number.add(no);
								name.add(pname);
								tel.add(phone);
								id.add(pid);
							}
						}	

					}
			        catch(Exception ex){
			        	
			        }
					
					// Posted before the message below on the same handler queue, so the lists are
					// filled before handleMessage calls refreshList.
					handler.post(new Runnable(){
						public void run()
						{
							arrManHouse.addAll(house);
							arrManNO.addAll(number);
							arrManName.addAll(name);
							arrManTel.addAll(tel);
							// Department names also go into arrInfo, so each row's second line
							// shows the department.
							arrInfo.addAll(house);
							arrID.addAll(id);
							// Adds one type entry per id, keeping arrType the same length as
							// arrID.
							for( int k=0; k<id.size(); k++ )
								arrType.add(2);
						}
					});
				    // The flag is true on every path; refreshList does not read it.
				    bundle.putBoolean("getPoliceList", true);
		        	msg.setData(bundle);
		        	handler.sendMessage(msg);
				}
			});
			  
			  webThread.start();
		}
	}
	
	
	
	/**
	 * Runs on the photo worker thread with blocking network I/O. It looks up the officer's
	 * profile, reads its Photo address and downloads it to savePath as policeID.jpg unless that
	 * file already exists. Exceptions are caught here, so one failed officer does not stop the
	 * loop over later ids.
	 */
	private void getPolicePhoto( String policeID )
	{
		String strResult = myApp.webSrv.GetUserBaseInfo(myApp.userBase.ConvertToJson(myApp.userBase), policeID );
		JSONTokener  jsonParser = new JSONTokener(strResult);

		
		try{
			
			JSONObject person  = (JSONObject) jsonParser.nextValue();
			
			if( person.getInt("Status") == 200 )
			{
				JSONTokener  jsonParser1 =  new JSONTokener(person.getString("ReplyObject"));
				JSONObject person1 = (JSONObject) jsonParser1.nextValue();
				
				String photo = person1.getString("Photo");
				
				Log.d("photo",photo);
				
				File file = new File( savePath );
				// mkdir creates only the last folder level.
				if(!file.exists())
				{
					file.mkdir();
				}
				
				File f = new File( savePath +policeID+".jpg" );
				// Example: id 123 gives Police/123.jpg, which resolves inside the folder and
				// passes. An id containing ../ resolves elsewhere and is skipped. An existing file
				// means the photo is already cached and nothing is fetched.
				if( isInsideFolder(file, f) && !f.exists( ) )
				{
					//------下载头像--------
		        	URL url = new URL( photo );
		            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		            conn.connect();
		            int fileSize = conn.getContentLength();//根据响应获取文件大小
		            InputStream is = conn.getInputStream();
		            String photoPath = "/sdcard/Police/"+policeID+".jpg";
		            File photoFile = new File(photoPath);
		            // Writes to a .tmp sibling and renames it only after both streams close, so
		            // the adapter's exists check never sees a half-written .jpg; an exception
		            // midway leaves only the .tmp file.
		            File tmpFile = new File(photoPath + ".tmp");
		            FileOutputStream fos = new FileOutputStream(tmpFile);
		            
		            int count = 0;
		            byte[] buf = new byte[1024];
		            
		            while(true)
		            {
		                // read returns -1 at end of stream; the check exits before that value
		                // reaches write.
		                int numread = is.read(buf);
		                count += numread;
		                if(numread <= 0)
		                {   
		                    break;
		                }
		                fos.write(buf, 0, numread);
		            }
		
					fos.close();
					is.close();
					tmpFile.renameTo(photoFile);
				}
			}

		}catch(Exception ex){
			
		}
		
		
		
	}
	
	/**
	 * Canonical paths resolve .. and symbolic links. Appending the separator stops a sibling such
	 * as /sdcard/PoliceX/a.jpg from matching the prefix /sdcard/Police.
	 */
	private static boolean isInsideFolder( File folder, File target ) throws IOException
	{
		String base = folder.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Starts Sina OAuth authorization through sinaOAuth, passing a callback address that routes
	 * the result back into this activity; the returned flag is not acted on.
	 */
	private void sendToWeibo()
	{
		sina = new sinaOAuth("YOUR_APP_KEY","YOUR_APP_SECRET" );
	
		//-----sina授权------
		Boolean b = sina.RequestAccessToken(policemanActivity.this, "MiniSec://policeActivity");
		
		b.booleanValue();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	// Receives the callback intent from that authorization and passes it to sina, which is
	// assigned in sendToWeibo, to obtain the access token.
	super.onNewIntent(intent);
	
		sina.GetAccessToken(intent);
	}
	
	
	
	//------共用函数-----------
	private void showTip( String strTip )
	{
		Toast.makeText(policemanActivity.this, strTip, Toast.LENGTH_SHORT).show();
	}
	
	
	//------消息机制---------------------------------------
	public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        //在UI线程收到消息后作的动作
        public void handleMessage(Message msg) {  
                // Bound to the main looper, so these branches run on the UI thread. Dispatch
                // depends on which key the bundle holds: getPoliceList leads to refreshList and
                // getPhoto to loadPhoto. Other keys, such as policeGrade, sendPolice, sendQuestion
                // and policeChat, produce no action here.
                if( msg.getData().containsKey("getPoliceList") ){
                	boolean result = msg.getData().getBoolean("getPoliceList");
                	refreshList(result);
                }
                // 照片下载完成
                else if (msg.getData().containsKey("getPhoto") ){
                	boolean result = msg.getData().getBoolean("getPhoto");
                	loadPhoto(result);
                }                    
        }  
    }; 
    
    
    /**
     * Notifies the adapter that the lists changed, then, if the network is up, starts one worker
     * that downloads the photos for all ids in turn.
     */
    private void refreshList( boolean result )
    {
    	 try
         {
        	 //-------刷新列表--------
			BaseAdapter sAdapter = (BaseAdapter)(lvInfo.getAdapter());
            sAdapter.notifyDataSetChanged();
            
            //-------下载民警照片-------
   		 	if( webConnect.networkAvailable(policemanActivity.this) == true )
   		 	{
		   		 Thread loadThread = new Thread( new Runnable(){
		    			
		    			Message msg = handler.obtainMessage();
		        		Bundle bundle = new Bundle();
		        		private void sendMessage( String msgType, boolean result ){
		        			bundle.putBoolean(msgType, result);
		        			msg.setData(bundle);
		        			handler.sendMessage(msg);
		        		};
		    			
		    			public void run() {
		    	            // 读取照片
		    	            try{
		    		            // Downloads run one after another, and getPolicePhoto catches its
		    		            // own errors, so the loop reaches every id.
		    		            for( int i=0; i<arrID.size(); i++)
		    		            {
		    		            	getPolicePhoto(arrID.get(i));
		    		            }
		    		            // One getPhoto message after the whole loop triggers a single
		    		            // refresh rather than one per photo.
		    		            sendMessage( "getPhoto", true );
		    	            }
		    	            catch(Exception ex){
		    	            	sendMessage( "getPhoto", false );
		    	            }
		    			};
		    	});
		   		 	loadThread.start();
   		 	}
   		 	
         }
    	 catch(Exception e){}
    	 
    }
    
    /**
     * Redraws the rows so getView re-checks each cached file and shows the photos now on disk; the
     * flag is not read.
     */
    private void loadPhoto( boolean result )
    {
    	try
        {
   		 	BaseAdapter sAdapter = (BaseAdapter)(lvInfo.getAdapter());
            sAdapter.notifyDataSetChanged();
        }
    	catch(Exception ex){
        	
        }
    }

    //----------民警评价============开始==============
    private void getMyEvaluate()
    {
    	//--------检查网络--------
    	if( webConnect.networkAvailable(policemanActivity.this) == false )
		{
    		showTip("网络连接失败，无法获取我的评价记录！");
			return;
		}
    	else
    	{
    		//------清空列表----------
    		chatList.clear();
			
			// chatList was cleared on the UI thread just before this. The worker calls
			// GetPoliceGradeList with type -1 and 20 and keeps only records whose PoliceId equals
			// arrID at curPosition. Each kept record becomes an outgoing chat entry holding the
			// three scores and the Info text.
			Thread webThread = new Thread(new Runnable(){
				Message msg = handler.obtainMessage();
	    		Bundle bundle = new Bundle();
	    		private void sendMessage( String msgType, boolean result ){
	    			bundle.putBoolean(msgType, result);
	    			msg.setData(bundle);
	    			handler.sendMessage(msg);
	    		};
	    		
				public void run() 
				{
					try
			        {
						//调用WebService方法
						int type=-1;
					    String strResult = myApp.webSrv.GetPoliceGradeList(myApp.userBase.ConvertToJson(myApp.userBase),type, 20);
						JSONTokener  jsonParser = new JSONTokener(strResult);
						JSONObject person  = (JSONObject) jsonParser.nextValue();
						if( person.getInt("Status") == 200 )
						{
							JSONArray arrCommunityList = person.getJSONArray("ReplyObject");
							for( int i=0; i<arrCommunityList.length(); i++  ) 
							{
								JSONTokener  fileObject = new JSONTokener( arrCommunityList.getString(i) );
								JSONObject resultFile = (JSONObject) fileObject.nextValue();
								
								String strPoliceId = resultFile.getString("PoliceId") ;
								
								// Requires curPosition to be a valid row; -1 would throw inside
								// the try and end the loop with only the entries added so far.
								if( arrID.get( curPosition ).compareTo(strPoliceId) == 0 )
								{
									chatEntity = new ChatEntity();
									chatEntity.setComeMsg( false );
									chatEntity.setUserName(myApp.user.NickName);
									chatEntity.setChatTime( resultFile.getString("RequestDate") );
									
									//--------------显示评价
									int service = resultFile.getInt("Service");
									// Example: Service 5, Norm 4, Justice 3 and Info ok give the
									// lines 服务态度：5星, 执法规范：4星, 公平公正：3星 and 其它：ok.
									String strContent = "服务态度：" + String.valueOf(service) + "星\n";
									int normal = resultFile.getInt("Norm");
									strContent = strContent + "执法规范：" + String.valueOf(normal) + "星\n";
									int justice = resultFile.getInt("Justice");
									strContent = strContent + "公平公正：" + String.valueOf(justice) + "星\n";
									strContent = strContent + "其它：" + resultFile.getString("Info");
									
									chatEntity.setContent( strContent );
									chatList.add(chatEntity);

								}
							}
						}
					
					}
			        catch(Exception ex){		        	
			        }
					
				    // Sent once after the loop on every path, tagged policeGrade.
				    bundle.putBoolean("policeGrade", true);
		        	msg.setData(bundle);
		        	handler.sendMessage(msg);
				}
			});
			  
			  webThread.start();
    	}
    }
    
    
    private void sendNewEvaluate()
    {
    	// Rejects only when all three scores are 0; with Eva2=0, Eva3=0 and Eva4=2 the rating is
    	// sent.
    	if( Eva2 == 0 && Eva3==0 && Eva4==0 )
    	{
    		showTip("请评警后再提交");
    	}
    	//--------检查网络--------
    	else if( webConnect.networkAvailable(policemanActivity.this) == false )
		{
    		showTip("网络连接失败，暂时无法评警！");
		}
    	else
    	{
    		// The text is captured on the UI thread into a field, so the worker uses the string
    		// rather than the view.
    		myEvaContent = edMyEvaContent.getText().toString().trim();

			Thread webThread = new Thread(new Runnable(){
				Message msg = handler.obtainMessage();
	    		Bundle bundle = new Bundle();
	    		private void sendMessage( String msgType, boolean result ){
	    			bundle.putBoolean(msgType, result);
	    			msg.setData(bundle);
	    			handler.sendMessage(msg);
	    		};
	    		
				public void run() 
				{
					try
			        {
						//调用WebService方法
						PoliceGrade police = new PoliceGrade();
						police.Info = myEvaContent;
						police.Justice = Eva3;
						police.Norm = Eva4;
						police.Service = Eva2;
						// Targets the officer at curPosition; the request is stamped with the
						// current time and the user's id.
						police.PoliceId = arrID.get(curPosition);
						police.RequestDate = DateTime.getCurTime();
						police.RequestID = myApp.user.UserId;
						
						String strResult = myApp.webSrv.CreatePoliceGrade(myApp.userBase.ConvertToJson(myApp.userBase), police.ConvertToJson(police));
						JSONTokener  jsonParser = new JSONTokener(strResult);
						JSONObject person  = (JSONObject) jsonParser.nextValue();
						
						if( person.getInt("Status") == 200 )
						{
							//----将对话切换到listview---------
							chatEntity = new ChatEntity();
							chatEntity.setComeMsg( false );
							chatEntity.setUserName(myApp.user.NickName);
							chatEntity.setChatTime( police.RequestDate );
							
							// Builds the local entry in the same order as getMyEvaluate, Service
							// (Eva2), Norm (Eva4), Justice (Eva3), so a submitted rating looks
							// like one loaded from the server.
							String strContent = "服务态度：" + String.valueOf(Eva2) + "星\n";
							strContent = strContent + "执法规范：" + String.valueOf(Eva4) + "星\n";
							strContent = strContent + "公平公正：" + String.valueOf(Eva3) + "星\n";
							strContent = strContent + "其它：" + myEvaContent;
							
							chatEntity.setContent( strContent );
							chatList.add(chatEntity);
							
							// True only after the server returns 200; a different status or any
							// exception sends false.
							sendMessage( "sendPolice", true );
						}	
						else
						{
							//  Status 返回值不为200 
							sendMessage( "sendPolice", false );
						}
					}
			        catch(Exception ex){
			        	sendMessage( "sendPolice", false );
			        }
				}
			});
			  
			  webThread.start();
    	}
    }
    
    //----------民警评价============结束==============
    
    //---------进入交流窗口==================
    private void showQuestion( String strTitle )
    {
        // Packs the selected officer's number and name plus the user's id and name as extras;
        // strTitle is not read.
        Intent i = new Intent();
        
        i.putExtra("policeID", arrManNO.get(curPosition));
        i.putExtra("policeName", arrManName.get(curPosition));
        i.putExtra("phoneID", myApp.user.UserId);
        
        i.putExtra("phoneName", myApp.user.UserName);
        
        startActivity(i);
    }
    
    //--------------民警聊天---------------开始
    private ListView lvChatList=null;// 内容显示列表
	/**
	 * Rating entries appended from the worker threads of getMyEvaluate and sendNewEvaluate.
	 */
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();// 内容
	
    private Button sendButton=null; //发送按钮  onclick事件
	private EditText contentEditText=null; //聊天内容
	String myQueContent;
	private ListView lvChatContent=null;// 聊天显示列表
	/**
	 * Question and reply entries appended from the worker threads of getMyQuestion and
	 * sendNewQuestion.
	 */
	private List<ChatEntity> chatContent = new ArrayList<ChatEntity>();// 聊天内容
    
	
	private void sendNewQuestion()
    {

    	//--------检查网络--------
    	if( webConnect.networkAvailable(policemanActivity.this) == false )
		{
    		showTip("网络连接失败，暂时无法交流！");
		}
    	else
    	{
    		// Captured on the UI thread before the worker starts, which then reads only this
    		// field.
    		myQueContent = contentEditText.getText().toString().trim();

			Thread webThread = new Thread(new Runnable(){
				Message msg = handler.obtainMessage();
	    		Bundle bundle = new Bundle();
	    		private void sendMessage( String msgType, boolean result ){
	    			bundle.putBoolean(msgType, result);
	    			msg.setData(bundle);
	    			handler.sendMessage(msg);
	    		};
	    		
				public void run() 
				{
					try
			        {
						//调用WebService方法
						QuestionAnswer question = new QuestionAnswer();
						// Matches the first value getMyQuestion passes to GetQuestionAnswerList.
						question.bptype = 401002;
						question.RequestDate = DateTime.getCurTime();
						question.RequestID = myApp.user.UserId;
						question.RequestInfo = myQueContent;
						// A new question starts with status 0 and unread; getMyQuestion adds a
						// reply entry only when the status is 2.
						question.RequesStatus = 0;
						question.IsRead = 0;
						// ReplyID takes the officer id from arrID, the value getMyQuestion
						// compares against; the logged value is arrManNO instead.
						question.ReplyID = arrID.get(curPosition);
						Log.d("RequestID", arrManNO.get(curPosition));
						
						String strResult = myApp.webSrv.CreateNewQuestion(myApp.userBase.ConvertToJson(myApp.userBase), question.ConvertToJson(question));
						JSONTokener  jsonParser = new JSONTokener(strResult);
						JSONObject person  = (JSONObject) jsonParser.nextValue();
						
						if( person.getInt("Status") == 200 )
						{
							chatEntity = new ChatEntity();
							chatEntity.setComeMsg( false );
							chatEntity.setUserName(myApp.user.NickName);
							chatEntity.setChatTime( question.RequestDate );
							chatEntity.setContent( myQueContent );
							 chatContent.add(chatEntity);
							sendMessage( "sendQuestion", true );
						}	
						else
						{
							//  Status 返回值不为200 
							sendMessage( "sendQuestion", false );
						}
					}
			        catch(Exception ex){
			        	sendMessage( "sendQuestion", false );
			        }
				}
			});
			  
			  webThread.start();
    	}
    }
	
	private void getMyQuestion()
    {
    	//--------检查网络--------
    	if( webConnect.networkAvailable(policemanActivity.this) == false )
		{
    		showTip("网络连接失败，无法获取我的评价记录！");
			return;
		}
    	else
    	{
    		//------清空列表----------
    		chatContent.clear();
			
			// chatContent was cleared on the UI thread just before this. For each fetched record
			// whose ReplyID equals the selected officer's id, the worker adds the user's question
			// and, when answered, the officer's reply.
			Thread webThread = new Thread(new Runnable(){
				Message msg = handler.obtainMessage();
	    		Bundle bundle = new Bundle();
	    		private void sendMessage( String msgType, boolean result ){
	    			bundle.putBoolean(msgType, result);
	    			msg.setData(bundle);
	    			handler.sendMessage(msg);
	    		};
	    		
				public void run() 
				{
					try
			        {
						//调用WebService方法
						String strResult = myApp.webSrv.GetQuestionAnswerList(myApp.userBase.ConvertToJson(myApp.userBase),401002, -1 ,-1,1,100);
						JSONTokener  jsonParser = new JSONTokener(strResult);
						JSONObject person  = (JSONObject) jsonParser.nextValue();
						
						if( person.getInt("Status") == 200 )
						{
							JSONArray arrCommunityList = person.getJSONArray("ReplyObject");
							for( int i=0; i<arrCommunityList.length(); i++  ) 
							{
								JSONTokener  fileObject = new JSONTokener( arrCommunityList.getString(i) );
								JSONObject resultFile = (JSONObject) fileObject.nextValue();
								
								String strPoliceId = resultFile.getString("ReplyID") ;
								
								if( arrID.get( curPosition ).compareTo(strPoliceId) == 0 )
								{
									chatEntity = new ChatEntity();
									chatEntity.setComeMsg( false );
									chatEntity.setUserName(myApp.user.NickName);
									chatEntity.setChatTime( resultFile.getString("RequestDate") );
									chatEntity.setContent( resultFile.getString("RequestInfo")  );
									 chatContent.add(chatEntity);
									 //----已回答(状态为2)时显示回复
									int isRead = resultFile.getInt("IsRead");
									int t2 = resultFile.getInt("RequesStatus");
									// Example: a record with RequesStatus 2 adds two entries, the
									// question and then a reply marked incoming (comeMsg true)
									// under the officer's name; any other status adds only the
									// question.
									if(  t2 == 2 )
									{
										chatEntity = new ChatEntity();
										chatEntity.setComeMsg( true );
										chatEntity.setUserName( arrManName.get(curPosition) );
										chatEntity.setChatTime( resultFile.getString("ReplyDate") );
										chatEntity.setContent( resultFile.getString("ReplyInfo")  );
										 chatContent.add(chatEntity);

										 //--刷新信息完成 更新为已读
										 QuestionAnswer question = new QuestionAnswer();
										 // Rebuilds the record from its JSON string, sets IsRead
										 // to 1 and sends it back, one blocking call per answered
										 // record inside the loop. The response lands in strResult
										 // and is not examined, and an exception here ends the
										 // loop.
										 question.converToObjectFromList( arrCommunityList.getString(i) );
										 question.IsRead = 1;
										 strResult = myApp.webSrv.UpdateQuestionAnswer(myApp.userBase.ConvertToJson(myApp.userBase), question.ConvertToJson(question));
										 
									}

								}
							}

						}
					
					}
			        catch(Exception ex){		        	
			        }
					
				    // Sent once after the loop on every path, tagged policeChat.
				    bundle.putBoolean("policeChat", true);
		        	msg.setData(bundle);
		        	handler.sendMessage(msg);
				}
			});
			  
			  webThread.start();
    	}
    }
}
