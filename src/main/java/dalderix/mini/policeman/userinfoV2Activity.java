/*
 * Shows the current user's profile as a fixed five-row list, in this order: avatar, user name,
 * name, password and phone. Tapping a row either shows a tip or starts the matching editor with
 * startActivityForResult. When any editor returns RESULT_OK, onActivityResult calls
 * notifyDataSetChanged, and the adapter rebuilds every row from myApp.user. Users with UserType 1
 * cannot change the avatar or the name, and the user name row is read-only for everyone.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dalderix.mini.policeman.util.photoUtil;

/* 
 * 个人资料显示、修改
 */
public class userinfoV2Activity extends Activity{
	private MiniSecApp myApp;
    InfoAdapter listAdapter;
    ListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	myApp = (MiniSecApp)getApplication();
    	showMain();
    }
    
    private void showMain() 
    {
    	//显示主界面
    	setContentView(R.layout.userinfo_main);
    	//返回按钮
    	ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
    	ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	listview   = (ListView) findViewById(R.id.lvInfo);
    	listAdapter = new InfoAdapter(this);
    	listview.setAdapter(listAdapter);
    	// Row positions are fixed by InfoAdapter.getView: 0 avatar, 1 user name, 2 name, 3
    	// password, 4 phone.
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) 
			{
				if(position == 0){//更换头像
					// UserType 1 is blocked from the avatar and name editors; all other types
					// reach them. The request code equals the row position.
					if(myApp.user.UserType == 1){
						showTip("头像不能修改");
					}else{
						Intent i =new Intent(userinfoV2Activity.this,PicCutDemoActivity.class);
						startActivityForResult(i,1);
					}
				}else if(position == 1){//更换用户名
					showTip("用户名不能修改");
				}else if(position == 2){//更换姓名
					if(myApp.user.UserType == 1){
						showTip("姓名不能修改");
					}else{
						Intent i =new Intent(userinfoV2Activity.this,userModifyActivity.class);
						i.putExtra("modifyType", 2);
						startActivityForResult(i,2);
					}
				}else if(position == 3){//更换密码
					// The password and phone editors open for every user type.
					Intent i =new Intent(userinfoV2Activity.this,userPwdActivity.class);
					startActivityForResult(i,3);
				}else if(position == 4){//更换手机号
					// userModifyActivity reads modifyType to choose its field; 4 selects the phone
					// number.
					Intent i =new Intent(userinfoV2Activity.this,userModifyActivity.class);
					i.putExtra("modifyType", 4);
					startActivityForResult(i,4);
				}
			}});
    }
    

	//返回时的处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, and requestCode is ignored, so RESULT_OK from any editor
		// triggers a full redraw.
		switch (resultCode) 
		{
		case RESULT_OK:
			// Redrawing works because getView reads myApp.user directly, and the editors have
			// already written their changes there.
			listAdapter.notifyDataSetChanged();
			break;
		case RESULT_CANCELED:
			break;
		default:
			break;
		}
	}
    
    //显示提示
    private void showTip(String strTip)
    {
		View layout = getLayoutInflater().inflate(R.layout.gridshow,null);
		Toast toast = Toast.makeText(layout.getContext(), strTip,Toast.LENGTH_LONG);
		toast.show();
    }
    
    private class InfoAdapter extends  BaseAdapter
    { 
       private Context context = null;    
       private LayoutInflater inflater = null;
       public InfoAdapter(Context context){  
          this.context = context;   
          inflater = LayoutInflater.from(this.context);
       }  
  
       /**
        * Must stay at 5 to match the positions handled in getView and in the click listener.
        */
       public int getCount()   { return 5; }  
       /**
        * Rows are never built from getItem; getView reads every value straight from myApp.user.
        */
       public Object getItem(int position) { return 1; }  
       public long getItemId(int position)   { return position;  }  
       public int getItemViewType(int position)  { return 0; }  
       public int getViewTypeCount()    {  return 2;  }  
       private class ChatHolder{   
           private TextView tvName;   
           private TextView tvValue;
           private ImageView imgPhoto;
           private RelativeLayout layBack;
       }  
       
       public View getView(int position, View convertView, ViewGroup parent)
       {  
          View view;   
          // convertView is never reused: each call inflates a fresh view and a new holder, so
          // every row reflects myApp.user as it is now.
          ChatHolder chatHolder=new ChatHolder();         
  
          // Row 0 loads the avatar through photoUtil from a file named after the user id, for
          // example id 42 gives "42.jpg".
          if (position == 0){
         	 view = inflater.inflate(R.layout.userinfo_top,null);  
             chatHolder.imgPhoto = (ImageView)view.findViewById(R.id.imgPhoto);
        	 view.setTag(chatHolder);
        	 
             System.out.println("加载的图片路径"+myApp.user.UserId + ".jpg");
        	 //加载图片
        	 photoUtil.loadPhoto(chatHolder.imgPhoto, myApp.user.UserId + ".jpg");
         }else if(position == 4){
        	 view = inflater.inflate(R.layout.userinfo_item,null);  
             chatHolder.tvValue = (TextView)view.findViewById(R.id.tv2);
             chatHolder.tvName = (TextView)view.findViewById(R.id.tv1);
             chatHolder.layBack = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
        	 view.setTag(chatHolder);

             // The phone row gets the userinfo3 background, while rows 1 to 3 share userinfo2.
             chatHolder.layBack.setBackgroundResource(R.drawable.userinfo3);
             chatHolder.tvName.setText("手机号");
             chatHolder.tvValue.setText(myApp.user.Phone);
         }
         else {
        	 view = inflater.inflate(R.layout.userinfo_item,null);  
             chatHolder.tvValue = (TextView)view.findViewById(R.id.tv2);
             chatHolder.tvName = (TextView)view.findViewById(R.id.tv1);
             chatHolder.layBack = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
        	 view.setTag(chatHolder);

             chatHolder.layBack.setBackgroundResource(R.drawable.userinfo2);
             
             if(position == 1)
             {
                 chatHolder.tvName.setText("用户名");
                 // For UserType 1 the user name row shows PoliceNumber; for other types it shows
                 // UserName.
                 if(myApp.user.UserType == 1)
                	 chatHolder.tvValue.setText(myApp.user.PoliceNumber);
                 else 
                	 chatHolder.tvValue.setText(myApp.user.UserName);
             }else if(position == 2)
             {
                 chatHolder.tvName.setText("姓名");
                 // For UserType 1 the name row shows UserName; other types show NickName, the
                 // field that userModifyActivity edits.
                 if(myApp.user.UserType == 1)
                	 chatHolder.tvValue.setText(myApp.user.UserName);
                 else
                	 chatHolder.tvValue.setText(myApp.user.NickName);
             }else if(position == 3)
             {
                 chatHolder.tvName.setText("密码");
                 // The password row always shows a fixed mask and never reads the stored password.
                 chatHolder.tvValue.setText("******");
             }
         }
         
         return view;  
       }  
    } 
  
}
