/*
 * Shows the user's work records as list rows and lets each row's cancel button stop that work on
 * the server. getView fills a recycled row from workList, hides the new-message badge when the
 * count is zero, and binds a cancel listener holding the row's position. Confirming the dialog
 * runs cancelMyWork, which sends the stop request on a worker thread and posts the outcome, tagged
 * with the row position, to the main-thread handler. The handler also accepts "getWork" results
 * posted from elsewhere, and both result paths toast and refresh the list.
 */
package dalderix.mini.policeman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.util.webConnect;
import dalderix.mini.policeman.util.workUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

//继承BaseAdapter
public class WorkAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Replaced in the constructor by the caller's list; getCount, getItem and getView all read
	 * from it.
	 */
	private List<MyWork> workList = new ArrayList<MyWork>();
	/**
	 * Index of the row whose cancel button was last tapped. The stop request copies it when
	 * confirmed and carries that copy back with its result.
	 */
	private int curPosition = 0;// 当前选中的项目
	/**
	 * Supplies webSrv and userBase, which the stop request uses.
	 */
	private MiniSecApp myApp = null;// 全局变量
	//列表项holder
	private class ChatHolder {
		private TextView tvTitle = null;
		private Button btnNum = null;
		private TextView tvTime = null;
        private Button btnCancel = null;	
        private TextView tvDept = null;
	}
	//接口回调，异步请求
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("getWork")) {
				// 获得信息结果
				boolean result = msg.getData().getBoolean("getWork");
				dealGetWorkResult(result);
			} else if (msg.getData().containsKey("workStop")) {
				// 获得信息结果
				boolean result = msg.getData().getBoolean("workStop");
				// getInt returns 0 when the bundle has no "position" entry.
				dealWorkStopResult(result, msg.getData().getInt("position"));
			}
		}
	};

	public WorkAdapter(Context mContext, List<MyWork> workList) {
		this.context = mContext;
		this.workList = workList;
		myApp = (MiniSecApp) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
	}
	//获取总数
	@Override
	public int getCount() {
		return workList.size();
	}
	//获取项
	@Override
	public Object getItem(int position) {
		return workList.get(position);
	}
	//获取项的id
	@Override
	public long getItemId(int position) {
		return position;
	}
	//获取视图类型数目
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHolder chatHolder = null;
		// A row is inflated only when there is no view to reuse; a reused view already holds its
		// ChatHolder.
		if (convertView == null) {
			chatHolder = new ChatHolder();
			convertView = inflater.inflate(R.layout.mywork_list_item, null);
			chatHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			chatHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			chatHolder.btnNum = (Button) convertView.findViewById(R.id.btnNum);
			chatHolder.btnCancel = (Button) convertView.findViewById(R.id.button1);
			chatHolder.tvDept = (TextView) convertView.findViewById(R.id.tvDept);
			convertView.setTag(chatHolder);
		} else {
			chatHolder = (ChatHolder) convertView.getTag();
		}
		//设置title,time,dept,newmsg
		chatHolder.tvTitle.setText(workList.get(position).ApplyName+"  "+
				workList.get(position).serviceName);
		//设置时间
		chatHolder.tvTime.setText(workList.get(position).requestTime+"  受理进度："+
				workList.get(position).dealStatus);
		chatHolder.tvDept.setText(workList.get(position).policeDept);
		chatHolder.tvTime.setTextColor(Color.GRAY);
		chatHolder.tvDept.setTextColor(Color.GRAY);
		//设置新信息数量
		if(workList.get(position).newMsgCount==0)
			chatHolder.btnNum.setVisibility(View.INVISIBLE);
		else
			chatHolder.btnNum.setVisibility(View.VISIBLE);
		//设置终止业务button
		chatHolder.btnCancel.setOnClickListener(new CancleTaskListener(position));
		return convertView;
	}
	//处理获得的workList结果
	private void dealGetWorkResult(boolean result) {
		if(result){
			// Checks workUtil.listwork, not workList. An empty result still shows the tip and then
			// refreshes.
			if(workUtil.listwork.size()==0)
				showTip("没有您的业务记录");
			notifyDataSetChanged();// 刷新数据
		}else{
			showTip("业务信息获取失败,请稍后再试!");
		}
	}
	//处理终止的返回结果
	private void dealWorkStopResult(boolean result, int position) {
		if(result){
			showTip("业务已终止!");
			// Marks the row in workUtil.listwork at position as stopped locally, without
			// reloading from the server.
			workUtil.listwork.get(position).dealStatus="用户终止";
			notifyDataSetChanged();// 刷新数据
		}else{
			showTip("业务终止失败!");
		}
	}
	
	// cancel work
	private void cancelMyWork() {
		// Without a network, no thread is started and only a tip is shown.
		if(webConnect.networkAvailable(context)==false){
			showTip("网络连接不可用，暂时无法终止业务");
			return;
		}
		// Copied so that a later tap changing curPosition cannot change which row this request and
		// its result refer to.
		final int position = curPosition;
		new Thread(new Runnable() {
			// Created once, when the Runnable is built on the calling thread. run sends it exactly
			// once.
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			//传递消息
			private void sendMessage(String msgType, boolean result) {
				bundle.putBoolean(msgType, result);
				bundle.putInt("position", position);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			@Override
			public void run() {
				try {
					// Blocking call, kept off the UI thread. It sends the user's JSON and the
					// workId of the chosen row.
					String strResult = myApp.webSrv.WorkAcceptStop(myApp.userBase.ConvertToJson(myApp.userBase), workUtil.listwork.get(position).workId);
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject personObject = (JSONObject) jsonParser.nextValue();
					int status = personObject.getInt("Status");
					// Only Status 200 counts as success. Any exception reports failure, including
					// a reply that is not a JSON object or has no Status.
					if (status == 200) {
						sendMessage("workStop", true);
					} else {
						sendMessage("workStop", false);
					}
				} catch (Exception e) {
					sendMessage("workStop", false);
				}
			}
		}).start();
	}

	// 提示信息
	private void showTip(String strTip) {
		Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show();
	}

	// 取消任务
	private class CancleTaskListener implements View.OnClickListener {
		private int position;// 该按钮所在的项目
		public CancleTaskListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Set before the dialog opens so that cancelMyWork reads this row.
			curPosition = position;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("业务终止");
			builder.setMessage("确定要终止业务吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							cancelMyWork();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// The dialog can only be closed through one of its two buttons.
			builder.setCancelable(false);
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		}
	}
}
