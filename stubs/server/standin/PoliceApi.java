// A stand-in for the app's own server, which can't be had: officers, police stations and their
// rooms (seed tables "users" with UserType 1, "stations"), following an officer ("follows") and
// rating one ("grades"), answered as the app's callers read them. Counts come from what is stored.
package standin;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class PoliceApi {

	private PoliceApi() {
	}

	static void register(Map<String, Call> m) {
		m.put("GetPoliceStationTotle", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				return Json.ok(Store.table("stations").length());
			}
		});
		m.put("GetPoliceStationList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				JSONArray stations = Json.page(Store.table("stations"), p);
				JSONArray r = new JSONArray();
				for (int i = 0; i < stations.length(); i++) {
					JSONObject s = new JSONObject(stations.getJSONObject(i).toString());
					JSONArray rooms = s.getJSONArray("PoliceRoomList");
					for (int j = 0; j < rooms.length(); j++) {
						JSONObject room = rooms.getJSONObject(j);
						JSONObject officer = officer(room.getString("PoliceId"));
						room.put("RoomPhoto", url(room.getString("RoomPhoto")));
						room.put("PoliceName", officer.optString("UserName"));
						room.put("PolicePhone", officer.optString("Phone"));
						room.put("PoliceNumber", officer.optString("PoliceNumber"));
						room.put("PolicePhoto", photo(officer));
						room.put("IsAttention", follow(me, room.getString("PoliceId")) < 0 ? 0 : 1);
						room.put("AttentionNum", followers(room.getString("PoliceId")));
					}
					r.put(s);
				}
				return Json.ok(r);
			}
		});
		m.put("GetWorkPoliceListByType", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				JSONArray users = Store.table("users");
				JSONArray r = new JSONArray();
				for (int i = 0; i < users.length(); i++) {
					JSONObject u = users.getJSONObject(i);
					if (u.optInt("UserType") == 1 && u.has("PoliceType")
							&& u.optString("PoliceType").equals(p.get("type"))) {
						JSONObject o = new JSONObject();
						o.put("PoliceId", u.getString("UserId"));
						o.put("PoliceName", u.optString("UserName"));
						o.put("PoliceNumber", u.optString("PoliceNumber"));
						o.put("DeptName", u.optString("DptName"));
						o.put("PolicePhone", u.optString("Phone"));
						o.put("AttentionNum", followers(u.getString("UserId")));
						o.put("IsAttention", follow(me, u.getString("UserId")) < 0 ? 0 : 1);
						r.put(o);
					}
				}
				return Json.ok(r);
			}
		});
		m.put("UserAttentionPolice", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				String police = p.get("PoliceId");
				if (UsersApi.user(me) == null || officer(police) == null) {
					return Json.fail("用户或民警不存在");
				}
				if (follow(me, police) < 0) {
					Store.add("follows", new JSONObject().put("UserId", me).put("PoliceId", police));
				}
				return Json.ok("");
			}
		});
		m.put("UserDeleteAttentionPolice", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				int i = follow(Json.caller(p), p.get("PoliceId"));
				if (i < 0) {
					return Json.fail("未关注该民警");
				}
				Store.table("follows").remove(i);
				return Json.ok("");
			}
		});
		m.put("GetUserAttentionCommunityPoliceList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				JSONArray follows = Store.table("follows");
				JSONArray r = new JSONArray();
				for (int i = 0; i < follows.length(); i++) {
					if (follows.getJSONObject(i).getString("UserId").equals(me)) {
						r.put(communityPolice(me, follows.getJSONObject(i).getString("PoliceId")));
					}
				}
				return Json.ok(r);
			}
		});
		m.put("CreatePoliceGrade", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject g = new JSONObject(p.get("policeGrade"));
				String me = Json.caller(p);
				if (UsersApi.user(me) == null || officer(g.optString("PoliceId")) == null) {
					return Json.fail("用户或民警不存在");
				}
				g.put("id", Store.newId());
				g.put("RequestID", me);
				Store.add("grades", g);
				return Json.ok("");
			}
		});
		m.put("GetPoliceGradeList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				JSONArray grades = Store.table("grades");
				JSONArray mine = new JSONArray();
				for (int i = grades.length() - 1; i >= 0; i--) {
					JSONObject g = grades.getJSONObject(i);
					if (me.equals(g.optString("RequestID")) || me.equals(g.optString("PoliceId"))) {
						mine.put(g);
					}
				}
				return Json.ok(Json.page(mine, p));
			}
		});
		m.put("GetPoliceGradeNumberCurrentMonth", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				Calendar now = Calendar.getInstance();
				String month = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1);
				JSONArray grades = Store.table("grades");
				int n = 0;
				for (int i = 0; i < grades.length(); i++) {
					JSONObject g = grades.getJSONObject(i);
					String[] date = g.optString("RequestDate").split("[- ]");
					if (me.equals(g.optString("RequestID")) && g.optString("PoliceId").equals(p.get("PoliceID"))
							&& date.length > 1 && month.equals(date[0] + "-" + Integer.parseInt(date[1]))) {
						n++;
					}
				}
				return Json.ok(n);
			}
		});
	}

	/** The officer (a user with UserType 1) with that id, or null. */
	private static JSONObject officer(String id) {
		JSONObject u = UsersApi.user(id);
		return u != null && u.optInt("UserType") == 1 ? u : null;
	}

	/** The index in "follows" of that user's follow of that officer, or -1. */
	private static int follow(String user, String police) throws Exception {
		JSONArray follows = Store.table("follows");
		for (int i = 0; i < follows.length(); i++) {
			JSONObject f = follows.getJSONObject(i);
			if (f.getString("UserId").equals(user) && f.getString("PoliceId").equals(police)) {
				return i;
			}
		}
		return -1;
	}

	private static int followers(String police) throws Exception {
		JSONArray follows = Store.table("follows");
		int n = 0;
		for (int i = 0; i < follows.length(); i++) {
			if (follows.getJSONObject(i).getString("PoliceId").equals(police)) {
				n++;
			}
		}
		return n;
	}

	/** A served file's path as the absolute HTTP URL the app fetches. */
	private static String url(String path) {
		return "http://" + StandInServer.HOST + ":" + StandInServer.PORT + "/" + path;
	}

	private static String photo(JSONObject officer) {
		String name = officer.optString("Photo");
		return name.length() == 0 ? "" : url("PhoneApp/" + name);
	}

	/**
	 * A followed officer as CommunityPolice reads him: his room and station when a station lists
	 * him (otherwise his own DptName and PoliceRoom), and the last messages and the number of the
	 * officer's replies in his online chat (bptype 401002) with this user.
	 */
	private static JSONObject communityPolice(String me, String police) throws Exception {
		JSONObject u = officer(police);
		JSONObject c = new JSONObject();
		c.put("PoliceId", police);
		c.put("PoliceName", u.optString("UserName"));
		c.put("PoliceNumber", u.optString("PoliceNumber"));
		c.put("PolicePhone", u.optString("Phone"));
		c.put("PolicePhoto", photo(u));
		c.put("PoliceStationId", "");
		c.put("PoliceStationName", u.optString("DptName"));
		c.put("PoliceRoomId", "");
		c.put("PoliceRoomName", u.optString("PoliceRoom"));
		c.put("PoliceRoomPhone", "");
		JSONArray stations = Store.table("stations");
		for (int i = 0; i < stations.length(); i++) {
			JSONArray rooms = stations.getJSONObject(i).getJSONArray("PoliceRoomList");
			for (int j = 0; j < rooms.length(); j++) {
				JSONObject room = rooms.getJSONObject(j);
				if (room.getString("PoliceId").equals(police)) {
					c.put("PoliceStationId", stations.getJSONObject(i).getString("StationId"));
					c.put("PoliceStationName", stations.getJSONObject(i).getString("StationName"));
					c.put("PoliceRoomId", room.getString("RoomId"));
					c.put("PoliceRoomName", room.getString("RoomName"));
					c.put("PoliceRoomPhone", room.getString("RoomPhone"));
				}
			}
		}
		String[] ends = { "EndPoliceTime", "EndPoliceReply", "EndPhoneTime", "EndPhoneReply" };
		for (String key : ends) {
			c.put(key, JSONObject.NULL);
		}
		int replies = 0;
		JSONObject theme = null;
		JSONArray themes = Store.table("themes");
		for (int i = 0; i < themes.length(); i++) {
			JSONObject t = themes.getJSONObject(i);
			if (t.optString("bptype").equals("401002") && me.equals(t.optString("RequestID"))
					&& police.equals(t.optString("ReplyID"))) {
				theme = t;
			}
		}
		if (theme != null) {
			for (String key : ends) {
				c.put(key, theme.opt(key) == null ? JSONObject.NULL : theme.opt(key));
			}
			JSONArray details = Store.table("details");
			for (int i = 0; i < details.length(); i++) {
				JSONObject d = details.getJSONObject(i);
				if (d.optString("bpid").equals(theme.optString("id")) && d.optInt("UserType") == 1) {
					replies++;
				}
			}
		}
		c.put("ReplyNum", replies);
		c.put("QQ", u.optString("QQ"));
		c.put("Weibo", u.optString("PoliceWeibo"));
		c.put("AttentionNum", followers(police));
		return c;
	}
}
