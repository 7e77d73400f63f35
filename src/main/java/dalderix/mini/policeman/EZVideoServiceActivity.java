/*
 * Logs in to a video management server on a worker thread, then walks its resource tree to collect
 * cameras, while showing eight camera tabs with icons and empty titles in a ViewPager. The login
 * thread and ResourceControl report back only through mHandler on the main looper: message 2 shows
 * progress, 4 means login success, 12 failure, 0, 5 and 9 carry resource lists, and 3 closes
 * progress. After login, onLoginSuccess registers this activity as the ResourceControl callback,
 * stamps oldDate and requests the root list. Each list that arrives within ten seconds is split:
 * control units and regions trigger a further request, and cameras are toggled into the static
 * listDevice. The field pResType is shared between these steps and holds the type of the next
 * request.
 */
package dalderix.mini.policeman;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.RegionInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import dalderix.mini.policeman.object.MsgCallback;
import dalderix.mini.policeman.object.ResourceControl;
import dalderix.mini.policeman.util.Constants;
import dalderix.mini.policeman.util.TempData;
import dalderix.mini.policeman.object.UIUtil;
import dalderix.mini.policeman.widget.IconPagerAdapter;
import dalderix.mini.policeman.widget.TabPageIndicator;

@SuppressLint("ResourceAsColor")
public class EZVideoServiceActivity extends FragmentActivity implements MsgCallback {
	
	private ImageButton back_btn;
	
	/**
	 * Static and public, and reset to an empty list in each onCreate; gotoLiveOrPlayBack adds a
	 * camera on its first report and removes it on the next.
	 */
	public static List<CameraInfo> listDevice = null;
	
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	
	private LayoutInflater layoutInflater;

	private FragmentTabHost mTabHost;

	private TabPageIndicator mIndicator;
	private ViewPager vp;
	private ProgressDialog dialog = null;
	/**
	 * Filled by the SDK login call on the worker thread, then replaced in onLoginSuccess by the
	 * copy stored in TempData; a null there ends the activity.
	 */
	private ServInfo servInfo;
	public static MiniSecApp myApp;
	/**
	 * Created only in onLoginSuccess, so reqResList and getHIKDevice must not run before login has
	 * succeeded.
	 */
	private ResourceControl rc;
	public String tokenStr = "";
	int pId = 0;
	// 资源类型：3 摄像头
	int pResType = 3;
	
	/**
	 * Second precision: oldDate and currDate both go through format then parse, so their
	 * milliseconds are dropped and their difference is a whole number of seconds.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式  
	/**
	 * Stamped when login succeeds; getAllDeviceInfo measures elapsed time from it, so a resource
	 * list must not arrive before onLoginSuccess has run.
	 */
	Date oldDate = null;
	Date currDate = null;


	
	/**
	 * Handles only message -1 with an empty-data toast; any other what value is ignored.
	 */
	public  final Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(EZVideoServiceActivity.this, "数据获取为空，稍后再试！", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	} ;

