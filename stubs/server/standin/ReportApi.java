// A stand-in for the app's own server, which can't be had: the simple question records
// (QuestionAnswer: clue reports 201001, chats with an officer 401002, questions 401003, ...) kept
// in table "questions", and the public clue reports. The attachments arrive over FTP beforehand
// and stay in the served root; the records name them in FileList.
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReportApi {

	/** The bptype of a clue report. */
	static final int REPORT = 201001;

	/** The keys of a record; one the app leaves out (a null field) is stored as "" (numbers as 0). */
	private static final String[] TEXT_KEYS = { "RequestID", "RequestDate", "RequestInfo", "ReplyID", "ReplyDate",
			"PoliceName", "ReplyInfo" };
	private static final String[] INT_KEYS = { "bptype", "RequesStatus", "IsPublic", "IsRead" };

	private ReportApi() {
	}

	static void register(Map<String, Call> m) {
		m.put("CreateNewQuestion", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject q = filled(new JSONObject(p.get("questionAnswer")));
				q.put("id", Store.newId());
				if (q.getString("RequestID").length() == 0) {
					q.put("RequestID", Json.caller(p));
				}
				Store.add("questions", q);
				return Json.ok("");
			}
		});
		m.put("UpdateQuestionAnswer", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject sent = filled(new JSONObject(p.get("questionAnswer")));
				JSONObject q = Store.find("questions", "id", sent.optString("id"));
				if (q == null) {
					return Json.fail("记录不存在");
				}
				for (String key : new String[] { "RequestInfo", "RequesStatus", "IsPublic", "IsRead" }) {
					q.put(key, sent.get(key));
				}
				return Json.ok("");
			}
		});
		m.put("GetQuestionAnswerList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				int type = Integer.parseInt(p.get("workType"));
				int status = Integer.parseInt(p.get("acceptStatus"));
				int read = Integer.parseInt(p.get("isRead"));
				JSONArray all = Store.table("questions");
				JSONArray mine = new JSONArray();
				for (int i = 0; i < all.length(); i++) {
					JSONObject q = all.getJSONObject(i);
					if (q.getString("RequestID").equals(me) && (type == -1 || q.getInt("bptype") == type)
							&& (status == -1 || q.getInt("RequesStatus") == status)
							&& (read == -1 || q.getInt("IsRead") == read)) {
						mine.put(q);
					}
				}
				return Json.ok(Json.page(mine, p));
			}
		});
		m.put("GetPublicReportTotle", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				return Json.ok(publicReports().length());
			}
		});
		m.put("GetPublicReportList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				return Json.ok(Json.page(publicReports(), p));
			}
		});
	}

	/** The clue reports made public (IsPublic 1), newest first. */
	private static JSONArray publicReports() throws Exception {
		JSONArray all = Store.table("questions");
		JSONArray r = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject q = all.getJSONObject(i);
			if (q.getInt("bptype") == REPORT && q.getInt("IsPublic") == 1) {
				r.put(q);
			}
		}
		return r;
	}

	/** A copy of q with every key present; each file gets an id and an ActionType as readers expect. */
	private static JSONObject filled(JSONObject q) throws Exception {
		JSONObject r = new JSONObject(q.toString());
		for (String key : TEXT_KEYS) {
			if (!r.has(key) || r.isNull(key)) {
				r.put(key, "");
			}
		}
		for (String key : INT_KEYS) {
			r.put(key, r.optInt(key));
		}
		JSONArray files = r.optJSONArray("FileList");
		if (files == null) {
			files = new JSONArray();
		}
		for (int i = 0; i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			f.put("id", f.optString("id", Store.newId()));
			f.put("ActionType", f.optInt("ActionType"));
			f.put("ActionTypeSub", f.optInt("ActionTypeSub"));
			f.put("FileType", f.optInt("FileType"));
		}
		r.put("FileList", files);
		return r;
	}
}
