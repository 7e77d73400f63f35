/*
 * Shows a two-column grid of account actions and, when a tile is tapped, replaces the whole
 * content view with a nickname, password or details form; back or cancel returns to the grid. Each
 * form validates its input, saves the old value in a field, writes the new value into the shared
 * myApp.user, and sends the full user JSON to myApp.webSrv.UserUpdate on a worker thread. The
 * worker posts a boolean under a form-specific key, and the main-looper handler routes it to a
 * deal method. That method shows a toast and either returns to the grid or restores the saved
 * value. Account binding through sinaOAuth or tencentOAuth finishes in onNewIntent, which stores
 * the returned tokens in myApp.user and saves them.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import dalderix.mini.policeman.util.sinaOAuth;
import dalderix.mini.policeman.util.tencentOAuth;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class userInfoActivity extends Activity {
	
	// 微博类型：sina/tencent
	int intWeiboType;

	// 微博业务接口类
	sinaOAuth sina;
	/**
	 * Assigned only in bindTencent, and onNewIntent reads it when intWeiboType is 2, so
	 * bindTencent must run before that callback arrives.
	 */
	tencentOAuth tencent;

	// 传递的Token
	String requestToken;
	// 验证码
	String oauth_verifier;
	
	/**
	 * Shared application state. myApp.user holds the editable profile, and userBase is serialized
	 * as the first argument of every server call.
	 */
	private MiniSecApp myApp;
	
	// 栏目GridView，定义数组并填充数据
    public static final int[] tabIcon = {
    	
    	R.drawable.icon_0_1,
    	R.drawable.icon_0_2,
    	R.drawable.icon_0_5,
    	R.drawable.icon_0_6 
    	};

    // 名字
    public static final String[] tabName = { "昵称修改", "密码修改", "详细信息", "修改头像" };
    GridView gridview;
    // 图片标题
    ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
    // 生成适配器的Item和动态数组对应的元素
    SimpleAdapter saImageItems;
	/**
	 * Set to 1 while the grid is shown and 2 while any form is shown; onKeyDown reads it to choose
	 * between finishing and going back to the grid.
	 */
	int intShowMain = 1;
	EditText edUserAlias;
	EditText edUserName;
	EditText edUserTel;
	EditText edUserEmail;
	/**
	 * The userNew fields hold validated input for the workers to send; the matching fields without
	 * New keep the pre-edit values so the deal methods can roll back.
	 */
	String userNewAlias;
	String userAlias;
	String userNewPwd;
	String userPwd;
	String userNewTel;
	String userTel;
	String userNewEmail;
	/**
	 * Saved by UserUpdate even though the details form never edits Mail, so dealInfoResult
	 * restores it along with name and phone.
	 */
	String userEmail;
	String userNewTrueName;
	String userTrueName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast only works if the app's Application class is MiniSecApp; every form reads and
		// writes profile state through this object.
		myApp= (MiniSecApp) getApplication();
		
		// ImageItem数组的生成
        for (int i = 0; i < tabIcon.length; i++) {
            // Each map's keys must match the from array given to the adapter below. The loop runs
            // to tabIcon.length but also indexes tabName, so tabName must be at least as long as
            // tabIcon.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", tabIcon[i]);
            map.put("ItemText", tabName[i]);
            lstImageItem.add(map);
        }
        
        // 生成适配器的Item和动态数组对应的元素
        saImageItems = new SimpleAdapter(this, lstImageItem,
                R.layout.grid_item,
                new String[] { "ItemImage", "ItemText" }, new int[] {
                        R.id.ItemImage, R.id.ItemText }); 

		// The adapter is built once here; showMain reuses it each time the grid layout is inflated
		// again.
		showMain();
	}
	/**
	 * Fetches the profile on the calling thread and copies it into myApp.user through parseResult,
	 * with no network check first.
	 */
	private void getUserInfo(){
		String strResult=myApp.webSrv.getUserInfo(myApp.userBase.ConvertToJson(myApp.userBase));
		parseResult(strResult);
	}
	
	private void parseResult(String result) {
		// 将服务器返回的JSON数据解析成字符串
		JSONTokener jsonParser = new JSONTokener(result);
		try {
			// 此时还未读取任何json文本，直接读取就是一个 JSONObject对象。
			JSONObject person = (JSONObject) jsonParser.nextValue();
			// 接下来的就是JSON对象的操作了

			Log.d("status", person.getString("Status"));
			// Only status 200 leads to a copy; any other status, or a parse error caught below,
			// leaves myApp.user unchanged.
			if (person.getInt("Status") == 200) {
				
				String replyObject=person.getString("ReplyObject");
				Log.d("ReplyObject", person.getString("ReplyObject"));
				// ReplyObject is itself a JSON text, so it is read as a string and parsed a second
				// time.
				jsonToObject(replyObject);
				
			} 

		} catch (Exception e) {
			// 异常则打印异常信息
			e.printStackTrace();

		}
		
	}

	private void jsonToObject(String strObject){
		try {
			JSONTokener parseObject = new JSONTokener(strObject);

			JSONObject resultObject = (JSONObject) parseObject.nextValue();
			// getString throws if the key UserID is absent, and that ends the method before any
			// field is assigned.
			Log.d("RequestID", resultObject.getString("UserID"));
			 				
			// Fields are assigned one at a time, and the catch below swallows the first failure.
			// If the key Phone were missing, Mail, NickName and OfficePhone would be updated while
			// PoliceNumber onward would keep their old values.
			myApp.user.Mail=resultObject.getString("Mail");
			myApp.user.NickName=resultObject.getString("NickName");
			myApp.user.OfficePhone=resultObject.getString("OfficePhone");
			myApp.user.Phone=resultObject.getString("Phone");
			myApp.user.PoliceNumber=resultObject.getString("PoliceNumber");
			myApp.user.SinaWeibo=resultObject.getString("SinaWeibo");
			myApp.user.System=resultObject.getString("System");
			myApp.user.TencentWeibo=resultObject.getString("TencentWeibo");
			myApp.user.TrueName=resultObject.getString("TrueName");
			myApp.user.UserId=resultObject.getString("UserId");
			myApp.user.UserName=resultObject.getString("UserName");
			myApp.user.UserType=resultObject.getInt("UserType");
			myApp.user.Password=resultObject.getString("Password");
		} catch (Exception e) {
		

		}
		
	}
	/**
	 * Inflates the grid layout again, which drops the previous form's views, so the adapter and
	 * listeners must be attached afresh on every call.
	 */
	public void showMain(){
		
		intShowMain = 1;

		setContentView(R.layout.gridshow);
		
		gridview = (GridView) findViewById(R.id.gdShow);
		
		// 设置GridView的列
		gridview.setNumColumns(2);
		// 设置GridView的Item之间的空隙
		gridview.setVerticalSpacing(20);
		gridview.setHorizontalSpacing(20);
		// 为GridView提供Adapter
		gridview.setAdapter(saImageItems);
		// 为GridView设置项目点击事件
		gridview.setOnItemClickListener(new ItemClickListener());

		// On the grid, the title-bar back button closes the activity; each form layout reuses the
		// ibBack id but wires it to showMain instead.
		ImageButton ibUserEditBack = (ImageButton) findViewById(R.id.ibBack);
		ibUserEditBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				userInfoActivity.this.finish();
			}
		});
	}
	/**
	 * Opens a separate activity for the photo; this one stays on its grid underneath.
	 */
	private void showPhotoCut(){
		Intent i=new Intent(this,PicCutDemoActivity.class);
		startActivity(i);
	}
	
	/**
	 * The type is set before the request starts so that onNewIntent knows which client handles the
	 * callback intent sent to the given URI.
	 */
	private void bindSina() {
		intWeiboType = 1;

		// 初始化服务
		sina = new sinaOAuth("YOUR_SINA_APP_KEY",
				"YOUR_SINA_APP_SECRET");
		
		
		// 获取RequestToken
		Boolean blnRequest = sina.RequestAccessToken(this,
				"sinaweibo2://WeiboListActivity");
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Branches on the type chosen by the last bind call; while intWeiboType is still 0, the
		// callback does nothing.
		if (intWeiboType == 1) {
			// 获取AccessToken
			sina.GetAccessToken(intent);

			showTip(sina.userId);
			showTip(sina.userKey);
			showTip(sina.userSecret);
			
			// Stored as id|key|secret; for example id 42, key k and secret s give 42|k|s, which
			// updateWeibo then sends with the rest of the profile.
			myApp.user.SinaWeibo=sina.userId+"|"+sina.userKey+"|"+sina.userSecret;
			// 更新到用户数据中心
			updateWeibo();
			
		} else if (intWeiboType == 2) {
			tencent.GetAccessToken(intent);
			showTip(tencent.userId);
			showTip(tencent.userKey);
			showTip(tencent.userSecret);
			
			myApp.user.TencentWeibo=tencent.userId+"|"+tencent.userKey+"|"+tencent.userSecret;
			// 更新到用户数据中心
			updateWeibo();
		}

	}

	/**
	 * Works the same way as bindSina but with type 2, and passes the same callback URI.
	 */
	private void bindTencent() {
		intWeiboType = 2;

		// 初始化服务
		tencent = new tencentOAuth();

		// 获取RequestToken
		Boolean blnRequest = tencent.RequestAccessToken(this,
				"sinaweibo2://WeiboListActivity");
	}

	// 微博绑定信息更新
	private void updateWeibo() {
		
		// Unlike the form saves, this update is sent and parsed on the calling thread, and the new
		// binding string stays in myApp.user whichever way the call ends.
		if (webConnect.networkAvailable(this) == false) {
			showTip("网络连接失败，暂时无法修改！");
			return;
		}
		
		// 更新新用户信息

		String strResult = myApp.webSrv.UserUpdate(
				myApp.userBase.ConvertToJson(myApp.userBase),
				myApp.user.ConvertToJson(myApp.user));

		// 将服务器返回的JSON数据解析成字符串
		JSONTokener jsonParser = new JSONTokener(strResult);
		try {
			// 此时还未读取任何json文本，直接读取就是一个 JSONObject对象。
			JSONObject person = (JSONObject) jsonParser.nextValue();
			// 接下来的就是JSON对象的操作了

			Log.d("status", person.getString("Status"));

			// Only status 200 counts as success and brings back the grid; any other status or an
			// exception shows the failure toast and leaves the current view.
			if (person.getInt("Status") == 200) {
				showTip("微博绑定成功！");
				showMain();
			} else {
				showTip("微博绑定失败！");
			}

		} catch (Exception e) {
			// 异常则打印异常信息
			e.printStackTrace();
			showTip("微博绑定失败！");
		}

	}

	/**
	 * The tapped position maps to an index in tabName and tabIcon, so reordering those arrays
	 * means reordering these branches too.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where
													// the click happened
				View arg1,// The view within the AdapterView that was clicked
				int arg2,// The position of the view in the adapter
				long arg3// The row id of the item that was clicked
		) {

			if (arg2 == 0) {
				// "昵称修改"
				showAlias();
				
			}else if (arg2 == 1) {
				// "密码修改"
				showPwd();
				
			}else if (arg2 == 2) {
				// "详细信息"
				showInfo();
				
			}else if (arg2 == 3) {
				// "修改头像"
				showPhotoCut();
			}
	
			
		}
	}

	// 用户个人信息
	private void showInfo() {
		// Marks a form as showing, so the back key returns to the grid instead of finishing.
		intShowMain = 2;

		setContentView(R.layout.user_info);

		edUserName = (EditText) findViewById(R.id.edUserName);
		edUserName.setText(myApp.user.TrueName);

		edUserTel = (EditText) findViewById(R.id.edUserTel);
		edUserTel.setText(myApp.user.Phone);

		EditText edUserNO = (EditText) findViewById(R.id.edUserNO);
		// The field only displays UserName; the OK handler never reads it, so edits here are not
		// sent.
		edUserNO.setText(myApp.user.UserName);

		TextView tv = (TextView) findViewById(R.id.textView1);
		// Html.fromHtml renders the red asterisk that marks required fields.
		tv.setText(Html.fromHtml("姓    名(<font color='red'>*</font>)"));
		TextView tv1 = (TextView) findViewById(R.id.textView3);
		tv1.setText(Html.fromHtml("手机号码(<font color='red'>*</font>)"));

		Button btnUserInfoOK = (Button) findViewById(R.id.btnUserInfoOK);
		Button btnUserInfoCancel = (Button) findViewById(R.id.btnUserInfoCancel);

		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibBack);
		// 标题栏的返回按钮
		ibInfoMainBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMain();
			}
		});

		// 确认修改按钮
		btnUserInfoOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: name empty, name not all Chinese characters, phone
				// empty, phone not 11 characters. The name must fall entirely within
				// U+4E00–U+9FA5, so 张三 passes but Zhang or 张 三 fails. For the phone only the
				// length is checked.
				EditText edUserName = (EditText) findViewById(R.id.edUserName);
				userNewTrueName = edUserName.getText().toString().trim();
				userNewTel = edUserTel.getText().toString().trim();
				if (userNewTrueName.compareTo("") == 0) {
					showTip("姓名不能为空");
				} else if (!userNewTrueName.matches("[\\u4E00-\\u9FA5]+")) {// 只能是中文
					showTip("姓名不正确，姓名必须全部为中文");
				} else if (userNewTel.compareTo("") == 0) {
					showTip("手机号码不能为空！");
				} else if (userNewTel.length() != 11) {
					showTip("手机号码不正确，必须为11位！");
				} else {
					// 正常情况下
					UserUpdate();
				}

			}
		});

		btnUserInfoCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMain();

			}
		});
	}

	// 更新用户信息
	private void UserUpdate() {
		
		if (webConnect.networkAvailable(this) == false) {
			showTip("网络连接失败，暂时无法修改！");
			return;
			
		}
		
		// 更新新用户信息
		userTrueName=myApp.user.TrueName;
		// myApp.user is changed before the request because the worker serializes myApp.user; the
		// old values kept just above let dealInfoResult restore it.
		myApp.user.TrueName = userNewTrueName;

		userTel=myApp.user.Phone;
		myApp.user.Phone = userNewTel;

		userEmail=myApp.user.Mail;

		new Thread(new Runnable() {
			// The Message and Bundle are created when the Runnable is built. Every path in run
			// sends exactly one message, including the catch, so the handler always receives a
			// result.
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			public void run() {
				try {
					// A failed call, a reply that is not a JSON object, or a missing Status all
					// end in the catch and are reported as false.
					String strResult = myApp.webSrv.UserUpdate(
							myApp.userBase.ConvertToJson(myApp.userBase),
							myApp.user.ConvertToJson(myApp.user));

					// 将服务器返回的JSON数据解析成字符串
					JSONTokener jsonParser = new JSONTokener(strResult);

					// 此时还未读取任何json文本，直接读取就是一个 JSONObject对象。
					JSONObject person = (JSONObject) jsonParser.nextValue();
					// 接下来的就是JSON对象的操作了

					Log.d("status", person.getString("Status"));

					if (person.getInt("Status") == 200) {

						// The key userInfo routes the result to dealInfoResult in the handler.
						bundle.putBoolean("userInfo", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						bundle.putBoolean("userInfo", false);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					bundle.putBoolean("userInfo", false);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	// 用户昵称
	private void showAlias() {
		intShowMain = 2;

		setContentView(R.layout.user_alias);

		TextView tvInfoTitle = (TextView) findViewById(R.id.tvInfoMain);
		tvInfoTitle.setText("修改昵称");
		
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText(Html.fromHtml("昵称(<font color='red'>*</font>)"));
				

		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibBack);
		// 标题栏的返回按钮
		ibInfoMainBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMain();
			}
		});

		edUserAlias = (EditText) findViewById(R.id.edUserAlias);
		edUserAlias.setText(myApp.user.NickName);

		Button btnUserAliasOK = (Button) findViewById(R.id.btnUserAliasOK);
		Button btnUserAliasCancel = (Button) findViewById(R.id.btnUserAliasCancel);

		// 确认修改按钮
		btnUserAliasOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText edUserAlias = (EditText) findViewById(R.id.edUserAlias);
				userNewAlias = edUserAlias.getText().toString().trim();
				// Only emptiness is checked after trimming, so input made only of spaces is
				// rejected.
				if (userNewAlias.compareTo("") == 0) {
					showTip("昵称不能为空");
				} else {
					// 昵称正常情况下
	
					updateAlias();

				}
			}
		});

		btnUserAliasCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMain();

			}
		});
	}

	// 更新用户昵称
	private void updateAlias() {
		
		if (webConnect.networkAvailable(this) == false) {
			showTip("网络连接失败，暂时无法修改！");
			return;
		}
		// 更新新用户信息
		userAlias=myApp.user.NickName;
		// Follows the same pattern as UserUpdate: keep the old nickname for rollback, then write
		// the new one before the worker serializes the user.
		myApp.user.NickName = userNewAlias;

		new Thread(new Runnable() {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			public void run() {
				try {
					String strResult = myApp.webSrv.UserUpdate(
							myApp.userBase.ConvertToJson(myApp.userBase),
							myApp.user.ConvertToJson(myApp.user));

					// 将服务器返回的JSON数据解析成字符串
					JSONTokener jsonParser = new JSONTokener(strResult);

					// 此时还未读取任何json文本，直接读取就是一个 JSONObject对象。
					JSONObject person = (JSONObject) jsonParser.nextValue();
					// 接下来的就是JSON对象的操作了

					Log.d("status", person.getString("Status"));

					if (person.getInt("Status") == 200) {

						// The key userAlias routes the result to dealAliasResult.
						bundle.putBoolean("userAlias", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						bundle.putBoolean("userAlias", false);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					bundle.putBoolean("userAlias", false);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	// 用户密码
	private void showPwd() {
		intShowMain = 2;

		setContentView(R.layout.user_pwd);
		
		Button btnUserPwdOK = (Button) findViewById(R.id.btnUserPwdOK);
		Button btnUserPwdCancel = (Button) findViewById(R.id.btnUserPwdCancel);
		
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText(Html.fromHtml("原  密  码(<font color='red'>*</font>)"));
		TextView tv1 = (TextView) findViewById(R.id.textView2);
		tv1.setText(Html.fromHtml("新  密  码(<font color='red'>*</font>)"));
		TextView tv2 = (TextView) findViewById(R.id.textView3);
		tv2.setText(Html.fromHtml("确认密码(<font color='red'>*</font>)"));
		
		
		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		// 标题栏的返回按钮
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMain();
			}
		});

		// 确认修改按钮
		btnUserPwdOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText edUsePwdOld = (EditText) findViewById(R.id.edUserPwdOld);
				EditText edUsePwdNew1 = (EditText) findViewById(R.id.edUserPwdNew1);
				EditText edUsePwdNew2 = (EditText) findViewById(R.id.edUserPwdNew2);
				
				String strPwdOld=edUsePwdOld.getText().toString().trim();
				String strPwdNew1=edUsePwdNew1.getText().toString().trim();
				String strPwdNew2=edUsePwdNew2.getText().toString().trim();
				// The old password is checked locally against myApp.user.Password before any
				// request. For example, if the stored value is abc and abc is entered, but the new
				// fields are x1 and x2, the confirmation-mismatch toast appears.
				if (strPwdOld.compareTo("")==0) {
					showTip("原密码不能为空！");
				}else if(strPwdOld.compareTo(myApp.user.Password)!=0){
					showTip("原密码不正确！");
				}else if (strPwdNew1.compareTo("")==0) {
					showTip("新密码不能为空！");
				}else if (strPwdNew2.compareTo("")==0) {
					showTip("确认密码不能为空！");
				}else if (strPwdNew1.compareTo(strPwdNew2)!=0) {
					showTip("确认密码不正确！");
				}else{
					userNewPwd=strPwdNew1;
					updatePwd();
				}
			
			}
		});

		btnUserPwdCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMain();

			}
		});
	}

	// 更新用户密码
	private void updatePwd() {
		
		if (webConnect.networkAvailable(this) == false) {
			showTip("网络连接失败，暂时无法修改！");
			return;
			
		}
		
		// 更新新用户信息

		userPwd=myApp.user.Password;
		
		// The new password goes into myApp.user now so the worker sends it; userPwd keeps the old
		// one for dealPwdResult to restore.
		myApp.user.Password = userNewPwd;

		new Thread(new Runnable() {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			public void run() {
				try {
					String strResult = myApp.webSrv.UserUpdate(
							myApp.userBase.ConvertToJson(myApp.userBase),
							myApp.user.ConvertToJson(myApp.user));
					// 将服务器返回的JSON数据解析成字符串
					JSONTokener jsonParser = new JSONTokener(strResult);

					// 此时还未读取任何json文本，直接读取就是一个 JSONObject对象。
					JSONObject person = (JSONObject) jsonParser.nextValue();
					// 接下来的就是JSON对象的操作了

					Log.d("status", person.getString("Status"));

					if (person.getInt("Status") == 200) {

						// The key userPwd routes the result to dealPwdResult.
						bundle.putBoolean("userPwd", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						bundle.putBoolean("userPwd", false);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					bundle.putBoolean("userPwd", false);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		handler.cancel(); // 证书有误时拒绝连接
	}
	
	// 提示函数
	private void showTip(String strTip) {
		// load the layout
		View layout = getLayoutInflater().inflate(R.layout.gridshow, null);
		// The layout is inflated only to get a Context, which is this activity, and the inflated
		// view is then discarded.
		Toast toast = Toast.makeText(layout.getContext(), strTip,
				Toast.LENGTH_LONG);
		toast.show();

	}
	
	/**
	 * Bound to the main looper so the deal methods can change views. Each message carries one key,
	 * and the keys are checked in the order userPwd, userAlias, userInfo.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			if (msg.getData().containsKey("userPwd")) {
				boolean result = msg.getData().getBoolean("userPwd");
				dealPwdResult(result);
				
			} else if (msg.getData().containsKey("userAlias")) {
				boolean result = msg.getData().getBoolean("userAlias");
				dealAliasResult(result);
			} else if (msg.getData().containsKey("userInfo")) {
				boolean result = msg.getData().getBoolean("userInfo");
				dealInfoResult(result);
			}

		}
	};
	
	// 返回键：主菜单时关闭，子页面时回到主菜单
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		// 如果是back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back closes the activity from the grid and returns to the grid from a form; the
			// event is always reported as unhandled because ret stays false.
			if (intShowMain == 1) {
				finish();
			}else{
				showMain();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

	}
	
	private void dealPwdResult(boolean result) {
		if (result) {
			showTip("密码修改成功");
			// userBase is sent with every later request, so it takes the new password once the
			// server accepts the change.
			myApp.userBase.RequestPass=userNewPwd;
			showMain();
		} else {
			showTip("密码修改失败");
			// On failure the old password goes back into myApp.user, so the next old-password
			// check compares against it.
			myApp.user.Password=userPwd;
		}
		
	}
	
	private void dealAliasResult(boolean result) {
		if (result) {
			showTip("昵称修改成功");
			showMain();
		} else {
			showTip("昵称修改失败");
			// On failure the nickname is restored, and the form stays open with the user's text
			// still in it.
			myApp.user.NickName=userAlias;
		}
	}
	
	
	private void dealInfoResult(boolean result) {
		if (result) {
			showTip("用户信息更新成功");
			showMain();
		} else {
			showTip("用户信息更新失败");
			
			// All three values saved by UserUpdate are restored, so the next attempt starts from
			// the profile the server still holds.
			myApp.user.TrueName=userTrueName;
			myApp.user.Phone=userTel;
			myApp.user.Mail=userEmail;
			
		}
	}

}
