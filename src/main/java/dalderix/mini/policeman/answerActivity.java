/*
 * Shows a fixed list of questions in the question_list layout. getQuestionAll fills arrInfo before
 * the InfoAdapter is built over it, item clicks have no effect, and the back button closes the
 * activity.
 */
package dalderix.mini.policeman;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import java.util.ArrayList;

public class answerActivity extends ActivityGroup {

	int curPosition, showWindow;
	ListView lvInfo, lvEvaluate;
	ActivityGroup curActivity = this;
	TabHost mTabHost;
	RadioButton radio_button0, radio_button1, radio_button2;
	String serviceName = "防范提示";
	private ArrayList<String> arrInfo = new ArrayList<String>();
	private ArrayList<String> arrInfoContent = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		showMain();
	}
	
	private void showMain() {
		showWindow = 1;
		setContentView(R.layout.question_list);	
		//初始化基础控件
		ImageButton ibQtListBack = (ImageButton)findViewById(R.id.ibQtListBack);
		ibQtListBack.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});
				
		// Must run before the adapter is created, so that arrInfo already holds its entries when
		// InfoAdapter receives the list.
		getQuestionAll();
		lvInfo = (ListView)findViewById(R.id.lvQtList);
		lvInfo.setAdapter(new InfoAdapter(this, curActivity, arrInfo));
		lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
								
			}
		});	
	}
	
	private void getQuestionAll() {
		// Cleared first so that a repeated call replaces the two entries instead of adding them
		// again.
		arrInfo.clear();	
		arrInfo.add("请问二代身份证如何办理？");
		arrInfo.add("请问大学毕业如何落户？");
	}
}
