/*
 * Static flags for page state and exit, plus random UUID strings.
 */
package dalderix.mini.policeman.util;

import java.util.UUID;

public class commonUtil {
	/**
	 * 获取上次页面选择的处理方式
	 * */
	public static boolean isChecked = false;
	public static boolean isExit = false;//退出状态
	
	public static String getGUID() {
		return UUID.randomUUID().toString();
	}
	
}
