/*
 * Shows a grid of the two internet café services. Tapping an item opens workActivity with that
 * service's id and name and a questionId of 0. The tabIcon, tabName and serviceId arrays are read
 * in parallel by index, so a new entry must be added to all three at the same position.
 */
package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

//网吧变更主界面
public class webActivity extends ActivityGroup {
	private MiniSecApp myApp;
	/**
	 * Parallel to tabName and serviceId; its length sets how many grid items are built.
	 */
	public static final int[] tabIcon={R.drawable.icon_web2,R.drawable.icon_web1};
	public static final String[] tabName={"网吧变更申请","网吧变更"};
	/**
	 * A value of 0 here makes the item show the "under construction" tip instead of opening
	 * workActivity.
	 */
	public static final int[] serviceId={601002,601001};
	SimpleAdapter saImageItems;
	GridView gridview;
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	myApp = (MiniSecApp)getApplication();

    	//显示的子项
		for(int i=0;i<tabIcon.length;i++)
		{
			// Each map's ItemImage and ItemText keys are bound by the SimpleAdapter to
			// R.id.ItemImage and R.id.ItemText in grid_item.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", tabIcon[i]);
			map.put("ItemText", tabName[i]);
			lstImageItem.add(map);
		}
		//构造适配器
		saImageItems = new SimpleAdapter(this, lstImageItem,R.layout.grid_item, new String[] { "ItemImage", "ItemText" },new int[] { R.id.ItemImage, R.id.ItemText });
    	
    	showMain();
	}

	private void showMain()
	{
		setContentView(R.layout.gridshow);
		gridview = (GridView)findViewById(R.id.gdShow);
		// With three columns, both current items fit on one row.
		gridview.setNumColumns(3);
		gridview.setAdapter(saImageItems);
		
		//添加点击
		gridview.setOnItemClickListener(new ItemClickListener());
		
		
    	//返回按钮
    	ImageButton ibCensusBack = (ImageButton) findViewById(R.id.ibBack);
    	ibCensusBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
			// The position indexes straight into the parallel arrays; both current ids are
			// nonzero, so either tap opens workActivity.
			if(serviceId[position] == 0){
				showTip("该功能正在建设中");
			}
			else{
				//启动工作活动页
				Intent i = new Intent(webActivity.this,workActivity.class);
				// workActivity receives the service id and name from the same array index, with
				// questionId fixed at 0.
				i.putExtra("serviceId", serviceId[position]);
				i.putExtra("questionId", 0);
				i.putExtra("serviceName", tabName[position]);
				startActivity(i);
			}
		}
	}	
	
    private void showTip(String strTip)
    {
    	Toast.makeText(this, strTip,Toast.LENGTH_SHORT).show();
    }

}
