/*
 * Lists police notices fetched page by page from a web service, shows one notice's text in a
 * tabbed detail screen, and offers a star-rating dialog over a list of ratings. The field
 * showWindow records which of three screens is on view (1 list, 2 detail, 3 ratings), and both the
 * back buttons and the hardware back key use it to step back one screen. getListInfo reads the
 * total count and then one page of ten on a worker thread, and hands the rows to the main thread
 * through handler. There they replace the parallel lists arrInfo and arrInfoContent and the list
 * adapter is notified. The detail screen reads arrInfoContent at the tapped list position, so both
 * lists must stay the same length and order.
 */
package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import weibo4android.Weibo;
import weibo4android.WeiboException;

/**
 * Extends ActivityGroup so that getLocalActivityManager is available for the TabHost in the detail
 * screen, and listens to the three radio buttons of that screen through onCheckedChanged.
 */
public class anounceActivity extends ActivityGroup implements
		CompoundButton.OnCheckedChangeListener {
	TabHost mTabHost;
	RadioButton radio_button0;
	RadioButton radio_button1;
	RadioButton radio_button2;
	ListView lvInfo;
	EditText edInfoContext;

	Dialog dialog;

	/**
	 * Captions and bodies are parallel: index i of arrInfo and index i of arrInfoContent describe
	 * the same notice. Both lists are changed only on the main thread, in getListInfo and in the
	 * Runnable it posts to handler.
	 */
	private ArrayList<String> arrInfo = new ArrayList<String>();
	private ArrayList<String> arrInfoContent = new ArrayList<String>();

	/**
	 * Passed to the list adapters as the hosting group.
	 */
	ActivityGroup curActivity = this;

	/**
	 * 服务名称
	 */
	String serviceName = "警方公告";
	/**
	 * Sent with both service calls to select which notices are counted and listed.
	 */
	int serviceId = 301002;

	/**
	 * pageCount is derived from hintCount, the total number of notices, in getListInfo; curPage
	 * counts from 1 and wraps back to 1 after pageCount.
	 */
	int pageCount = 0;

	int hintCount = 0;
	int curPage = 1;

	ListView lvEvaluate;
	/**
	 * Parallel rating rows: the same index in all three lists is one row, appended by getEvaluate.
	 */
	private ArrayList<String> arrEvaUser = new ArrayList<String>();
	private ArrayList<String> arrEvaTime = new ArrayList<String>();
	private ArrayList<String> arrEvaContent = new ArrayList<String>();

	/**
	 * Four rows of five rating stars; imgRS is star S of row R, looked up again from each new
	 * dialog in showMyEva.
	 */
	ImageView img11;
	ImageView img12;
	ImageView img13;
	ImageView img14;
	ImageView img15;

	ImageView img21;
	ImageView img22;
	ImageView img23;
	ImageView img24;
	ImageView img25;

	ImageView img31;
	ImageView img32;
	ImageView img33;
	ImageView img34;
	ImageView img35;

	ImageView img41;
	ImageView img42;
	ImageView img43;
	ImageView img44;
	ImageView img45;

	/**
	 * Star count chosen in rows 1 to 4, from 1 to 5, or 0 if no star of that row has been tapped
	 * yet.
	 */
	int Eva1;
	int Eva2;
	int Eva3;
	int Eva4;

	int showWindow;

	private MiniSecApp myApp;
	/**
	 * Index of the notice on the detail screen, so the ratings screen can return to the same
	 * notice.
	 */
	int curPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();
		// The list screen is built first; it also starts the first fetch.
		showMain();
	}

	/**
	 * 主界面主面
	 */
	private void showMain() {
		// Set before anything else so that onKeyDown and refreshList treat the list screen as
		// current.
		showWindow = 1;
		// setContentView replaces the whole view tree, so every listener below is registered again
		// on each call.
		setContentView(R.layout.info_main);
		TextView tvInfoMain = (TextView) findViewById(R.id.tvInfoMain);
		tvInfoMain.setText(serviceName);

		// 返回按钮
		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibInfoMainBack);
		ibInfoMainBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 换一批
		TextView tvInfoRLink = (TextView) findViewById(R.id.tvInfoRLink);
		tvInfoRLink.setText("换一批");
		tvInfoRLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A hintCount of 0 means no notices or no successful count, so paging is skipped.
				// With hintCount 23, pageCount is 3 and taps move curPage 1, 2, 3, 1.
				if (hintCount > 0) {
					curPage++;
					if (curPage > pageCount) {
						curPage = 1;
					}
					getListInfo();
				}
			}
		});

		lvInfo = (ListView) findViewById(R.id.lvInfo);
		// The adapter keeps a reference to arrInfo, so the list shows later in-place changes once
		// notifyDataSetChanged is called; assigning a new list to arrInfo would leave the adapter
		// on the old one.
		lvInfo.setAdapter(new InfoAdapter(this, curActivity, arrInfo));
		lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				showContentInfo(position);
			}
		});

		// Each return to the list screen fetches the current page again.
		getListInfo();
	}

	/**
	 * position must be a valid index into arrInfoContent; get throws IndexOutOfBoundsException
	 * otherwise.
	 */
	private void showContentInfo(int position) {
		showWindow = 2;
		curPosition = position;
		setContentView(R.layout.info_show);
		TextView tvInfoShow = (TextView) findViewById(R.id.tvInfoShow);
		tvInfoShow.setText(serviceName);

		// 返回按钮
		ImageButton ibInfoShowBack = (ImageButton) findViewById(R.id.ibInfoShowBack);
		ibInfoShowBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMain();
			}
		});

		mTabHost = (TabHost) findViewById(R.id.tabhostP);
		// The first setup finds the tab widget and content; the second binds the host to this
		// group's LocalActivityManager.
		mTabHost.setup();
		LocalActivityManager mlam = getLocalActivityManager();
		mTabHost.setup(mlam);

		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button0.setOnCheckedChangeListener(this);
		radio_button0.setText("分享");

		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button1.setOnCheckedChangeListener(this);
		radio_button1.setText("换一批");
		// Hidden, so the paging branch in onCheckedChanged runs only if the button is shown again.
		radio_button1.setVisibility(View.INVISIBLE);

		radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
		radio_button2.setOnCheckedChangeListener(this);
		radio_button2.setText("返回");

		TabHost tabHost = mTabHost;
		LayoutInflater inflater_tab1 = LayoutInflater.from(this);

		// The content layout is inflated into the tab content view so the view with id
		// edInfoContent exists before the tabs refer to it.
		View layout = inflater_tab1.inflate(R.layout.info_content,
				mTabHost.getTabContentView());

		edInfoContext = (EditText) layout.findViewById(R.id.edInfoContent);
		edInfoContext.setText(arrInfoContent.get(position));

		// All three tabs use the same content id, so every tab shows the same notice text.
		tabHost.addTab(buildTabSpec("mblog_tab", "分享", R.drawable.icon_2_1,
				R.id.edInfoContent));
		tabHost.addTab(buildTabSpec("message_tab", "评价", R.drawable.icon_2_1,
				R.id.edInfoContent));
		tabHost.addTab(buildTabSpec("userinfo_tab", "返回", R.drawable.icon_2_1,
				R.id.edInfoContent));

		// Index 1 selects the second tab.
		mTabHost.setCurrentTab(1);
	}

	/**
	 * Acts only on the checked event; each branch unchecks its button at once, so tapping the same
	 * button again fires again.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				radio_button0.setChecked(false);
				// Users with UserType 2 get a toast saying anonymous logins cannot forward to
				// Weibo instead of a post.
				if (myApp.user.UserType == 2) {
					showTip("匿名登录用户不能转发至微博！");
				} else {
					gotoWeibo();
				}
				break;
			case R.id.radio_button1:
				radio_button1.setChecked(false);
				if (hintCount > 0) {
					curPage++;
					if (curPage > pageCount) {
						curPage = 1;
					}
					getListInfo();
				}
				break;
			case R.id.radio_button2:
				radio_button2.setChecked(false);
				showMain();
				break;
			}
		}
	}

	/**
	 * Builds a Weibo client from fixed consumer and token strings and posts a fixed status on the
	 * calling thread; a toast reports success, or failure when WeiboException is thrown.
	 */
	private void gotoWeibo() {
		Weibo weibo = new Weibo();
		weibo.setOAuthConsumer("YOUR_APP_KEY",
				"YOUR_APP_SECRET");
		weibo.setToken("YOUR_ACCESS_TOKEN",
				"YOUR_ACCESS_TOKEN_SECRET");
		try {
			weibo.updateStatus("您尚未绑定微博，不能转发");
			showTip("微博发布成功");
		} catch (WeiboException e) {
			e.printStackTrace();
			showTip("微博发布失败");
		}
	}

	/**
	 * content is a view id that already lives inside the tab content view, as set up in
	 * showContentInfo.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, int resIcon,
			final int content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(resLabel, getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * showWindow 3 makes the back key return to the detail screen at curPosition.
	 */
	private void showEvaluate() {
		showWindow = 3;
		setContentView(R.layout.evaluate_list);
		TextView tvEvaTitle = (TextView) findViewById(R.id.tvEvaTitle);
		tvEvaTitle.setText(serviceName + "评价");

		TextView tvMyEva = (TextView) findViewById(R.id.tvMyEva);
		tvMyEva.setText("我要评价");
		tvMyEva.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyEva(serviceName + "评价");
			}
		});

		// 返回按钮
		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibEvaBack);
		ibInfoMainBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContentInfo(curPosition);
			}
		});

		// getEvaluate appends three rows on every call and the lists are never cleared, so opening
		// this screen twice shows six rows.
		getEvaluate();

		lvEvaluate = (ListView) findViewById(R.id.lvEvaluate);
		lvEvaluate
				.setAdapter(new avaluateAdapter(this, curActivity,
						arrEvaContent, arrEvaUser, arrEvaTime));
		lvEvaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
			}
		});
	}

	/**
	 * Each call builds a new dialog and stores it in dialog so the cancel handler dismisses the
	 * one on view; the star fields are rebound to the new dialog's views.
	 */
	private void showMyEva(String strTitle) {
		View diaView = View.inflate(this, R.layout.evaluate_dlg, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(diaView);

		TextView tvMyEvaTitle = (TextView) diaView
				.findViewById(R.id.tvMyEvaTitle);
		tvMyEvaTitle.setText(strTitle);

		TextView tvValidType = (TextView) diaView
				.findViewById(R.id.tvValidType);
		tvValidType.setText("提示合理性");

		Button button = (Button) diaView.findViewById(R.id.btnMyEvaOK);
		Button btnMyEvaCancel = (Button) diaView
				.findViewById(R.id.btnMyEvaCancel);
		btnMyEvaCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		img11 = (ImageView) diaView.findViewById(R.id.img11);
		img12 = (ImageView) diaView.findViewById(R.id.img12);
		img13 = (ImageView) diaView.findViewById(R.id.img13);
		img14 = (ImageView) diaView.findViewById(R.id.img14);
		img15 = (ImageView) diaView.findViewById(R.id.img15);

		img21 = (ImageView) diaView.findViewById(R.id.img21);
		img22 = (ImageView) diaView.findViewById(R.id.img22);
		img23 = (ImageView) diaView.findViewById(R.id.img23);
		img24 = (ImageView) diaView.findViewById(R.id.img24);
		img25 = (ImageView) diaView.findViewById(R.id.img25);

		img31 = (ImageView) diaView.findViewById(R.id.img31);
		img32 = (ImageView) diaView.findViewById(R.id.img32);
		img33 = (ImageView) diaView.findViewById(R.id.img33);
		img34 = (ImageView) diaView.findViewById(R.id.img34);
		img35 = (ImageView) diaView.findViewById(R.id.img35);

		img41 = (ImageView) diaView.findViewById(R.id.img41);
		img42 = (ImageView) diaView.findViewById(R.id.img42);
		img43 = (ImageView) diaView.findViewById(R.id.img43);
		img44 = (ImageView) diaView.findViewById(R.id.img44);
		img45 = (ImageView) diaView.findViewById(R.id.img45);

		// Tapping star k of a row fills stars 1 to k with star2, empties the rest with star1 and
		// stores k; for example, tapping img13 fills img11 to img13 and sets Eva1 to 3.
		img11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img11.setImageResource(R.drawable.star2);
				img12.setImageResource(R.drawable.star1);
				img13.setImageResource(R.drawable.star1);
				img14.setImageResource(R.drawable.star1);
				img15.setImageResource(R.drawable.star1);
				Eva1 = 1;
			}
		});

		img12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img11.setImageResource(R.drawable.star2);
				img12.setImageResource(R.drawable.star2);
				img13.setImageResource(R.drawable.star1);
				img14.setImageResource(R.drawable.star1);
				img15.setImageResource(R.drawable.star1);
				Eva1 = 2;
			}
		});

		img13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img11.setImageResource(R.drawable.star2);
				img12.setImageResource(R.drawable.star2);
				img13.setImageResource(R.drawable.star2);
				img14.setImageResource(R.drawable.star1);
				img15.setImageResource(R.drawable.star1);
				Eva1 = 3;
			}
		});

		img14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img11.setImageResource(R.drawable.star2);
				img12.setImageResource(R.drawable.star2);
				img13.setImageResource(R.drawable.star2);
				img14.setImageResource(R.drawable.star2);
				img15.setImageResource(R.drawable.star1);
				Eva1 = 4;
			}
		});

		img15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img11.setImageResource(R.drawable.star2);
				img12.setImageResource(R.drawable.star2);
				img13.setImageResource(R.drawable.star2);
				img14.setImageResource(R.drawable.star2);
				img15.setImageResource(R.drawable.star2);
				Eva1 = 5;
			}
		});

		// Row 2 follows the same pattern and stores the star count in Eva2.
		img21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star1);
				img23.setImageResource(R.drawable.star1);
				img24.setImageResource(R.drawable.star1);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 1;
			}
		});

		img22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star1);
				img24.setImageResource(R.drawable.star1);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 2;
			}
		});

		img23.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star2);
				img24.setImageResource(R.drawable.star1);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 3;
			}
		});

		img24.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star2);
				img24.setImageResource(R.drawable.star2);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 4;
			}
		});

		img25.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star2);
				img24.setImageResource(R.drawable.star2);
				img25.setImageResource(R.drawable.star2);
				Eva2 = 5;
			}
		});

		// Row 3 follows the same pattern and stores the star count in Eva3.
		img31.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star1);
				img33.setImageResource(R.drawable.star1);
				img34.setImageResource(R.drawable.star1);
				img35.setImageResource(R.drawable.star1);
				Eva3 = 1;
			}
		});

		img32.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star1);
				img34.setImageResource(R.drawable.star1);
				img35.setImageResource(R.drawable.star1);
				Eva3 = 2;
			}
		});

		img33.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star2);
				img34.setImageResource(R.drawable.star1);
				img35.setImageResource(R.drawable.star1);
				Eva3 = 3;
			}
		});

		img34.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star2);
				img34.setImageResource(R.drawable.star2);
				img35.setImageResource(R.drawable.star1);
				Eva3 = 4;
			}
		});

		img35.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star2);
				img34.setImageResource(R.drawable.star2);
				img35.setImageResource(R.drawable.star2);
				Eva3 = 5;
			}
		});

		// Row 4 follows the same pattern and stores the star count in Eva4.
		img41.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star1);
				img43.setImageResource(R.drawable.star1);
				img44.setImageResource(R.drawable.star1);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 1;
			}
		});

		img42.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star1);
				img44.setImageResource(R.drawable.star1);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 2;
			}
		});

		img43.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star2);
				img44.setImageResource(R.drawable.star1);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 3;
			}
		});

		img44.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star2);
				img44.setImageResource(R.drawable.star2);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 4;
			}
		});

		img45.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star2);
				img44.setImageResource(R.drawable.star2);
				img45.setImageResource(R.drawable.star2);
				Eva4 = 5;
			}
		});

		// Shown only after all listeners are bound, so no star can be tapped before its handler is
		// set.
		dialog.show();
	}

	/**
	 * Appends three fixed rows, one value to each of the three parallel lists per row, so indexes
	 * stay aligned.
	 */
	private void getEvaluate() {
		arrEvaUser.add("李白");
		arrEvaTime.add("2013-8-29 12:00:00");
		arrEvaContent
				.add("aaaaaaaaaaaaaaaaaaaaaaaabbbbbbbbbbbbbbbbbbbbbbccccccccccccccccccccccccddddddd");

		arrEvaUser.add("杜甫");
		arrEvaTime.add("2013-8-29 13:00:00");
		arrEvaContent.add("aaaaaaaaaaaaaaaaaaaaaaaabbbbb");

		arrEvaUser.add("白居易");
		arrEvaTime.add("2013-8-29 14:00:00");
		arrEvaContent
				.add("aaaaaaaaaaaaaaaaaaaaaaaabbbbb\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29\u8e29");
	}

	/**
	 * Short toast on this activity; used for network, posting and permission messages.
	 */
	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Back steps from ratings to detail to list, and finishes only from the list; handled cases
	 * return false, and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showWindow == 1) {
				finish();
				return false;
			} else if (showWindow == 2) {
				showMain();
				return false;
			} else if (showWindow == 3) {
				showContentInfo(curPosition);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the list screen holds lvInfo's adapter, so on other screens nothing is notified; the
	 * result flag is not read.
	 */
	private void refreshList(boolean result) {
		if (showWindow == 1) {
			BaseAdapter sAdapter = ((BaseAdapter) lvInfo.getAdapter());
			sAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Without a network only a toast is shown and the lists keep their rows.
	 */
	private void getListInfo() {
		if (!webConnect.networkAvailable(anounceActivity.this)) {
			showTip("网络连接失败，无法获取防范提示信息！");
		} else {
			// Clearing and notifying before the fetch empties the list on screen while the new
			// page loads.
			arrInfo.clear();
			arrInfoContent.clear();
			refreshList(true);
			// 开启工作线程
			new Thread(new Runnable() {
				// The message and bundle are created when the Runnable is built, and each Runnable
				// sends at most one message.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				// Puts one boolean under msgType and sends it to the main-thread handler.
				private void sendMessage(String msgType, boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				// Runs on the worker thread, so it writes hintCount and pageCount but leaves the
				// list fields alone.
				public void run() {
					try {
						// First call: the total notice count for serviceId, read from ReplyObject
						// when Status is 200.
						String strResult = myApp.webSrv.GetNoticeTotle(
								myApp.userBase
										.ConvertToJson(myApp.userBase),
								serviceId, "");
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser
								.nextValue();
						if (person.getInt("Status") == 200) {
							hintCount = person.getInt("ReplyObject");

							// Ceiling division: 23 notices give 23 / 10 = 2, and 23 > 20 raises it
							// to 3 pages; 20 notices stay at 2.
							pageCount = hintCount / 10;
							if (hintCount > pageCount * 10) {
								pageCount++;
							}

							if (hintCount > 0) {
								// The start index counts from 1: curPage 3 asks for ten rows
								// starting at 21.
								String result = myApp.webSrv.GetNoticeList(
										myApp.userBase
												.ConvertToJson(myApp.userBase),
										serviceId, (curPage - 1) * 10 + 1, 10);
								JSONTokener jsonParser1 = new JSONTokener(
										result);
								JSONObject person1 = (JSONObject) jsonParser1
										.nextValue();
								if (person1.getInt("Status") == 200) {
									JSONArray arrCommunityList = person1
											.getJSONArray("ReplyObject");
									final ArrayList<String> newInfo = new ArrayList<String>();
									final ArrayList<String> newInfoContent = new ArrayList<String>();
									for (int i = 0; i < arrCommunityList
											.length(); i++) {
										// Each array element is read as a string and parsed again
										// into an object for NoticeCaption and NoticeInfo.
										JSONTokener fileObject = new JSONTokener(
												arrCommunityList.getString(i));
										JSONObject resultFile = (JSONObject) fileObject
												.nextValue();
										newInfo.add(resultFile
												.getString("NoticeCaption"));
										newInfoContent.add(resultFile.getString("NoticeInfo"));	
										Log.d("arrInfoContent",resultFile.getString("NoticeInfo"));
									}
									// The collected rows are swapped in on the main thread, where
									// the adapter reads the lists, so the worker never touches
									// them.
									handler.post(new Runnable() {
										public void run() {
											arrInfo.clear();
											arrInfoContent.clear();
											arrInfo.addAll(newInfo);
											arrInfoContent.addAll(newInfoContent);
											refreshList(true);
										}
									});
								}
							}
							// Sent after the post on the same handler, so the list is refreshed
							// again once the new rows are in place.
							sendMessage("hintCount", true);
						} else {
							sendMessage("hintCount", false);
						}
					} catch (Exception e) {
						sendMessage("hintCount", false);
					}
				}
			}).start();
		}
	}

	// 定义Handler对象
	public final Handler handler = new Handler(Looper.getMainLooper()) {// UI
																		// Thread
		@Override
		public void handleMessage(Message msg) {
			// 接收消息并且去更新UI线程上的控件内容
			if (msg.getData().containsKey("hintCount")) {
				// Runs on the main looper; a hintCount message refreshes the list whatever its
				// value.
				boolean result = msg.getData().getBoolean("hintCount");
				refreshList(result);
			} else if (msg.getData().containsKey("qryCommunity")) {
				msg.getData().getBoolean("qryCommunity");
			} else if (msg.getData().containsKey("joinCommunity")) {
				msg.getData().getBoolean("joinCommunity");
			}
		}
	};
}
