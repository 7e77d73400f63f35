/*
 * Returns the current system time as text in the default time zone, for example year-month-day
 * hour:minute:second.
 */
package dalderix.mini.policeman.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
	

	
	//获取系统当前时间
	public static String getCurTime()
	{
		// The month and day have no leading zeros, and the hours use the 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-M-d HH:mm:ss");     
		Date curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
		return formatter.format(curDate);  
	}

	
}
