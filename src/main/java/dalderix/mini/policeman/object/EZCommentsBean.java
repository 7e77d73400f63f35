/*
 * Holds one video comment or reply as plain fields, with the reply count, like count and like flag
 * kept as strings. Its natural order is newest first. compareTo gets this by comparing the other
 * time against this one, and it sends entries with no time to the end of a sorted list.
 */
package dalderix.mini.policeman.object;

import java.io.Serializable;
import java.util.Date;

/**
 * 视频评论(或评论的回复)一条。按发表时间排序，新的在前。
 */
public class EZCommentsBean implements Comparable<EZCommentsBean>, Serializable {

	private static final long serialVersionUID = 1L;

	/** 评论(回复)id */
	private String CommId;
	/** 评论内容 */
	private String Comment;
	/** 回复数 */
	private String CommentNum;
	/** 头像地址 */
	private String Icon;
	/** 本人是否已点赞："True"/"False" */
	private String IsLike;
	/** 昵称 */
	private String Nick;
	/** 发表人(用户id) */
	private String UserName;
	/** 点赞数 */
	private String Zan;
	/** 发表时间 */
	private Date Time;

	public String getCommId() {
		return CommId;
	}

	public void setCommId(String commId) {
		CommId = commId;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getCommentNum() {
		return CommentNum;
	}

	public void setCommentNum(String commentNum) {
		CommentNum = commentNum;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getIsLike() {
		return IsLike;
	}

	public void setIsLike(String isLike) {
		IsLike = isLike;
	}

	public String getNick() {
		return Nick;
	}

	public void setNick(String nick) {
		Nick = nick;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getZan() {
		return Zan;
	}

	public void setZan(String zan) {
		Zan = zan;
	}

	public Date getTime() {
		return Time;
	}

	public void setTime(Date time) {
		Time = time;
	}

	/** 新的评论排在前面；没有时间的排在最后 */
	@Override
	public int compareTo(EZCommentsBean another) {
		// A missing time sorts after any real time, and two missing times compare equal.
		if (Time == null) {
			return another.Time == null ? 0 : 1;
		}
		if (another.Time == null) {
			return -1;
		}
		// The arguments are swapped so that a later time gives a negative result. For this at
		// 10:00 against another at 09:00, 09:00.compareTo(10:00) is negative, so 10:00 comes
		// first.
		return another.Time.compareTo(Time);
	}
}
