/*
 * Steps through the guide texts from the guide_pages string array with one button. It then opens
 * userLogin with the extra auto set to 0 and closes itself. page indexes pages, running from 0 to
 * pages.length - 1, and showPage shows the text and button label for the current page.
 */
package dalderix.mini.policeman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

/**
 * First-run guide: shows its pages one after another, then goes on to the automatic login.
 */
public class welcomeActivity extends Activity {

	private String[] pages;
	private int page = 0;
	private TextView tvGuide;
	private Button btnNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		pages = getResources().getStringArray(R.array.guide_pages);
		tvGuide = (TextView) findViewById(R.id.tvGuide);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advances until the last page is showing; the next press then leaves the guide.
				if (page < pages.length - 1) {
					page++;
					showPage();
				} else {
					Intent login = new Intent(welcomeActivity.this, userLogin.class);
					login.putExtra("auto", 0);
					startActivity(login);
					// finish removes the guide from the back stack, so Back on the login screen
					// does not return to it.
					finish();
				}
			}
		});
		showPage();
	}

	private void showPage() {
		tvGuide.setText(pages[page]);
		// The label changes only on the last page. With a single-page array, the first page
		// already shows the start label.
		btnNext.setText(page < pages.length - 1 ? "下一页" : "开始使用");
	}
}
