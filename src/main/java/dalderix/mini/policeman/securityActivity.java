/*
 * Shows a three-column grid of nine public-security services built from three parallel arrays.
 * Position i in the grid takes its icon, label and service code from index i of tabIcon, tabName
 * and serviceId. Tapping a cell opens workActivity with that service's code and name.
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

public class securityActivity extends ActivityGroup {
	/**
	 * The three arrays are read by the same index, so they must keep equal length and order. The
	 * build loop runs over tabIcon.length, so a shorter tabName or serviceId would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] tabIcon = { 
		R.drawable.icon_security1,
		R.drawable.icon_security2,
		R.drawable.icon_security3,
		R.drawable.icon_security4,
		R.drawable.icon_security5,
		R.drawable.icon_security6,
		R.drawable.icon_security7,
		R.drawable.icon_security8,
		R.drawable.icon_security9
	}; 

	public static final String[] tabName = {
		"大型群众活动审批",		//id = 0;
		"娱乐场所备案",			//id = 1;
		"焰火晚会烟花爆竹燃放工程审批",	//id = 2;
		"烟花爆竹道路运输许可证审批", 	//id = 3;
		"典当行业许可证审批",		//id = 4;
		"购买运输民用爆炸物品审批",	//id = 5;
		"旅馆业许可证审批_治安管理档案变更",			//id = 6;
		"许可证审批_治安管理档案年度审核",	//id = 7;
		"旅馆业许可证审批_治安管理档案新办证"
	};  

	/**
	 * Code passed as the serviceId extra; a 0 here makes the cell show a toast instead of opening
	 * a screen.
	 */
	public static final int[] serviceId = { 
		602001,
		602002,
		602003,
		602004,
		602005,
		602006,
		602007,
		602008,
		602009
	};   

	private MiniSecApp myApp;

	ArrayList<HashMap<String, Object>> lstImageItem;
	SimpleAdapter saImageItems;

	GridView gridview;

	public  void onCreate (Bundle savedInstanceState)   
	{
		super.onCreate(savedInstanceState);

		myApp = (MiniSecApp) this.getApplication();

		// Each map holds the drawable id under ItemImage and the label under ItemText, the keys
		// the SimpleAdapter binds to the grid_item views.
		lstImageItem = new ArrayList<HashMap<String, Object>>();  
		for (int i = 0; i < tabIcon.length; i++) {   
			HashMap<String, Object> map = new HashMap<String, Object>();   
			map.put("ItemImage", tabIcon[i]);
			map.put("ItemText", tabName[i]);
			lstImageItem.add(map);
		}

		// The adapter is built before showMain so the grid can be bound to it straight away.
		saImageItems = new SimpleAdapter(this,  
				lstImageItem,	
				R.layout.grid_item,               
				new String[] {"ItemImage","ItemText"},  
				new int[] {R.id.ItemImage,R.id.ItemText} 
		); 

		showMain();
	} 

	private void showMain() {

		setContentView(R.layout.gridshow); 

		gridview = (GridView) findViewById(R.id.gdShow);  

		gridview.setNumColumns(3);
		gridview.setAdapter(saImageItems);  

		gridview.setOnItemClickListener(new ItemClickListener());  

		ImageButton ibCensusBack = (ImageButton) findViewById(R.id.ibBack);
		ibCensusBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}


	// 显示提示信息
	private void showTip(String strTip)
	{
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

	class ItemClickListener implements AdapterView.OnItemClickListener{  
		public void onItemClick (AdapterView<?> arg0,//The AdapterView where the click happened  
				View arg1,//The view within the AdapterView that was clicked  
				int arg2,//The position of the view in the adapter  
				long arg3//The row id of the item that was clicked  
		)  
		{  
			// No entry in serviceId is currently 0, so every cell opens workActivity.
			if (serviceId[arg2] == 0) { // 功能未完成
				showTip("该功能正在建设中");
			}
			else {
				Intent i = new Intent(securityActivity.this, workActivity.class);
				i.putExtra("serviceId", serviceId[arg2]);
				// questionId is always 0 from this screen.
				i.putExtra("questionId", 0);
				i.putExtra("serviceName", tabName[arg2]);
				startActivity(i);
			}
		}   
	}   

}
