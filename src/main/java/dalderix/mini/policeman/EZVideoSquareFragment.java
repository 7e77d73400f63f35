/*
 * Fragment whose grid view is inflated once in onCreate and handed back from every onCreateView,
 * after detaching it from any earlier parent. Pulling down calls getCameraInfoList with true, and
 * pulling up calls it with false and then marks load-more finished with 0. Two progress dialogs
 * are prepared against the inflated view's context.
 */
package dalderix.mini.policeman;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dalderix.mini.policeman.widget.PullToRefreshLayout;
import dalderix.mini.policeman.widget.PullableGridView;

public class EZVideoSquareFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener{
	
	/**
	 * Created in onCreate and reused each time the pager rebuilds this page's view; cleared in
	 * onDestroy.
	 */
	private View mMainView;
	GridView gridview;
	CameraGridViewAdapter mAdapter = null;
	ProgressDialog proDialog = null;

	PullToRefreshLayout pullRefreshLayout = null;
	private int pageSize = 60;
	private List<Map<String,Object>> list = null;
	webService webSrv = null;
	private String fragmentTitle = "";
	public MiniSecApp myApp;
	private List<Map<String,Object>> listAllVideo = new ArrayList<Map<String,Object>>();
	private String strResult;
	private ProgressDialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("EZVideoSquareFragment>>>>===","EZVideoSquareFragment-->onCreate()");
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with attachToRoot false: the looked-up view only supplies layout parameters,
		// and the fragment manager adds mMainView when onCreateView returns it.
		mMainView = inflater.inflate(R.layout.fragment_layout,
				(ViewGroup)getActivity().findViewById(R.id.viewpager), false);//取得fragment在ViewPager中的布局
		
		// The cast means the layout must declare a PullableGridView under content_view.
		gridview = (PullableGridView)mMainView.findViewById(R.id.content_view);	
		
		dialog = new ProgressDialog(mMainView.getContext());
		dialog.setMessage("加载中，请稍后...");
		
		gridview.setOnItemClickListener(this);
		
		pullRefreshLayout = (PullToRefreshLayout)mMainView.findViewById(R.id.refresh_view);
		pullRefreshLayout.setOnRefreshListener(new MyListener());
		
		list = new ArrayList<>();
		
		proDialog = new ProgressDialog(mMainView.getContext());
		proDialog.setCancelable(true);
		proDialog.setTitle("提示");
		proDialog.setMessage("努力加载中。。。");
		
		// This anonymous listener replaces the fragment set as listener above, so grid clicks no
		// longer reach onItemClick.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			}
			
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("huahua", "fragment1-->onCreateView()");
		
		// A view can have only one parent, so the old container is emptied before mMainView is
		// returned again. removeAllViewsInLayout removes every child of that container, not just
		// mMainView.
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
		Log.v("huahua", "fragment1-->onResume()");
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	private void getCameraInfoList(boolean action,PullToRefreshLayout layout) {
	}
	
	class MyListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			getCameraInfoList(true,pullToRefreshLayout);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			getCameraInfoList(false,pullToRefreshLayout);
			// Only load-more is marked finished here; onRefresh passes the layout on and finishes
			// nothing itself.
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}
}
