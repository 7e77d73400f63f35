/*
 * Adapter for a comment list. Each row shows the nickname, an avatar loaded from a local file path
 * through Universal Image Loader, a relative or absolute time, and the comment text. The delete
 * button is visible only when the comment's `userName` equals the current user's "RequestID".
 * Tapping delete records the row and `commId`, then a worker thread calls `DeleteReplyComments`.
 * On status 200, `handler` receives message 1 with the row in `arg1` and `deleDate` removes it;
 * other statuses produce message 1001 and a toast. The fields `index`, `commId` and `content` are
 * shared between `getView`, the click listener, the worker threads and the handler.
 */
package dalderix.mini.policeman;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dalderix.mini.policeman.object.EZCommentsBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 发现模块，点击评论之后的自定义评论界面
 */
public class PoliceCommentAdapter extends BaseAdapter {

	private DisplayImageOptions options;
	/**
	 * The constructor replaces this with the caller's list itself, so the removals made by
	 * `deleDate` also change the caller's list.
	 */
	private List<EZCommentsBean> list = new ArrayList<EZCommentsBean>();// 评论列表
	private Context mContext = null;
	private LayoutInflater inflater = null;

	ChatHolder chatHolder = null;

	boolean isClick = false;
	SimpleDateFormat sdf = null;
	
	
	String commId = "";
	String content = "";
	int index = 0;
	String userId="";//当前用户id

	public PoliceCommentAdapter(Context context, List<EZCommentsBean> list) {
		try {
			this.mContext = context;
			this.list = list;
			
			// "RequestID" from the serialised `userBase` identifies the current user for the
			// delete-button check. On a `JSONException`, `userId` keeps its initial value.
			JSONObject json = new JSONObject(DiscoveInfoDetailActivity.myApp.userBase.ConvertToJson(DiscoveInfoDetailActivity.myApp.userBase));
			userId = json.getString("RequestID");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The same pattern is used to format the displayed time and to parse it back in
		// `stringDaysBetween`, so the two must stay identical.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// 载入图片缓存属性
		initLoaderOption();
	}
	
	private ImageLoader imageLoader;
	 private void initLoaderOption() {
	    options = new DisplayImageOptions.Builder()
	      .showImageOnLoading(R.drawable.user2)
	      .showImageForEmptyUri(R.drawable.user2)
	      .showImageOnFail(R.drawable.ic_error)
	      .cacheInMemory(true)
	      .cacheOnDisk(true)
	      .bitmapConfig(Bitmap.Config.RGB_565)
	      .imageScaleType(ImageScaleType.EXACTLY)
	      .build();
	  }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Holds the last row rendered; the click listener overwrites it with the clicked row.
		index = position;
		if (convertView == null) {
			chatHolder = new ChatHolder();
			convertView = inflater.inflate(R.layout.discover_list_item, null);
			chatHolder.nick_tv = (TextView) convertView.findViewById(R.id.name);
			chatHolder.custom_icon = (ImageView) convertView
					.findViewById(R.id.user_icon);
			chatHolder.time_tv = (TextView) convertView
					.findViewById(R.id.send_time);
			chatHolder.del_tv = (TextView) convertView
					.findViewById(R.id.dele_tv);

			chatHolder.content_tv = (TextView) convertView
					.findViewById(R.id.content);
			convertView.setTag(chatHolder);
		} else {
			chatHolder = (ChatHolder) convertView.getTag();
		}
		
		//如果不是作者，则不能删除
		String userName = list.get(position).getUserName();
		if(!userId.equals(userName)){
			chatHolder.del_tv.setVisibility(View.INVISIBLE);
		} else {
			chatHolder.del_tv.setVisibility(View.VISIBLE);
		}
		

		String imageUrl = list.get(position).getIcon();
		if ((imageUrl).equals("")) {
			chatHolder.custom_icon.setTag(position);

		} else {
			chatHolder.custom_icon.setTag(imageUrl);
		}

		if (chatHolder.custom_icon.getTag() != null
				&& chatHolder.custom_icon.getTag().equals(imageUrl)) {


			imageLoader.displayImage("file://" + imageUrl, chatHolder.custom_icon);
		} else {
			// Cancelling matters for a recycled row, which may still have a pending load from the
			// row it showed before; without it, that image could appear here.
			imageLoader.cancelDisplayTask(chatHolder.custom_icon);
			chatHolder.custom_icon.setImageDrawable(null);
			chatHolder.custom_icon.setBackgroundResource(R.drawable.user1);

		}

		
		
		chatHolder.nick_tv.setText(list.get(position).getNick());
		try {
			// The time is formatted and then parsed back, which drops the milliseconds. A comment
			// at 10:00:00 seen at 10:12:30 gives 750000 ms, divided by 60000 is 12, so the row
			// shows "12分钟前". An age of 0 shows "刚刚", and 30 or more minutes shows the full
			// timestamp.
			int mins = stringDaysBetween((sdf.format(list.get(position)
					.getTime())));

			Log.d("hhhhhhhhh", "间隔时间：" + mins + "分钟");
			if (mins == 0) {
				chatHolder.time_tv.setText("刚刚");
			} else if (mins < 30) {
				chatHolder.time_tv.setText(mins + "分钟前");
			} else {

				chatHolder.time_tv.setText(sdf.format(list.get(position)
						.getTime()));
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (java.text.ParseException e1) {
			e1.printStackTrace();
		}
		chatHolder.content_tv.setText(list.get(position).getComment()
				.toString());

		// `position` is captured per row, so the tapped row's `commId` is sent even though `index`
		// is shared.
		chatHolder.del_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 记录被点击的行，删除成功后据此移除
				index = position;
				commId = list.get(position).getCommId();
				content = chatHolder.content_tv
						.getText().toString();
				
				deleMyComments();
			}
		});

