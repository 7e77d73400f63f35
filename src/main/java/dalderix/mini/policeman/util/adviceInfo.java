package dalderix.mini.policeman.util;

public class adviceInfo {
	public String UserName;//昵称
	public String UserID;//userid
	/**
	 * Only 1 and 2 are described as values.
	 */
	public int UserType;//1为用户，2为警察
	public String Info;//信息内容
	public String CreateDate;//提交时间
	public String photo;//头像
	public boolean isTitle;//是否为问题标题
}
