/*
 * Models one request record with its reply messages and attached files, read from and written to
 * JSON. converToObject unwraps a response envelope whose Status must be 200 and whose ReplyObject
 * holds the record as a JSON string. It fills the scalar fields, then appends ExchangInfo and
 * FileInfo entries to the two lists. ConvertToJson writes a given instance back out, with both
 * lists nested as arrays. Both lists only grow, so parsing twice into one instance duplicates
 * their entries.
 */
package dalderix.mini.policeman.object;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 办事对象
 *
 */
public class WorkAccept {

	/**  数据标识 */
	public String id;
	
	/**  0：办事；1：询问 */
	public int bptype;
	
	/**  编号 */
	public String RequestID;
	
	/**  申请时间 */
	public String RequesTime;
	
	/**  申请人姓名 */
	public String ApplyName;
	
	/**  申请人身份证号码 */
	public String ApplyIDNum;
	
	/**  申请人联系电话 */
	public String ApplyPhone;
	
	
	/**  申请业务信息 */
	public String ApplyInfo;
	
	/**  1:、已受理;2:、处理中;3:、已完成 */
	public int RequesStatus;
	
	/**  处理单位名称 */
	public String ReplyDept;
	
	/**  回复实体标识 */
	public String ReplyID;
	
	/**  回复时间 */
	public String ReplyDate;
	
	/**  办事回复IsRead:0为未读,1：已读 */
	public int IsRead;
	
	/** 用户处理状况,用于窗口布置 */
	public int ReplyStatus;
	
	/** 部门名称 */
	public String policeName;
	
	/**  办事回复信息 */
	public ArrayList<ExchangInfo> ReplyInfo = new ArrayList<ExchangInfo>();
	
