/*
 * Runs three screens inside one activity, swapping layouts with setContentView and recording which
 * one is showing in showWindow: the user's own communities (1), a community search (2) and a chat
 * with one community's police officer (3). Each server call runs on a new thread, parses a JSON
 * reply carrying Status and ReplyObject, and builds its results in a list owned by that thread. It
 * then posts those results to the UI thread and sends a Bundle message keyed by the operation, so
 * handleMessage can refresh the matching adapter or show a toast. Six parallel community lists and
 * the selected index curPosition are shared by the adapter, the chat load, the send call and the
 * join call.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.QuestionAnswer;
import dalderix.mini.policeman.util.ChatEntity;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen switches rebuild every view, so any view field points only at the layout that is
 * currently shown.
 */
public class communityActivity extends Activity {
	private MiniSecApp myApp;
	/**
	 * Parallel lists: index i in each list belongs to the same community row, so all six must
	 * always be filled together (see applyCommunityRows). CommunityAdapter reads arrCommunity and
	 * arrPolice, joinMyCommunity reads arrCommunityId, sendNewQuestion reads arrManNO, and
	 * getMyQuestion reads arrID.
	 */
	private ArrayList<String> arrCommunity = new ArrayList<String>();
	private ArrayList<String> arrPolice = new ArrayList<String>();
	private ArrayList<String> arrPoliceNumber = new ArrayList<String>();
	private ArrayList<String> arrCommunityId = new ArrayList<String>();
	private ArrayList<String> arrManNO = new ArrayList<String>();
	private ArrayList<String> arrID = new ArrayList<String>();

	ListView lvCommunity;
	EditText edCommQry;
	/**
	 * Trimmed search text, read on the UI thread before the search thread starts and then used by
	 * that thread.
	 */
	String strCommQry;
	/**
	 * Message text read on the UI thread, then used by the send thread both for the request and
	 * for the local copy shown after a status of 200.
	 */
	String myQueContent;

