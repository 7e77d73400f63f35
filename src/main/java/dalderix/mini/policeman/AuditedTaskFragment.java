/*
 * Fetches a list of work requests from a web service on a background thread and shows a filtered
 * subset in a list view. The response's JSON items are turned into MyWork objects, with service
 * type ids mapped to names from the work.xml asset. The parsed results are then filtered by the
 * current user's type. All of this runs again on each onResume. The fetched list (allWorkList) and
 * the displayed list (workList) are changed only inside mHandler callbacks, which also dismiss the
 * progress dialog. Tapping a row opens either a detail screen or a web page, depending on the user
 * type.
 */
package dalderix.mini.policeman;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint("NewApi")
public class AuditedTaskFragment extends Fragment implements AdapterView.OnItemClickListener {
	private MiniSecApp myApp;
	/**
	 * Holds every item parsed from the last successful response; the displayed rows are a filtered
	 * subset of it.
	 */
	private List<MyWork> allWorkList = new ArrayList<MyWork>();
	/**
	 * Backs the adapter directly, so any change to this list shows up only after
	 * notifyDataSetChanged is called.
	 */
	private List<MyWork> workList = new ArrayList<MyWork>();
	private View mMainView;
	private Context mContext = null;
	WorkAdapter mAdapter =null;
	ListView listview;
	ProgressDialog proDialog = null;
	private MyWork mWorks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("AuditTaskFragment>>>>===", "AuditTaskFragment-->onCreate()");

		LayoutInflater mInflater = getActivity().getLayoutInflater();
		// The view is inflated once, here, rather than in onCreateView, so the same view object is
		// returned each time the fragment's view is recreated. The view pager is passed only to
		// supply layout params, since attachToRoot is false.
		mMainView = mInflater.inflate(R.layout.fragment1, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
	
		listview = (ListView) mMainView.findViewById(R.id.lvChat);
		listview.setOnItemClickListener(this);
		mAdapter = new WorkAdapter(myWorkListActivity.myApp.getApplicationContext(), workList);
		listview.setAdapter(mAdapter);
		// Shown by getListInfo and dismissed in every branch of mHandler.
		proDialog = new ProgressDialog(mMainView.getContext());
		proDialog.setCancelable(true);
		proDialog.setTitle("提示");
		proDialog.setMessage("努力加载中。。。");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("huahua", "fragment1-->onCreateView()");

		// A view that still has a parent cannot be added to a new container, so the reused view is
		// detached first. Note that removeAllViewsInLayout clears every child of the old parent,
		// not just this view.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
			Log.v("huahua", "fragment1-->移除已存在的View");
		}

