/*
 * Shows the cameras of one group, the group whose name equals the fragment's title, in a
 * pull-to-refresh grid, and opens a player for a tapped camera. onCreate builds the view once and
 * calls initData. initData's background thread fetches the video list through the app's web
 * service, parses it into group maps and posts 0 or -1 to the main-thread handler. On 0 the
 * handler copies the matching group's devices into videoList, which the grid adapter reads
 * directly. It then copies the bundled thumbnail assets into the app's files directory and posts
 * 1, which refreshes the grid and dismisses the dialog. A pull-down clears videoList and runs the
 * fetch again.
 */
package dalderix.mini.policeman;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.hikvision.vmsnetsdk.CameraInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalderix.mini.policeman.util.TempData;
import dalderix.mini.policeman.widget.PullToRefreshLayout;
import dalderix.mini.policeman.widget.PullableGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CameraFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
    GridView gridview;
    
    private View mMainView;
    
    private List<CameraInfo> cameraList = null;
    /**
     * Devices of the group named by the title; this same list object is handed to the adapter, so
     * adding or clearing here changes what the grid shows once notifyDataSetChanged runs.
     */
    private List<Map<String,Object>> videoList=null;
    CameraGridViewAdapter mAdapter = null;
    ProgressDialog proDialog = null;            //进度对话框
    PullToRefreshLayout  pullRefreshLayout =null;
    
    private int pageSize = 70;
    /**
     * Parsed reply: one map per group with keys groupname, total and video, the last holding that
     * group's device maps with keys code, name, url and cameraId; each fetch replaces it with a
     * new list.
     */
    private List<Map<String, Object>> list = null;
	private String strResult;
    webService webSrv = null;
    /**
     * Page number sent with each fetch request.
     */
    private int videoPage = 1;
    private String fragmentTitle = "";
    private List<Map<String,Object>> listAllVideo=new ArrayList<Map<String,Object>>();
	private ProgressDialog dialog=null;
	private CameraFragment cameraFragment=null;
	private boolean isExit=false;
	private String savePath="/mnt/sdcard/Police/";
	/**
	 * Files-directory path ending in "/", set by copyAssets; the adapter builds the same path, so
	 * the thumbnails copied here are the ones it displays.
	 */
	private String savePath1="";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.v("CameraFragment>>>>===", "CameraFragment-->onCreate()" + this.getTitle());
      //得到标题
        this.getTitle();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated once here rather than in onCreateView; attachToRoot is false, so
        // the ViewPager only supplies layout params and the view is not added to it.
        mMainView = inflater.inflate(R.layout.fragment_layout, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
        gridview = (PullableGridView) mMainView.findViewById(R.id.content_view);
        dialog = new ProgressDialog(mMainView.getContext());
        dialog.setMessage("加载中，请稍后...");
        // A GridView keeps one item-click listener, so this registration is replaced by the
        // anonymous listener set below.
        gridview.setOnItemClickListener(this);
        pullRefreshLayout = (PullToRefreshLayout) mMainView.findViewById(R.id.refresh_view);
        pullRefreshLayout.setOnRefreshListener(new MyListener());
        list = new ArrayList<Map<String, Object>>();
         cameraList = new ArrayList<CameraInfo>();
        videoList = new ArrayList<Map<String, Object>>();
        // The adapter keeps this videoList reference, so the fragment only has to mutate videoList
        // and notify.
        mAdapter = new CameraGridViewAdapter(mMainView.getContext(), videoList);
        gridview.setAdapter(mAdapter);
        proDialog = new ProgressDialog(mMainView.getContext());
        proDialog.setCancelable(true);
		proDialog.setTitle("提示");
		proDialog.setMessage("努力加载中。。。");
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A grid entry is matched to the activity's camera list by cameraId, not by name.
				int video_size = EZVideoServiceActivity.listDevice.size();
				System.out.println();
				Map<String, Object> map = videoList.get(position);
				String cameraName = map.get("name").toString();
				String Id = map.get("cameraId").toString();
				if(video_size>0){
					for (int i = 0; i < video_size; i++) {
						CameraInfo info = EZVideoServiceActivity.listDevice.get(i);
						String videoName = info.getName();
						String cameraId = info.getId();
						// Each matching entry starts the player; the matched CameraInfo is passed
						// through TempData, while the intent carries only the id and name strings.
						if (cameraId.equals(Id)) {
							Log.i("", "cameraName==" + cameraName+ "videoName==" + videoName);
							Intent intent = new Intent(mMainView.getContext(), CustomVideoPlayActivity.class);
							intent.putExtra("camera_id", cameraId);
							intent.putExtra("local_id", cameraId);
							TempData.getIns().setCameraInfo(info);
							intent.putExtra("name", cameraName);
							startActivity(intent);
						}
					}
				}
			}
		});
        // First load; the grid stays empty until the handler receives message 0.
        initData();
    }
    
    private void getAllDeviceImages(){
    	
    }
	/**
	 * Runs on the main thread from handler case 0. Each file under assets/video_img is copied to
	 * the files directory under the same name unless a file of that name already exists, so
	 * earlier copies are kept on later fetches. A failure on one file is logged and the loop goes
	 * on.
	 */
	private void copyAssets() {
        AssetManager assetManager = mMainView.getContext().getAssets();
        String[] files = null;
        try {
            files = assetManager.list("video_img");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        savePath1=mMainView.getContext().getApplicationContext().getFilesDir().getAbsolutePath()+ "/";//初始化路径
        
        for(String filename : files) {
        	InputStream in = null;
            OutputStream out = null;
            try {
            	String filePath=savePath1+filename;
            	File file=new File(filePath);
            	if(!file.exists()){
            	in = assetManager.open("video_img/"+filename);
                File outFile = new File(savePath1, filename);
                out = new FileOutputStream(outFile);
                		copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            	}
            	
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }       
        }
        
    // Message 1 is what refreshes the grid, so it has to follow addVideoList, which handler case 0
    // calls just before this method.
    handler.sendEmptyMessage(1);
	}
	/**获取sdk版本号**/
    public static int getSDKVersionNumber(){
		int sdkVersion;
		try {
			// Build.VERSION.SDK holds the API level as a string; a value that does not parse
			// yields 0.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}
	/**
	 * Copies in 2048-byte chunks until read returns -1; it closes neither stream, and copyAssets
	 * closes them after the call.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[2048];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }
    /**
     * Bound to the main looper so the fetch thread can hand results to view code: 0 means groups
     * were parsed, 1 means the grid data is ready, -1 means failure.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Log.d("handler", "size==" + list.size());
					// The fragment can be destroyed before a fetch ends; onDestroy nulls
					// mMainView, and this check then skips the view work.
					if (mMainView == null) {
						break;
					}
					addVideoList();
					copyAssets();//将assets/video_img中的图片复制到应用文件目录
				break;
			// -1 means the fetch failed, or the reply status was not "0" or held no groups.
			case -1:
					dialog.dismiss();
					if (mMainView != null)
						Toast.makeText(mMainView.getContext(), "数据获取为空，稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mAdapter.notifyDataSetChanged();
				 // The grid is hidden when no device matched, for example when every group in the
				 // reply has a name other than the title.
				 if(mAdapter.getCount() == 0){
				    	gridview.setVisibility(View.GONE);
				    }
				dialog.dismiss();
				break;
			}
        };
    };
    
    /**
     * Appends, without clearing, the devices of each group whose groupname equals the title; two
     * groups with that name both contribute. A pull refresh clears videoList before fetching, so
     * its reload starts from empty.
     */
    private void addVideoList(){
    	
    		if(list!=null){
    		int size=list.size();
    		Log.d("getGroupData>>>>", "title==" + this.getTitle());
	        String title = this.getTitle();
	        for(int i=0;i<size;i++){
	        	Log.d("getGroupData>>>>", "groupname==" + list.get(i).get("groupname"));
	        	if (list.get(i).get("groupname").equals(title)) {
	        		List<Map<String, Object>> list_devices = (List<Map<String, Object>>) list.get(i).get("video");
	        		for(Map<String, Object> map:list_devices){
	        			videoList.add(map);
	        		}
	        	}
	        }
    		}else{
    			Toast.makeText(mMainView.getContext(), "设备列表为空", Toast.LENGTH_SHORT).show();
    		}
    	
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        Log.v("huahua", "fragment1-->onCreateView()");
        //将布局从父控件中移除，否则再次使用或者加入到其它控件的时候会出现 mMainView已经有了parent 的异常
        //-----------------------------------------
        ViewGroup parent = (ViewGroup) mMainView.getParent();
        // mMainView comes from onCreate, so the same instance is returned on every call.
        if(null != parent) {
            parent.removeAllViewsInLayout();
            Log.v("huahua", "fragment1-->移除已存在的View");
        }
        //-----------------------------------------
        
        return mMainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With mMainView cleared, handler cases 0 and -1 skip their view work when a fetch
        // finishes late.
        if(null != mMainView) {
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
        Log.v("huahua", "fragment1-->onResume()");
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
    
    /**
     * action true means a pull-down refresh and clears the grid data first. initData only starts
     * the fetch, so the refresh or load-more indicator is closed at once and the grid updates
     * later through the handler.
     */
    private void getVideoInfoList(boolean action, PullToRefreshLayout pullToRefreshLayout) {
        if(action){
            videoList.clear();
        }
        //得到摄像头对象
        initData();
        
        if(action){
            pullToRefreshLayout.refreshFinish(0);
        }else {
            pullToRefreshLayout.loadmoreFinish(0);
        }
    }
    /**
     * 重新取数据
     */
    private List<Map<String, Object>> initData() {
		// Network and parsing run on a new thread. The method returns at once with whatever list
		// the field holds, not the parsed result, which reaches the view only through handler
		// messages.
		new Thread(new Runnable() {
			public void run() {

				try {
				    // A new list per fetch, so a later reply replaces the earlier groups instead
				    // of extending them.
				    list =new ArrayList<Map<String, Object>>();
					String result = "";
					

					// The request carries the user record as JSON plus the page number; the reply
					// must be a JSON object with status and a video array of groups.
					result = EZVideoServiceActivity.myApp.webSrv.getEZVideoList(
							EZVideoServiceActivity.myApp.userBase.ConvertToJson(EZVideoServiceActivity.myApp.userBase),
							videoPage);
					JSONTokener jsonParserP = new JSONTokener(result);
					JSONObject json = (JSONObject) jsonParserP.nextValue();
					Log.d("initData==========", "result==" + result);
					// A reply that is not a JSON object, or that lacks video or status, throws
					// here or below, and the catch turns that into message -1.
					JSONArray array = json.getJSONArray("video");
					int lenth = array.length();

					// Success needs status "0" and at least one group; a reply with status "0" and
					// an empty array still posts -1.
					if (json.getString("status").equals("0")&lenth > 0) {
						//每个组下的设备遍历
						for (int i = 0; i < lenth; i++) {
						    Map<String, Object> map = new HashMap<String, Object>();
							String groupName = array.getJSONObject(i)
									.getString("groupName");
							String groupCount = array.getJSONObject(i)
									.getString("totalCount");
							// Each group's devices sit in its video_quare array; an empty array
							// gives the group an empty device list.
							JSONArray jsonArr = array.getJSONObject(i).getJSONArray("video_quare");
							//每组下的设备列表
							List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
							//遍历当前组下的所有设备
							 if(jsonArr.length()>0){
							for (int k = 0; k < jsonArr.length(); k++) {
							    Map<String, Object> map1 = new HashMap<String, Object>();
								String code = jsonArr.getJSONObject(k)
										.getString("code");
								String deviceName = jsonArr.getJSONObject(k)
										.getString("deviceName");
								String imageUrl = jsonArr.getJSONObject(k)
										.getString("imageUrl");
								String cameraId = jsonArr.getJSONObject(k)
										.getString("cameraID");
								map1.put("code", code);
								map1.put("name", deviceName);
								// A non-empty imageUrl is made absolute, e.g. base B and imageUrl
								// img/a.jpg give B/img/a.jpg; an empty one stays empty, so the
								// adapter always finds a url entry.
								if(!imageUrl.equals(""))
								     map1.put("url", EZVideoServiceActivity.myApp.httpUrl + "/"+ imageUrl);
								else
								     map1.put("url", "");
								map1.put("cameraId", cameraId);
								list1.add(map1);
							}
							 }
							map.put("groupname", groupName);
							map.put("total", groupCount);
							map.put("video",list1);
							list.add(map);
						}
						// Posted only after every group is in list, so handler case 0 sees the
						// full reply.
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(-1);
						}

				} catch (Exception e) {
					// Any parse or network exception is logged and reported as -1, which dismisses
					// the dialog.
					Log.e("initData==========", "fetch failed", e);
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
		
		return list;
    }
    
    private void getCameraInfoList(boolean action, PullToRefreshLayout pullToRefreshLayout) {
        // The task's doInBackground calls initData, so this path also ends in the handler
        // messages.
        new GetCamersInfoListTask(action, pullToRefreshLayout).execute();
    }
    
    /**
     * Same group filter as addVideoList, without its null check.
     */
    private void getGroupData(){
    	    int size=list.size();
    		Log.d("getGroupData>>>>", "title==" + this.getTitle());
	        String title = this.getTitle();
	        for(int i=0;i<size;i++){
	        	Log.d("getGroupData>>>>", "groupname==" + list.get(i).get("groupname"));
	        	if (list.get(i).get("groupname").equals(title)) {
	        		List<Map<String, Object>> list_devices = (List<Map<String, Object>>) list.get(i).get("video");
	        		for(Map<String, Object> map:list_devices){
	        			videoList.add(map);
	        		}
	        	}
	        }
    }
    
    /**
     * doInBackground only starts initData's thread, so onPostExecute receives the list field as it
     * was then, possibly before parsing has filled it; the handler path still delivers the parsed
     * data.
     */
    private class GetCamersInfoListTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
        private int mErrorCode = 0;
        private boolean mHeaderOrFooter;
        private PullToRefreshLayout refreashLayout;
        public GetCamersInfoListTask() {
        }
        
        public GetCamersInfoListTask(boolean headerOrFooter, PullToRefreshLayout pullRefeashLayout) {
            mHeaderOrFooter = headerOrFooter;
            this.refreashLayout=pullRefeashLayout;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            return initData();
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // headerOrFooter true closes the pull-down indicator, false the pull-up one.
            if(mHeaderOrFooter){
                refreashLayout.refreshFinish(0);
            }else {
                refreashLayout.loadmoreFinish(0);
            }
            if(result != null) {
                if(mHeaderOrFooter) {
                    videoList.clear();
                }
                // The grid is hidden only when it is already empty and the result adds nothing;
                // otherwise the result is appended.
                if(mAdapter.getCount() == 0 && result.size() == 0) {
                    gridview.setVisibility(View.GONE);
                }else {
                    addCameraList(result);
                }
                mAdapter.notifyDataSetChanged();
                
            }
             if(mErrorCode != 0) {
                 onError(mErrorCode);
            }
        }

        private void addCameraList(List<Map<String, Object>> cameraInfoList) {
            int count = cameraInfoList.size();
            for(int i=0; i<count; i++) {
                videoList.add(cameraInfoList.get(i));
            }
        }
        
        protected void onError(int errorCode) {
            // With an empty adapter the grid is hidden instead of showing a message.
            if(mAdapter.getCount() == 0) {
                gridview.setVisibility(View.GONE);
            }else {
                Toast.makeText(mMainView.getContext(), R.string.get_camera_list_fail, errorCode);
            }
        }
    }
    
    /**
     * Same flow as GetCamersInfoListTask, except that it first shows a new progress dialog and
     * leaves the refresh indicators alone.
     */
    private class GetCamersInfoListTask_1 extends AsyncTask<Void, Void, List<Map<String, Object>>> {
        private int mErrorCode = 0;
        private boolean mHeaderOrFooter;
        private PullToRefreshLayout refreashLayout;
        public GetCamersInfoListTask_1(boolean headerOrFooter) {
            mHeaderOrFooter = headerOrFooter;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This replaces the dialog field, so the handler's later dismiss acts on this new
            // dialog.
            dialog = new ProgressDialog(mMainView.getContext());
            dialog.setMessage("加载中，请稍后...");
            dialog.show();
            Log.e("GetCamersInfoListTask_1", "GetCamersInfoListTask_1>>>>>==");
        }
        
        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            return initData();
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);
            
            dialog.dismiss();

            if(result != null) {
                if(mHeaderOrFooter) {
                    videoList.clear();
                }
                if(mAdapter.getCount() == 0 && result.size() == 0) {
                    gridview.setVisibility(View.GONE);
                }else {
                    addCameraList(result);
                }
                mAdapter.notifyDataSetChanged();
            }
             if(mErrorCode != 0) {
                 onError(mErrorCode);
            }
        }

        private void addCameraList(List<Map<String, Object>> cameraInfoList) {
            int count = cameraInfoList.size();
            for(int i=0; i<count; i++) {
                videoList.add(cameraInfoList.get(i));
            }
        }
        
        protected void onError(int errorCode) {
        }
    }
    /**
     * A pull-down fetches again; a pull-up loads no further page and only closes the load-more
     * indicator.
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {

     @Override
     public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
         getVideoInfoList(true, pullToRefreshLayout);
     }

     @Override
     public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    	 pullToRefreshLayout.loadmoreFinish(0);
     }

 }
}