	private ListView lvChatList = null;
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	private ChatEntity chatEntity;
	private ChatAdapter listAdapter = null;
	private Button sendButton = null;
	private EditText contentEditText = null;
	private ListView lvChatContent = null;
	/**
	 * Backing list for contentAdapter. The adapter keeps this same list object, so items added on
	 * the UI thread appear after notifyDataSetChanged.
	 */
	private List<ChatEntity> chatContent = new ArrayList<ChatEntity>();
	private ChatAdapter contentAdapter = null;
	/**
	 * 1 = my communities, 2 = search, 3 = chat. Posted results and refresh messages check this
	 * value, so a reply that arrives after the user has changed screens is dropped.
	 */
	int showWindow = 1;
	/**
	 * Row index of the selected community, set by an item click or by the context menu. Every
	 * later call indexes the parallel lists with it.
	 */
	int curPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) getApplication();
		showCommunity();
	}
	
	private void showCommunity(){
		showWindow = 1;
		// Replacing the content view discards the previous view tree, so lvCommunity is looked up
		// again and given a new adapter.
		setContentView(R.layout.community);
		// Empties the lists at once and starts the fetch. Until the refresh message arrives, the
		// adapter set below shows an empty list.
		getMyCommunity();
		ImageButton ibCommunityBack = (ImageButton) findViewById(R.id.ibCommunityBack);
		TextView tvQryCommunity = (TextView) findViewById(R.id.tvQryCommunity);
		lvCommunity = (ListView) findViewById(R.id.lvCommunity);
		lvCommunity.setAdapter(new CommunityAdapter(this));

		lvCommunity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Stored before showQuestion, because the chat load reads arrID and arrPolice at
				// this index.
				curPosition = position;
				showQuestion("民警:"+arrPolice.get(position)+"的交流记录");
				
			}
		});
		
		tvQryCommunity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				arrCommunity.clear();
				arrPolice.clear();
				arrCommunityId.clear();
				arrPoliceNumber.clear();
				arrManNO.clear();
				arrID.clear();
				queryCommunity();
			}
		});
		
		ibCommunityBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Builds the search screen, attaches a context menu for joining a community, and starts one
	 * search right away.
	 */
	private void queryCommunity(){
		showWindow=2;
		setContentView(R.layout.community_query);
		ImageButton ibCommQryBack = (ImageButton) findViewById(R.id.ibCommQryBack);
		lvCommunity = (ListView) findViewById(R.id.lvCommQry);
		lvCommunity.setAdapter(new CommunityAdapter(this));
		ImageButton ibCommQry=(ImageButton)findViewById(R.id.ibCommQry);
		edCommQry=(EditText)findViewById(R.id.edCommQry);

		lvCommunity.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
	            // Only menu id 0 is added here. onContextItemSelected maps that id to
	            // joinMyCommunity.
	            menu.setHeaderTitle("我的社区");
	            menu.add(0, 0, 0, "加入我的社区");    			
			}
			
		});

		ibCommQry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCommnunityFromServer();
			}
		});
		
		ibCommQryBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommunity();
			}
		});
		// The EditText has just been inflated, so this first search sends an empty query string.
		getCommnunityFromServer();
	}
	
	/**
	 * The lists are cleared on the UI thread, while the worker thread collects rows that are copied
	 * into them on the UI thread. The adapter is only told to refresh through the handler message.
	 * The message is sent even after a parse failure or a status other than 200, so the list still
	 * refreshes and may be empty.
	 */
	private void getCommnunityFromServer(){
		arrCommunity.clear();
		arrPolice.clear();
		arrCommunityId.clear();
		arrPoliceNumber.clear();
		arrManNO.clear();
		arrID.clear();
		// Read on the UI thread because the worker thread must not touch the EditText.
		strCommQry=edCommQry.getText().toString().trim();
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，无法查询社区数据！");
		} else {
			new Thread(new Runnable() {
				// Obtained while the Runnable is being built, so the message is already targeted
				// at handler.
				Message msg = handler.obtainMessage();
				final List<String[]> rows = new ArrayList<String[]>();
				Bundle bundle = new Bundle();

				@Override
				public void run() {
					try {
						String strResult = myApp.webSrv
								.GetAllCommunityList(
										myApp.userBase
												.ConvertToJson(myApp.userBase), strCommQry);
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						if (person.getInt("Status") == 200) {
							JSONArray arrCommunityList = person
									.getJSONArray("ReplyObject");
							for (int i = 0; i < arrCommunityList.length(); i++) {
								JSONTokener fileObject = new JSONTokener(
										arrCommunityList.getString(i));
								JSONObject resultFile = (JSONObject) fileObject
										.nextValue();
								// Each row holds one value for each of the six lists, in list
								// order, which keeps their indexes aligned. arrManNO and arrID both
								// receive PoliceId. If a getString call throws partway through an
								// item, that item and the rest are dropped.
								rows.add(communityRow(resultFile));
							}
						}
					} catch (Exception e) {
					}
					// post is queued before sendMessage on the same main looper, so the rows are
					// copied into the lists before refreshQryCommunity calls notifyDataSetChanged.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// If the user has left the search screen, the rows are dropped so they
							// do not overwrite the lists of the current screen.
							if (showWindow == 2) {
								applyCommunityRows(rows);
							}
						}
					});
					bundle.putBoolean("qryCommunity", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Follows the same thread, post and message pattern as getCommnunityFromServer, without query
	 * text. Rows are applied only while showWindow is 1.
	 */
	private void getMyCommunity() {
		arrCommunity.clear();
		arrPolice.clear();
		arrCommunityId.clear();
		arrPoliceNumber.clear();
		arrManNO.clear();
		arrID.clear();
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，无法获取用户社区数据！");
		} else {
			new Thread(new Runnable() {
				Message msg = handler.obtainMessage();
				final List<String[]> rows = new ArrayList<String[]>();
				Bundle bundle = new Bundle();

				@Override
				public void run() {
					try {
						String strResult = myApp.webSrv
								.GetUserCommunityList(
										myApp.userBase
												.ConvertToJson(myApp.userBase));
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						if (person.getInt("Status") == 200) {
							JSONArray arrCommunityList = person
									.getJSONArray("ReplyObject");
							for (int i = 0; i < arrCommunityList.length(); i++) {
								JSONTokener fileObject = new JSONTokener(
										arrCommunityList.getString(i));
								JSONObject resultFile = (JSONObject) fileObject
										.nextValue();
								rows.add(communityRow(resultFile));
							}
						}
					} catch (Exception e) {
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (showWindow == 1) {
								applyCommunityRows(rows);
							}
						}
					});
					bundle.putBoolean("myCommunity", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	  /**
	   * Handles the search screen's context menu. The row index comes from the menu info, not from
	   * an earlier click.
	   */
	  @Override 
	    public boolean onContextItemSelected(MenuItem item) { 
	        int intSelMenuId = item.getItemId();   
	        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	        // info.id is the value of CommunityAdapter.getItemId, which is the position, so a long
	        // press on row 3 sets curPosition to 3.
	        curPosition=Integer.parseInt( String.valueOf(info.id));
	        if(intSelMenuId==0){
	        	joinMyCommunity();
	        }else if(intSelMenuId==1){
	        	showQuestion("民警:"+arrPolice.get(curPosition)+"的交流记录");
	        	
	        }
	        return super.onContextItemSelected(item);
	    }
	
	/**
	 * Switches to the chat screen. chatContent is cleared first so messages from the previously
	 * opened officer do not show, and the new adapter wraps that same list.
	 */
	private void showQuestion(String strTitle) {
		showWindow=3;
		setContentView(R.layout.chat_main);
		TextView tvChatListTitle=(TextView)findViewById(R.id.tvInfoMain);
		tvChatListTitle.setText(strTitle);
		contentEditText = (EditText) findViewById(R.id.et_content);
		sendButton = (Button) findViewById(R.id.btn_send);
		lvChatContent = (ListView) findViewById(R.id.listview);
		chatContent.clear();
		contentAdapter = new ChatAdapter(this, chatContent);
		lvChatContent.setAdapter(contentAdapter);
		getMyQuestion();
		sendButton.setText("交流");
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendNewQuestion();
			}
		});
	}

	/**
	 * Keeps only reply items whose ReplyID equals arrID at curPosition. Each match adds the user's
	 * request, and when RequesStatus is 2 it also adds the officer's reply and sends the item back
	 * with IsRead set to 1.
	 */
	private void getMyQuestion() {
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，无法获取我的评价记录！");
		} else {
			// Cleared on the UI thread. The worker fills its own list, loaded, which is appended
			// only through handler.post.
			chatContent.clear();
			new Thread(new Runnable() {
				Message msg = handler.obtainMessage();
				final List<ChatEntity> loaded = new ArrayList<ChatEntity>();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType,boolean result){
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				
				@Override
				public void run() {
					try {
						String strResult = myApp.webSrv
								.GetQuestionAnswerList(myApp.userBase
										.ConvertToJson(myApp.userBase), 401002,
										-1, -1, 1, 100);
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						if (person.getInt("Status") == 200) {
							JSONArray arrCommunityList = person
									.getJSONArray("ReplyObject");
							for (int i = 0; i < arrCommunityList.length(); i++) {
								JSONTokener fileObject = new JSONTokener(
										arrCommunityList.getString(i));
								JSONObject resultFile = (JSONObject) fileObject
										.nextValue();
								String strPoliceId=resultFile.getString("ReplyID");
								Log.d("ddd1", arrID.get(curPosition));
								Log.d("ddd2", strPoliceId);
								// compareTo returning 0 means the strings are equal, so an arrID
								// entry "17" matches only ReplyID "17".
								if(arrID.get(curPosition).compareTo(strPoliceId) == 0){
									chatEntity = new ChatEntity();
									chatEntity.setComeMsg(false);
									chatEntity.setUserName(myApp.user.NickName);
									chatEntity.setChatTime(resultFile
											.getString("RequestDate"));
									chatEntity.setContent(resultFile.getString("RequestInfo"));
									loaded.add(chatEntity);
									int isRead = resultFile.getInt("IsRead");
									int requestStatus=resultFile.getInt("RequesStatus");
									if(requestStatus==2){
										chatEntity = new ChatEntity();
										chatEntity.setComeMsg(true);
										chatEntity.setUserName(arrPolice.get(curPosition));
										chatEntity.setChatTime(resultFile
												.getString("ReplyDate"));
										chatEntity.setContent(resultFile.getString("ReplyInfo"));
										loaded.add(chatEntity);
										// Rebuilds the full item from its raw JSON string so the
										// update carries every field. Its reply is ignored, but an
										// exception here ends the whole loop, because the catch
										// sits outside it.
										QuestionAnswer question = new QuestionAnswer();
										question
												.converToObjectFromList(arrCommunityList
														.getString(i));
										question.IsRead = 1;
										myApp.webSrv.UpdateQuestionAnswer(myApp.userBase
												.ConvertToJson(myApp.userBase),
												question.ConvertToJson(question));
									}
								}
							}
						}
					} catch (Exception e) {
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							chatContent.addAll(loaded);
						}
					});
					// Always sends true, even after an exception, so the list is refreshed with
					// whatever was loaded.
					sendMessage("policeChat",true);	
				}
			}).start();
		}
	}

	/**
	 * Posts the typed text to the selected officer. The text is trimmed but not otherwise checked,
	 * so an empty box sends an empty RequestInfo.
	 */
	private void sendNewQuestion() {
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，暂时无法交流！");
		} else {
			myQueContent= contentEditText.getText().toString()
					.trim();
			new Thread(new Runnable() {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				private void sendMessage(String msgType,boolean result) {
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				@Override
				public void run() {
					try {
						QuestionAnswer question = new QuestionAnswer();
						// Same bptype value that getMyQuestion requests, so a sent question
						// belongs to the list loaded on the chat screen.
						question.bptype = 401002;
						question.RequestDate = DateTime.getCurTime();
						question.RequestID = myApp.user.UserId;
						question.RequestInfo = myQueContent;
						question.RequesStatus = 0;
						question.IsRead = 0;
						// arrManNO holds the same PoliceId as arrID, so when the chat is loaded
						// again, getMyQuestion's ReplyID filter matches this question.
						question.ReplyID = arrManNO.get(curPosition);
						Log.d("RequestID", arrManNO.get(curPosition));
						String strResult = myApp.webSrv
								.CreateNewQuestion(myApp.userBase
										.ConvertToJson(myApp.userBase), question
										.ConvertToJson(question));
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject JsonObject = (JSONObject) jsonParser
								.nextValue();
						// On status 200, the local copy is posted before the true message, so
						// refreshNewe redraws with it and clears the box. Any other status or an
						// exception sends false and leaves the typed text in place.
						if (JsonObject.getInt("Status") == 200) {
							final ChatEntity sentEntity = new ChatEntity();
							sentEntity.setComeMsg(false);
							sentEntity.setUserName(myApp.user.NickName);
							sentEntity.setChatTime(question.RequestDate);
							sentEntity.setContent(myQueContent);
							handler.post(new Runnable() {
								@Override
								public void run() {
									chatContent.add(sentEntity);
								}
							});
							sendMessage("sendQuestion",true);
						} else {
							sendMessage("sendQuestion",false);
						}
					} catch (Exception e) {
						sendMessage("sendQuestion",false);
					}
				}
			}).start();
		}
	}

	
	
	/**
	 * The back key on the search or chat screen rebuilds screen 1, which fetches the user's
	 * communities again. On screen 1 it finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(showWindow==1){
				finish();
				return false;
			}else if(showWindow==2){
				showCommunity();
				return false;
			}else if(showWindow==3){
				showCommunity();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Reads the activity's lists directly instead of keeping a copy, so a refresh needs only
	 * notifyDataSetChanged. The count comes from arrCommunity, and arrPolice must be at least that
	 * long.
	 */
	class CommunityAdapter extends BaseAdapter {
		Context c;
		LayoutInflater mInflater;

		CommunityAdapter(Context context) {
			c = context;
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return arrCommunity.size();
		}

		@Override
		public Object getItem(int position) {
			return arrCommunity.get(position);
		}

		@Override
		public long getItemId(int position) {
			// onContextItemSelected relies on this id being the position.
			return (long) position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is created and filled on every call and never stored on the view. The
			// checkbox is always hidden.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.community_item, null);
			}
			holder.tvCommunity = (TextView) convertView
					.findViewById(R.id.tvCommunity);
			holder.tvPolice = (TextView) convertView.findViewById(R.id.tvPolice);
			holder.cbSelect = (CheckBox) convertView
					.findViewById(R.id.cbCommSelect);
			holder.tvCommunity.setText(arrCommunity.get(position));
			holder.tvPolice.setText("社区民警：" + arrPolice.get(position));
			holder.cbSelect.setVisibility(View.INVISIBLE);
			return convertView;

		}

		class ViewHolder {
			TextView tvCommunity;
			TextView tvPolice;
			CheckBox cbSelect;
		}

	}

	/**
	 * Bound to the main looper, so handleMessage and every posted Runnable run on the UI thread.
	 * Each message carries exactly one key, which selects the refresh method.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("myCommunity")) {
				boolean result = msg.getData().getBoolean("myCommunity");
				refreshMyCommunity(result);
			} else if (msg.getData().containsKey("qryCommunity")) {
				boolean result = msg.getData()
						.getBoolean("qryCommunity");
				refreshQryCommunity(result);
			} else if (msg.getData().containsKey("joinCommunity")) {
				boolean result = msg.getData().getBoolean("joinCommunity");
				refreshJoinCommunity(result);
			} else if (msg.getData().containsKey("policeChat")) {
				boolean result = msg.getData().getBoolean("policeChat");
				refreshChat(result);
			}else if (msg.getData().containsKey("sendQuestion")) {
				boolean result = msg.getData().getBoolean("sendQuestion");
				refreshNewe(result);
			}
		}
	};
	
	private void showTip(String strTip) {
		Toast.makeText(communityActivity.this, strTip, Toast.LENGTH_SHORT).show();
	}

	/** One community's six values, in the order of the six lists that applyCommunityRows fills. */
	private static String[] communityRow(JSONObject resultFile) throws JSONException {
		return new String[] { resultFile.getString("CommunityName"), resultFile.getString("PoliceName"),
				resultFile.getString("id"), resultFile.getString("PoliceNumber"),
				resultFile.getString("PoliceId"), resultFile.getString("PoliceId") };
	}

	/**
	 * Runs on the UI thread and clears and refills all six lists in one pass, so the adapter never
	 * sees them with different lengths.
	 */
	private void applyCommunityRows(List<String[]> rows) {
		arrCommunity.clear();
		arrPolice.clear();
		arrCommunityId.clear();
		arrPoliceNumber.clear();
		arrManNO.clear();
		arrID.clear();
		for (String[] row : rows) {
			arrCommunity.add(row[0]);
			arrPolice.add(row[1]);
			arrCommunityId.add(row[2]);
			arrPoliceNumber.add(row[3]);
			arrManNO.add(row[4]);
			arrID.add(row[5]);
		}
	}

	/**
	 * The result is ignored. The redraw happens only while the chat screen is still shown.
	 */
	private void refreshChat(boolean result) {
		if(showWindow==3){
			BaseAdapter sAdapter = (BaseAdapter) lvChatContent.getAdapter();
			sAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Success redraws with the posted message, empties the input box and shows a toast. Failure
	 * only shows a toast.
	 */
	private void refreshNewe(boolean result) {
		if(showWindow==3){
			if (result) {
				BaseAdapter sAdapter = (BaseAdapter) lvChatContent.getAdapter();
				sAdapter.notifyDataSetChanged();
				contentEditText.setText("");
				showTip("交流信息发表成功！");
			} else {
				showTip("交流信息发表失败！");
			}
		}
	}
	
	
	
	/**
	 * Shows its toast whatever screen is current. The lists are not reloaded after joining.
	 */
	private void refreshJoinCommunity(boolean result) {
		if (result) {
			showTip("我的社区加入成功");
		} else {
			showTip("我的社区加入失败");
		}
	}
	
	/**
	 * Skipped unless screen 1 is showing, because lvCommunity may then belong to another layout.
	 */
	private void refreshMyCommunity(boolean result){
		if(showWindow==1){
		BaseAdapter sAdapter = (BaseAdapter) lvCommunity.getAdapter();
		sAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshQryCommunity(boolean result){
		if(showWindow==2){
		BaseAdapter sAdapter = (BaseAdapter) lvCommunity.getAdapter();
		sAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the community id at curPosition. Status 200 reports success, while any other status or
	 * an exception reports failure.
	 */
	private void joinMyCommunity() {
		if (!webConnect.networkAvailable(this)) {
			showTip("网络连接失败，无法加入社区！");
		} else {
			new Thread(new Runnable() {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();

				@Override
				public void run() {
					try {
						String strResult = myApp.webSrv.UserJoinCommunity(
								myApp.userBase.ConvertToJson(myApp.userBase),
								arrCommunityId.get(curPosition));
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						if (person.getInt("Status") == 200) {
							bundle.putBoolean("joinCommunity", true);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}else{
							bundle.putBoolean("joinCommunity", false);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						bundle.putBoolean("joinCommunity", false);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	
	   /**
	    * Two view types keep recycled rows on the right layout: getItemViewType returns 0 for
	    * incoming messages and 1 for outgoing ones.
	    */
	   private class ChatAdapter extends BaseAdapter {
			private Context context = null;
			private List<ChatEntity> chatList = null;
			private LayoutInflater inflater = null;
			private int COME_MSG = 0;
			private int TO_MSG = 1;

			public ChatAdapter(Context context, List<ChatEntity> chatList) {
				this.context = context;
				this.chatList = chatList;
				this.inflater = LayoutInflater.from(this.context);
			}
			

			@Override
			public int getCount() {
				return chatList.size();
			}

			@Override
			public Object getItem(int position) {
				return chatList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getItemViewType(int position) {
				ChatEntity entity = chatList.get(position);

				if (entity.isComeMsg()) {
					return COME_MSG;
				} else {
					return TO_MSG;
				}
			}

			@Override
			public int getViewTypeCount() {
				// Tells ListView to recycle views only within the same type, so a convertView
				// passed to getView already has the layout for its row.
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ChatHolder chatHolder = null;
				if (convertView == null) {
					chatHolder = new ChatHolder();
					// The layout is chosen only when a view is inflated. Recycled views keep the
					// layout they were built with, which the view types guarantee is correct.
					if (chatList.get(position).isComeMsg()) {
						convertView = inflater.inflate(R.layout.chat_from_item,
								null);
					} else {
						convertView = inflater
								.inflate(R.layout.chat_to_item, null);
					}

					chatHolder.timeTextView = (TextView) convertView
							.findViewById(R.id.tv_time);
					chatHolder.contentTextView = (TextView) convertView
							.findViewById(R.id.tv_content);
					chatHolder.userImageView = (ImageView) convertView
							.findViewById(R.id.iv_user_image);
					chatHolder.tvUserName = (TextView) convertView
							.findViewById(R.id.tvUserName);
					// The holder is stored on the view so recycled rows skip the findViewById
					// lookups.
					convertView.setTag(chatHolder);
				} else {
					chatHolder = (ChatHolder) convertView.getTag();
				}

				chatHolder.timeTextView.setText(chatList.get(position)
						.getChatTime());
				chatHolder.contentTextView
						.setText(chatList.get(position).getContent());
				chatHolder.userImageView.setImageResource(chatList.get(position)
						.getUserImage());
				chatHolder.tvUserName.setText(chatList.get(position)
						.getUserName());

				return convertView;
			}

			private class ChatHolder {
				private TextView timeTextView;
				private TextView contentTextView;
				private ImageView userImageView;
				private TextView tvUserName;
			}
		}

}
