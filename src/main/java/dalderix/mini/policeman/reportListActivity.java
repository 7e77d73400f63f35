/*
 * Shows public reports page by page. Each fetch runs on a worker thread, and its outcome returns
 * through a main-thread Handler. onResume reloads page 1, and scrolling to the last row loads the
 * next page. Each fetch first asks for the total to compute pageCount, then loads one page into
 * arrTmpReport, and refreshList replaces or extends arrReport. The getting flag stops a second
 * fetch from starting while one is running, and curPage steps back whenever a fetch fails.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.QuestionAnswer;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Tab "他人举报" of reportMainActivity: the public clue reports, countPerPage at a time; scrolling
 * to the last row fetches the next page and appends it.
 */
public class reportListActivity extends Activity {
	private MiniSecApp myApp;
	reportMineActivity.ReportAdapter listAdapter;
	ListView lvReport;
	TextView tvPage, tvHint;
	/**
	 * curPage is 1-based. The worker thread sets hintCount and pageCount from the server's total.
	 */
	int pageCount = 0, hintCount = 0, curPage = 1, countPerPage = 10;
	boolean getting = false;
	private List<QuestionAnswer> arrReport = new ArrayList<QuestionAnswer>();
	private List<QuestionAnswer> arrTmpReport = new ArrayList<QuestionAnswer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) this.getApplication();
		setContentView(R.layout.report_list);
		tvPage = (TextView) findViewById(R.id.tvPage);
		tvHint = (TextView) findViewById(R.id.tvHint);
		tvHint.setVisibility(View.INVISIBLE);
		lvReport = (ListView) findViewById(R.id.lvReport);
		listAdapter = new reportMineActivity.ReportAdapter(this, arrReport);
		lvReport.setAdapter(listAdapter);
		lvReport.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops on the very last row, no fetch is running
				// and pages remain.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !getting && curPage < pageCount) {
					curPage++;
					getReportList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!getting) {
			curPage = 1;
			getReportList();
		}
	}

	private void getReportList() {
		if (!webConnect.networkAvailable(this)) {
			// Undoes the page step made by the scroll listener, so the same page is requested
			// again next time.
			if (curPage > 1) curPage--;
			showTip("网络连接失败，暂时无法获取举报信息！");
			return;
		}
		getting = true;
		new Thread(new Runnable() {
			// One Message and one Bundle serve each fetch, and every path through run calls
			// sendMessage exactly once.
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();

			private void sendMessage(String msgType, boolean result) {
				bundle.putBoolean(msgType, result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

			@Override
			public void run() {
				try {
					// The worker fills only the temporary list. arrReport, which the adapter
					// reads, changes only in refreshList on the main thread.
					arrTmpReport.clear();
					String qui = myApp.userBase.ConvertToJson(myApp.userBase);
					JSONObject personP = (JSONObject) new JSONTokener(
							myApp.webSrv.GetPublicReportTotle(qui)).nextValue();
					if (personP.getInt("Status") != 200) {
						sendMessage("getList", false);
						return;
					}
					hintCount = personP.getInt("ReplyObject");
					// Rounds up. For 23 reports at 10 per page, 23 / 10 = 2, and 23 > 20 adds one
					// page, giving 3. Exactly 20 reports give 2 pages.
					pageCount = hintCount / countPerPage;
					if (hintCount > countPerPage * pageCount) pageCount++;
					// With no reports, the page request is skipped, and the successful empty
					// result shows the hint.
					if (hintCount == 0) {
						sendMessage("getList", true);
						return;
					}
					String strResult = myApp.webSrv.GetPublicReportList(qui,
							countPerPage * (curPage - 1) + 1, countPerPage);
					JSONObject person = (JSONObject) new JSONTokener(strResult).nextValue();
					if (person.getInt("Status") != 200) {
						sendMessage("getList", false);
						return;
					}
					reportMineActivity.readReports(person, arrTmpReport);
					sendMessage("getList", true);
				} catch (Exception e) {
					sendMessage("getList", false);
				}
			}
		}).start();
	}

	private void refreshList(boolean result) {
		// Cleared on the main thread, so the next scroll or resume can start a new fetch.
		getting = false;
		if (result) {
			// Page 1 replaces the rows; later pages are appended below them.
			if (curPage == 1) arrReport.clear();
			arrReport.addAll(arrTmpReport);
			listAdapter.notifyDataSetChanged();
			tvPage.setText("第" + curPage + "/共" + pageCount + "页");
			tvHint.setVisibility(hintCount == 0 ? View.VISIBLE : View.INVISIBLE);
		} else {
			if (curPage > 1) curPage--;
			showTip("获取举报信息失败！");
		}
	}

	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Bound to the main looper, so refreshList updates views on the UI thread even though the
	 * worker sends the message.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("getList")) {
				refreshList(msg.getData().getBoolean("getList"));
			}
		}
	};
}
