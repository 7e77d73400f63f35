/*
 * Holds one row of a community list of police rooms. StationType tells whether the row is a
 * header, a middle room or the last room. Other fields carry the room's name, phone, address and
 * duty officer, plus the follow state and follower count. Most values sit behind getters and
 * setters, but photo and roomID are public fields that the setters also write.
 */
package dalderix.mini.policeman.object;

/**
 * 社区列表中的一行：派出所下的一个警务室及其值班民警。photo 与 roomID 公开，setter 写的就是它们。
 */
public class PoliceDetails {

	/** 1：标题行，2：中间的警务室，3：最后一个警务室 */
	private int StationType;
	/** 警务室名称 */
	private String Name;
	/** 值班电话 */
	private String Phone;
	/** 民警id */
	private String PoliceID;
	/** 民警姓名 */
	private String PoliceName;
	private String PolicePhone;
	/** 警务室地址 */
	private String Street;
	/** 1：已关注 */
	private int IsAttention;
	/** 关注数 */
	private Integer AttentNum = 0;
	/** 警务室照片地址 */
	public String photo;
	/** 警务室id */
	public String roomID;

	public int getStationType() {
		return StationType;
	}

	public void setStationType(int stationType) {
		StationType = stationType;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getPoliceID() {
		return PoliceID;
	}

	public void setPoliceID(String policeID) {
		PoliceID = policeID;
	}

	public String getPoliceName() {
		return PoliceName;
	}

	public void setPoliceName(String policeName) {
		PoliceName = policeName;
	}

	public void setPolicePhone(String policePhone) {
		PolicePhone = policePhone;
	}

	public String getStreet() {
		return Street;
	}

	public void setStreet(String street) {
		Street = street;
	}

	public int getIsAttention() {
		return IsAttention;
	}

	public void setIsAttention(int isAttention) {
		IsAttention = isAttention;
	}

	public Integer getAttentNum() {
		return AttentNum;
	}

	public void setAttentNum(Integer attentNum) {
		AttentNum = attentNum;
	}

	/**
	 * There is no getter for the photo; readers use the public photo field directly.
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getRoomID() {
		return roomID;
	}

	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}
}
