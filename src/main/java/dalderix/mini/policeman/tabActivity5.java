/*
 * Shows a four-cell grid whose badges come from tabCount, indexed by grid position. A receiver
 * registered in onCreate for "android.intent.action.MY_RECEIVER" copies three counts from each
 * broadcast into tabCount. When any of them changes, it rebuilds the adapter so every cell is
 * redrawn. Clicks pass the position to showTodo, which starts the matching screen.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class tabActivity5 extends Activity {
	
	public ImageAdapter1 imgAdapter5;
	public GridView   gridview_5; 
	private MiniSecApp myApp;
	private MyReceiver   receiver;
	 /**
	  * Indexed by grid position. The receiver writes indexes 0, 1 and 3 only, so index 2 stays 0
	  * and that cell never shows a badge.
	  */
	 public int[]      tabCount  = new int[4];
	 
	// tab5  
     public  int[] tabIcon = 
     {
         R.drawable.icon_1_6 ,R.drawable.icon_4_1,R.drawable.icon_4_6,
         R.drawable.yewu
     };  
      
     public String[] tabName =  
     {  
        "社区交流","咨询建议","我的评价","我的业务"
     };
     
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MiniSecApp)this.getApplication();
		// showMain must run first so that gridview_5 is assigned; imgAdapter5 is still null there,
		// so the grid gets its real adapter on the next two lines.
		showMain();
		imgAdapter5 = new  ImageAdapter1(this);
		gridview_5.setAdapter(imgAdapter5);
		
		//注册广播
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		registerReceiver(receiver, filter);
		
	}
	
	private void showMain()
    {
    	setContentView(R.layout.gridtab1); 
    	gridview_5= (GridView)findViewById(R.id.gdTab1); 
    	gridview_5.setAdapter(imgAdapter5);
    	gridview_5.setOnItemClickListener(new ItemClickListener());
    }
	
	private void showTodo(int todoType)
	{//0-社区交流 1-咨询建议 2-我的评价 3-我的业务
		if (todoType==0)
		{
			//社区交流
			Intent i = new Intent(this,onlinePoliceActivity.class);
			startActivity(i);
		}
		else if (todoType==1)
		{
			Intent intent = new Intent(this,adviceWindow.class);
			startActivity(intent);
		}
		else if (todoType==2)
		{
			//警务评价
			Intent i = new Intent(this,policeGradeActivity.class);
			// Passes the logged-in user's id and name as the police details, with an empty
			// station.
			i.putExtra("policeID", myApp.user.UserId);
			i.putExtra("policeName", myApp.user.UserName);
			i.putExtra("policeStation", "");
			startActivity(i);
		}
		else if (todoType==3)
		{
			showMyWork();
		}
		
	}
	
	private void showMyWork()
	{
		Intent intent = new Intent(this,myWorkListActivity.class);
		startActivity(intent);
	}
	
    
    public class ImageAdapter1 extends BaseAdapter
	{  
		private Context mContext;  
		  
		public ImageAdapter1(Context c) 
		{  
		   mContext = c;  
		}  
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns a constant; getView reads each cell straight from the arrays by position.
			return true;
		}
		
		@Override
		public int getCount() {
			// The count comes from tabIcon, so tabName and tabCount must have at least as many
			// entries.
			return tabIcon.length;
		}
		
		@Override
		public View getView(int position,View convertView ,ViewGroup arg2) {
			View view = View.inflate(mContext, R.layout.grid_item, null);  
	           ImageView image = (ImageView) view.findViewById(R.id.ItemImage);
	           TextView text = (TextView) view.findViewById(R.id.ItemText);
	           Button button = (Button) view.findViewById(R.id.btnCount);
	           
	           image.setImageResource(tabIcon[position]);
	           text.setText(tabName[position]); 
	           System.out.println("tabCount[position]///"+tabCount[position]);
	           if( tabCount[position]== 0)
	           {
	        	   button.setVisibility(View.INVISIBLE);  
	           }
	           else 
	           {  
	        	   // Pads counts below 10 with a space on each side, so 7 shows as " 7 " and 12 as
	        	   // "12".
	        	   if(tabCount[position]< 10)
	        	   {
	        		   button.setText(" "+String.valueOf(tabCount[position])+" ");  
	        	   }
	        	   else
	        	   {
	        		   button.setText(String.valueOf(tabCount[position]));  
	        	   }
	        	   button.setVisibility(View.VISIBLE);  
	           }  
	        return view;
		}
	}

	
	class ItemClickListener implements AdapterView.OnItemClickListener
    {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			showTodo(arg2);
		} 
    }
	
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {	
			int CountOnline = intent.getIntExtra("CountOnline", 0);
			int CountAdvice= intent.getIntExtra("CountAdvice", 0);
			int CountWork= intent.getIntExtra("CountWorkAccept", 0);
			System.out.println("接受消息 更新消息数量CountOnline.."+CountOnline);
			// Redraws only when a count has changed; a repeat broadcast with the same three values
			// changes nothing.
			if( tabCount[0]!= CountOnline 
					|| tabCount[1]!= CountAdvice
					|| tabCount[3]!= CountWork
					)
			{
				tabCount[0]= CountOnline ;
				tabCount[1]= CountAdvice;
				tabCount[3]= CountWork;
				imgAdapter5.notifyDataSetChanged();
				// A new adapter is built and set, so the grid redraws every cell with the new
				// tabCount values.
				imgAdapter5 = new  ImageAdapter1(tabActivity5.this);
				gridview_5.setAdapter(imgAdapter5);
				imgAdapter5.notifyDataSetChanged();
			}
			

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
	
}
