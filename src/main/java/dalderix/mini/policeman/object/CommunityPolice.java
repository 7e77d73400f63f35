/*
 * Models an officer with station, duty room, last hand-over details and social counts, and
 * converts to and from JSON. ConvertToJson writes the passed model's fields, and ConvertToObject
 * fills this instance from a JSON object string and reports success as a boolean. ConvertToObject
 * requires an AttentionNum key, which ConvertToJson does not write, so its own output is rejected.
 * compareTo orders instances by focusNum.
 */
package dalderix.mini.policeman.object;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommunityPolice implements Comparable<CommunityPolice>  {
	public String 	PoliceId ;             //辅警ID
	public String 	PoliceName;          //辅警姓名
	public String 	PoliceNumber;          //警号
	public String 	PolicePhone;         //联系电话
	public String   PolicePhoto;          //辅警头像
	public String 	PoliceStationId;     //所属所局ID
	public String 	PoliceStationName;       //所属所局名称
	public String 	PoliceRoomId;            //所属室ID
	public String 	PoliceRoomName;         //所属室名称
	public String 	PoliceRoomPhone;          //值班电话
	public String 	EndPoliceTime;         //上次交班时间（辅警）
	public String 	EndPoliceReply;          //上次交班回复（辅警）
	public String 	EndPhoneTime;          //上次交班时间（值班电话）
	public String 	EndPhoneReply ;          //上次交班回复（值班电话）
	public String 	QQ;                      //QQ号码
	public String 	Weibo;                      //微博号码
	
	/**
	 * Both counts stay 0 until set by parsing or by the caller.
	 */
	public int 		replyNum;                      //回复数目
	public int 		focusNum;                      //关注数目

	
	
	//将某个模型对象转化为json字符串
	public String ConvertToJson(CommunityPolice model) {
		
		String jsonStr = "";
		JSONObject modelJsonObject = new JSONObject();
		try {
			modelJsonObject.put("PoliceId", model.PoliceId);
			modelJsonObject.put("PoliceName", model.PoliceName);
			modelJsonObject.put("PoliceNumber", model.PoliceNumber);
			modelJsonObject.put("PolicePhone", model.PolicePhone);
			modelJsonObject.put("PolicePhoto", model.PolicePhoto);
			modelJsonObject.put("PoliceStationId", model.PoliceStationId);
			modelJsonObject.put("PoliceStationName", model.PoliceStationName);
			modelJsonObject.put("PoliceRoomId", model.PoliceRoomId);
			modelJsonObject.put("PoliceRoomName", model.PoliceRoomName);
			modelJsonObject.put("PoliceRoomPhone", model.PoliceRoomPhone);
			modelJsonObject.put("EndPoliceTime", model.EndPoliceTime);
			modelJsonObject.put("EndPoliceReply", model.EndPoliceReply);
			modelJsonObject.put("EndPhoneTime", model.EndPhoneTime);
			modelJsonObject.put("EndPhoneReply", model.EndPhoneReply);
			modelJsonObject.put("QQ", model.QQ);
			modelJsonObject.put("Weibo", model.Weibo);
			// These two keys are capitalised, unlike the field names they come from.
			modelJsonObject.put("ReplyNum", model.replyNum);
			modelJsonObject.put("FocusNum", model.focusNum);
			
			
			jsonStr = modelJsonObject.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}

	// 将一个JSON字符串转化为对象
	public boolean ConvertToObject(String strResult) {

		// Stays false unless every read below succeeds. Any exception, such as a missing key or a
		// bad count, jumps to the empty catch, and fields assigned before the failure keep their
		// new values.
		boolean res = false;
		try {
			JSONTokener fileObject = new JSONTokener(strResult);
			// nextValue parses the first JSON value; if it is an array or a literal, the cast
			// throws and the catch absorbs it.
			JSONObject resultFile = (JSONObject) fileObject.nextValue();
			this.PoliceId  = resultFile.getString("PoliceId");             //辅警ID
			this.PoliceName= resultFile.getString("PoliceName"); 		   //辅警姓名
			this.PoliceNumber= resultFile.getString("PoliceNumber"); 	   //警号 
			this.PolicePhone= resultFile.getString("PolicePhone");  	   //联系电话 
			this.PolicePhoto= resultFile.getString("PolicePhoto");  	   //辅警头像 
			this.PoliceStationId= resultFile.getString("PoliceStationId");  	//所属所局ID 
			this.PoliceStationName= resultFile.getString("PoliceStationName");    //所属所局名称 
			this.PoliceRoomId= resultFile.getString("PoliceRoomId");  			 //所属室ID 
			this.PoliceRoomName= resultFile.getString("PoliceRoomName");       	//所属室名称 
			this.PoliceRoomPhone= resultFile.getString("PoliceRoomPhone");         //值班电话
			
			// The count is read as text and parsed, so "12" gives 12, while "1.5" throws
			// NumberFormatException and ends the parse.
			this.replyNum =  Integer.valueOf( resultFile.getString("ReplyNum"));   //获取回复数目
			
			
			String strTmp= "";
			strTmp= resultFile.getString("EndPoliceTime");        //上次交班时间（辅警） 
			// Only the exact, case-sensitive text null is stored as an empty string; the three
			// hand-over fields below follow the same rule.
			if(strTmp.compareTo("null") == 0){
				this.EndPoliceTime= "";                        
			}
			else{
				this.EndPoliceTime=  strTmp;
			}
			
			strTmp= resultFile.getString("EndPoliceReply");          //上次交班回复（辅警）
			if(strTmp.compareTo("null") == 0){
				this.EndPoliceReply ="";
			}else{
				this.EndPoliceReply = strTmp;
			}

			
			strTmp= resultFile.getString("EndPhoneTime");        //上次交班时间（值班电话） 
			if(strTmp.compareTo("null") == 0){
				this.EndPhoneTime= "";                        
			}
			else{
				this.EndPhoneTime=  strTmp;
			}
           
			strTmp= resultFile.getString("EndPhoneReply");        //上次交班回复（值班电话）
			if(strTmp.compareTo("null") == 0){
				this.EndPhoneReply = "";                        
			}
			else{
				this.EndPhoneReply=  strTmp;
			}

			
			
			// QQ and Weibo get no such mapping, so the text null stays as it is.
			this.QQ= resultFile.getString("QQ");        
			this.Weibo= resultFile.getString("Weibo");                     
			this.focusNum= Integer.valueOf( resultFile.getString("AttentionNum")) ;  //辅警粉丝关注的情况

           
			
			
 
			// Reached only when every key, including AttentionNum, was present and both counts
			// parsed.
			res = true;
		} catch (Exception ex) {
		}
		return res;
	}

	
	
	
	
	@Override
	public int compareTo(CommunityPolice other) {
		// Smaller counts sort first: 3 against 10 returns -7, and equal counts return 0.
		return this.focusNum -other.focusNum;
	}
	
	
}
