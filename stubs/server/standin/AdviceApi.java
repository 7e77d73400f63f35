// A stand-in for the app's own server, which can't be had: asking about a service. A question is a
// theme (table "themes") and its messages are details (table "details"); a new message updates the
// theme's last resident or officer message, its status, its officer and its read flags. The police
// stations that take questions on ID cards and household registration are table "workStations".
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdviceApi {

	/** The keys of a theme and of a detail as their readers take them. */
	static final String[] THEME_TEXTS = { "id", "RequestID", "CreateDate", "QuestionTitle", "EndTime",
			"EndPoliceReply", "EndPoliceTime", "EndPhoneReply", "EndPhoneTime", "ReplyID", "ReplyDept" };
	static final String[] THEME_INTS = { "bptype", "QuestionStatus", "IsPublic", "IsReadPhone", "IsReadPolice" };
	static final String[] DETAIL_TEXTS = { "id", "bpid", "UserID", "CreateDate", "Info", "FilesName" };
	static final String[] DETAIL_INTS = { "UserType", "FilesType", "HasFile" };

	private AdviceApi() {
	}

	static void register(Map<String, Call> m) {
		m.put("CreateQuestionAnswerTheme", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject t = Json.filled(new JSONObject(p.get("questionAnswerTheme")), THEME_TEXTS, THEME_INTS);
				t.put("id", Store.newId());
				if (t.getString("RequestID").length() == 0) {
					t.put("RequestID", Json.caller(p));
				}
				Store.add("themes", t);
				return Json.ok(t.getString("id"));
			}
		});
		m.put("AddQuestionAnswerDetail", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject d = Json.filled(new JSONObject(p.get("questionAnswerDetail")), DETAIL_TEXTS, DETAIL_INTS);
				JSONObject t = Store.find("themes", "id", d.getString("bpid"));
				if (t == null) {
					return Json.fail("咨询不存在");
				}
				d.put("id", Store.newId());
				if (d.getString("UserID").length() == 0) {
					d.put("UserID", Json.caller(p));
				}
				if (!d.has("FileList")) {
					d.put("FileList", new JSONArray());
				}
				Store.add("details", d);
				t.put("EndTime", d.getString("CreateDate"));
				if (d.getInt("UserType") == 1) {
					// An officer's answer: replied, by this officer, unread for the resident, read by him.
					t.put("EndPoliceReply", d.getString("Info"));
					t.put("EndPoliceTime", d.getString("CreateDate"));
					t.put("QuestionStatus", 1);
					t.put("ReplyID", d.getString("UserID"));
					t.put("IsReadPhone", 0);
					t.put("IsReadPolice", 1);
				} else {
					// The resident's question or follow-up: waiting again, unread for the officers, read by him.
					t.put("EndPhoneReply", d.getString("Info"));
					t.put("EndPhoneTime", d.getString("CreateDate"));
					t.put("QuestionStatus", 0);
					t.put("IsReadPolice", 0);
					t.put("IsReadPhone", 1);
				}
				return Json.ok("");
			}
		});
		m.put("GetWorkAcceptPoliceStationList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONArray all = Store.table("workStations");
				JSONArray r = new JSONArray();
				for (int i = 0; i < all.length(); i++) {
					JSONObject s = all.getJSONObject(i);
					if (s.optString("Type").equals(p.get("type"))) {
						r.put(s);
					}
				}
				return Json.ok(r);
			}
		});
	}
}
