/*
 * Reports whether the device has a connected network, for screens to check before starting a
 * fetch.
 */
package dalderix.mini.policeman.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Network check shared by the screens: true when any network is connected.
 */
public class webConnect {

	public static boolean networkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			// 当前为无网络
			Log.i("NetWorkState", "Unavailabel");
			return false;
		}
		// One network in the CONNECTED state is enough. A null or empty array counts as no
		// network.
		NetworkInfo[] info = manager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
}
