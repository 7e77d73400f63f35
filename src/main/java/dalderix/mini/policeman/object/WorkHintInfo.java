/*
 * Holds one hint entry for a request record and serializes a given instance into flat JSON whose
 * keys match the fields.
 */
package dalderix.mini.policeman.object;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkHintInfo {
	
	/** id */
	public String id;
	
	/** 0：办事；1：询问 */
	public int bptype;
	
	/** 时间 */
	public String DataDate;
	
	/** 内容类型 */
	public String Sort;
	
	/** 是否有文件(0:无 1:有) */
	public int PorT;
	
	/** 文件路径 */
	public String Path;
	
	/** 文字内容 */
	public String Text;
	
	public String ConvertToJson(WorkHintInfo model){
		
		JSONObject modelJsonObject = new JSONObject();
		String jsonStr = "";
		
		try {
			// bptype and PorT are written as JSON numbers. Null strings are omitted by put, and a
			// JSONException yields an empty string.
			modelJsonObject.put("id", model.id);
			modelJsonObject.put("bptype", model.bptype);
			modelJsonObject.put("DataDate", model.DataDate);
			modelJsonObject.put("Sort", model.Sort);
			modelJsonObject.put("PorT", model.PorT);
			modelJsonObject.put("Path", model.Path);
			modelJsonObject.put("Text", model.Text);
			jsonStr = modelJsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonStr;
	}
}
