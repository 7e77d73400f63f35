/*
 * Wraps the five android.util.Log levels behind one static switch; setLogOption turns every
 * wrapper on or off at once, and logging starts enabled.
 */
package dalderix.mini.policeman.util;

import android.util.Log;

public class DebugLog {
	private static boolean DEBUG = true;
	public static void setLogOption(boolean isPrintLog){
		DEBUG = isPrintLog;
	}
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private DebugLog(){}
	public static void debug(String tag, String desc){
		if(DEBUG){
			Log.d(tag, desc);
		}
	}
	
	public static void verbose(String tag, String desc){
		if(DEBUG){
			Log.v(tag, desc);
		}
	}
	
	public static void warn(String tag, String desc){
		if(DEBUG){
			Log.w(tag, desc);
		}
	}
	
	public static void info(String tag, String desc){
		if(DEBUG){
			Log.i(tag, desc);
		}
	}
	
	public static void error(String tag, String desc){
		if(DEBUG){
			Log.e(tag, desc);
		}
	}
}
