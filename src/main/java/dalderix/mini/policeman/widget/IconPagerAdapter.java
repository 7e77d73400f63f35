package dalderix.mini.policeman.widget;

/**
 * 给 TabPageIndicator 提供每页标签图标和文字的 PagerAdapter 接口。
 */
public interface IconPagerAdapter {

	/** 第 index 页标签的图标资源id，0 表示没有图标 */
	int getIconResId(int index);

	/** 第 index 页标签的文字 */
	String getIconText(int index);

	/** 页数 */
	int getCount();
}
