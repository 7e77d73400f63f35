/*
 * Shows a rating screen for one police officer and submits the user's rating to a web service.
 * onCreate takes the officer's name, ID, station, three earlier scores and a text from the
 * launching intent, then showMain draws the layout, fills three rows of five stars from those
 * scores and wires each star to set its row's score. Pressing the confirm button runs
 * sendNewEvaluate, which checks the scores and the network, then posts a PoliceGrade on a worker
 * thread. The worker reports the outcome through handler on the main looper, and dealSendChat
 * shows a toast and, on success, closes with RESULT_OK.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dalderix.mini.policeman.object.PoliceGrade;
import dalderix.mini.policeman.util.DateTime;
import dalderix.mini.policeman.util.webConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class policeGradeEvaActivity extends Activity {
	/**
	 * Application object, cast in onCreate; the worker thread reads its user, userBase and webSrv
	 * to build and send the request.
	 */
	private MiniSecApp myApp;
	/**
	 * Launching intent, kept so dealSendChat can hand it back as the result data on success.
	 */
	Intent intent;

	private String policeName;
	private String policeID;
	private String policeStation;
	
	Button btnMyEvaOK;
	
	ImageView img11,img12,img13,img14,img15;	
	ImageView img21,img22,img23,img24,img25;
	ImageView img31,img32,img33,img34,img35;		
	ImageView img41,img42,img43,img44,img45;	
	EditText edMyEvaContent;
	
	/**
	 * Scores per row, 0 meaning unrated: Eva2 is the Service row (img2x), Eva3 the Justice row
	 * (img3x), Eva4 the Norm row (img4x). Star taps set them to 1 through 5, and the worker copies
	 * them into the request.
	 */
	int Eva1 = 0;
	int Eva2 = 0;
	int Eva3 = 0;
	int Eva4 = 0;
	
	/**
	 * Starting text for the comment box, taken from the Info extra.
	 */
	String evaContent = "";
	
	int evaType = 0;
	int evaCount = 0;
	/**
	 * Trimmed comment text, read on the main thread before the worker starts, so the worker never
	 * touches the EditText.
	 */
	String myEvaContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = ((MiniSecApp) getApplication());
		
		intent = getIntent();
		policeName = intent.getStringExtra("policeName");
		policeID = intent.getStringExtra("policeID");
		policeStation = intent.getStringExtra("policeStation");
		
		// A missing extra defaults to 0, which leaves that row with no filled stars until the user
		// taps one.
		Eva2= intent.getIntExtra("Service", 0);
		Eva3= intent.getIntExtra("Justice", 0);
		Eva4= intent.getIntExtra("Norm", 0);
		
		evaContent = intent.getStringExtra("Info");
		
		showMain();
	}
	
	private void showMain(){
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.evaluate_man);
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.ibBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller the default RESULT_CANCELED.
				finish();
			}
		});
		
		TextView tvPoManName = (TextView) findViewById(R.id.tvPoManName);
		tvPoManName.setText(policeName);
		
		TextView tvPoManHouse = (TextView) findViewById(R.id.tvPoManHouse);
		tvPoManHouse.setText(policeStation);
		
		btnMyEvaOK = (Button) findViewById(R.id.btnMyEvaOK);
		btnMyEvaOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提交评价
				sendNewEvaluate();
			}
		});
		
		edMyEvaContent = (EditText) findViewById(R.id.edMyEvaContent);
		edMyEvaContent.setText(evaContent);
		
		img21 = (ImageView) findViewById(R.id.img21);
		img22 = (ImageView) findViewById(R.id.img22);
		img23 = (ImageView) findViewById(R.id.img23);
		img24 = (ImageView) findViewById(R.id.img24);
		img25 = (ImageView) findViewById(R.id.img25);
		
		img31 = (ImageView) findViewById(R.id.img31);
		img32 = (ImageView) findViewById(R.id.img32);
		img33 = (ImageView) findViewById(R.id.img33);
		img34 = (ImageView) findViewById(R.id.img34);
		img35 = (ImageView) findViewById(R.id.img35);
		
		img41 = (ImageView) findViewById(R.id.img41);
		img42 = (ImageView) findViewById(R.id.img42);
		img43 = (ImageView) findViewById(R.id.img43);
		img44 = (ImageView) findViewById(R.id.img44);
		img45 = (ImageView) findViewById(R.id.img45);
		
		// Fills the first N stars of each row with star2 from the incoming score; for example, a
		// Justice score of 3 fills img31 to img33 and leaves img34 and img35 as the layout draws
		// them. A score above 5 fills all five, and 0 or less fills none.
		int rating = Eva2;
		if (rating >= 1) 
			img21.setImageResource(R.drawable.star2);
		if (rating >= 2) 
			img22.setImageResource(R.drawable.star2);
		if (rating >= 3) 
			img23.setImageResource(R.drawable.star2);
		if (rating >= 4) 
			img24.setImageResource(R.drawable.star2);
		if (rating >= 5) 
			img25.setImageResource(R.drawable.star2);
		
		rating = Eva3;
		if (rating >= 1) 
			img31.setImageResource(R.drawable.star2);
		if (rating >= 2) 
			img32.setImageResource(R.drawable.star2);
		if (rating >= 3) 
			img33.setImageResource(R.drawable.star2);
		if (rating >= 4) 
			img34.setImageResource(R.drawable.star2);
		if (rating >= 5) 
			img35.setImageResource(R.drawable.star2);
		
		rating = Eva4;
		if (rating >= 1) 
			img41.setImageResource(R.drawable.star2);
		if (rating >= 2) 
			img42.setImageResource(R.drawable.star2);
		if (rating >= 3) 
			img43.setImageResource(R.drawable.star2);
		if (rating >= 4) 
			img44.setImageResource(R.drawable.star2);
		if (rating >= 5) 
			img45.setImageResource(R.drawable.star2);
				
		// Each star's listener redraws its whole row, star2 up to and including the tapped star
		// and star1 after it, then stores its position as the row score; for example, tapping
		// img23 lights img21 to img23, dims img24 and img25 and sets Eva2 to 3. Redrawing the full
		// row lets a lower tap clear stars lit earlier.
		img21.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star1);
				img23.setImageResource(R.drawable.star1);
				img24.setImageResource(R.drawable.star1);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 1;
			}
		});
		img22.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star1);
				img24.setImageResource(R.drawable.star1);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 2;
			}
		});
		img23.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star2);
				img24.setImageResource(R.drawable.star1);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 3;
			}
		});
		img24.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star2);
				img24.setImageResource(R.drawable.star2);
				img25.setImageResource(R.drawable.star1);
				Eva2 = 4;
			}
		});
		img25.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img21.setImageResource(R.drawable.star2);
				img22.setImageResource(R.drawable.star2);
				img23.setImageResource(R.drawable.star2);
				img24.setImageResource(R.drawable.star2);
				img25.setImageResource(R.drawable.star2);
				Eva2 = 5;
			}
		});
		// Same pattern for the Justice row, writing Eva3.
		img31.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star1);
				img33.setImageResource(R.drawable.star1);
				img34.setImageResource(R.drawable.star1);
				img35.setImageResource(R.drawable.star1);
				Eva3 = 1;
			}
		});
		img32.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star1);
				img34.setImageResource(R.drawable.star1);
				img35.setImageResource(R.drawable.star1);
				Eva3 = 2;
			}
		});
		img33.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star2);
				img34.setImageResource(R.drawable.star1);
				img35.setImageResource(R.drawable.star1);
				Eva3 = 3;
			}
		});
		img34.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star2);
				img34.setImageResource(R.drawable.star2);
				img35.setImageResource(R.drawable.star1);
				Eva3 = 4;
			}
		});
		img35.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img31.setImageResource(R.drawable.star2);
				img32.setImageResource(R.drawable.star2);
				img33.setImageResource(R.drawable.star2);
				img34.setImageResource(R.drawable.star2);
				img35.setImageResource(R.drawable.star2);
				Eva3 = 5;
			}
		});
		// Same pattern for the Norm row, writing Eva4.
		img41.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star1);
				img43.setImageResource(R.drawable.star1);
				img44.setImageResource(R.drawable.star1);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 1;
			}
		});
		img42.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star1);
				img44.setImageResource(R.drawable.star1);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 2;
			}
		});
		img43.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star2);
				img44.setImageResource(R.drawable.star1);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 3;
			}
		});
		img44.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star2);
				img44.setImageResource(R.drawable.star2);
				img45.setImageResource(R.drawable.star1);
				Eva4 = 4;
			}
		});
		img45.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img41.setImageResource(R.drawable.star2);
				img42.setImageResource(R.drawable.star2);
				img43.setImageResource(R.drawable.star2);
				img44.setImageResource(R.drawable.star2);
				img45.setImageResource(R.drawable.star2);
				Eva4 = 5;
			}
		});
	}
	
	/**
	 * Validates and sends the rating. At least one of the three scores must be non-zero and the
	 * network check must pass; if either fails, only a toast is shown and nothing is sent.
	 */
	private void sendNewEvaluate() {
		if (Eva2 == 0 &&
				Eva3 == 0 &&
				Eva4 == 0)
			showTip("请评警后再提交");
		else if (!webConnect.networkAvailable(policeGradeEvaActivity.this)) {
			showTip("网络连接失败，暂时无法评警！");
		}
		else 	{
			// An empty box yields an empty string, which is still sent as Info.
			myEvaContent = edMyEvaContent.getText().toString().trim();
			new Thread(new Runnable() {
				// One Message and Bundle per submission; each path through run calls sendMessage
				// exactly once.
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
	
				private void sendMessage(String msgType, boolean result){
					bundle.putBoolean(msgType, result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
	
				@Override
				public void run() {
					try {
						// Scores map by row: Eva2 to Service, Eva3 to Justice, Eva4 to Norm,
						// matching the extras read in onCreate. A row left at 0 is sent as 0, so a
						// rating with only one row set still goes through.
						PoliceGrade police = new PoliceGrade();
						police.Info = myEvaContent;
						police.Justice = Eva3;
						police.Norm = Eva4;
						police.Service = Eva2;
						police.PoliceId = policeID;
						police.RequestDate = DateTime.getCurTime();
						police.RequestID = myApp.user.UserId;
						// Blocking network call, which is why this runs off the main thread; the
						// reply is parsed as a JSON object carrying an integer Status.
						String strResult = myApp.webSrv.CreatePoliceGrade(myApp.userBase.ConvertToJson(myApp.userBase), police.ConvertToJson(police));
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject resultJson = (JSONObject) jsonParser.nextValue();
						// Only Status 200 counts as success; any other code is reported as
						// failure.
						if ((resultJson.getInt("Status")) == 200) {
							sendMessage("sendPolice", true);
						} else {
							sendMessage("sendPolice", false);
						}
					} catch (Exception ex) {
						// Any exception, such as a failed call, a reply whose first value is not a
						// JSON object (the cast throws) or a missing Status key, becomes a failure
						// message instead of ending the thread silently.
						sendMessage("sendPolice", false);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Bound to the main looper, so dealSendChat and its toasts run on the UI thread whichever
	 * thread posts. Messages without the sendPolice key are ignored.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("sendPolice")) {
				boolean result = msg.getData().getBoolean("sendPolice");
				dealSendChat(result);
			}
		}
	};
	
	/**
	 * Failure keeps the screen open with the chosen stars and text, so the user can press the
	 * button again; success returns RESULT_OK with the launching intent and closes the screen.
	 */
	private void dealSendChat(boolean result){
		if (!result)
			showTip("评警失败");
		else {
			showTip("评警成功，谢谢您的支持！");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	private void showTip(String strTip) {
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}
}
