/*
 * Shows a three-column grid of two fire-related services and opens workActivity for the one
 * tapped. tabIcon, tabName and serviceId are parallel arrays indexed by grid position. onCreate
 * turns the first two into the adapter's rows, and the click listener uses the tapped position to
 * pick the id and name it passes on.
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

public class fireActivity extends ActivityGroup {	
	public static final int[] tabIcon = {R.drawable.icon_fire1, R.drawable.icon_fire2};	
	public static final String[] tabName = {"申办建设工程设计审核（备案）", 
											"申办建设工程消防验收（备案）"};	
	/**
	 * A zero entry marks a service not yet available; the click listener then shows a tip instead
	 * of opening it.
	 */
	public static final int[] serviceId = {604001, 604002};
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();		
	SimpleAdapter saImageItems;
	GridView gridview;
	private MiniSecApp myApp; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp  = (MiniSecApp)getApplication();
		// The loop bound is tabIcon.length, so tabName must be at least as long.
		for (int i = 0; i < tabIcon.length; i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", tabIcon[i]);
			map.put("ItemText", tabName[i]);
			lstImageItem.add(map);
			}
		// Each row's "ItemImage" value fills R.id.ItemImage and its "ItemText" value fills
		// R.id.ItemText in grid_item.
		saImageItems = new SimpleAdapter(this,
				lstImageItem,
				R.layout.grid_item,
				new String[] {"ItemImage","ItemText"},
				new int[] {R.id.ItemImage,R.id.ItemText});
		showMain();
    }		
	private void showMain(){
		setContentView(R.layout.gridshow);
		gridview = (GridView)findViewById(R.id.gdShow);
		gridview.setNumColumns(3);		
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());	
		ImageButton ibCensusBack = (ImageButton)findViewById(R.id.ibBack);
		ibCensusBack.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){
	    		finish();
	    	}
	    });
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> arg0,//The AdapterView where the click happened  
	            View arg1,//The view within the AdapterView that was clicked  
	            int arg2,//The position of the view in the adapter  
	            long arg3//The row id of the item that was clicked  
	    ){
			// arg2 is the grid position, which matches the array index because the rows were built
			// in array order; for example, tapping the second cell gives arg2 = 1, which sends
			// serviceId 604002 and the second name.
			if(serviceId[arg2]==0)
			{
				showTip("该功能正在建设中");
				return;
			}
			Intent it = new Intent(fireActivity.this, workActivity.class);		    	
			it.putExtra("serviceId",serviceId[arg2]);
			// questionId is always 0 when a service is opened from this grid.
			it.putExtra("questionId", 0);
			it.putExtra("serviceName",tabName[arg2]);
			startActivity(it);	
	    }
	}
	
    private void showTip(String strTip)
    {
    	Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
    }     
}