		return mMainView;
	}

	public void onDestroy() {
		super.onDestroy();

		if (mMainView != null) {
			mMainView = null;
		}
		Log.v("huahua", "fragment1-->onDestroy()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("huahua", "fragment1-->onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the rows from the previous load before fetching again, so stale items are not
		// shown while the request runs.
		if(workList.size() >0){
			workList.clear();
			mAdapter.notifyDataSetChanged();
		}
		getListInfo();
		Log.v("huahua", "fragment1-->onResume()");
	}
	/**
	 * Built on the thread that creates the fragment, so its messages and posted runnables run on
	 * that thread. Message codes: -1 means a failed request or parse, 1 means the server returned
	 * an empty array, 2 means nothing survived filtering, and 0 means any other completion.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				mAdapter.notifyDataSetChanged();
				if (proDialog != null)
					proDialog.dismiss();
				Toast.makeText(myWorkListActivity.myApp.getApplicationContext(), "数据获取异常！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				mAdapter.notifyDataSetChanged();
				if (proDialog != null)
					proDialog.dismiss();
				break;
			case 1:
				mAdapter.notifyDataSetChanged();
				if (proDialog != null)
					proDialog.dismiss();
				Toast.makeText(myWorkListActivity.myApp.getApplicationContext(), "数据为空", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				mAdapter.notifyDataSetChanged();
				if (proDialog != null)
					proDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Keeps only approved items for user type 0, and only handled items for every other type. For
	 * example, with type 0 and statuses [in review, approved], one row remains and message 0 is
	 * sent. If allWorkList is empty, message 0 is sent as well.
	 */
	private void dealGetWorkResult() {
		if (allWorkList.size() > 0) {
		if (myWorkListActivity.myApp.user.UserType == 0) {
			// 处理用户查看进度
			for (MyWork mWork : allWorkList) {

				if (mWork.dealStatus.equals("审核通过")) {
					workList.add(mWork);
				} else {
					workList.remove(mWork);
				}
			}
		} else {
			// 处理警察查看回复记录
			for (MyWork mWork : allWorkList) {

				if (mWork.dealStatus.equals("已处理")) {
					workList.add(mWork);
				} else {
					workList.remove(mWork);
				}
			}
		}
				if (workList.size() == 0)
				mHandler.sendEmptyMessage(2);
			else
				mHandler.sendEmptyMessage(0);
		} else {
			mHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Runs the network call off the UI thread. Results go into a local list and are handed over
	 * through mHandler.post, so the shared lists are only modified on the handler's thread.
	 */
	private void getListInfo() {
		proDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<MyWork> results = new ArrayList<MyWork>();
					String strResult;
					if (myWorkListActivity.myApp.user.UserType == 0) {
						strResult = myWorkListActivity.myApp.webSrv.GetWorkAcceptList(
								myWorkListActivity.myApp.userBase.ConvertToJson(myWorkListActivity.myApp.userBase), -1,
								-1, -1, -1, 50);
					} else {
						strResult = myWorkListActivity.myApp.webSrv.GetWorkAcceptListByPolice(
								myWorkListActivity.myApp.userBase.ConvertToJson(myWorkListActivity.myApp.userBase), -1,
								-1, 50);
					}
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					int sta = person.getInt("Status");
					// Any status other than 200 is reported as a failure. Any exception in this
					// block, such as a network error, a missing key or a failed cast, also ends in
					// message -1.
					if (sta == 200) {
						JSONArray array = person.getJSONArray("ReplyObject");
						if (array.length() != 0) {
							JSONArray arrCommunityList = person.getJSONArray("ReplyObject");
							for (int i = 0; i < arrCommunityList.length(); i++) {
								// Each element is read as a string and parsed again, which works
								// whether the element is a nested object or a JSON-encoded string.
								jsonParser = new JSONTokener(arrCommunityList.getString(i));
								JSONObject resultFile = (JSONObject) (jsonParser.nextValue());

								int t = resultFile.getInt("bptype");
								String tt = getServiceName((int) t);
								MyWork workEntity = new MyWork();
								workEntity.serviceId = (int) t;
								workEntity.serviceName = tt;
								workEntity.workId = resultFile.getString("id");
								t = resultFile.getInt("ReplyStatus");
								// Maps ReplyStatus to a label that depends on the user type. Any
								// value outside 0 to 3 leaves tt holding the service name from
								// getServiceName.
								if (myWorkListActivity.myApp.user.UserType == 0) {
									if (t == 0)
										tt = "审核中";
									else if (t == 1)
										tt = "审核通过";
									else if (t == 2)
										tt = "审核不通过";
									else if (t == 3)
										tt = "用户终止";
								} else {
									if (t == 0)
										tt = "未处理";
									else if (t == 1)
										tt = "已处理";
									else if (t == 2)
										tt = "已处理";
									else if (t == 3)
										tt = "用户终止";
								}
								workEntity.dealStatus = tt;

								// Marks the item as having one new message only when it is unread
								// and its label is the approved label.
								if (resultFile.getInt("IsRead") == 0 && tt == "审核通过")
									workEntity.newMsgCount = 1;
								else
									workEntity.newMsgCount = 0;
								workEntity.requestTime = resultFile.getString("RequesTime");
								workEntity.ApplyName = resultFile.getString("ApplyName");
								workEntity.ApplyNO = resultFile.getString("ApplyIDNum");
								workEntity.ApplyTel = resultFile.getString("ApplyPhone");
								workEntity.ApplyInfo = resultFile.getString("ApplyInfo");
								workEntity.ReplyDept = resultFile.getString("ReplyDept");
								if (resultFile.getInt("bptype") == 601001 || resultFile.getInt("bptype") == 601002) {
									// 这两类业务不显示部门名称
									workEntity.policeDept = "";
								} else {
									workEntity.policeDept = resultFile.getString("DepartMent");
								}
								results.add(workEntity);
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Replaces the shared lists in one step on the handler's
									// thread. workList is emptied before filtering so that
									// dealGetWorkResult starts from nothing.
									allWorkList.clear();
									allWorkList.addAll(results);
									workList.clear();
									dealGetWorkResult();
								}
							});
						} else
							mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(-1);

				}
			}
		}).start();
	}
	/**
	 * Reopens and scans the asset once per call, so it runs once for each parsed item. It compares
	 * the first attribute of each work_type element with the decimal form of serviceId and returns
	 * that element's second attribute. If there is no match or any error occurs, the default label
	 * is returned.
	 */
	private String getServiceName(int serviceId) {
		boolean hasFound = false;
		String s = "其它";
		AssetManager am = myWorkListActivity.myApp.getApplicationContext().getAssets();
		try {
			InputStream is = am.open("work.xml");

			XmlPullParserFactory pullFactory;
			pullFactory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = pullFactory.newPullParser();

			parser.setInput(is, "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String typeName = parser.getName();
					if ("work_type".equals(typeName)) {
						String strId = parser.getAttributeValue(0);
						if (strId.compareTo(String.valueOf(serviceId)) == 0) 
						{
							s = parser.getAttributeValue(1);
							hasFound = true;
						}
					}
					break;
				}
				// Stops at the first matching element, so later duplicates with the same id are
				// ignored.
				if (hasFound)
					break;
				eventType = parser.next();
			}
		} catch (Exception e) {

		}
		return s;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("huahua", "fragment1-->onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("huahua", "fragment1-->onStop()");
	}
	/**
	 * User type 0 opens the detail activity, passing the tapped item's fields as extras. Type 1
	 * stores the work id on the application object and opens a web activity with a URL built from
	 * the item id and the user's credentials. Any other type does nothing. The position indexes
	 * workList, so it relies on the adapter showing that same list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (myWorkListActivity.myApp.user.UserType == 0) {
			Intent i = new Intent(myWorkListActivity.myApp.getApplicationContext(), myWorkInfoActivity.class);
			i.putExtra("bpid", workList.get(position).workId);
			i.putExtra("serviceName", workList.get(position).serviceName);
			i.putExtra("unReadCount", workList.get(position).newMsgCount);
			i.putExtra("applyName", workList.get(position).ApplyName);
			i.putExtra("applyNO", workList.get(position).ApplyNO);
			i.putExtra("applyTel", workList.get(position).ApplyTel);
			i.putExtra("applyTime", workList.get(position).requestTime);
			i.putExtra("applyInfo", workList.get(position).ApplyInfo);
			i.putExtra("applyStatus", workList.get(position).dealStatus);
			i.putExtra("serviceId", workList.get(position).serviceId);
			i.putExtra("replyDept", workList.get(position).ReplyDept);
			i.putExtra("deptName", workList.get(position).policeDept);
			i.putStringArrayListExtra("list", (ArrayList) workList.get(position).list);
			startActivityForResult(i, 1);
		} else if (myWorkListActivity.myApp.user.UserType == 1) {
			myWorkListActivity.myApp.transWorkId = workList.get(position).workId;
			Intent i = new Intent(myWorkListActivity.myApp.getApplicationContext(), myWorkTransActivity.class);
			String str = myWorkListActivity.myApp.webUrl + "/BusinessManage/PhoneApp/index?Id="
					+ workList.get(position).workId;
			str += "&user=" + myWorkListActivity.myApp.user.PoliceNumber;
			// The password is URL-encoded so that characters such as & or = cannot break the query
			// string.
			str += "&pwd=" + Uri.encode(myWorkListActivity.myApp.user.Password);
			i.putExtra("webUrl", str);
			startActivityForResult(i, 1);
		}
	}
	
}
