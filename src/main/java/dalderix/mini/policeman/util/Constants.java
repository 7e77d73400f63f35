package dalderix.mini.policeman.util;

/**
 * 公共常量。
 */
public class Constants {

	/** 日志标签 */
	public static String LOG_TAG = "MiniPoliceman";
}
