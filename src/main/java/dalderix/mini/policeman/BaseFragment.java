package dalderix.mini.policeman;

import android.support.v4.app.Fragment;

/**
 * 带标题和图标的 Fragment，供 ViewPager 的分页标签显示。
 */
public class BaseFragment extends Fragment {

	/** 标题 */
	private String title = "";
	/** 图标资源id */
	private int iconId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
