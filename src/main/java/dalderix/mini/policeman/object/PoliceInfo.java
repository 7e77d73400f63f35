/*
 * Holds one officer for a list of officers. Its natural order is by follower count, ascending, and
 * a null count is taken as zero so sorting never fails on unboxing. A list sorted this way and
 * then reversed shows the most-followed officers first.
 */
package dalderix.mini.policeman.object;

/**
 * 民警一名(民警列表的一格)。按关注数排序，关注少的在前；列表用倒序显示关注多的在前。
 */
public class PoliceInfo implements Comparable<PoliceInfo> {

	private String PoliceId;
	private String PoliceName;
	/** 所属部门 */
	private String PoliceDept;
	/** 警号 */
	private String PoliceNo;
	private String PolicePhone;
	/** 民警类别 */
	private int PoliceType;
	/** 1：已关注 */
	private int IsAttention;
	/** 关注数 */
	private Integer AttentionNum = 0;

	public String getPoliceId() {
		return PoliceId;
	}

	public void setPoliceId(String policeId) {
		PoliceId = policeId;
	}

	public String getPoliceName() {
		return PoliceName;
	}

	public void setPoliceName(String policeName) {
		PoliceName = policeName;
	}

	public String getPoliceDept() {
		return PoliceDept;
	}

	public void setPoliceDept(String policeDept) {
		PoliceDept = policeDept;
	}

	public void setPoliceNo(String policeNo) {
		PoliceNo = policeNo;
	}

	public void setPolicePhone(String policePhone) {
		PolicePhone = policePhone;
	}

	public int getPoliceType() {
		return PoliceType;
	}

	public void setPoliceType(int policeType) {
		PoliceType = policeType;
	}

	public int getIsAttention() {
		return IsAttention;
	}

	public void setIsAttention(int isAttention) {
		IsAttention = isAttention;
	}

	public Integer getAttentionNum() {
		return AttentionNum;
	}

	public void setAttentionNum(Integer attentionNum) {
		AttentionNum = attentionNum;
	}

	/** 按关注数从少到多 */
	@Override
	public int compareTo(PoliceInfo another) {
		// A null count is read as 0. For example, null against 3 compares as 0 against 3 and gives
		// -1.
		int mine = AttentionNum == null ? 0 : AttentionNum.intValue();
		int other = another.AttentionNum == null ? 0 : another.AttentionNum.intValue();
		// Comparing instead of subtracting keeps the sign right even for counts far apart, where
		// mine - other could overflow int.
		return mine < other ? -1 : (mine == other ? 0 : 1);
	}
}
