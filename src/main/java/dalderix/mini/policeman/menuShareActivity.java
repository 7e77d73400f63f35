/*
 * Shows a share screen for the app itself. The back button and the image both close it, and the
 * share button checks connectivity before sending an ACTION_SEND text intent built from a fixed
 * caption and download link. checkNetWork finds connectivity by scanning every network for one in
 * the CONNECTED state.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import dalderix.mini.policeman.util.webConnect;

public class menuShareActivity extends Activity {
	
	/**
	 * Both fields are only read when building the share sentence.
	 */
	private String varNoticeCaption = "示例分局微警务平台客户端"; //标题
	private String varContent = "http://203.0.113.10:8018/WappService/appdown.aspx";//内容
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_share);
		// The result is ignored here, so this call only writes the network state to the log.
		checkNetWork();
		//返回
		ImageButton ib = (ImageButton)findViewById(R.id.ibBack);
		ib.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		//返回
		ImageView img2 = (ImageView)findViewById(R.id.imageView2);
		img2.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		
		Button share_btn = (Button)findViewById(R.id.btnEnd);
		share_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
               if(!checkNetWork()){
            	 //如果当前为离线状态
            	   Toast.makeText(getApplicationContext(), "当前为离线状态，不能分享", Toast.LENGTH_SHORT).show();
              }else{
            	   share("我在示例公安微警务综合服务平台浏览了\"" + varNoticeCaption + "\"" + varContent + "，觉得很不错，推荐给大家！", null);            	  
              }
            }           
         }
        );	
	}
	
	private void share(String content, Uri uri) {
		 Intent shareIntent = new  Intent (Intent.ACTION_SEND);
		 if  (uri == null) {
		        //分享文字
		        shareIntent.setType( "text/plain");
		 } else {
		        //分享文件
			 shareIntent.putExtra( Intent.EXTRA_STREAM, uri);
			 // With a uri the stream is sent with a wildcard type; every call in this class passes
			 // null, so only text is shared.
			 shareIntent.setType( "*/*");
		 }
		 shareIntent.putExtra( Intent.EXTRA_TEXT, content);
		 startActivity( shareIntent );
		 if(!webConnect.networkAvailable(this)){
		 }
    }
	
	/**
	 * Returns true at the first network in the CONNECTED state. A missing ConnectivityManager, a
	 * null array or no connected network all return false.
	 */
	private boolean checkNetWork(){
		boolean mark =false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		
		if (manager == null)
		{
			// 当前为无网络
			Log.i("NetWorkState", "Unavailabel");
			return mark;
			
		} else {
			
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						// 当前为有网络
						Log.i("NetWorkState", "Availabel");
						mark=true;
						return mark;
						
					}
				}
			}
		}
		return mark;
	}
	
}
