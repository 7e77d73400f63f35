/*
 * Binds comment records to the rows of a video comment list and handles each row's like, delete,
 * edit and detail actions. Detail and edit start another activity directly. Like and delete run a
 * web request on a new thread, and that thread reports back to the handler with a numbered
 * message: 3 after a like, 1 after a delete, and 1001 on any other status. The list, the index
 * field and the static commId are shared between the click listeners, the request threads and the
 * handler. The signed-in user's RequestID, read once in the constructor, decides which rows show
 * edit and delete.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class CommentAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * The constructor replaces this with the caller's list, so removals made here change the
	 * caller's list object too.
	 */
	private List<EZCommentsBean> list = new ArrayList<EZCommentsBean>();
	private Context mContext = null;
	private LayoutInflater inflater = null;
	/**
	 * Reassigned on every getView call, so after binding it refers to the last row bound.
	 */
	ChatHolder chatHolder = null;
	boolean isClick = false;
	SimpleDateFormat sdf = null;
	String content = "";
	/**
	 * Row position shared by getView, the click listeners and the handler; the delete and like
	 * paths copy it before their threads start.
	 */
	int index = 0;
	/**
	 * Static, so one comment id is shared by all instances; the click listeners set it, and the
	 * request threads read it when they run.
	 */
	static String commId = "";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * RequestID of the signed-in user, matched against each row's user name to decide whether the
	 * edit and delete buttons show; it stays empty if reading it fails.
	 */
	String userId = "";
	/**
	 * Like count of the row last clicked, captured before the request so that signMyState can
	 * store this value plus one.
	 */
	int zan_num = 0;

	public CommentAdapter(Context context, List<EZCommentsBean> list) {
		try {
			// Serializes the user base to JSON only to read RequestID; a JSON failure is logged
			// and userId stays "".
			JSONObject obj = new JSONObject(
					CustomVideoPlayActivity.myApp.userBase
							.ConvertToJson(CustomVideoPlayActivity.myApp.userBase));
			userId = obj.getString("RequestID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.mContext = context;
		this.list = list;
		// The same pattern formats and reparses timestamps in getView and formats the time sent to
		// the detail screen.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		imageLoader = ImageLoader.getInstance();

		inflater = LayoutInflater.from(mContext);
		initLoaderOption();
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

	private class ChatHolder {
		private TextView nick_tv;
		private TextView time_tv;
		private TextView content_tv;
		private TextView comment_tv;
		private TextView zan_tv;
		private TextView del_tv;
		private TextView edit_tv;
		private ImageView custom_icon;
		private ImageView comm_iv;
		private ImageView zan_iv;
	}

	/**
	 * Bound to the looper of the thread that creates the adapter; worker threads post here so that
	 * list edits, toasts and redraws happen on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommentAdapter.this.notifyDataSetChanged();
				break;
			// Sent by deleMyComments after status 200, with the position of the row to remove in
			// arg1.
			case 1:
				index = msg.arg1;
				deleDate();
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// User type 2 only gets a login toast; other users go on only if the row is not
				// already marked "True". Example: a row with zan "7" and isLike "False" stores
				// zan_num 7 and starts the like request.
				if (CustomVideoPlayActivity.myApp.user.UserType == 2) {
					Toast.makeText(mContext, "请登录", Toast.LENGTH_SHORT).show();
				} else {
					int index = msg.arg1;
					CommentAdapter.this.index = index;
					String like = list.get(index).getIsLike();
					zan_num = Integer.valueOf(list.get(index).getZan());

					if (like.equals("True")) {
						Toast.makeText(mContext, "已经顶过", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					setMyInfoState(index);
				}
				break;
			// Sent by setMyInfoState after status 200; the redraw is requested right after the
			// update thread starts.
			case 3:
				index = msg.arg1;
				signMyState();
				notifyDataSetChanged();
				break;
			case 1001:
				Toast.makeText(mContext, "操作失败，" + "稍后再试", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Copies index first so a later row binding cannot change which row is updated, and writes
	 * zan_num plus one rather than rereading the row's own count: zan_num 7 becomes "8".
	 */
	private void signMyState() {
		final int pos = index;
		new Thread() {
			public void run() {
				super.run();
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						if (pos == i) {
							EZCommentsBean current = list.get(i);
							int temNum=zan_num+1;
							current.setZan(temNum+"");
							current.setIsLike("True");
						}
					}
				}
			};
		}.start();
	}

	/**
	 * Casts mContext to an Activity, so the adapter must be built with one; the result returns to
	 * that activity under request code 1005, with the comment text and the row position as extras.
	 */
	private void editDate(int index) {
		Intent intent = new Intent(mContext, CustomSendDialogActivity.class);
		intent.putExtra("text", content);
		intent.putExtra("page", index);
		intent.putExtra("state", "0");
		((Activity) mContext).startActivityForResult(intent, 1005);
	}

	/**
	 * Removes at most one entry, because only one i can equal index; an index outside 0..size-1
	 * removes nothing.
	 */
	private void deleDate() {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (index == i) {
				list.remove(index);
			}
		}
		CommentAdapter.this.notifyDataSetChanged();
	}

	/**
	 * The placeholder and error images apply only to calls that pass these options, and getView
	 * passes them only for rows with an empty icon URL.
	 */
	private void initLoaderOption() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user2)
				.showImageForEmptyUri(R.drawable.user2)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Records the row being bound in the shared index, overwriting whatever a click stored
		// there.
		index = position;
		if (convertView == null) {
			chatHolder = new ChatHolder();
			convertView = inflater.inflate(
					R.layout.video_play_comments_list_item, null);

			chatHolder.nick_tv = (TextView) convertView.findViewById(R.id.name);
			chatHolder.custom_icon = (ImageView) convertView
					.findViewById(R.id.user_icon);
			chatHolder.time_tv = (TextView) convertView
					.findViewById(R.id.send_time);
			chatHolder.del_tv = (TextView) convertView
					.findViewById(R.id.dele_tv);
			chatHolder.edit_tv = (TextView) convertView
					.findViewById(R.id.edit_tv);
			chatHolder.zan_tv = (TextView) convertView
					.findViewById(R.id.zan_num_tv);
			chatHolder.comment_tv = (TextView) convertView
					.findViewById(R.id.discover_num_tv);
			chatHolder.content_tv = (TextView) convertView
					.findViewById(R.id.content);
			chatHolder.zan_iv = (ImageView) convertView
					.findViewById(R.id.zan_iv);
			chatHolder.comm_iv = (ImageView) convertView
					.findViewById(R.id.discover_iv);

			convertView.setTag(chatHolder);
		} else {
			chatHolder = (ChatHolder) convertView.getTag();
		}

		chatHolder.nick_tv.setText(list.get(position).getNick());
		Log.d(">>>>>>getNick===>>>",
				"======getNick===" + list.get(position).getNick());
		chatHolder.zan_tv.setText(list.get(position).getZan());
		chatHolder.comment_tv.setText(list.get(position).getCommentNum());
		chatHolder.content_tv.setText(list.get(position).getComment());
		chatHolder.zan_iv.setOnClickListener(this);
		chatHolder.zan_iv.setTag(position);
		Log.d("clckl===>>>", "like===" + list.get(position).getIsLike());
		// Only the exact strings "True" and "False" set a background; any other value keeps
		// whatever the recycled view last showed.
		if (list.get(position).getIsLike().equals("True")) {
			chatHolder.zan_iv.setBackgroundResource(R.drawable.zan_press);
		}
		if (list.get(position).getIsLike().equals("False")) {
			chatHolder.zan_iv.setBackgroundResource(R.drawable.zan_normal);
		}
		String userName = list.get(position).getUserName();
		// Hides edit and delete for user type 2 and for rows whose user name is not this user's
		// RequestID.
		if(CustomVideoPlayActivity.myApp.user.UserType == 2){
			chatHolder.del_tv.setVisibility(View.INVISIBLE);
			chatHolder.edit_tv.setVisibility(View.INVISIBLE);
		}else if (!userId.equals(userName)) {
			chatHolder.del_tv.setVisibility(View.INVISIBLE);
			chatHolder.edit_tv.setVisibility(View.INVISIBLE);
		}else {
			// recycled rows may have hidden the buttons before
			chatHolder.del_tv.setVisibility(View.VISIBLE);
			chatHolder.edit_tv.setVisibility(View.VISIBLE);
		}


		String imageUrl = list.get(position).getIcon();
		// With no URL the tag is set to the position, so the tag check below passes only when the
		// row has a URL. A row without a URL shows the default icon.
		if (imageUrl.equals("")) {
			chatHolder.custom_icon.setTag(position);
			imageLoader.displayImage(imageUrl, chatHolder.custom_icon, options);
		} else {
			chatHolder.custom_icon.setTag(imageUrl);
		}
		if (!imageUrl.equals("")) {
			if (chatHolder.custom_icon.getTag().equals(imageUrl)) {
				// Rows with a URL load without the options, so they use the loader's default
				// display settings.
				imageLoader.displayImage(imageUrl, chatHolder.custom_icon);
			}
		}
		try {
			// Formats the stored Date and parses it back, which drops the milliseconds, and then
			// gets whole minutes elapsed. Example: 0 minutes shows "刚刚", 12 minutes shows "12分钟前",
			// and 30 minutes or more shows the full timestamp.
			int between = stringDaysBetween(sdf.format(list.get(position)
					.getTime()));
			Log.d("hhhhhhhhh", "间隔时间：" + between + "分钟");
			if (between == 0) {
				chatHolder.time_tv.setText("刚刚");
			} else {
				if (between < 30) {
					chatHolder.time_tv.setText(between + "分钟前");
				} else {
					chatHolder.time_tv.setText(sdf.format(list.get(position)
							.getTime()));
				}
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (java.text.ParseException e1) {
			e1.printStackTrace();
		}

		// The intent is built with the application context but started from mContext; it carries
		// copies of this row's fields plus the video intro text.
		chatHolder.comm_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext.getApplicationContext(),
						DiscoveInfoDetailActivity.class);
				String icon = list.get(position).getIcon();
				String nick = list.get(position).getNick();
				String time = sdf.format(list.get(position).getTime());
				String comm = list.get(position).getComment();
				String zanNum = list.get(position).getZan();
				String commNum = list.get(position).getCommentNum();
				String commId = list.get(position).getCommId();
				intent.putExtra("icon", icon);
				intent.putExtra("nick", nick);
				intent.putExtra("name", list.get(position).getUserName());
				intent.putExtra("time", time);
				intent.putExtra("comm", comm);
				intent.putExtra("zanNum", zanNum);
				intent.putExtra("commNum", commNum);
				intent.putExtra("commId", commId);
				intent.putExtra("intro", CustomVideoPlayActivity.introtext);
				mContext.startActivity(intent);

			}
		});

		// Sets index, commId and content before calling deleMyComments, so the request thread
		// sends this row's id.
		chatHolder.del_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// deleDate removes the entry at index
				index = position;
				Log.d("删除", "index==" + index);
				commId = list.get(position).getCommId();
				content = chatHolder.content_tv.getText().toString();
				deleMyComments();
			}
		});

		// Stores this row's comment text in content, which editDate passes to the edit dialog as
		// "text".
		chatHolder.edit_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.get(position).getComment();

				commId = list.get(position).getCommId();
				content = list.get(position).getComment();
				editDate(position);
			}
		});

		return convertView;
	}

	/**
	 * Sends message 3 with the row position on status 200 and message 1001 on any other status; a
	 * JSON parse error is only logged, and no message is sent.
	 */
	private void setMyInfoState(final int index) {

		new Thread() {
			public void run() {
				super.run();
				Log.e("", " index==" + index);
				commId = list.get(index).getCommId();
				String resultCustom = "";
				resultCustom = CustomVideoPlayActivity.myApp.webSrv
						.saveCustomLike(
								CustomVideoPlayActivity.myApp.userBase
										.ConvertToJson(CustomVideoPlayActivity.myApp.userBase),
								commId);
				JSONTokener jsonParser = new JSONTokener(resultCustom);
				try {
					JSONObject data = (JSONObject) jsonParser.nextValue();
					if (data.getInt("Status") == 200) {
						handler.sendMessage(handler.obtainMessage(3, index, 0));
					} else {
						handler.sendEmptyMessage(1001);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Reads RequestID again and copies index into pos before the thread starts, so the success
	 * message names the row that was clicked. The request body is {"Id": commId, "userName":
	 * RequestID}.
	 */
	private void deleMyComments() {
		try {
			JSONObject obj = new JSONObject(
					CustomVideoPlayActivity.myApp.userBase
							.ConvertToJson(CustomVideoPlayActivity.myApp.userBase));
			final String id = obj.getString("RequestID");
			final int pos = index;

			new Thread() {
				public void run() {
					super.run();
					JSONObject json = new JSONObject();
					String strComment = "";
					try {
						json.put("Id", commId);
						json.put("userName", id);
						strComment = json.toString();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String result = "";
					result = CustomVideoPlayActivity.myApp.webSrv
							.DeleteCustomComments(
									CustomVideoPlayActivity.myApp.userBase
											.ConvertToJson(CustomVideoPlayActivity.myApp.userBase),
									strComment);
					JSONTokener jsonParser = new JSONTokener(result);
					try {
						JSONObject data = (JSONObject) jsonParser.nextValue();
						if (data.getInt("Status") == 200) {
							handler.sendMessage(handler.obtainMessage(1, pos, 0));
						} else {
							handler.sendEmptyMessage(1001);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			}.start();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Returns whole minutes from the parsed time to now, truncated toward zero: 125 seconds gives
	 * 2, and a time in the future gives a negative number.
	 */
	public int stringDaysBetween(String smdate) throws ParseException,
			java.text.ParseException {
		long time1 = sdf.parse(smdate).getTime();
		long time2 = new Date().getTime();
		long between_days = (time2 - time1) / (1000 * 60);

		return Integer.parseInt(String.valueOf(between_days));
	}

	/**
	 * One listener serves every row's like icon; the icon's tag holds the row position, which
	 * reaches the handler's case 2 in arg1.
	 */
	@Override
	public void onClick(View v) {
		Message msg = new Message();
		msg.arg1 = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.zan_iv:
			msg.what = 2;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}

	}

}
