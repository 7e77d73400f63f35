/*
 * Shows a three-column grid of service entries, each with an icon and a title. Tapping an entry
 * opens workActivity with that entry's service id, name and a question id of 0. onCreate builds
 * the adapter's map list from the static arrays and then calls showMain, which sets the layout and
 * wires the grid and the back button.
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

public class borderActivity extends ActivityGroup {
	
	/**
	 * tabIcon, tabName and serviceId are parallel arrays, so a grid position indexes all three and
	 * they must stay the same length.
	 */
	public static final int[] tabIcon={R.drawable.icon_border3,R.drawable.icon_border4,R.drawable.icon_border5};
	public static final String[] tabName={" 中华人民共和国往来港澳通行证及签注",
											"大陆居民往来台湾通行证及签注",
											"中华人民共和国护照受理"};
	public static final int[] serviceId={605003,605004,605005};
	
	
	GridView gridview;
	private MiniSecApp myApp;
	/**
	 * Each map's "ItemImage" and "ItemText" keys are bound by the SimpleAdapter to R.id.ItemImage
	 * and R.id.ItemText in grid_item.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter saImageItems;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp=(MiniSecApp)getApplication();
        
        for (int i = 0; i<tabIcon.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", tabIcon[i]);
			map.put("ItemText", tabName[i]);
			lstImageItem.add(map);
		}
	    saImageItems = new SimpleAdapter(this, lstImageItem,
									R.layout.grid_item, new String[]{"ItemImage","ItemText"}, 
									new int[]{R.id.ItemImage,R.id.ItemText});
	    // This runs after saImageItems is built, because showMain attaches it to the grid.
	    showMain();
    }	
	private void showMain()
    {
    	// The content view must be set before the findViewById calls that follow, or they return
    	// null.
    	setContentView(R.layout.gridshow);
    	gridview = (GridView) findViewById(R.id.gdShow);
		// With three columns, the current three entries fit in a single row.
		gridview.setNumColumns(3);
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
		ImageButton ibCensusBack=(ImageButton)findViewById(R.id.ibBack);
		ibCensusBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				// Back closes this screen only.
				finish();
			}
		});
    }
	
	class ItemClickListener implements AdapterView.OnItemClickListener{        
        @Override
		public void onItemClick(AdapterView<?> arg0,//The AdapterView where the click happened
                   View arg1,//The view within the AdapterView that was clicked
                   int arg2,//The position of the view in the adapter
                   long arg3//The row id of the item that was clicked
    ) { 
    	
			// A zero id would show a toast instead of opening a screen, but all current ids are
			// non-zero. For example, tapping the second cell gives arg2 = 1, which sends 605004
			// and the second title.
			if(serviceId[arg2]==0){
				showTip("该功能正在建设中");
			}else{
			Intent i=new Intent(borderActivity.this,workActivity.class);	
			i.putExtra("serviceId", serviceId[arg2]);
			i.putExtra("questionId", 0);
			i.putExtra("serviceName", tabName[arg2]);
			startActivity(i);
			}
    }
        
}
	
	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
}
