/*
 * Holds one chat message for a conversation list. comeMsg marks the direction, Type marks the kind
 * of content, and the rest are the sender's name, the time, the text, an optional file path and
 * two avatar references: a resource id and a photo id. All values are stored exactly as given.
 */
package dalderix.mini.policeman.util;

/**
 * 聊天列表的一条消息：发送人、时间、内容、头像，以及收发方向。
 */
public class ChatEntity {

	/** true：对方发来的消息；false：自己发出的消息 */
	private boolean comeMsg;
	private String ChatTime;
	private String Content;
	private String UserName;
	/** 头像图片资源id */
	private int UserImage;
	/** 文件路径(图片、语音、视频消息) */
	private String Filepath;
	/** 0：文字，1：图片，2：语音，3：视频 */
	private int Type;
	/** 头像照片id */
	private String ImageId;

	public boolean isComeMsg() {
		return comeMsg;
	}

	public void setComeMsg(boolean comeMsg) {
		this.comeMsg = comeMsg;
	}

	public String getChatTime() {
		return ChatTime;
	}

	public void setChatTime(String chatTime) {
		ChatTime = chatTime;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getUserImage() {
		return UserImage;
	}

	public void setUserImage(int userImage) {
		UserImage = userImage;
	}

	public String getFilepath() {
		return Filepath;
	}

	public void setFilepath(String filepath) {
		Filepath = filepath;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getImageId() {
		return ImageId;
	}

	public void setImageId(String imageId) {
		ImageId = imageId;
	}
}