		return convertView;
	}

	

	/**
	 * View holder stored in the row's tag, so recycled rows reuse their looked-up views instead of
	 * calling `findViewById` again.
	 */
	private class ChatHolder {
		private TextView nick_tv;// 评论人
		private ImageView custom_icon;// 头像
		private TextView time_tv;// 评论时间
		private TextView del_tv;// 删除
		private TextView content_tv;// 评论内容
		private TextView comment_tv;
	}

	/**
	 * @method stringDaysBetween
	 * @param smdate
	 * @return int
	 * @throws ParseException
	 * @Description 计算时间字符串距当前时间的分钟数
	 */
	public int stringDaysBetween(String smdate) throws ParseException,
			java.text.ParseException {

		// Integer division truncates partial minutes, so any age under 60 seconds yields 0.
		long time1 = sdf.parse(smdate).getTime();

		long time2 = new Date().getTime();

		long between_days = (time2 - time1) / (1000 * 60);

		return Integer.parseInt(String.valueOf(between_days));
	}

	/***
	 * 
	 * @Method: setMyInfoState
	 * @Description: 保存点赞状态
	 */

	private void setMyInfoState() {
		// Posts a like for the comment at `index` through `saveCustomLike`. Status 200 sends
		// message 2, which falls to the handler's default case. Any other status sends 1001, and a
		// `JSONException` sends nothing.
		new Thread() {
			public void run() {
				super.run();
				commId = list.get(index).getCommId();

				String result = CustomVideoPlayActivity.myApp.webSrv
						.saveCustomLike(CustomVideoPlayActivity.myApp.userBase
								.ConvertToJson(
										CustomVideoPlayActivity.myApp.userBase), commId);
				JSONTokener jsonParser = new JSONTokener(result);

				try {
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					if (obj.getInt("Status") == 200) {

						handler.sendEmptyMessage(2);
					} else {
						// 点赞失败
						handler.sendEmptyMessage(1001);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		}.start();

	}
	/**
	 * 在handler中处理消息
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is built with the no-argument `Handler` constructor, so it runs on the
			// looper of the thread that creates the adapter. Code 0 refreshes the list, 1 removes
			// the deleted row given in `arg1`, and 1001 shows a failure toast.
			switch (msg.what) {
			case 0:
				// 获取数据成功
				notifyDataSetChanged();
				break;
			case 1: //删除评论
				// The row comes from `arg1` rather than the shared field, because later `getView`
				// calls may have changed `index` while the request was running.
				index = msg.arg1;
				deleDate();
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				
				break;
			case 1001:
				Toast.makeText(mContext, "操作失败，稍后再试", Toast.LENGTH_SHORT).show();

				break;

			default:

				break;
			}
		}
	};

	/**
	 * 删除数据 刷新list列表
	 */

	private void deleDate() {
		// Removes at most one element, on the pass where i equals `index`. For size 3 and index 1,
		// element 1 is removed at i=1. An index outside the list removes nothing.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (index==i) {
				list.remove(index);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 
	 * @Method: deleMyComments
	 * @Description:删除评论
	 * @return void
	 */
	private void deleMyComments() {
		// The row is captured before the thread starts so that a later redraw changing `index`
		// cannot alter which row is removed on success.
		final int delIndex = index;
		new Thread() {

			

			public void run() {
				super.run();

				String commStr = "";
				try {
					String customStr = CustomVideoPlayActivity.myApp.userBase
							.ConvertToJson(CustomVideoPlayActivity.myApp.userBase);
					JSONObject json = new JSONObject(customStr);

					String id = json.getString("RequestID");

					JSONObject json1 = new JSONObject();
					// The request body pairs the comment id with the current user's "RequestID".
					// If building it throws, `commStr` stays empty and the request is still sent.
					json1.put("Id", commId);
					json1.put("userName", id);// 评论名称

					commStr = json1.toString();

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String result = DiscoveInfoDetailActivity.myApp.webSrv.DeleteReplyComments(
						DiscoveInfoDetailActivity.myApp.userBase.ConvertToJson(DiscoveInfoDetailActivity.myApp.userBase),
						commStr);
				JSONTokener jsonParser = new JSONTokener(result);

				try {
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					// A `JSONException` while parsing the reply is only printed, so no toast or
					// list change follows.
					if (obj.getInt("Status") == 200) {
						
						handler.sendMessage(handler.obtainMessage(1, delIndex, 0));
					} else {
						// 删除失败
						handler.sendEmptyMessage(1001);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		}.start();

	}
	
	private void showTip(String strTip) {
	}
}
