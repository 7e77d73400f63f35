/*
 * Shows a two-cell icon grid where the first cell opens the report screen and the second places a
 * call to 110 at once. onCreate turns the parallel tabIcon and tabName arrays into one map per
 * cell and binds them to the grid_item layout through a SimpleAdapter. showMain then sets the
 * layout, attaches that adapter and installs the click listener, which picks the action by
 * position.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class tabActivity2 extends Activity {

	GridView   gridview;
	SimpleAdapter saImageItems;
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	Intent intent = null;
    // tab2
	public static final String[] tabName =
    {  
        "线索举报", "一键报警"
    };  
    
    /**
     * Parallel to tabName: onCreate loops over tabIcon.length and reads tabName with the same
     * index, so tabName must have at least as many entries.
     */
    public static final int[] tabIcon = 
    {
        R.drawable.icon_2_2,R.drawable.icon_2_3
    };
    
    public void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        
        for(int i=0;i<tabIcon.length;i++)
        {
        	HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("ItemImage", tabIcon[i]);// 添加图像资源的ID
    		map.put("ItemText", tabName[i]);// 添加名称
    		lstImageItem.add(map);
        }
        
        // The key array and the view-id array pair up by position, so each map's "ItemImage" value
        // fills R.id.ItemImage and "ItemText" fills R.id.ItemText.
        saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.grid_item,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.ItemImage, R.id.ItemText });
        
        showMain();
        
    }
    
    private void showMain()
    {
    	// Must run after the adapter is built in onCreate, since the adapter is attached to the
    	// grid here.
    	setContentView(R.layout.gridtab1); 
    	gridview = (GridView)findViewById(R.id.gdTab1); 
    	gridview.setAdapter(saImageItems);
    	gridview.setOnItemClickListener(new ItemClickListener());
    }

	//显示提示
	private void showTip(String strTip)
	{
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
    
    class ItemClickListener implements AdapterView.OnItemClickListener
    {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the clicked position and follows the order of tabIcon, so 0 is the report
			// entry and 1 is the call; any other position does nothing.
			switch(arg2)
			{
			case 0:
				showReport();
				break;
				
			case 1:
				System.out.println("拨打110");
                // ACTION_CALL dials immediately and needs the call permission; any failure is
                // printed and shown to the user as a tip.
                try {  
                    Intent intent = new Intent();  
                    intent.setAction(Intent.ACTION_CALL);  
                    intent.setData(Uri.parse("tel:110"));  
                    startActivity(intent);  
                } catch (Exception e) {  
                    System.out.println("拨打110.." + e.toString());  
                    showTip("拨打110失败，请手动拨打110");
                }
				break;
			}
		}
    }
    
    
    /**
     * Opens the report screen with no extras.
     */
    private void showReport()
    {
    	Intent intReport = new Intent(this,reportMainActivity.class);
    	startActivity(intReport);
    }
}
