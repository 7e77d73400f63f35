// A stand-in for the app's own server, which can't be had: the JSON reply envelope, the
// caller's identity (the qui parameter) and the row helpers shared by the methods.
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Json {

	private Json() {
	}

	/** {"Status":200,"Message":"","ReplyObject":replyObject}; a JSONObject or JSONArray stays nested JSON, null becomes "". */
	public static String ok(Object replyObject) {
		return reply(200, "", replyObject);
	}

	/** {"Status":500,"Message":message,"ReplyObject":""}. */
	public static String fail(String message) {
		return reply(500, message, "");
	}

	public static String reply(int status, String message, Object replyObject) {
		try {
			JSONObject o = new JSONObject();
			o.put("Status", status);
			o.put("Message", message == null ? "" : message);
			o.put("ReplyObject", replyObject == null ? "" : replyObject);
			return o.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The qui parameter parsed; an empty object when it is missing or not JSON. */
	public static JSONObject qui(Map<String, String> p) {
		try {
			return new JSONObject(p.get("qui"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** The caller's user id: qui's RequestID ("" when absent). RequestPass is not checked. */
	public static String caller(Map<String, String> p) {
		return qui(p).optString("RequestID", "");
	}

	/** The rows from startPos (1-based; -1 or 1 mean the first) on, at most totle of them. */
	public static JSONArray page(JSONArray rows, Map<String, String> p) {
		int from = Math.max(Integer.parseInt(p.get("startPos")), 1) - 1;
		int totle = Integer.parseInt(p.get("totle"));
		JSONArray r = new JSONArray();
		for (int i = from; i < rows.length() && r.length() < totle; i++) {
			r.put(rows.opt(i));
		}
		return r;
	}

	/** A copy of the row with every key its readers take, text as "" and numbers as 0 when absent. */
	public static JSONObject filled(JSONObject row, String[] texts, String[] ints) throws JSONException {
		JSONObject r = new JSONObject(row.toString());
		for (String key : texts) {
			r.put(key, row.isNull(key) ? "" : row.optString(key));
		}
		for (String key : ints) {
			r.put(key, row.optInt(key));
		}
		return r;
	}
}
