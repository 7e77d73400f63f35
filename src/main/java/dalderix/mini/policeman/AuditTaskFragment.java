/*
 * Shows a list of work items for the current user, reloading them from the web service every time
 * the fragment resumes. onResume clears the shown list and calls getListInfo, which fetches and
 * parses JSON on a new thread into MyWork objects, naming each service from assets/work.xml. It
 * then posts the result to mHandler. On the handler's thread, the full result replaces allWorkList
 * and dealGetWorkResult copies the items with the pending status label into workList, the list the
 * adapter shows. Handler messages refresh the adapter and close the progress dialog, and a tap
 * opens a detail screen chosen by user type.
 */
package dalderix.mini.policeman;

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

/***
 * 审核任务
 *
 */
public class AuditTaskFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    private MyWork mWorks; // 自定义MyWork实体对象

    // 事务列表
    private List<MyWork> workList = new ArrayList<MyWork>(); // 当前显示的事务列表
    /**
     * allWorkList holds every parsed item from the last successful fetch; workList is the filtered
     * subset and is the same object given to the adapter, so it is only changed in place
     * (clear/add), never reassigned.
     */
    private List<MyWork> allWorkList = new ArrayList<MyWork>(); // 从服务器获取的全部事务
    private Context mContext = null;
    WorkAdapter mAdapter = null; // 声明一个ListAdapter适配器

    /**
     * Shown when getListInfo starts and closed by each handler message, apart from the path where
     * dealGetWorkResult sends nothing.
     */
    ProgressDialog proDialog = null; // 进度条

    ListView listview;
    private View mMainView;
    private MiniSecApp myApp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("AuditTaskFragment>>>>===", "AuditTaskFragment-->onCreate()");

        // The view is built here rather than in onCreateView, so a single view is kept and
        // returned for the fragment's whole life; attachToRoot is false, so the view pager only
        // supplies layout parameters.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mMainView = inflater.inflate(R.layout.fragment1,
                (ViewGroup) getActivity().findViewById(R.id.viewpager), false);

        listview = (ListView) mMainView.findViewById(R.id.lvChat);
        listview.setOnItemClickListener(this);

        proDialog = new ProgressDialog(mMainView.getContext());
        proDialog.setCancelable(true);
        proDialog.setTitle("提示");
        proDialog.setMessage("努力加载中...");
        // The adapter keeps a reference to workList, so every later change to that list must be
        // followed by notifyDataSetChanged.
        mAdapter = new WorkAdapter(myWorkListActivity.myApp.getApplicationContext(), workList); // 获取列表（参数1为上下文，参数2为数据集合）
        listview.setAdapter(mAdapter); // 加载适配器


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v("huahua", "fragment1-->onCreateView()");
        // 视图在onCreate中已创建，复用前先从原父容器中移除
        ViewGroup p = (ViewGroup) mMainView.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
            Log.v("huahua", "fragment1-->移除已存在的View");
        }
        return mMainView;
    }

    public void onDestroy() {
        super.onDestroy();
        // Drops the only reference to the view; a new one is only built by the next onCreate.
        if (mMainView != null) {
            mMainView = null;
        }
        Log.v("huahua", "fragment1-->onDestroy()");
    }

    public void onPause() {
        super.onPause();
        Log.v("huahua", "fragment1-->onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Emptying the rows first hides stale items while the reload runs; because this runs on
        // every resume, coming back from a detail screen also refetches.
        if (workList.size() > 0) {
            workList.clear();
            mAdapter.notifyDataSetChanged();
        }
        getListInfo();
        Log.v("AuditTaskFragment onResume=", "执行刷新操作了");
    }

    // 事务Handler
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mAdapter.notifyDataSetChanged(); // 通知Adapter更新内容
                    Toast.makeText(myWorkListActivity.myApp
                            .getApplicationContext(), "更新成功！", Toast.LENGTH_SHORT).show();
                    if (proDialog != null) {
                        proDialog.dismiss();
                    }
                    break;
                // No adapter refresh is needed here because onResume already cleared workList and
                // notified the adapter.
                case 1: // 显示提示信息
                    if (proDialog != null) {
                        proDialog.cancel();
                    }
                    Toast.makeText(myWorkListActivity.myApp
                            .getApplicationContext(), "数据为空", Toast.LENGTH_SHORT).show();
                    break;
                case -1: // 显示异常信息
                    Toast.makeText(myWorkListActivity.myApp
                            .getApplicationContext(), "数据获取异常！", Toast.LENGTH_SHORT).show();
                    if (proDialog != null) {
                        proDialog.dismiss();
                    }
                    break;
                case 2: // 没有符合条件的事务
                    mAdapter.notifyDataSetChanged(); // 通知Adapter更新内容
                    if (proDialog != null) {
                        proDialog.dismiss();
                    }
                    break;
            }
        }

        ;
    };
    /**
     * Runs on the handler's thread after allWorkList has been replaced. If allWorkList is empty it
     * sends no message, so the dialog stays open. For example, a user of type 0 whose three items
     * are labelled under review, approved and under review gets two rows and message 0.
     */
    private void dealGetWorkResult() {

        if (allWorkList.size() > 0) {
            // The labels compared here are the ones getListInfo assigns from ReplyStatus 0 for
            // each user type, so only status-0 items are kept.
            if (myWorkListActivity.myApp.user.UserType == 0) {
                for (MyWork mWork : allWorkList) {
                    if (mWork.getDealStatus().equals("审核中")) { // 审核中的
                        // contains relies on MyWork's equals, so duplicates are only skipped as
                        // far as that method defines equality.
                        if (!workList.contains(mWork)) {
                            workList.add(mWork);
                        }
                    }
                }
            } else {
                for (MyWork mWork : allWorkList) {
                    if (mWork.getDealStatus().equals("未处理")) { // 未处理的
                        if (!workList.contains(mWork)) {
                            workList.add(mWork);
                        }
                    }
                }
            }

            Log.e("dealGetWorkResult", "workList size1==" + workList.size());

            if (workList.size() > 0) {


                mHandler.sendEmptyMessage(0);
            } else {

                Log.e("dealGetWorkResult", "workList size2==" + workList.size());

                mHandler.sendEmptyMessage(2);
            }
        }
    }
    /**
     * Shows the dialog on the calling thread, then does the network request and parsing on a new
     * thread so the UI thread is not blocked.
     */
    private void getListInfo() {
        proDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Items are collected in a local list and handed over only in the posted
                    // runnable, so the shared lists and the adapter data are never changed off the
                    // handler's thread.
                    final List<MyWork> fetchedList = new ArrayList<MyWork>();
                    // 向网络接口请求查询事务信息
                    String strResult = "";
                    // Both calls send the userBase object as JSON; type 0 users use
                    // GetWorkAcceptList, and all other types use GetWorkAcceptListByPolice with
                    // fewer arguments, both passing 50 as the last one.
                    if (myWorkListActivity.myApp.user.UserType == 0) {
                        // 市民用户
                        strResult = myWorkListActivity.myApp.webSrv
                                .GetWorkAcceptList(
                                        myWorkListActivity.myApp.userBase
                                                .ConvertToJson(myWorkListActivity.myApp.userBase),
                                        -1, -1, -1, -1, 50);
                    } else {
                        strResult = myWorkListActivity.myApp.webSrv
                                .GetWorkAcceptListByPolice(
                                        myWorkListActivity.myApp.userBase
                                                .ConvertToJson(myWorkListActivity.myApp.userBase),
                                        -1, -1, 50);
                    }

                    JSONTokener jsonParser = new JSONTokener(strResult);
                    Log.i("getListInfo>>>===", "getListInfo==" + strResult);
                    // 取json对象
                    JSONObject person = (JSONObject) jsonParser.nextValue();
                    Log.d("status", person.getString("Status"));// 调试用
                    if(person.getInt("Status") == 200) {

                        // 取json数组
                        JSONArray array = person.getJSONArray("ReplyObject");
                        if (array.length() != 0) {
                            // 取json数组
                            JSONArray arrCommunityList = person.getJSONArray("ReplyObject");
                            for (int index = 0; index < arrCommunityList.length(); index++) {
                                // 取json数组中的下标为index的元素，元素以json对象来存储

                                JSONTokener fileObject = new JSONTokener(arrCommunityList.getString(index));
                                JSONObject resultFile = (JSONObject) fileObject.nextValue();

                                // getServiceName opens and scans work.xml once for each item.
                                int t = resultFile.getInt("bptype");
                                String tt = getServiceName(t);


                                MyWork workEntity = new MyWork();
                                workEntity.setServiceId(t);

                                workEntity.setServiceName(tt);
                                workEntity.setWorkId(resultFile.getString("id"));
                                // For type 0, statuses 0 to 3 map to four review labels; for other
                                // users, 1 and 2 both map to the processed label. Any other value
                                // leaves tt holding the service name, so that item never passes
                                // the filter.
                                t = resultFile.getInt("ReplyStatus");

                                if(myWorkListActivity.myApp.user.UserType == 0){
                                    // 市民用户
                                    if(t == 0){
                                        tt = "审核中";
                                    } else if(t == 1) {
                                        tt = "审核通过";
                                    } else if(t == 2) {
                                        tt = "审核不通过";
                                    }else if(t == 3) {
                                        tt = "用户终止";
                                    }
                                } else {
                                    // 警员用户
                                    if(t == 0){
                                        tt = "未处理";
                                    } else if(t == 1) {
                                        tt = "已处理";
                                    } else if(t == 2) {
                                        tt = "已处理";
                                    }else if(t == 3) {
                                        tt = "用户终止";
                                    }
                                }
                                workEntity.setDealStatus(tt);

                                t = resultFile.getInt("IsRead");
                                if (tt == "未处理")
                                    workEntity.setNewMsgCount(1);
                                else
                                    workEntity.setNewMsgCount(0);
                                // A missing key here throws JSONException, which abandons the
                                // whole fetch with message -1 rather than skipping the one item.
                                workEntity.setRequestTime(resultFile.getString("RequesTime"));
                                workEntity.setApplyName(resultFile.getString("ApplyName"));
                                workEntity.setApplyNO(resultFile.getString("ApplyIDNum"));
                                workEntity.setApplyTel(resultFile.getString("ApplyPhone"));
                                workEntity.setApplyInfo(resultFile.getString("ApplyInfo"));

                                workEntity.ReplyDept = resultFile.getString("ReplyDept");
                                // For these two bptype values the DepartMent key is not read and
                                // the department is left empty; every other type requires that
                                // key.
                                if(resultFile.getInt("bptype") == 601001 || resultFile.getInt("bptype") == 601002){
                                    workEntity.policeDept = "";
                                } else {
                                    workEntity.policeDept = resultFile.getString("DepartMent");
                                }
                                // 将新实例workEntity添加到列表
                                fetchedList.add(workEntity);
                            }

                            // Runs on the handler's thread. The order matters: replace
                            // allWorkList, empty workList, then filter, so rows from an earlier
                            // load cannot remain.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    allWorkList.clear();
                                    allWorkList.addAll(fetchedList);
                                    workList.clear();
                                    dealGetWorkResult();
                                }
                            });

                        } else {
                            mHandler.sendEmptyMessage(1);
                        }
                    }else {
                        // 显示异常信息
                        mHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // 发送消息
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }).start();

    }

    // 从assets/work.xml中查找业务类型对应的名称
    private String getServiceName(int serviceId) {
        // Returned when no work_type entry matches, or when opening or parsing the asset throws,
        // because the exception is discarded.
        String s = "其它";

        AssetManager asset = myWorkListActivity.myApp.getApplicationContext()
                .getAssets();
        try {
            boolean hasFound = false;
            InputStream input = asset.open("work.xml");
            XmlPullParserFactory pullFactory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser parser = pullFactory.newPullParser();
            parser.setInput(input, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String typeName = parser.getName();
                        if ("work_type".equals(typeName)) {
                            // Attributes are read by position: the first is taken as the id and
                            // the second as the name. The id is compared as text with the decimal
                            // serviceId, so 12 matches "12" but not "012".
                            String strId = parser.getAttributeValue(0);
                            if (strId.compareTo(String.valueOf(serviceId)) == 0) {
                                s = parser.getAttributeValue(1);
                                hasFound = true;
                            }

                        }
                        break;
                }
                // Stops at the first matching element instead of reading the rest of the document.
                if (hasFound == true) {
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
        }
        return s;
    }

    public void onStart() {
        super.onStart();
        Log.v("huahua", "fragment1-->onStart()");
    }

    public void onStop() {
        super.onStop();
        Log.v("huahua", "fragment1-->onStop()");
    }

    // 处理数据列表点击事件
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Type 0 opens myWorkInfoActivity with the item's fields as extras, type 1 opens
        // myWorkTransActivity with a built URL, and any other type does nothing on a tap.
        if (myWorkListActivity.myApp.user.UserType == 0) {
            // 显示事务详情
            Intent i = new Intent(myWorkListActivity.myApp
                    .getApplicationContext(), myWorkInfoActivity.class); // 打开myWorkInfoActivity页面
            i.putExtra("bpid", workList.get(position).workId);// 将文本对象传入下一个页面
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

            // Request code 1; the result only reaches onActivityResult, and the list is refreshed
            // by the onResume that follows.
            startActivityForResult(i, 1);

        } else if (myWorkListActivity.myApp.user.UserType == 1) {
            // Stores the selected id on the shared application object for use outside this
            // fragment.
            myWorkListActivity.myApp.transWorkId = workList.get(position).workId;
            // 显示事务详情
            Intent i = new Intent(myWorkListActivity.myApp
                    .getApplicationContext(), myWorkTransActivity.class); // 打开myWorkTransActivity页面
            // 拼url
            String str = myWorkListActivity.myApp.webUrl + "/BusinessManage/PhoneApp/index?Id="
                    + workList.get(position).workId;
            // The password is percent-encoded with Uri.encode before it is added as the pwd query
            // parameter; the id and police number are added as they are.
            str += "&user=" + myWorkListActivity.myApp.user.PoliceNumber + "&pwd="
                    + Uri.encode(myWorkListActivity.myApp.user.Password);
            i.putExtra("webUrl", str);

            startActivityForResult(i, 1);
        }


    }

    // 返回结果处理
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 1001 and 1002 are only logged and change no state.
        if (resultCode == 1001) {
            Log.i("onActivityResult", "onActivityResult resultCode="
                    + resultCode);
        }

        if (resultCode == 1002) {
            Log.i("onActivityResult", "onActivityResult resultCode="
                    + resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
