/*
 * Static helpers that turn server JSON replies into simple values. Every reply is checked for
 * Status 200 before its ReplyObject is read. Every failure, whether a bad status, an empty list or
 * a parse error, ends in a fixed fallback instead of an exception: null, "", false or the text
 * "null". Both user lookups share the single network call in getUserBaseInfo and read its fields
 * through getText.
 */
package dalderix.mini.policeman.object;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import dalderix.mini.policeman.MiniSecApp;

/**
 * 服务器 JSON 回复的解析工具：用户姓名与头像查询、办事记录、业务提示。全部为静态方法。
 */
public class jsonToObject {

	/**
	 * 向服务器查询用户的基本信息(GetUserBaseInfo)，返回其 ReplyObject；失败返回 null。
	 * 会访问网络，须在后台线程调用。
	 */
	private static JSONObject getUserBaseInfo(MiniSecApp myApp, String userId) {
		try {
			String strResult = myApp.webSrv.GetUserBaseInfo(
					myApp.userBase.ConvertToJson(myApp.userBase), userId);
			JSONObject person = (JSONObject) new JSONTokener(strResult).nextValue();
			// Any status other than 200 counts as no user; callers then turn the null into empty
			// strings through getText.
			if (person.getInt("Status") != 200) {
				return null;
			}
			String strObject = person.getString("ReplyObject");
			// 空串或 null 表示没有这个用户
			if (strObject.compareTo("") == 0 || strObject.compareTo("null") == 0) {
				return null;
			}
			return (JSONObject) new JSONTokener(strObject).nextValue();
		} catch (Exception e) {
			Log.d("jsonToObject", "GetUserBaseInfo failed: " + userId);
			return null;
		}
	}

	/** 取字符串字段，缺少或为 null 时返回 "" */
	private static String getText(JSONObject object, String key) {
		// isNull is true for a missing key and also for JSON null. This keeps a null value from
		// coming back as the text "null", which optString would otherwise return.
		if (object == null || object.isNull(key)) {
			return "";
		}
		return object.optString(key, "");
	}

	/**
	 * 按用户id取用户姓名；查询失败返回 ""。
	 */
	public static String getUserNameById(MiniSecApp myApp, String userId) {
		return getText(getUserBaseInfo(myApp, userId), "UserName");
	}

	/**
	 * 按用户id取用户姓名与头像，键为 "UserName" 和 "Photo"；查询失败时两者均为 ""。
	 */
	public static HashMap<String, String> getUserName_PhotoById(MiniSecApp myApp, String userId) {
		// A failed lookup still yields a map with both keys, so callers can read either key
		// without a null check.
		JSONObject user = getUserBaseInfo(myApp, userId);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserName", getText(user, "UserName"));
		map.put("Photo", getText(user, "Photo"));
		return map;
	}

	/**
	 * 用 GetWorkAcceptList 回复中的第一条记录填充 work(原有的回复与文件列表被替换)。
	 * 回复失败或列表为空时不改动 work，返回 false。
	 */
	public static boolean getWorkByJSon(String json, WorkAccept work) {
		try {
			JSONObject person = (JSONObject) new JSONTokener(json).nextValue();
			if (person.getInt("Status") != 200) {
				return false;
			}
			JSONArray arrWork = person.getJSONArray("ReplyObject");
			if (arrWork.length() == 0) {
				return false;
			}
			// Only the first element is used. It is taken in its string form and parsed again, so
			// an element stored as text and one stored as an object both work.
			JSONObject record = (JSONObject) new JSONTokener(arrWork.getString(0)).nextValue();
			// 按 GetWorkAccept 的格式包装后交给 WorkAccept 自己解析
			JSONObject wrapper = new JSONObject();
			wrapper.put("Status", 200);
			wrapper.put("ReplyObject", record);
			// Both lists are emptied only after the reply has parsed, so an early failure leaves
			// work untouched. If converToObject then fails, the lists stay empty and the method
			// returns false.
			work.ReplyInfo.clear();
			work.FileList.clear();
			return work.converToObject(wrapper.toString());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 取 GetWorkHintInfo 回复中第一条业务提示的 Text；失败返回文字 "null"。
	 */
	public static String parseWork(String json) {
		try {
			JSONObject person = (JSONObject) new JSONTokener(json).nextValue();
			if (person.getInt("Status") != 200) {
				return "null";
			}
			JSONArray arrHint = person.getJSONArray("ReplyObject");
			if (arrHint.length() == 0) {
				return "null";
			}
			JSONObject hint = (JSONObject) new JSONTokener(arrHint.getString(0)).nextValue();
			// A record without Text throws, and the catch turns that into "null" like the other
			// failures.
			return hint.getString("Text");
		} catch (Exception e) {
			return "null";
		}
	}
}
