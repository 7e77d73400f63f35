/*
 * Lists the user's own reports. Each onResume starts a worker thread that asks for up to 50
 * records of service type serviceId, parses them with readReports and reverses them. The worker
 * then signals a main-thread Handler, and refreshList copies the result into the adapter's list.
 * The static readReports and ReportAdapter are also used by reportListActivity, so any change to
 * them affects both tabs. The getting flag refuses overlapping requests, and arrTmpReport is only
 * copied into the adapter's list after success.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dalderix.mini.policeman.object.QuestionAnswer;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Tab "我的举报" of reportMainActivity: the user's own clue reports (QuestionAnswer records of
 * bptype 201001), newest first, fetched again each time the tab comes back to the foreground.
 */
public class reportMineActivity extends Activity {
	private MiniSecApp myApp;
	ReportAdapter listAdapter;
	ListView lvReport;
	TextView tvHint;
	int serviceId = 201001;
	boolean getting = false;
	private List<QuestionAnswer> arrReport = new ArrayList<QuestionAnswer>();
	private List<QuestionAnswer> arrTmpReport = new ArrayList<QuestionAnswer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) this.getApplication();
		setContentView(R.layout.report_mine);
		tvHint = (TextView) findViewById(R.id.tvHint);
		tvHint.setVisibility(View.INVISIBLE);
		lvReport = (ListView) findViewById(R.id.lvReport);
		listAdapter = new ReportAdapter(this, arrReport);
		lvReport.setAdapter(listAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getReportList();
	}

	private void getReportList() {
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，暂时无法获取举报信息！");
			return;
		} else if (getting) {
			showTip("系统正在获取数据，请稍后再试！");
			return;
		}
		getting = true;
		new Thread(new Runnable() {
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
					// Cleared here because readReports only appends.
					arrTmpReport.clear();
					String strResult = myApp.webSrv.GetQuestionAnswerList(
							myApp.userBase.ConvertToJson(myApp.userBase),
							serviceId, -1, -1, 1, 50);
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					if (person.getInt("Status") != 200) {
						sendMessage("getList", false);
						return;
					}
					// If parsing throws partway, the catch reports failure, and refreshList
					// ignores the partial temporary list.
					readReports(person, arrTmpReport);
					// 倒序排序: the server lists them oldest first
					Collections.reverse(arrTmpReport);
					sendMessage("getList", true);
				} catch (Exception e) {
					sendMessage("getList", false);
				}
			}
		}).start();
	}

	private void refreshList(boolean result) {
		getting = false;
		if (result) {
			// Replaces rather than appends, since every fetch returns the whole list.
			arrReport.clear();
			arrReport.addAll(arrTmpReport);
			listAdapter.notifyDataSetChanged();
			tvHint.setVisibility(arrReport.size() == 0 ? View.VISIBLE : View.INVISIBLE);
		} else {
			showTip("获取举报信息失败！");
		}
	}

	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("getList")) {
				refreshList(msg.getData().getBoolean("getList"));
			}
		}
	};

	/**
	 * Rows of report_item: time and progress, the report text, the attachment count and, once
	 * answered (RequesStatus 2), the officer's reply. Shared with reportListActivity.
	 */
	/** The reports of a list reply (an empty or "null" list holds none) added to the list. */
	static void readReports(JSONObject person, List<QuestionAnswer> reports) throws Exception {
		// The raw text is read first, so an empty or "null" ReplyObject is caught before
		// getJSONArray, which would throw on it.
		String strList = person.getString("ReplyObject");
		if (strList.compareTo("") != 0 && strList.compareTo("null") != 0) {
			JSONArray arrList = person.getJSONArray("ReplyObject");
			for (int i = 0; i < arrList.length(); i++) {
				QuestionAnswer report = new QuestionAnswer();
				// Each element is parsed from its string form by QuestionAnswer itself. Reports
				// are appended and the target list is never cleared here, so callers clear it
				// first.
				report.converToObjectFromList(arrList.getString(i));
				reports.add(report);
			}
		}
	}

	/**
	 * Reads the list it was given directly, without copying. The activity changes that same list
	 * and then calls notifyDataSetChanged.
	 */
	static class ReportAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<QuestionAnswer> list;

		public ReportAdapter(Context context, List<QuestionAnswer> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view in the row is set again on each call and no text
			// from an earlier report remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.report_item, null);
			}
			QuestionAnswer report = list.get(position);
			String status;
			// Any status other than 0 or 1 is shown as finished, for example 2 or an unexpected 5.
			if (report.RequesStatus == 0)
				status = "未处理";
			else if (report.RequesStatus == 1)
				status = "处理中";
			else
				status = "已处理完成";
			((TextView) convertView.findViewById(R.id.tvTime)).setText("举报时间:" + report.RequestDate + "  " + status);
			((TextView) convertView.findViewById(R.id.tvInfo)).setText(report.RequestInfo);
			((TextView) convertView.findViewById(R.id.tvFiles)).setText("附件(" + report.FileList.size() + ")");
			TextView tvReply = (TextView) convertView.findViewById(R.id.tvReply);
			// Only status 2 shows the reply. A recycled row that showed a reply is set back to
			// GONE.
			if (report.RequesStatus == 2) {
				tvReply.setText("民警回复:" + report.ReplyInfo + "\n回复时间:" + report.ReplyDate);
				tvReply.setVisibility(View.VISIBLE);
			} else {
				tvReply.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
