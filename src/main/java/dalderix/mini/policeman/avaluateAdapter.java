/*
 * Adapts three parallel string lists into list rows, where each row is one evaluation entry. The
 * constructor takes the lists and an activity, and it borrows that activity's inflater. For each
 * position, getView fills one TextView from the same index in all three lists.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class avaluateAdapter extends BaseAdapter{
	LayoutInflater 	 mInflater;
	Context c;
	/**
	 * These initial empty lists are always replaced by the constructor's arguments, so the adapter
	 * shares the caller's lists rather than copying them.
	 */
	ArrayList<String> arrInfo=new ArrayList<String>();
	ArrayList<String> arrEvaUser=new ArrayList<String>();
	ArrayList<String> arrEvaTime=new ArrayList<String>();
	
	/**
	 * The rows come from arrInfo, so arrEvaUser and arrEvaTime must hold at least as many entries,
	 * or getView throws IndexOutOfBoundsException.
	 */
	avaluateAdapter(Context _c,Activity _curActivity,ArrayList<String> _arrInfo,
    		ArrayList<String> _arrEvaUser,
    		ArrayList<String> _arrEvaTime) {
    	c=_c;
    	arrInfo=_arrInfo;
    	arrEvaUser=_arrEvaUser;
    	arrEvaTime=_arrEvaTime;
        mInflater=_curActivity.getLayoutInflater();
    }
	@Override
	public int getCount() {
		return arrInfo.size();
	}
	@Override
	public Object getItem(int position) {
		return arrInfo.get(position);
	}
	@Override
	public long getItemId(int id) {
		return id;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call and is not stored on the view, so findViewById runs
		// each time.
		ViewHolder holder=new ViewHolder();
		if(convertView==null)
		{
			// Inflation happens only when no recycled row is offered, and a reused convertView
			// keeps its existing layout.
			convertView=mInflater.inflate(R.layout.evaluate_item,null);
		}
		holder.tvInfoItem=(TextView)convertView.findViewById(R.id.tvEvaluateItem);
		// For user "A", time "10:00" and info "ok", the row reads "A(10:00)ok".
		holder.tvInfoItem.setText(arrEvaUser.get(position)+"("+arrEvaTime.get(position)+")"+arrInfo.get(position));
		return convertView;
	}
	
	class ViewHolder{
		TextView tvInfoItem;
	}
 
 
}
