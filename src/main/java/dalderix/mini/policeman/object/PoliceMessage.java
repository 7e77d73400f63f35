/*
 * Holds one entry of a police information list: its title, creation time, cover picture address,
 * id, entry type and read flag. All are stored exactly as given, and the time stays a string.
 */
package dalderix.mini.policeman.object;

/**
 * 警务信息列表的一条：标题、时间、封面图片，以及是否已读。
 */
public class PoliceMessage {

	/** 标题 */
	private String Title;
	/** 发布时间 */
	private String CreateTime;
	/** 封面图片地址，""表示没有 */
	private String Picurl;
	/** 信息id */
	private String PoliceID;
	/** 1：主条目，0：附属条目 */
	private int Type;
	/** 1：已读 */
	private int IsRead;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getPicurl() {
		return Picurl;
	}

	public void setPicurl(String picurl) {
		Picurl = picurl;
	}

	public String getPoliceID() {
		return PoliceID;
	}

	public void setPoliceID(String policeID) {
		PoliceID = policeID;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getIsRead() {
		return IsRead;
	}

	public void setIsRead(int isRead) {
		IsRead = isRead;
	}
}
