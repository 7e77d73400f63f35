// A stand-in for the app's own server, which can't be had: the public services. The service guides
// (table "workHints", seeded; each a plain HTML page under WorkHint/ in the served root, its URL
// given as Text) and the residents' applications (table "workAccepts"). The photos of an
// application arrive over FTP first, stored by the app as "<UserName>_<name>"; the record keeps the
// bare name the app sends as FilePath and that stored name as ServerPath.
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class WorkApi {

	/** The keys of an application; one the app leaves out (a null field) is stored as "" (numbers as 0). */
	private static final String[] TEXT_KEYS = { "RequestID", "RequesTime", "ApplyName", "ApplyIDNum", "ApplyPhone",
			"ApplyInfo", "ReplyDept", "ReplyID", "ReplyDate", "DepartMent" };
	private static final String[] INT_KEYS = { "bptype", "RequesStatus", "IsRead", "ReplyStatus" };

	private WorkApi() {
	}

	static void register(Map<String, Call> m) {
		m.put("GetWorkHintInfo", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONArray r = new JSONArray();
				JSONObject hint = Store.find("workHints", "bptype", p.get("bptype"));
				if (hint != null) {
					JSONObject h = new JSONObject(hint.toString());
					h.put("Text", "http://" + StandInServer.HOST + ":" + StandInServer.PORT + "/" + h.getString("Path"));
					r.put(h);
				}
				return Json.ok(r);
			}
		});
		m.put("GetWorkAcceptTotle", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				return Json.ok(mine(p).length());
			}
		});
		m.put("GetWorkAcceptList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONArray rows = mine(p);
				int from = Math.max(Integer.parseInt(p.get("startPos")), 1) - 1;
				int totle = Integer.parseInt(p.get("totle"));
				JSONArray r = new JSONArray();
				for (int i = from; i < rows.length() && r.length() < totle; i++) {
					r.put(rows.get(i));
				}
				return Json.ok(r);
			}
		});
		m.put("GetWorkAccept", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject w = Store.find("workAccepts", "id", p.get("id"));
				if (w == null) {
					return Json.fail("业务不存在");
				}
				// Its applicant has now read it.
				if (Json.caller(p).equals(w.optString("RequestID"))) {
					w.put("IsRead", 1);
				}
				return Json.ok(w);
			}
		});
		m.put("CreateWorkAccept", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject w = new JSONObject(p.get("workAccept"));
				for (String key : TEXT_KEYS) {
					if (!w.has(key) || w.isNull(key)) {
						w.put(key, "");
					}
				}
				for (String key : INT_KEYS) {
					w.put(key, w.optInt(key));
				}
				w.put("id", Store.newId());
				w.put("bptype", Integer.parseInt(p.get("bptype")));
				if (w.getString("RequestID").length() == 0) {
					w.put("RequestID", Json.caller(p));
				}
				w.put("ReplyInfo", new JSONArray());
				w.put("FileList", files(p, new JSONArray(), w.optJSONArray("FileList")));
				Store.add("workAccepts", w);
				return Json.ok("");
			}
		});
		m.put("UpdateWorkAccept", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject sent = new JSONObject(p.get("workAccept"));
				JSONObject w = Store.find("workAccepts", "id", sent.optString("id"));
				if (w == null) {
					return Json.fail("业务不存在");
				}
				// Added material (files) and the read flag; the rest stays as stored.
				w.put("FileList", files(p, w.getJSONArray("FileList"), sent.optJSONArray("FileList")));
				w.put("IsRead", sent.optInt("IsRead", w.getInt("IsRead")));
				return Json.ok("");
			}
		});
	}

	/**
	 * The caller's applications (newest first) of workType, acceptStatus (RequesStatus) and isRead,
	 * each -1 for any; one the user stopped (ReplyStatus 3) is neither pending nor accepted.
	 */
	private static JSONArray mine(Map<String, String> p) throws Exception {
		String me = Json.caller(p);
		int type = Integer.parseInt(p.get("workType"));
		int status = Integer.parseInt(p.get("acceptStatus"));
		int read = Integer.parseInt(p.get("isRead"));
		JSONArray all = Store.table("workAccepts");
		JSONArray r = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject w = all.getJSONObject(i);
			if (w.getString("RequestID").equals(me) && (type == -1 || w.getInt("bptype") == type)
					&& (status == -1 || (w.getInt("RequesStatus") == status && w.getInt("ReplyStatus") != 3))
					&& (read == -1 || w.getInt("IsRead") == read)) {
				r.put(w);
			}
		}
		return r;
	}

	/** The sent file list; a file already stored (same FilePath) keeps its id and time, a new one gets them. */
	private static JSONArray files(Map<String, String> p, JSONArray stored, JSONArray sent) throws Exception {
		JSONObject user = UsersApi.user(Json.caller(p));
		String prefix = (user == null ? "" : user.optString("UserName")) + "_";
		JSONArray r = new JSONArray();
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject f = sent.getJSONObject(i);
			JSONObject old = null;
			for (int j = 0; j < stored.length(); j++) {
				if (stored.getJSONObject(j).optString("FilePath").equals(f.optString("FilePath"))) {
					old = stored.getJSONObject(j);
				}
			}
			if (old != null) {
				r.put(old);
				continue;
			}
			f.put("id", Store.newId());
			f.put("FileTime", new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date()));
			f.put("FileType", f.optInt("FileType"));
			f.put("ActionType", f.optInt("ActionType"));
			f.put("ActionTypeSub", f.optInt("ActionTypeSub"));
			f.put("ServerPath", prefix + f.optString("FilePath"));
			r.put(f);
		}
		return r;
	}
}
