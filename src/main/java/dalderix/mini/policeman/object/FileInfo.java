/*
 * Describes a file by id, path, time and three integer type codes, and turns a given model into a
 * JSON string, or an empty string if building fails.
 */
package dalderix.mini.policeman.object;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo {
	// 文件类型
	public int FileType;
	// 操作子类型
	public int ActionTypeSub;
	// 操作类型
	public int ActionType;
	
	public String id;
	public String FilePath;
	public String FileTime;
	
	
	
	//将某个模型对象转化为json字符串
	public String ConvertToJson(FileInfo model) {
		
		String jsonStr = "";
		JSONObject modelJsonObject = new JSONObject();
		try {
			modelJsonObject.put("id", model.id);
			modelJsonObject.put("FileTime", model.FileTime);
			modelJsonObject.put("FilePath", model.FilePath);
			// The three int codes are written as JSON numbers, while id, time and path go in as
			// strings.
			modelJsonObject.put("FileType", model.FileType);
			modelJsonObject.put("ActionType", model.ActionType);
			modelJsonObject.put("ActionTypeSub", model.ActionTypeSub);
			jsonStr = modelJsonObject.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}
	
	
	
	
	
	
}
