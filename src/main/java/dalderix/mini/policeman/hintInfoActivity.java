/*
 * Shows one notice in a WebView. Offline, it opens a cached HTML file from a folder on external
 * storage; online, a background thread asks the web service for the notice and hands the result to
 * a main-looper Handler. On success, refreshGetContent loads the returned address; on failure, it
 * falls back to the cached file. When any page finishes loading, MyWebViewClient injects script
 * that passes the page markup to InJavaScriptLocalObj.showSource, which writes it to the cache
 * while online. Sharing sends a text intent and, when the network is up, also posts a Weibo record
 * from another thread, while the getting flag blocks sharing during a fetch.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.content.ActivityNotFoundException;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dalderix.mini.policeman.object.Weibo;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class hintInfoActivity extends Activity {

    WebView webMain;
    GridView gridview;
    ImageAdapter imgAdapter;
    /**
     * hintID is both the id sent to the server and the cache file name, so id "42" maps to
     * filePath + "42.html".
     */
    String hintID, serviceName;
    /**
     * Value 0 means offline. getContextFromPhone forces it back to 0, so a page opened from the
     * cache is not written back by showSource.
     */
    int online = 0;
    /**
     * Parallel arrays indexed by grid position: ImageAdapter counts tabIcon but reads tabName too,
     * so both need the same length, and GridItemClickListener treats position 1 as the back tab.
     */
    public int[] tabIcon = {R.drawable.tab_yewu, R.drawable.tab6};
    public String[] tabName = {"分享", "返回"};
    
    String webContent;
    String varNoticeCaption;
    /**
     * Filled by the fetch thread from ReplyObject; varContent is loaded as a URL on success and
     * also pasted into the share text.
     */
    String varContent;
    int varServiceId;
    String shareContent;
    
    public final static String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public final static String SAVE_PATH_IN_SDCARD = "/Police/";
    /**
     * Ends with a separator, so appending an id and ".html" gives a file directly inside the cache
     * folder.
     */
    String filePath = SDCARD_ROOT_PATH+SAVE_PATH_IN_SDCARD;
    
	private MiniSecApp myApp;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MiniSecApp)getApplication();
        
        Intent i = getIntent();
        hintID = i.getStringExtra("hintID");
        serviceName = i.getStringExtra("serviceName");
        online = i.getIntExtra("online", 0);
        
        showMain();
    }
    
    private void showMain(){
		setContentView(R.layout.work_main);
        
        TextView tvInfoShow = (TextView) findViewById(R.id.tvInfoMain);
        tvInfoShow.setText(serviceName);

        ImageButton ibInfoShowBack = (ImageButton) findViewById(R.id.ibBack);
        ibInfoShowBack.setOnClickListener(new ImageButton.OnClickListener()
        {
    		public void onClick(View v)
    		{
    			finish();
    		}
        });
        
        webMain = (WebView)findViewById(R.id.webMain);
        // Scripting must be on for the javascript: URL injected in onPageFinished to reach
        // local_obj.
        webMain.getSettings().setJavaScriptEnabled(true);
        //将本地对象通过addJavascriptInterface()方法添加到WebView中
        webMain.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        // The client sends clicked links to other apps and triggers the source capture after each
        // load.
        webMain.setWebViewClient(new MyWebViewClient());
        if (online == 0){
        	getContextFromPhone();
        }else{
        	getContext();
        }
   
        //添加按钮
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setBackgroundResource(R.drawable.btn_add);
        btnAdd.setText("分享");
        btnAdd.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// While a fetch runs, the caption and content are not set yet, so sharing would
				// send stale or null text.
				if (getting){
    				showTip("系统正在获取数据，请稍后再试");
    			}else{
    				if (online == 1){
    					share("我在示例公安微警务综合服务平台浏览了\"" + varNoticeCaption + "\"" + varContent + "，觉得很不错，推荐给大家！", null);
    				}else{
    					showTip("当前为离线状态，不能分享");
    				}
    			}
			}
        });
    }
    
    private void getContextFromPhone(){
    	//从手机库获取信息
    	online = 0;
    	// hintHtmlExist also returns false when hintHtmlFile rejects the id, so such an id shows
    	// the failure tip.
    	if(hintHtmlExist(hintID))
        {
    		webMain.loadUrl("file://" + filePath + hintID + ".html");
     	}else{
     		showTip("信息获取失败！");
     	}
    }
    
    private boolean hintHtmlExist(String strBpid){
    	//判断文件是否存在
    	File f = hintHtmlFile(strBpid);
    	boolean b = f != null && f.exists();
    	return b;
    }
    
    private File hintHtmlFile(String strBpid){
    	//取得信息文件，只允许位于信息目录内
    	try{
    		// Canonical paths resolve "..", so an id like "../x" lands outside base and fails the
    		// prefix test. The separator suffix stops a sibling folder such as "/Police2/" from
    		// matching, and any IOException ends in null.
    		File base = new File(filePath).getCanonicalFile();
    		File f = new File(filePath + strBpid + ".html").getCanonicalFile();
    		if (f.getPath().startsWith(base.getPath() + File.separator)){
    			return f;
    		}
    	}catch(IOException e){
    	}
    	return null;
    }
    
    private void getContext(){
    	//从网络获取信息
    	if(!webConnect.networkAvailable(this)){
    		// With no network, the offline cache is used straight away instead of starting the
    		// thread.
    		showTip("网络连接失败，改为获取离线数据！"); 
    		getContextFromPhone();
    	}else{
    		// The service call blocks, so it runs off the main thread and reports back only
    		// through handler.
    		new Thread(new Runnable() {
				// One Message is obtained per thread, and each path through run sends it exactly
				// once.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				private void sendMessage(String msgType, boolean result)
				{
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				@Override
				public void run() {
					try{
						// Cleared on the main thread in refreshGetContent once the result message
						// arrives.
						getting = true;
						String result = myApp.webSrv.GetNotice(myApp.userBase.ConvertToJson(myApp.userBase), hintID);
						JSONTokener jsonParser = new JSONTokener(result);
				        JSONObject person = (JSONObject) jsonParser.nextValue();
				        if(person.getInt("Status")==200){
				        	String objResult = person.getString("ReplyObject");
				        	// An empty string or the literal text "null" in ReplyObject counts as
				        	// no notice, which triggers the offline fallback.
				        	if (objResult.compareTo("")==0 || objResult.compareTo("null")==0){
				        		sendMessage("getContent", false);
				        	}else{
				        		JSONTokener jsonParser1 = new JSONTokener(objResult);
				        		JSONObject person1 = (JSONObject) jsonParser1.nextValue();
				        		varNoticeCaption = person1.getString("NoticeCaption");
				        		varContent = person1.getString("NoticeInfo");
				        		// Kept for the bptype field of the Weibo record built in share.
				        		varServiceId = person1.getInt("bptype");
				        		sendMessage("getContent", true);
				        	}
				        }else{
				        	sendMessage("getContent", false);
				        }
					}catch(Exception e){
						sendMessage("getContent", false);
					}
				}
			}).start();
    	}
    }
    
    /**
     * Runs on the main thread through handler, so it can touch the WebView. A successful load
     * later fires onPageFinished, which caches the page.
     */
    private void refreshGetContent(boolean result){
    	getting = false;
    	if (result){
    		webMain.loadUrl(varContent);
    	}else{
    		showTip("从服务器获取失败，改为获取离线数据！");
    		getContextFromPhone();
    	}
    }
    
    private void share(String content, Uri uri) {
		 Intent shareIntent = new  Intent (Intent.ACTION_SEND);
		 // A null uri sends plain text only; otherwise the uri goes as EXTRA_STREAM with an image
		 // type, and the text is attached in both cases.
		 if  (uri == null) {
		        //分享文字
		        shareIntent.setType( "text/plain");
		 } else {
		        //分享图片
			 shareIntent.putExtra( Intent.EXTRA_STREAM, uri);
			 shareIntent.setType( "image/*");
		 }
		 shareIntent.putExtra( Intent.EXTRA_TEXT, content);
		 startActivity( shareIntent );
		 
		 // Copied to a field so the worker thread below reads the same text that was shared.
		 shareContent = content;
		 if(webConnect.networkAvailable(this)){
			 //发微博
			 new Thread(new Runnable() {
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					private void sendMessage(String msgType, boolean result)
					{
						bundle.putBoolean(msgType, result);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

					@Override
					public void run() {
						// The service reply is only logged, and any exception is swallowed, so a
						// failed post never reaches the user.
						try{
							Weibo weibo = new Weibo();
							weibo.bptype = varServiceId;
				    		weibo.bpid = hintID;
				    		weibo.RequestID = myApp.user.UserId;
				    		weibo.RequestDate = DateTime.getCurTime();
				    		weibo.BlogType = 0;
				    		weibo.Blog = shareContent;
				    		String result = myApp.webSrv.CreateNewWeiBo(myApp.userBase.ConvertToJson(myApp.userBase), 
				    				weibo.ConvertToJson(weibo));
				    		JSONTokener jsonParser = new JSONTokener(result);
				            JSONObject person = (JSONObject) jsonParser.nextValue();
				            if(person.getInt("Status")==200){
				            	Log.d("微博分享", "成功");
				            }else{
				            	Log.d("微博分享", "失败");
				            }
						}catch(Exception e){
						}
					}
				}).start();
		 }
    }

    class GridItemClickListener implements AdapterView.OnItemClickListener{   
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 1){
	        	finish();
			}else{
				if (getting){
    				showTip("系统正在获取数据，请稍后再试");
    			}else{
    				share("我在示例公安微警务综合服务平台浏览了\"" + varNoticeCaption + "\"" + varContent + "，觉得很不错，推荐给大家！", null);
    			}
			}
    	}
    }
    /**
     * Each call inflates a fresh tab_indicator view and ignores convertView; getItem returns the
     * constant true and no item data.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return tabIcon.length;
       }

        public Object getItem(int position) {
            return true;
        }

        public long getItemId(int position) {
            return position;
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

    /**
     * Bound to the main looper so results from worker threads are handled on the UI thread; only
     * messages with the "getContent" key are acted on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			if (msg.getData().containsKey("getContent"))
			{
				boolean result = msg.getData().getBoolean("getContent");
				refreshGetContent(result);
                return;
			}  
		}
	};
	
	boolean getting = false;
    
    /**
     * Registered as local_obj; its methods are reached only from page script, here from the script
     * injected in onPageFinished.
     */
    final class InJavaScriptLocalObj {    
    	@JavascriptInterface
    	public void showSource(String html) {   
            Log.d("HTML", html); 
            webContent = html;
            // Writes only online, so server pages refresh the cache and cached pages are never
            // rewritten.
            if (online != 0){
            	//存文件
            	File outFile = hintHtmlFile(hintID);
            	// A null file means the id points outside the cache folder, so nothing is written.
            	if (outFile == null){
            		return;
            	}
            	try{
            		FileOutputStream out = new FileOutputStream(outFile);
            		// getBytes uses the platform default charset to encode the markup.
            		out.write(webContent.getBytes()); 
            		out.close();
            		
            		DBAdapter db = new DBAdapter(hintInfoActivity.this);
            		db.open();
            		boolean b = db.hasHintInfo(hintID);
            		if (!b){
            			db.close();
            		}
            	}catch(Exception e){
            		
            	}
            }
        }    
    }
    	
   final class MyWebViewClient extends WebViewClient {    
	    @Override    
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {   
	    	try{
	    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    	}catch(ActivityNotFoundException e){
	    	}
	        return true;    
	    }       
	    @Override    
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {   
	        Log.d("WebView", "onPageStarted");  
	        super.onPageStarted(view, url, favicon);    
	    }       
	    @Override    
	    public void onPageFinished(WebView view, String url) { 
	        Log.d("WebView", "onPageFinished ");  
	        // Passes the inner markup of the html element to showSource, wrapped in "<head>" and
	        // "</head>" strings rather than the original html tag.
	        view.loadUrl("javascript:window.local_obj.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");    
	        super.onPageFinished(view, url);    
	    }  
	} 
	
	private void showTip(String strTip){
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
}
