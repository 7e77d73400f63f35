/*
 * Shows a two-cell icon grid whose cells open the same notice screen, PoliceNoticeActivity, for
 * two different services. onCreate builds one map per icon from the parallel tabIcon and tabName
 * arrays and binds them to grid_item through a SimpleAdapter. showMain then installs the layout,
 * the adapter and the click listener. It uses the same gridtab1 layout and gdTab1 grid as
 * tabActivity2.
 */
package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class tabActivity3 extends ActivityGroup {
	
	GridView   gridview;
	SimpleAdapter saImageItems;
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	private MiniSecApp myApp;
    // tab3
	public static final String[] tabName =
    {  
        "警务信息", "警方公告"
    };  
    
    /**
     * Read in step with tabName by index in onCreate, so the two arrays must stay the same length
     * and in the same order.
     */
    public static final int[] tabIcon = 
    {
        R.drawable.icon_3_1,R.drawable.icon_3_2
    };
	
	@Override
    public void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        
        myApp = (MiniSecApp)this.getApplication();
        
        for(int i=0;i<tabIcon.length;i++)
        {
        	HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("ItemImage", tabIcon[i]);// 添加图像资源的ID
    		map.put("ItemText", tabName[i]);// 添加名称
    		lstImageItem.add(map);
        }
        
        // Built before showMain runs, because showMain attaches this adapter to the grid.
        saImageItems = new SimpleAdapter(this, lstImageItem,
 				R.layout.grid_item,
 				new String[] { "ItemImage", "ItemText" }, new int[] {
 						R.id.ItemImage, R.id.ItemText });
        
        showMain();
        
    }
	
	private void showMain()
    {
    	setContentView(R.layout.gridtab1); 
    	gridview = (GridView)findViewById(R.id.gdTab1); 
    	gridview.setAdapter(saImageItems);
    	gridview.setOnItemClickListener(new ItemClickListener());
    }
	
	class ItemClickListener implements AdapterView.OnItemClickListener
    {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position follows the order of tabIcon: 0 opens the police information list and 1
			// opens the announcements.
			switch(position)
			{
			case 0:
				showPoliceInfo();
				break;
				
			case 1:
				showAnounce();
				break;
				
			}
		}
    }
	
	private void showPoliceInfo()
	{//301001
		// Both notice entries start the same activity and differ only in the serviceId and
		// serviceName extras, which tell it which list to show.
		Intent i = new Intent(this,PoliceNoticeActivity.class);

		i.putExtra("serviceId", 301001);
		i.putExtra("serviceName", "警务信息");
		startActivity(i);
	}
	
	private void showAnounce()
	{//301002
		// Same target as showPoliceInfo, with its own serviceId and the matching display name.
		Intent i = new Intent(this,PoliceNoticeActivity.class);
		i.putExtra("serviceId", 301002);
		i.putExtra("serviceName", "警方公告");
		startActivity(i);
	}
	
	private void showPoliceMan()
	{
		Intent intPoliceMan = new Intent(this,policemanV3Activity.class);
		startActivity(intPoliceMan);
	}
	
	//显示提示
	private void showTip(String strTip)
	{
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
}
