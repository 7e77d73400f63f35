/*
 * Carries one microblog share tied to a request record and turns a given instance into a flat JSON
 * string whose keys match the field names.
 */
package dalderix.mini.policeman.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {
	public String id;			// 数据标识
	public int bptype;			// 标识当前是办事还是询问(0办事，1询问)
	public String bpid;			// 办事或询问编号
	public String RequestID;	// 热点编号
	public String RequestDate;	// 办事或询问时间
	public String BlogCaption;	// 评论
	public String Blog;			// 评论
	public int BlogType;		// 类型（新浪微博0,腾讯微博1）
	public String BlogAddr;		// 微博信息
	
	
	/**
	 * 对象转json字符串
	 * @param model 微博信息model
	 * @return json字符串
	 */
	public String ConvertToJson(Weibo model) {

		JSONObject modelJsonObject = new JSONObject();
		String jsonStr = "";

		// bptype and BlogType are written as JSON numbers. Null string fields are dropped by put,
		// and any JSONException leaves the result empty.
		try {
			modelJsonObject.put("id", model.id);
			modelJsonObject.put("bptype", model.bptype);
			modelJsonObject.put("bpid", model.bpid);
			modelJsonObject.put("RequestID", model.RequestID);
			modelJsonObject.put("RequestDate", model.RequestDate);
			modelJsonObject.put("BlogCaption", model.BlogCaption);
			modelJsonObject.put("Blog", model.Blog);
			modelJsonObject.put("BlogType", model.BlogType);
			modelJsonObject.put("BlogAddr", model.BlogAddr);
		
			jsonStr = modelJsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}
}
