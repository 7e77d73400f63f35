/*
 * Holds one community record, with its organisation and assigned officer, as public strings, and
 * serialises them to a JSON string whose keys match the field names.
 */
package dalderix.mini.policeman.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Community {
	public String 	id;	        // ID
	public String 	CommunityName;       //小区名称
	public String 	DeptId;             //机构ID
	public String 	DeptName;               //机构名称
	public String 	PoliceId;              //辅警ID
	public String 	PoliceName;            //辅警姓名
	public String 	PoliceNumber;           // 警号
	public String 	PolicePhone;              //联系电话
	
	
	//将某个模型对象转化为json字符串
	public String ConvertToJson(Community model) {
		
		String jsonStr = "";
		JSONObject modelJsonObject = new JSONObject();
		try {
			// Values come from the model argument, not from this, so any instance may be passed
			// in.
			modelJsonObject.put("id", model.id);
			modelJsonObject.put("CommunityName", model.CommunityName);
			modelJsonObject.put("DeptId", model.DeptId);
			modelJsonObject.put("DeptName", model.DeptName);
			modelJsonObject.put("PoliceId", model.PoliceId);
			modelJsonObject.put("PoliceName", model.PoliceName);
			modelJsonObject.put("PoliceNumber", model.PoliceNumber);
			modelJsonObject.put("PolicePhone", model.PolicePhone);
			
			jsonStr = modelJsonObject.toString();
			
		} catch (JSONException e) {
			// On JSONException the trace is printed and the initial empty string is returned.
			e.printStackTrace();
		}

		return jsonStr;
	}
	
}
