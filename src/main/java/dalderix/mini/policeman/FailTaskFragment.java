/*
 * Shows the work items whose review status is "审核不通过", reloading them each time the fragment
 * resumes. onResume clears the visible list and calls getListInfo, which shows a progress dialog
 * and queries the web service on a worker thread, picking the query by user type, then turns each
 * JSON reply entry into a MyWork. The parsed list goes back to the main thread through mHandler,
 * which copies it into allWorkList and lets dealGetWorkResult filter it into workList, the list
 * the adapter shows. Handler codes -1, 0, 1 and 2 all refresh the adapter and dismiss the dialog,
 * differing only in the toast. A tap on a row opens either a detail screen or a web page, again by
 * user type.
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
public class FailTaskFragment extends Fragment implements AdapterView.OnItemClickListener
{
		ListView listview;
		
		/**
		 * Filtered list the adapter renders; it is changed only on the main thread, in onResume
		 * and in the runnable posted after a load.
		 */
		private List<MyWork> workList = new ArrayList<MyWork>();
		/**
		 * Every item from the last successful load, before filtering.
		 */
		private List<MyWork>allWorkList = new ArrayList<MyWork>();
		
		private Context mContext=null;
		WorkAdapter mAdapter=null;
		 private View mMainView;
		 private MiniSecApp myApp;
		 private MyWork mWorks;
		 
		ProgressDialog proDialog = null;
		/**
		 * The no-argument Handler binds to the looper of the thread creating the fragment, the UI
		 * thread, so messages and posted runnables may touch the adapter and dialog.
		 */
		private Handler mHandler = new Handler() {
			     @Override
			     public void handleMessage(Message msg) {
			         super.handleMessage(msg);

			         // Codes: -1 for a non-200 Status or any exception, 0 when filtering left
			         // items, 1 when ReplyObject was empty, 2 when nothing passed the filter; code
			         // 2 shows no toast.
			         switch (msg.what) {
			         // 数据获取异常
			         case -1:
				            mAdapter.notifyDataSetChanged();
				            if(proDialog!=null)
				            	  proDialog.dismiss();
				            Toast.makeText(myWorkListActivity.myApp.getApplicationContext(), "数据获取异常！",
									Toast.LENGTH_SHORT).show();
			             break;
			             
			         case 0:
			        	    mAdapter.notifyDataSetChanged();
							Toast.makeText(myWorkListActivity.myApp.getApplicationContext(), "更新成功！",
									Toast.LENGTH_SHORT).show();
							if(proDialog!=null)
									 proDialog.dismiss();
			         break;
			         case 1:
			        	    mAdapter.notifyDataSetChanged();
				             if(proDialog!=null)
				            	  proDialog.dismiss();
								Toast.makeText(myWorkListActivity.myApp.getApplicationContext(), "数据为空",
										Toast.LENGTH_SHORT).show();
			         break;

			         case 2:
			        	    mAdapter.notifyDataSetChanged();
				             if(proDialog!=null)
				            	  proDialog.dismiss();
			        break;
			        default:
			        break;	 
			         }
			     }
			 };
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.v("AuditTaskFragment>>>>===", "AuditTaskFragment-->onCreate()");
			
			// The view is built once here, not in onCreateView; the viewpager is passed with
			// attach false only to supply layout parameters.
			LayoutInflater inflaterChat=getActivity().getLayoutInflater();
			ViewGroup parentViewChat=(ViewGroup)getActivity().findViewById(R.id.viewpager);
			mMainView = inflaterChat.inflate(R.layout.fragment1,parentViewChat,false);
			
			 listview=(ListView)mMainView.findViewById(R.id.lvChat);
			 listview.setOnItemClickListener(this);
			 // The adapter keeps the workList reference, so later changes to workList show after
			 // notifyDataSetChanged.
			 mAdapter = new WorkAdapter(myWorkListActivity.myApp.getApplicationContext(), workList);
			 listview.setAdapter(mAdapter);
			 // Cancelable, so the user can close the dialog while a load is still running.
			 proDialog=new ProgressDialog(mMainView.getContext());
			 proDialog.setCancelable(true);
			 proDialog.setTitle("提示");
			 proDialog.setMessage("努力加载中。。。");

		}
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		    Log.v("huahua", "fragment1-->onCreateView()");
		    // The same mMainView is returned on every call and may still sit in an earlier parent;
		    // clearing that parent avoids adding a child that already has a parent, which throws
		    // IllegalStateException.
		    ViewGroup p = (ViewGroup) mMainView.getParent();
		    if (p != null) {
		        p.removeAllViewsInLayout();
		        Log.v("huahua", "fragment1-->移除已存在的View");
		    }
		    return mMainView;
	}
	    
	@Override
	public void onDestroy() {
			super.onDestroy();
	        
			if (mMainView != null)
				mMainView = null;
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

			// Each resume does a full reload; clearing first keeps stale rows from showing while
			// the request runs.
			if (workList.size() > 0) {
				workList.clear();
				mAdapter.notifyDataSetChanged();
			}
			getListInfo();
		    Log.v("huahua", "fragment1-->onResume()");
    }
		
      /**
       * Runs on the main thread after workList was cleared and adds each allWorkList item whose
       * dealStatus is the rejected label. Example: loaded statuses 审核中, 审核不通过, 审核不通过 leave two
       * rows and send 0; with none matching, or nothing loaded, it sends 2.
       */
      private void dealGetWorkResult(){
          if(allWorkList.size()>0)
          {
        	  for(MyWork mWork:allWorkList){
        		 // dealStatus is never null here, since the worker always sets it to a label or
        		 // the service name.
        		 if(mWork.dealStatus.equals("审核不通过"))
        	     workList.add(mWork);
        		else
        			 workList.remove(mWork);	 
        	  }
    		  if(workList.size()==0)
    		   mHandler.sendEmptyMessage(2);
    		  else
    		  { 
              mHandler.sendEmptyMessage(0);
    		  }
        }
    	else
    	{
    	mHandler.sendEmptyMessage(2);
    	}
      }
      
  	 private void getListInfo() {
  		                 // Shown on the calling thread before the worker starts; every worker path
  		                 // ends in a message or posted runnable that dismisses it.
  		                 proDialog.show();
  		                 
				         new Thread(new Runnable() {
						public void run() {		
							    try {
								final List<MyWork> loadedList = new ArrayList<MyWork>();
								String strResult;
								// UserType 0 calls GetWorkAcceptList with four -1 arguments and
								// 50; any other type calls GetWorkAcceptListByPolice with two -1
								// arguments and 50. Both pass the user base serialized to JSON.
								if(myWorkListActivity.myApp.user.UserType==0)
									strResult=myWorkListActivity.myApp.webSrv.GetWorkAcceptList(
											myWorkListActivity.myApp.userBase.ConvertToJson(myWorkListActivity.myApp.userBase),
											-1,-1,-1,-1,50);
									else
									strResult=myWorkListActivity.myApp.webSrv.GetWorkAcceptListByPolice(
											myWorkListActivity.myApp.userBase.ConvertToJson(myWorkListActivity.myApp.userBase),
											-1,-1,50); 
									// The reply must be a JSON object with an integer Status and,
									// for 200, a ReplyObject array; any other shape throws and
									// ends in code -1 from the catch.
									JSONTokener jsonParser = new JSONTokener(strResult);
									JSONObject person = (JSONObject) jsonParser.nextValue();  // 此时是一个JSONObject对象，value的值是那个数组，是一个JSONArray对象
									Log.d("status",person.getString("Status"));
									int stat=person.getInt("Status");
									if(stat==200)
									{
										JSONArray array = person.getJSONArray("ReplyObject");
										if (array.length() != 0) 
										{
											 JSONArray arrCommunityList = person.getJSONArray("ReplyObject");
                         			 		for (int i = 0; i < arrCommunityList.length(); i++) 
                         		  		  	{
		                         			 // Each element is read as a string and parsed again,
		                         			 // so both nested objects and JSON-encoded string
		                         			 // elements are accepted.
		                         			 JSONTokener fileObject = new JSONTokener(arrCommunityList.getString(i));
		                          		     JSONObject resultFile = (JSONObject) fileObject.nextValue();
		                          		     
		                          		     int t=resultFile.getInt("bptype");
		                          		     // getServiceName reads the asset XML again for every
		                          		     // entry.
		                          		     String tt=getServiceName(t);
		                          		     MyWork workEntity=new MyWork();
		                          		   workEntity.serviceId=t;
		                			       workEntity.serviceName=tt;
		                			       workEntity.workId=resultFile.getString("id");
		                			       // ReplyStatus 0 to 3 map to labels; any other value
		                			       // leaves tt as the service name, which becomes
		                			       // dealStatus and never passes the filter.
		                			       t=resultFile.getInt("ReplyStatus"); 
		                			        if(t == 0)
		                			          tt="审核中";
		                			        else if(t == 1)
		                			          tt="审核通过"; 
		                			        else if(t == 2)
	                     	 				  tt="审核不通过";
		                     	     	    else if(t==3)
		                     	     	      tt="用户终止";
		                     	     	    workEntity.dealStatus=tt;
		          		            	// newMsgCount is 1 only for an unread entry (IsRead 0)
		          		            	// given the rejected label, else 0.
		          		            	int isRead=resultFile.getInt("IsRead");
		          		            	
		          		            	if (isRead == 0&&tt=="审核不通过") 
		        							   workEntity.newMsgCount=1;
		        						 else
		        							  workEntity.newMsgCount=0;
		          		            	  
		          		            	  workEntity.requestTime=resultFile.getString("RequesTime");
		          		                 workEntity.ApplyName=resultFile.getString("ApplyName");
		          		                 workEntity.ApplyNO=resultFile.getString("ApplyIDNum");
		          		                 workEntity.ApplyTel=resultFile.getString("ApplyPhone");
		          		                 workEntity.ApplyInfo=resultFile.getString("ApplyInfo");
		          		                 workEntity.ReplyDept=resultFile.getString("ReplyDept");
		          		                 // For bptype 601001 or 601002 the department is left
		          		                 // empty and DepartMent is not read.
		          		                 if((resultFile.getInt("bptype")==601001||resultFile.getInt("bptype")==601002))
		          			              workEntity.policeDept="";
		          		                 else
		          			              workEntity.policeDept=resultFile.getString("DepartMent");
		          		               
		          		               loadedList.add(workEntity); 		
								    }
                         			 
      							// The list is built off-thread and swapped in on the main thread,
      							// so the adapter's data is changed only on the UI thread.
      							mHandler.post(new Runnable() {
      								public void run() {
      									allWorkList.clear();
      									allWorkList.addAll(loadedList);
      									workList.clear();
      									dealGetWorkResult();
      								}
      							});
										    }
                         			 else
                         			 {
                         				// A 200 reply with an empty array sends code 1 and leaves
                         				// the old allWorkList untouched.
                         				mHandler.sendEmptyMessage(1);
                         			 }
									    }
                         			 else
                         			 {
                               			mHandler.sendEmptyMessage(-1);
                               		 }
						      } catch (Exception e) {
							mHandler.sendEmptyMessage(-1);
						     }
					 }
				         }).start();
			}
		
	/**
	 * Scans assets/work.xml for the first work_type element whose first attribute equals the
	 * decimal id and returns its second attribute; on no match or any error it returns "其它".
	 * Attributes are taken by position, so their order in the XML matters. Example: id 12 is
	 * matched against the string "12".
	 */
	private String getServiceName(int serviceId) {

		String s = "其它";

		// 获取assets资源管理器
		AssetManager asset = myWorkListActivity.myApp.getApplicationContext().getAssets();

		try {
			boolean hasFound = false;
			// 通过管理器打开文件并读取
			InputStream input = asset.open("work.xml");

			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullFactory.newPullParser();
			// A parse failure anywhere in the file ends in the empty catch, which falls through to
			// the default name.
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String TagName = parser.getName();
					if ("work_type".equals(TagName)) {
						String strId = parser.getAttributeValue(0);
						if (strId.compareTo(String.valueOf(serviceId)) == 0) {
							s = parser.getAttributeValue(1);
							hasFound = true;
							// This break only leaves the switch; the hasFound check below ends the
							// scan.
							break;
						}
					}
					break;
				}
				// Stops at the first match, so a later work_type with the same id is ignored.
				if (hasFound)
					return s;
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// UserType 0 opens the detail activity with the tapped item's fields as extras;
			// UserType 1 stores the id in the app object and opens a web page; other types do
			// nothing.
			if (myWorkListActivity.myApp.user.UserType == 0)
			{
			Intent i = new Intent(myWorkListActivity.myApp.getApplicationContext(),
					myWorkInfoActivity.class);
			i.putExtra("bpid", workList.get(position).workId);
			i.putExtra("serviceName",
					workList.get(position).serviceName);
			i.putExtra("unReadCount",
					workList.get(position).newMsgCount);
			i.putExtra("applyName",
					workList.get(position).ApplyName);
			i.putExtra("applyNO", 
					workList.get(position).ApplyNO);
			i.putExtra("applyTel", 
					workList.get(position).ApplyTel);
			i.putExtra("applyTime", 
					workList.get(position).requestTime);
			i.putExtra("applyInfo", 
					workList.get(position).ApplyInfo);
			i.putExtra("applyStatus", 
					workList.get(position).dealStatus);
			i.putExtra("serviceId", 
					workList.get(position).serviceId);
			i.putExtra("replyDept", 
					workList.get(position).ReplyDept);
			i.putExtra("deptName", 
					workList.get(position).policeDept);
			// Coming back from the started activity resumes the fragment, which reloads the list.
			startActivityForResult(i, 1);
            }
			else if (myWorkListActivity.myApp.user.UserType == 1){
				myWorkListActivity.myApp.transWorkId = workList.get(position).workId;
				Intent i2=new Intent(myWorkListActivity.myApp.getApplicationContext(), myWorkTransActivity.class);
				// The page address joins webUrl, the item id, the police number and the password;
				// only the password is URI-encoded.
				String str = myWorkListActivity.myApp.webUrl+ "/BusinessManage/PhoneApp/index?Id="+workList.get(position).workId;
				str += "&user=" + myWorkListActivity.myApp.user.PoliceNumber + "&pwd="+ Uri.encode(myWorkListActivity.myApp.user.Password);
				i2.putExtra("webUrl", str);
				startActivityForResult(i2, 1);
			}
	}
}
