/*
 * Holds one chat message, covering its text, sender, time, attached file details and display data,
 * through plain getters and setters. convertToJason turns a subset of those fields into a JSON
 * string.
 */
package dalderix.mini.policeman;

import org.json.JSONException;
import org.json.JSONObject;

public class chatWork {
	/**
	 * This field is public and also has a getter and a setter, so it can be read either way.
	 */
	public int hasFiles;
	private String id;
	private String bpid;
	private String UserID;
	private String CreateDate;
	private String Info;
	private int UserType;
	private String FilesName;
	private String FileInfo;
	private int FilesType;
	private long LineNumber;
	private boolean isComeMsg;
	private String userName;
	private int userImage;
	public boolean isServerResource;	//资源是否来源于服务器
	/**
	 * Unlike the other string fields, which start as null, this one starts as an empty string.
	 */
	public String filepath="";
	
	
	/**
	 * Serializes the argument model, not this object. It writes only id, UserType, Info, FileInfo,
	 * FilesType, CreateDate, FilesName and bpid. UserID, LineNumber, userName, userImage, hasFiles
	 * and the flags are left out. With org.json, a null string value drops its key rather than
	 * writing null. If a JSONException occurs, the method returns an empty string.
	 */
	public String convertToJason(chatWork model){
		String jsonStr="";
		JSONObject modelJsonObject = new JSONObject();  
		try {  
		    //获取modelID的方法  
		    modelJsonObject.put("id", model.getId());
		    modelJsonObject.put("UserType", model.getUserType());
		    modelJsonObject.put("Info", model.getInfo());
		    modelJsonObject.put("FileInfo", model.getFileInfo());
		    modelJsonObject.put("FilesType", model.getFilesType());
		    modelJsonObject.put("CreateDate", model.getCreateDate());
		    modelJsonObject.put("FilesName", model.getFilesName());
		    modelJsonObject.put("bpid", model.getBpid());
		    
		    // For id "7" and UserType 1, the output contains "id":"7" and "UserType":1, and the
		    // key order is not fixed.
		    jsonStr=modelJsonObject.toString();
		} catch (JSONException e) {  
		    e.printStackTrace();  
		}
		return jsonStr;
	}
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBpid() {
		return bpid;
	}
	public void setBpid(String bpid) {
		this.bpid = bpid;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getInfo() {
		return Info;
	}
	public void setInfo(String info) {
		Info = info;
	}
	public int getUserType() {
		return UserType;
	}
	public void setUserType(int userType) {
		UserType = userType;
	}
	public String getFileInfo() {
		return FileInfo;
	}
	public void setFileInfo(String fileInfo) {
		FileInfo = fileInfo;
	}
	public int getFilesType() {
		return FilesType;
	}
	public void setFilesType(int filesType) {
		FilesType = filesType;
	}
	public String getFilesName() {
		return FilesName;
	}
	public void setFilesName(String filesName) {
		FilesName = filesName;
	}
	public long getLineNumber() {
		return LineNumber;
	}
	public void setLineNumber(long lineNumber) {
		LineNumber = lineNumber;
	}
	public boolean isComeMsg() {
		return isComeMsg;
	}
	public void setComeMsg(boolean isComeMsg) {
		this.isComeMsg = isComeMsg;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getUserImage() {
		return userImage;
	}
	public void setUserImage(int userImage) {
		this.userImage = userImage;
	}
	public int getHasFiles() {
		return hasFiles;
	}
	public void setHasFiles(int hasFiles) {
		this.hasFiles = hasFiles;
	}
	public boolean isServerResource() {
		return isServerResource;
	}
	public void setServerResource(boolean isServerResource) {
		this.isServerResource = isServerResource;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	
	
}
