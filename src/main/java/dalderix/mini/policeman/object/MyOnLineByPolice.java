/*
 * Plain data holder for one row of an officer's online conversation list. Every value is stored
 * exactly as given. The time is kept as a string and is not parsed here.
 */
package dalderix.mini.policeman.object;

/**
 * 民警在线交流列表的一行：对方姓名、对方id、时间、是否已读。
 */
public class MyOnLineByPolice {

	/** 对方姓名 */
	private String Name;
	/** 对方id(用于头像与进入对话) */
	private String ReplyId;
	/** 时间 */
	private String Time;
	/** 0：未读，1：已读 */
	private int IsRead;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getReplyId() {
		return ReplyId;
	}

	public void setReplyId(String replyId) {
		ReplyId = replyId;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public int getIsRead() {
		return IsRead;
	}

	public void setIsRead(int isRead) {
		IsRead = isRead;
	}
}
