/*
 * Carries one feedback entry with its date, requesting user and text, and serialises the given
 * model's four fields to a JSON string, returning an empty string if building fails.
 */
package dalderix.mini.policeman.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback {

	public String Id;      // ID
	public String DataDate;        //日期
	public String RequestID;        // 发出请求的用户ID
	public String info;    // 具体的反馈信息
	
	//将某个模型对象转化为json字符串
	public String ConvertToJson(Feedback model) {
		
		String jsonStr = "";
		JSONObject modelJsonObject = new JSONObject();
		try {
			modelJsonObject.put("Id", model.Id);
			modelJsonObject.put("DataDate", model.DataDate);
			modelJsonObject.put("RequestID", model.RequestID);
			modelJsonObject.put("info", model.info);
			jsonStr = modelJsonObject.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}  
	
	
	
}
