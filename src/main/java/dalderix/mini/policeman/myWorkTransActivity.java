/*
 * Opens the page named by the "webUrl" extra in a WebView with JavaScript on, exposing a
 * moaJsToJava object to page scripts as "moa".
 */
package dalderix.mini.policeman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("JavascriptInterface")
public class myWorkTransActivity extends Activity {

	public WebView mWebView;
	public String webUrl;
	Intent intent;
	private MiniSecApp myApp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent=this.getIntent();
		webUrl=intent.getStringExtra("webUrl");
		myApp = (MiniSecApp) this.getApplication();
		// showMain later calls setResult(2, intent), which replaces this code, so the caller
		// receives 2.
		this.setResult(1002, intent);
		showMain();
	}
	
	private void showMain(){
		setContentView(R.layout.mywork_trans);
		setResult(2,intent);
		mWebView = (WebView) findViewById(R.id.webWork);
		// Passing true also removes disk-cached files, so the page loads fresh.
		mWebView.clearCache(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new moaJsToJava(this), "moa");
		mWebView.loadUrl(webUrl);
		
	}

}
