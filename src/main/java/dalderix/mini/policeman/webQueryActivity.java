/*
 * Shows one web page inside a WebView, chosen by an integer query type passed in the launching
 * Intent, and sets the screen title from the same value. onCreate reads queryTypeId, then
 * showContent builds the layout, configures the WebView and calls openURL. openURL either hides
 * the WebView and shows the hint text when no network is available, or loads one entry of
 * queryURL. Only type ids 7, 9 and 10 set a title and load a page. MyWebViewClient keeps link
 * navigation inside the WebView and swaps it for the hint view on load errors.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import dalderix.mini.policeman.util.webConnect;

public class webQueryActivity extends Activity
{

	//查询类型
	public static final String[] queryName = new String[]
			{
					"违章查询",
					"机动车信息查询",
					"驾驶人信息查询",
					"初学/增驾查询",
					"驾驶人考试成绩查询",
					"机动车预选号牌"
			};

	//查询URL
	public static final String[] queryURL = new String[]
			{
					"http://sd.122.gov.cn/views/inquiry.html",                 //违章查询URL
					"http://www.dygajj.gov.cn:9080/qsksyy/kscjcx.do",          //考试成绩查询URL
					"http://119.167.144.88:8018/cheguan/Default.aspx",         //车管信息查询URL
			};

	//定义变量
	private int queryTypeId;
	private MiniSecApp myApp;
	private WebView webMain;
	private TextView tvHint;

	//创建活动函数
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) this.getApplication();

		//获取queryTypeId
		Intent i = this.getIntent();
		// The extra defaults to 0 when absent. 0 matches none of the ids tested in showContent and
		// openURL, so the title keeps its layout text and no page loads.
		queryTypeId = i.getIntExtra("queryTypeId", 0);

		//显示主界面
		showContent();
	}

	private void showContent()
	{
		setContentView(R.layout.work_main);
		TextView tvInfoShow = (TextView) findViewById(R.id.tvInfoMain);
		// These are separate checks, not a chain. Any id other than 7, 9 or 10 leaves the title as
		// the layout defines it.
		if (queryTypeId == 7)//违章查询
			tvInfoShow.setText("违章查询");
		if (queryTypeId == 9)//寻人启事
			tvInfoShow.setText("寻人启事");
		if (queryTypeId == 10)//失物招领
			tvInfoShow.setText("失物招领");

		//返回主功能界面
		ImageButton ibInfoShowBack = (ImageButton) findViewById(R.id.ibBack);
		ibInfoShowBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();// 结束此活动
			}
		});

		// 显示网络不可用
		tvHint = (TextView) findViewById(R.id.tvHint);

		// 隐藏添加按钮
		Button btnAdd = (Button) findViewById(R.id.btnAdd);
		// INVISIBLE hides the button but keeps the space it takes in the layout.
		btnAdd.setVisibility(View.INVISIBLE);

		// 内容显示
		webMain = (WebView) findViewById(R.id.webMain);
		WebSettings webSettings = webMain.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The client must be set before openURL runs so the first load and later link taps go
		// through it.
		webMain.setWebViewClient(new MyWebViewClient());

		//启用webView 的缩放设置
		WebSettings settings = webMain.getSettings();
		settings.setSupportZoom(true); // 支持缩放
		settings.setBuiltInZoomControls(true); // 启用内置缩放装置
		// A wide viewport combined with overview mode makes a desktop-width page open zoomed out
		// to fit the screen width.
		settings.setUseWideViewPort(true); // 自适应宽度
		settings.setLoadWithOverviewMode(true); // 自适应屏幕

		//打开指定网页
		openURL();
	}

	//WebViewClient类
	final class MyWebViewClient extends WebViewClient
	{
		// 在当前WebView中打开链接
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loads each requested link into this same WebView. Returning true marks the request
			// as handled, so no external browser is started.
			view.loadUrl(url);
			return true;
		}

		// 页面载入开始时调用此方法
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Log.d("WebView", "onPageStarted");
			super.onPageStarted(view, url, favicon);
		}

		// 页面载入完成后调用此方法
		@Override
		public void onPageFinished(WebView view, String url)
		{
			Log.d("WebView", "onPageFinished ");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// On any load error the page area is hidden and tvHint is shown. Its text is whatever
			// it already holds, because only the offline branch of openURL sets it.
			webMain.setVisibility(View.INVISIBLE);
			tvHint.setVisibility(View.VISIBLE);
		}
	}

	//提示窗口
	private void showHint()
	{
		//创建等待窗口
		AlertDialog.Builder builderHint = new AlertDialog.Builder(this);
		// Inflated with a null parent because the dialog builder attaches it as its content view.
		View viewHint = View.inflate(this, R.layout.report_hint, null);

		//设定窗口内容
		EditText edHint = (EditText) viewHint.findViewById(R.id.edHint);
		edHint.setText("建议在WiFi模式下使用");
		builderHint.setView(viewHint)
				.setTitle("友情提示")
				.setNegativeButton("关    闭", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// cancel dismisses the dialog; no other action follows.
						dialog.cancel();
					}
				});

		//显示窗口
		Dialog builderDown = builderHint.create();
		builderDown.show();
	}

	//打开指定网页
	private void openURL()
	{
		//判断网络是否可用
		if (!webConnect.networkAvailable(this))
		{
			// Offline branch: nothing is loaded, and the hint replaces the WebView until the
			// activity is recreated.
			webMain.setVisibility(View.INVISIBLE);
			tvHint.setText("查询系统维护，请稍候再试！");
			tvHint.setVisibility(View.VISIBLE);
		}
		else
		{
			// Id to URL mapping: 7 loads queryURL[0], 9 loads queryURL[1], 10 loads queryURL[2].
			if (queryTypeId == 7)//违章查询
				webMain.loadUrl(queryURL[0]);
			if (queryTypeId == 9)//寻人启事
				webMain.loadUrl(queryURL[1]);
			if (queryTypeId == 10)//失物招领
				webMain.loadUrl(queryURL[2]);
		}
	}

	private void showTip(String strTip)
	{
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
}
