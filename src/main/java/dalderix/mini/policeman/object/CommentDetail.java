/*
 * Holds one comment on a notice as plain fields with getters and setters. Its natural order is by
 * send time, so sorting a list of them puts the oldest first and leaves the newest at the end.
 * compareTo handles a missing time itself rather than passing null to Date.compareTo. The class
 * implements Serializable.
 */
package dalderix.mini.policeman.object;

import java.io.Serializable;
import java.util.Date;

/**
 * 公告评论一条。按发表时间排序，早的在前，新评论在列表末尾。
 */
public class CommentDetail implements Comparable<CommentDetail>, Serializable {

	private static final long serialVersionUID = 1L;

	/** 发表人id(ForumCreateID) */
	private String ID;
	/** 评论id，删除时使用 */
	private String NoticeID;
	/** 头像文件名 */
	private String ImageUrl;
	/** 昵称 */
	private String NickName;
	/** 评论内容 */
	private String Content;
	/** 发表时间 */
	private Date SendTime;
	/** 发表人用户类型 */
	private int Type;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getNoticeID() {
		return NoticeID;
	}

	public void setNoticeID(String noticeID) {
		NoticeID = noticeID;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public Date getSendTime() {
		return SendTime;
	}

	public void setSendTime(Date sendTime) {
		SendTime = sendTime;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	/** 早的评论排在前面；没有时间的排在最前 */
	@Override
	public int compareTo(CommentDetail another) {
		// Two comments without a time compare equal. One without a time sorts before one that has
		// a time, so untimed comments gather at the top.
		if (SendTime == null) {
			return another.SendTime == null ? 0 : -1;
		}
		if (another.SendTime == null) {
			return 1;
		}
		return SendTime.compareTo(another.SendTime);
	}
}
