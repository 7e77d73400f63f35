/*
 * Holds an officer and department chosen by the user, together with the selected work type codes,
 * and turns a given instance into JSON with the codes as an array.
 */
package dalderix.mini.policeman.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户选择的业务以及民警信息对象
 *
 */
public class WorkPolice {

	/** 民警身份证号码 */
	public String PoliceId;
	
	/** 民警姓名 */
	public String PoliceName;
	
	/** 警号 */
	public String PoliceNumber;
	
	/** 联系电话 */
	public String PolicePhone;
	
	/** 单位标识 */
	public String DeptId;
	
	/** 单位名称 */
	public String DeptName;
	
	/** 业务类型或询问回复 */
	public ArrayList<Integer> WorkTypeList = new ArrayList<Integer>();
	
	
	/**
	 * 对象转json字符串
	 * @param model 民警信息model
	 * @return json字符串
	 */
	public String ConvertToJson(WorkPolice model) {

		JSONObject modelJsonObject = new JSONObject();
		String jsonStr = "";

		try {

			
			modelJsonObject.put("DeptId", model.DeptId);
			modelJsonObject.put("DeptName", model.DeptName);
			modelJsonObject.put("PoliceId", model.PoliceId);
			modelJsonObject.put("PoliceName", model.PoliceName);
			modelJsonObject.put("PoliceNumber", model.PoliceNumber);
			modelJsonObject.put("PolicePhone", model.PolicePhone);
			
			JSONArray arrWork = new JSONArray();
			// Codes keep their list order. An empty list still writes WorkTypeList as [], while
			// null string fields are left out by put.
			for(int i = 0; i < model.WorkTypeList.size(); i++){
				arrWork.put(model.WorkTypeList.get(i));
			}
			modelJsonObject.put("WorkTypeList", arrWork);
			
			jsonStr = modelJsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}
}
