package dalderix.mini.policeman;

import android.app.Application;
import android.content.pm.PackageManager.NameNotFoundException;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dalderix.mini.policeman.object.QueryBaseInfo;
import dalderix.mini.policeman.object.User;
import dalderix.mini.policeman.util.ftpService;

/**
 * The application: the logged-in user, the identity sent with every request, the web service
 * client and the server's addresses, all taken from the one server setting.
 */
public class MiniSecApp extends Application {

	public static String version = "1.0";
	public static String userName = "";
	public static String selection_name = "";

	public User user = new User();
	public QueryBaseInfo userBase = new QueryBaseInfo();
	public webService webSrv;
	public String httpUrl;
	public String webUrl;
	public String servAddr;
	public String transWorkId;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// 未登录前为匿名用户
		user.UserType = 2;
		String address = getString(R.string.server_address);
		httpUrl = "http://" + address;
		webUrl = httpUrl;
		servAddr = address.split(":")[0];
		ftpService.url = servAddr;
		webSrv = new webService(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
