package dalderix.mini.policeman;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 没有网络时显示的页面：标题沿用来源页面的标题(extra "title")。
 */
public class NetWorkErrActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_work_err);

		TextView tv_title = (TextView) this.findViewById(R.id.system_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		ImageButton back_btn = (ImageButton) this.findViewById(R.id.ibBack);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