	/**  上传文件列表 */
	public ArrayList<FileInfo> FileList = new ArrayList<FileInfo>();
	
	
	public boolean converToObject(String strResult) {
		JSONTokener jsonParser = new JSONTokener(strResult);
		JSONObject resultFile;
		try {
			// Status is logged as a string before the numeric check; a non-200 status returns
			// false before any field is set.
			JSONObject person = (JSONObject) jsonParser.nextValue();
			Log.d("status", person.getString("Status"));
			if(person.getInt("Status") != 200){
				return false;
			}
			
			// ReplyObject is read as a string and parsed again, which accepts either a nested
			// object or a string that holds JSON.
			jsonParser = new JSONTokener(person.getString("ReplyObject"));
			resultFile = (JSONObject) jsonParser.nextValue();
			
			// Any missing key or wrong type throws JSONException, which is caught below and
			// returns false, but fields assigned before that key keep their new values.
			this.id =  resultFile.getString("id");
			this.bptype = resultFile.getInt("bptype");
			this.RequestID = resultFile.getString("RequestID");
			this.RequesTime = resultFile.getString("RequesTime");
			this.ApplyName = resultFile.getString("ApplyName");
			this.ApplyIDNum = resultFile.getString("ApplyIDNum");
			this.ApplyPhone = resultFile.getString("ApplyPhone");
			this.ApplyInfo = resultFile.getString("ApplyInfo");
			this.RequesStatus = resultFile.getInt("RequesStatus");
			this.ReplyDept = resultFile.getString("ReplyDept");
			this.ReplyID = resultFile.getString("ReplyID");
			this.ReplyDate = resultFile.getString("ReplyDate");
			this.ReplyStatus = resultFile.getInt("ReplyStatus");
			this.IsRead = resultFile.getInt("IsRead");
			this.policeName = resultFile.getString("DepartMent");
			
			String ReplyInfo = resultFile.getString("ReplyInfo");
		
			Log.d("ReplyInfo", ReplyInfo);
			// getString turns a JSON null into the text 'null', so in that case the reply list is
			// left untouched.
			if (ReplyInfo.compareTo("null") == 0) {
			}
			else {
				// An error in any reply stops this loop but keeps the replies already added, and
				// parsing continues to the file list.
				try {
					Log.d("ReplyInfo1", ReplyInfo);
					JSONArray arrReply = resultFile.getJSONArray("ReplyInfo");
					Log.d("ReplyInfo2", ReplyInfo);
					for (int i = 0; i < arrReply.length(); i++) {
								
						// Each element is converted to text and parsed, so it may be an object or
						// a string that holds one.
						jsonParser = new JSONTokener(arrReply.getString(i));
						JSONObject resultReply = (JSONObject) jsonParser.nextValue();
						ExchangInfo info = new ExchangInfo();
						info.DataTime = resultReply.getString("DataTime");
						info.Message = resultReply.getString("Message");
						info.Sender = resultReply.getString("Sender");
						info.ReplyId = resultReply.getString("ReplyId");
						Log.d("info.Message", info.Message);
						this.ReplyInfo.add(info);
					}
				} catch (Exception e) {
					// a malformed reply list is skipped
				}
			}
			String FileInfo = resultFile.getString("FileList");
			// A null file list ends parsing with success.
			if (FileInfo.compareTo("null") == 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		
		try {
			// resultFile is always set here, since the first block either returned or finished. As
			// with replies, a bad element stops the loop, keeps the earlier files and still
			// returns true.
			JSONArray arrFile = resultFile.getJSONArray("FileList");
			for (int i = 0; i < arrFile.length(); i++) {
						
				jsonParser = new JSONTokener(arrFile.getString(i));
				JSONObject resultFileInfo = (JSONObject) jsonParser.nextValue();
				FileInfo info = new FileInfo();
				info.id = resultFileInfo.getString("id");
				info.FilePath = resultFileInfo.getString("FilePath");
				info.FileTime = resultFileInfo.getString("FileTime");
				// A JSON null ActionType or ActionTypeSub becomes 0; any other non-integer value
				// throws and ends the loop.
				if (resultFileInfo.getString("ActionType").compareTo("null") == 0) {
					info.ActionType = 0;
				}
				else {
					info.ActionType = resultFileInfo.getInt("ActionType");
				}
				if (resultFileInfo.getString("ActionTypeSub").compareTo("null") == 0) {
					info.ActionTypeSub = 0;
				}
				else {
					info.ActionTypeSub = resultFileInfo.getInt("ActionTypeSub");
				}
				
				this.FileList.add(info);
			}
		} catch (Exception e) {
			// a malformed file list still counts as success
		}

		return true;
			
	}
	
	/**
	 * 对象转json字符串
	 * @param model 办事信息model
	 * @return json字符串
	 */
	public String ConvertToJson(WorkAccept model) {

		JSONObject modelJsonObject = new JSONObject();
		String jsonStr = "";

		try {
			modelJsonObject.put("id", model.id);
			modelJsonObject.put("bptype", model.bptype);
			modelJsonObject.put("RequestID", model.RequestID);
			modelJsonObject.put("RequesTime", model.RequesTime);
			modelJsonObject.put("ApplyName", model.ApplyName);
			modelJsonObject.put("ApplyIDNum", model.ApplyIDNum);
			modelJsonObject.put("ApplyPhone", model.ApplyPhone);
			modelJsonObject.put("ApplyInfo", model.ApplyInfo);
			modelJsonObject.put("RequesStatus", model.RequesStatus);
			modelJsonObject.put("ReplyDept", model.ReplyDept);
			modelJsonObject.put("ReplyID", model.ReplyID);
			modelJsonObject.put("ReplyDate", model.ReplyDate);
			modelJsonObject.put("IsRead", model.IsRead);
			modelJsonObject.put("ReplyStatus", model.ReplyStatus);
			// policeName is written under the key DepartMent, the same key converToObject reads it
			// from.
			modelJsonObject.put("DepartMent", model.policeName);
			
			JSONArray arrFiles = new JSONArray();
			for (int i = 0; i < model.FileList.size(); i++) {
				JSONObject file = new JSONObject();
				// Files are written with FilePath, FileType, ActionType and ActionTypeSub but not
				// id or FileTime, so this array does not carry every key converToObject reads
				// back.
				file.put("FilePath", model.FileList.get(i).FilePath);
				file.put("FileType", model.FileList.get(i).FileType);
				file.put("ActionType", model.FileList.get(i).ActionType);
				file.put("ActionTypeSub", model.FileList.get(i).ActionTypeSub);
				arrFiles.put(file);
			}
			modelJsonObject.put("FileList", arrFiles);
			
			JSONArray arrReplyInfo = new JSONArray();
			for (int i = 0; i < model.ReplyInfo.size(); i++) {
				JSONObject replyInfo = new JSONObject();
				replyInfo.put("DataTime", model.ReplyInfo.get(i).DataTime);
				replyInfo.put("Message", model.ReplyInfo.get(i).Message);
				replyInfo.put("ReplyId", model.ReplyInfo.get(i).ReplyId);
				replyInfo.put("Sender", model.ReplyInfo.get(i).Sender);
				arrReplyInfo.put(replyInfo);
			}
			modelJsonObject.put("ReplyInfo", arrReplyInfo);
			
			jsonStr = modelJsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}
}
