/*
 * Shows a list of five quick-query types, each row with a label, an input field and a search
 * button. onCreate fills arrQryType before showMain gives the list its adapter, which draws one
 * row per label; pressing a row's button shows a toast with that row's label.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class qryQuickActivity extends Activity {
	
	/**
	 * Query labels in display order; a row's position indexes this list for both its label and its
	 * toast.
	 */
	private ArrayList<String> arrQryType = new ArrayList<String>();
	ListView lvQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arrQryType.add(0, "业务进度查询");
		arrQryType.add(1, "服务信息检索");
		arrQryType.add(2, "疑问解答查询");
		arrQryType.add(3, "失物查询");
		arrQryType.add(4, "房屋查询");
		showMain();

	}

	private void showMain() {
		setContentView(R.layout.qryquick);
		
		lvQuery = (ListView) findViewById(R.id.lvQuery);
		QueryAdapter lvAdapter=new QueryAdapter(this); 
		lvQuery.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		lvQuery.setAdapter(lvAdapter);		
		
		}

	/**
	 * The inflated view is used only for its Context, which is this activity.
	 */
	private void showTip(String strTip) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.qryquick,null);

		Toast toast = Toast.makeText(layout.getContext(), strTip,
				Toast.LENGTH_LONG);
		toast.show();

	}

	class QueryAdapter extends BaseAdapter {
		LayoutInflater mInflater;    
		Context c; 
		
		QueryAdapter(Context context){    
			c=context;    
			mInflater = qryQuickActivity.this.getLayoutInflater();
		}    
		@Override
		public int getCount() {
			return arrQryType.size();
		}

		@Override
		public Object getItem(int i) {
			return arrQryType.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			 // Rows are reused: a recycled view keeps its layout, while its label and click
			 // listener are reset below for the new position.
			 if(convertView==null){
				 System.out.println("convertView==null");
				 convertView = mInflater.inflate(R.layout.qryquick_item,null); 
				 
			 }
			 holder.tvHint=(TextView)convertView.findViewById(
		                R.id.tvQryHint);
			 holder.edInput=(EditText)convertView.findViewById(
		                R.id.edQryInput);
			 holder.ibQuery=(ImageButton)convertView.findViewById(
		                R.id.ibtnQuery);
			 holder.tvHint.setText(arrQryType.get(position));
			 // A new listener per call carries the current position, so a recycled button reports
			 // the row it now shows.
			 holder.ibQuery.setOnClickListener(new MyOnClickListener(position));
			 return convertView;
		}
		/**
		 * Maps a button press back to the row position it was bound for.
		 */
		private class MyOnClickListener implements View.OnClickListener {
	        private int position;
	        private boolean flag;
	        
	        public MyOnClickListener(int position) {
	            this.position = position;
	          
	        }

	        @Override
	        public void onClick(View v) {
	        	ImageButton button=(ImageButton)v.findViewById(R.id.ibtnQuery);
	        	showTip(arrQryType.get(position));
	        }
	        
	    }
		class ViewHolder {
			TextView tvHint;
			ImageButton  ibQuery;
			EditText edInput;

		}	
	}
}
