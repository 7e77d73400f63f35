package dalderix.mini.policeman;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import dalderix.mini.policeman.util.ftpService;

public class webSetActivity extends Activity
{
	//定义变量
	private MiniSecApp myApp;

	//EditText
	EditText edUserAlias, edPort;

	//新的域名或IP
	String userNewAlias;

	//创建活动函数
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myApp = (MiniSecApp) this.getApplication();

		setContentView(R.layout.web_set);
		TextView tvInfoMain = (TextView) findViewById(R.id.tvInfoMain);
		tvInfoMain.setText("域名设置");

		//返回
		ImageButton ibInfoMainBack = (ImageButton) findViewById(R.id.ibBack);
		ibInfoMainBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();// 结束此活动
			}
		});

		//绑定界面控件
		edUserAlias = (EditText) findViewById(R.id.edUserAlias);
		edPort = (EditText) findViewById(R.id.edPort);
		Button btnUserAliasOK = (Button) findViewById(R.id.btnUserAliasOK);
		Button btnUserAliasCancel = (Button) findViewById(R.id.btnUserAliasCancel);

		//绑定
		btnUserAliasOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Looks up the same EditText again into a local that shadows the field of the same
				// name.
				EditText edUserAlias = (EditText) findViewById(R.id.edUserAlias);
				userNewAlias = edUserAlias.getText().toString().trim();
				// The test runs after trim(), so input made only of spaces also counts as empty.
				if (userNewAlias.compareTo("") == 0)
				{
					showTip("域名或IP不能为空");
				}
				else
				{
					String port = edPort.getText().toString().trim();
					if (port.compareTo("") == 0)
					{
						showTip("端口号不能为空");
					}
					else
					{
						myApp.httpUrl = "http://" + userNewAlias + ":" + port;
						// The FTP side receives the host only; the port entered here is not passed
						// to it.
						ftpService.url = userNewAlias;
						showTip("域名设置成功");
						finish();
					}
				}
			}
		});

		//取消
		btnUserAliasCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				webSetActivity.this.finish();
			}
		});
	}

	private void showTip(String strTip)
	{
		Toast.makeText(webSetActivity.this, strTip, Toast.LENGTH_SHORT).show();
	}
}
