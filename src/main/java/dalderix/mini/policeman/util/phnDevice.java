/*
 * Reads the device ID from the context's telephony service.
 */
package dalderix.mini.policeman.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class phnDevice {
	/**
	 * 获得手机IMEI号码 
	 * */
	public static String getIMEI(Context paramContext) {
		TelephonyManager tm = (TelephonyManager) paramContext.getSystemService("phone");
		return tm.getDeviceId();
	}
}