	/**
	 * Read by onPageSelected, so it must hold a map with a groupname value for every page position
	 * by the time the user swipes.
	 */
	public static List<Map<String,Object>> list = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android rejects it once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_service_layout);
		
		myApp = (MiniSecApp)getApplication();
		
		// listDevice is reset and servInfo created before the login thread starts, because that
		// thread fills servInfo and later steps add to listDevice.
		listDevice = new ArrayList<CameraInfo>();

		servInfo = new ServInfo();
		// 通过http登录海康的中心服务器
		HikLoginByHttpPost();

		// initView must run before initPage, which hands vp to the adapter and the indicator.
		initView();
		initPage();
	}

	/**
	 * Runs the blocking SDK login off the main thread and reports back only through mHandler, by
	 * messages or by mHandler.post.
	 */
	private void HikLoginByHttpPost() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Message 2 makes the main thread show the progress dialog before the login call
				// blocks.
				mHandler.sendEmptyMessage(2);
				String userName = "user";
				String password = "YOUR_PASSWORD";
				String macAddress = getMacAddr();
				// getMacAddr returns "" when the Wi-Fi MAC is null. In that case no login is
				// attempted; the toast is shown on the main looper and message 12 is sent.
				if (macAddress.length() == 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							UIUtil.showToast(EZVideoServiceActivity.this, "mac地址获取异常");
						}
					});
					mHandler.sendEmptyMessage(12);
				}else{
					// On success the SDK fills servInfo, which is saved in TempData so that
					// onLoginSuccess can read it back after message 4.
					boolean ret = VMSNetSDK.getInstance().login(myApp.servAddr, userName, password, macAddress,servInfo);
					if(ret){
						// 保存VMS_ServerInfo信息
						TempData.getInstance().setLoginData(servInfo);
						mHandler.sendEmptyMessage(4);
					} else {
						mHandler.sendEmptyMessage(12);
					}
				}
			}
		}).start();
	}


	/**
	 * Builds the eight tabs in display order; each fragment's position here is its page index,
	 * which onPageSelected uses to pick the group from list.
	 */
	private List<BaseFragment> initFragments() {
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		
		CameraFragment userFragment = new CameraFragment();
		userFragment.setTitle("学校" );
		userFragment.setIconId(R.drawable.school_tab);
		fragments.add(userFragment);
		
		CameraFragment crossFragment = new CameraFragment();
		crossFragment.setTitle("路口");
		crossFragment.setIconId(R.drawable.cross_tab);
		fragments.add(crossFragment);

		CameraFragment squareFragment = new CameraFragment();
		squareFragment.setTitle("广场");
		squareFragment.setIconId(R.drawable.square_tab);
		fragments.add(squareFragment);

		CameraFragment marketFragment = new CameraFragment();
		marketFragment.setTitle("商场");
		marketFragment.setIconId(R.drawable.market_tab);
		fragments.add(marketFragment);

		CameraFragment busFragment = new CameraFragment();
		busFragment.setTitle("车站");
		busFragment.setIconId(R.drawable.bus_tab);
		fragments.add(busFragment);
	
		CameraFragment gasFragment = new CameraFragment();
		gasFragment.setTitle("加气站");
		gasFragment.setIconId(R.drawable.gas_tab);
		fragments.add(gasFragment);
		
		CameraFragment hisFragment = new CameraFragment();
		hisFragment.setTitle("医院");
		hisFragment.setIconId(R.drawable.hospital_tab);
		fragments.add(hisFragment);
		
		CameraFragment parkFragment = new CameraFragment();
		parkFragment.setTitle("停车场");
		parkFragment.setIconId(R.drawable.park_tab);
		fragments.add(parkFragment);
		
		return fragments;
	}
	
	private void initView()
	{
		vp = (ViewPager) findViewById(R.id.pager);
		back_btn = (ImageButton)findViewById(R.id.ibBack);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each page change copies that position's groupname into MiniSecApp.selection_name.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				MiniSecApp.selection_name = list.get(position).get("groupname").toString();
				Log.d("onPageSelected==>>","当前位置"+position+"分组："+MiniSecApp.selection_name);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			});
	}

	
	@SuppressLint("ResourceAsColor")
	private View getTabItemView(int index)
	{
		return null;
	}
	
	private void initPage()
	{
		List<BaseFragment> fragments = initFragments();
		FragmentAdapter adapter = new FragmentAdapter(fragments,
				getSupportFragmentManager());
		vp.setAdapter(adapter);
		// The indicator is linked only after vp has its adapter.
		mIndicator.setViewPager(vp);
	}
	
	/**
	 * Serves a fixed list of fragments by position; titles are empty strings and icon text is
	 * null, so only getIconResId returns data from the fragments.
	 */
	class FragmentAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		private List<BaseFragment> mFragments;

		public FragmentAdapter(List<BaseFragment> fragments, FragmentManager fm) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int i) {
			return mFragments.get(i);
		}

		@Override
		public int getIconResId(int index) {
			return mFragments.get(index).getIconId();
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public String getIconText(int arg0) {
			return null;
		}
	}
	
	/**
     * 请求资源列表
     * @param Id 控制单元ID或地域ID或摄像头ID
     */
    private void reqResList(final String Id){
    	// resType is copied on the calling thread, so a later write to pResType by another
    	// navigation step does not change this request. Id is parsed with Integer.valueOf on the
    	// worker thread, so it must be a decimal integer string or that thread throws
    	// NumberFormatException.
    	final int resType = pResType;
    	new Thread(new Runnable() {
			@Override
			public void run() {
				rc.reqResList(resType, Integer.valueOf(Id));
			}
		}).start();
    }
    
    /** 设备、控制单元，地域列表分级获取 */
    private void getAllDeviceInfo(List<Object> lst) {
    	try {
    		// Formatting and then parsing drops the milliseconds, matching how oldDate was
    		// stamped.
    		currDate = df.parse(df.format(new Date()));// new Date()为获取当前系统时间
            long diff = currDate.getTime() - oldDate.getTime();  
            long days = diff / (1000 * 60 * 60 * 24);  
            long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);  
            // seconds is what remains after whole days and hours, so it still includes minutes: a
            // diff of 3,725,000 ms gives days 0, hours 1 and seconds 125.
            long seconds = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/1000;  
            
            // Past this limit the list is discarded with a timeout toast, and no further requests
            // are made from it.
            if(seconds  > 10){
            	cancelProgress();
    			Toast.makeText(getApplicationContext(), "网络超时，请返回重试", Toast.LENGTH_SHORT).show();
    		}else{
    			// Progress closes only when at least one camera was collected from an earlier
    			// list; the items of this list are handled afterwards.
    			if(listDevice.size() > 0)
    				cancelProgress();
    			// Each control unit or region starts its own request thread, so replies for
    			// several branches can arrive in any order.
    			for (int i = 0; i < lst.size(); i++) {
    				gotoNextLevelList(lst.get(i));
    			}
    		}
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
    }
    
    /**
     * Dispatches by runtime type; objects of any other type are skipped.
     */
    protected void gotoNextLevelList(Object object){
    	if(object instanceof CameraInfo){
    		gotoLiveOrPlayBack((CameraInfo)object);
    	}else if(object instanceof ControlUnitInfo){
    		gotoNextLevelListFromCtrlUnit((ControlUnitInfo)object);
    	}else if(object instanceof RegionInfo){
    		gotoNextLevelListFromRegion((RegionInfo)object);
    	}
    }
    
    /**
     * Sets pResType to 1 before reqResList copies it, so this request uses the control-unit type.
     */
    private void gotoNextLevelListFromCtrlUnit(ControlUnitInfo ctrlUnitInfo){
    	// 资源类型：1 控制单元
    	this.pResType = 1;
    	String pCtrlUnitId = ctrlUnitInfo.getControlUnitID();
    	reqResList(pCtrlUnitId);
    }
    
    /**
     * Sets pResType to 2 before reqResList copies it, so this request uses the region type.
     */
    private void gotoNextLevelListFromRegion(RegionInfo region){
    	// 资源类型：2 地域
    	this.pResType = 2;
    	String pRegionId = region.getRegionID();
    	reqResList(pRegionId);
    }
    
    /**
     * Membership is toggled by List.contains, which compares with CameraInfo.equals: the first
     * report adds a camera and the second removes it. A null camera only shows a toast and logs.
     */
    private void gotoLiveOrPlayBack(CameraInfo cameraInfo) {
        
        if (cameraInfo == null) {
        	Toast.makeText(getApplicationContext(), "设备信息获取异常！", Toast.LENGTH_SHORT).show();
            Log.e(Constants.LOG_TAG, "gotoLive():: fail");
        } else {
        	Log.e("gotoLiveOrPlayBack==","获取的设备名称："+ cameraInfo.getName()+"  设备ID："+cameraInfo.getId());
        	if(listDevice.contains(cameraInfo))
        		listDevice.remove(cameraInfo);
        	else
        		listDevice.add(cameraInfo);
        }
        
        Log.e("gotoLiveOrPlayBack==>>", "device size==" + listDevice.size());
    }
    
    /**
     * Reached through message 12, both when the MAC address is empty and when login returns false;
     * it closes progress, shows the SDK error text and ends the activity.
     */
    public void onLoginFailed() {
    	this.cancelProgress();
        UIUtil.showToast(this, this.getString(R.string.login_failed, UIUtil.getErrorDesc()));

        finish();
    }

    public void onLoginSuccess() {
    	
    	// The callback is set before getHIKDevice starts, since resource results come back through
    	// onMsg.
    	rc = new ResourceControl(); //资源列表控制类
        rc.setCallback(this);
        
    	servInfo = TempData.getIns().getLoginData();
    	
    	 try{
		    	oldDate = df.parse(df.format(new Date()));// new Date()为获取当前系统时间
		 }catch (ParseException e) {  
	            e.printStackTrace();  
	     }
		 
    	// If cameras are already collected, only the dialog is closed; otherwise the root list is
    	// requested.
    	if (servInfo != null) {
    		 /*
	          * 获取用户的海康视频监控服务器列表等资源
	          */
    		 if(listDevice.size() == 0)
	        	getHIKDevice();
    		 else
    			 UIUtil.cancelProgressDialog();
        } else {
        	Toast.makeText(getApplicationContext(), "初始化错误，请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    /**
     * 获取服务器端资源列表
     * */
    private void getHIKDevice(){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// Requests id 0 with pResType read when the worker runs, which is 3 unless a
				// navigation step has changed it.
				rc.reqResList(pResType, 0);
			}
		}).start();
    }
    
    private void showLoginProgress() {
    	UIUtil.showProgressDialog(this, "初始化中...");
    }
    
    private void cancelProgress() {
    	UIUtil.cancelProgressDialog();
    }
    
    /**
     * Returns the Wi-Fi MAC from the current connection info, or an empty string when it is null;
     * the login thread treats an empty value as failure.
     */
    protected String getMacAddr() {
        WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        String mac = wm.getConnectionInfo().getMacAddress();
        if (mac == null)
            mac = "";

        return mac;

    }
    
    /**
     * Wraps each ResourceControl callback in a Message so its handling runs on the main looper,
     * whatever thread calls in.
     */
    @Override
    public void onMsg(int msgId, Object data) {
    	Message msg = new Message();
        msg.what = msgId;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Fed by both the login thread and onMsg; any what value not listed is ignored.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // 显示登录进度
                	showLoginProgress();
                	break;
                case 12: // 登录失败
                    onLoginFailed();
                    break;
                case 4: // 登录成功
                    onLoginSuccess();
                    break;
                case 0: // 资源列表返回
                case 5:
                case 9:
                	// Messages 0, 5 and 9 must carry a List in obj; any other payload fails this
                	// cast.
                	getAllDeviceInfo((List<Object>)msg.obj);
                	break;
            	case 3: // 关闭进度框
            		cancelProgress();
            		break;
            }

        }
    };
}
