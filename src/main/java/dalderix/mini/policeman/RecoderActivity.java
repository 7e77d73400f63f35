/*
 * Records microphone audio to a .3gp file in a Police folder on external storage and returns the
 * file's absolute path to the caller. One MediaRecorder, created in onCreate, is shared by the two
 * button actions. The record button reconfigures and starts it, then starts a Runnable that
 * reposts itself each second to show the elapsed seconds. The save button stops that Runnable and
 * the recorder, puts the path in the launching intent, and finishes with RESULT_OK.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class RecoderActivity extends Activity implements View.OnClickListener {
	public static final String SAVE_PATH_IN_SDCARD = "/Police/";
	private static final String savePath = "/sdcard/Police/";
	/**
	 * Computed once, when the class is initialised; filePath appends SAVE_PATH_IN_SDCARD, so a
	 * root of /mnt/sdcard gives /mnt/sdcard/Police/.
	 */
	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private MediaRecorder mRecoder;
	
	Button recoder_btn;
	Button save_btn;
	private TextView time_tv;
	private int time=0;
	String filePath = SDCARD_ROOT_PATH+SAVE_PATH_IN_SDCARD;
	/**
	 * The intent that launched this activity; it is reused as the result intent, so the caller
	 * gets back its own extras plus "audio".
	 */
	Intent intent;
	
	private ImageView iconView;
	MyTask mTask=null;
	File audioFile=null;

	
	private MiniSecApp myApp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recoder_layout);
		myApp = (MiniSecApp) getApplication();
		mRecoder = new MediaRecorder();
		intent = getIntent();
		
		recoder_btn = (Button) findViewById(R.id.button);
		save_btn = (Button) findViewById(R.id.save);
		time_tv = (TextView)findViewById(R.id.tv_time);

		iconView = (ImageView) findViewById(R.id.recoder);

		recoder_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:

			startRecoder();
			break;
		case R.id.save:
			saveMyRecorderFile();
			recoder_btn.setEnabled(true);
			break;
		default:
			break;
		}

	}

	private void saveMyRecorderFile() {
		// audioFile is assigned only in startRecoder, so saving before any recording, or without
		// the file on disk, shows the failure toast and keeps the activity open.
		if(audioFile != null && audioFile.exists()){
			// Removing MyTask halts the counter, because it otherwise keeps reposting itself.
			mHandler.removeCallbacks(mTask);
			// MediaRecorder must be stopped before it is released, and after release it cannot be
			// used again; that is acceptable here because the activity finishes right after.
			mRecoder.stop();
			mRecoder.release();
			intent.putExtra("audio", audioFile.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "文件保存失败！", Toast.LENGTH_SHORT).show();
		}
	

	}

	private void startRecoder() {
		// reset puts the recorder back in its initial state so it can be configured again.
		// MediaRecorder needs source, then format, then encoder, and the output file set before
		// prepare.
		mRecoder.reset();
		mRecoder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecoder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecoder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// The name is the current epoch millis, so a clock value of 1000 gives 1000.3gp inside
		// filePath.
		audioFile = new File(filePath,System.currentTimeMillis()+".3gp");
		mRecoder.setOutputFile(audioFile.getAbsolutePath());

		try {
			mRecoder.prepare();
			mRecoder.start();
			
			// The timer and the button change are reached only if prepare and start succeed; on an
			// exception the button stays enabled and no timer is posted.
			mTask = new MyTask();
			mHandler.post(mTask);
			recoder_btn.setText("录音中....");
			recoder_btn.setEnabled(false);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created with the activity on the UI thread and used only to queue MyTask; handleMessage adds
	 * nothing.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};
	
	class MyTask implements Runnable{
		
		@Override
		public void run() {
			// Reposts itself before updating, so it keeps running about once a second until
			// removeCallbacks. The first run comes straight from post, so the label reads 1 second
			// right after recording starts.
			mHandler.postDelayed(this, 1000);
			time=time+1;
			time_tv.setText("录音时长："+time+"秒");
		}
		
	}
}
