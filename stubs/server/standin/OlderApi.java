// A stand-in for the app's own server, which can't be had: the methods that only the older
// screens call (the officer list of policemanActivity, communities and joining one, the video
// square catalogue, and the write-only logs of shared notices and chat uploads), answered as those
// screens read them. Communities and the catalogue come from seed tables "communities" and
// "videoSquare"; what the app sends is kept in "memberships", "weibos" and "chatWorks".
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class OlderApi {

	private OlderApi() {
	}

	static void register(Map<String, Call> m) {
		m.put("GetWorkPoliceList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONArray users = Store.table("users");
				JSONArray r = new JSONArray();
				for (int i = 0; i < users.length(); i++) {
					JSONObject u = users.getJSONObject(i);
					if (u.optInt("UserType") == 1) {
						JSONObject o = new JSONObject();
						o.put("PoliceId", u.getString("UserId"));
						o.put("PoliceName", u.optString("UserName"));
						o.put("PoliceNumber", u.optString("PoliceNumber"));
						o.put("DeptName", u.optString("DptName"));
						o.put("PolicePhone", u.optString("Phone"));
						r.put(o);
					}
				}
				return Json.ok(r);
			}
		});
		m.put("GetAllCommunityList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String street = p.get("street") == null ? "" : p.get("street").trim();
				JSONArray all = Store.table("communities");
				JSONArray r = new JSONArray();
				for (int i = 0; i < all.length(); i++) {
					JSONObject c = all.getJSONObject(i);
					if (c.getString("CommunityName").contains(street) || c.optString("Street").contains(street)) {
						r.put(community(c));
					}
				}
				return Json.ok(r);
			}
		});
		m.put("GetUserCommunityList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				JSONArray joined = Store.table("memberships");
				JSONArray r = new JSONArray();
				for (int i = 0; i < joined.length(); i++) {
					JSONObject j = joined.getJSONObject(i);
					if (j.getString("UserId").equals(me)) {
						r.put(community(Store.find("communities", "id", j.getString("CommId"))));
					}
				}
				return Json.ok(r);
			}
		});
		m.put("UserJoinCommunity", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				String comm = p.get("commid");
				if (UsersApi.user(me) == null || Store.find("communities", "id", comm) == null) {
					return Json.fail("用户或社区不存在");
				}
				JSONArray joined = Store.table("memberships");
				for (int i = 0; i < joined.length(); i++) {
					JSONObject j = joined.getJSONObject(i);
					if (j.getString("UserId").equals(me) && j.getString("CommId").equals(comm)) {
						return Json.fail("已加入该社区");
					}
				}
				Store.add("memberships", new JSONObject().put("UserId", me).put("CommId", comm));
				return Json.ok("");
			}
		});
		m.put("GetVideosInfo", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				// Read without a Status envelope: the catalogue itself.
				return new JSONObject().put("VideoClassDao", Store.table("videoSquare")).toString();
			}
		});
		m.put("CreateNewWeiBo", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject w = new JSONObject(p.get("weibo"));
				w.put("id", Store.newId());
				w.put("RequestID", Json.caller(p));
				Store.add("weibos", w);
				return Json.ok("");
			}
		});
		m.put("AddChatWork", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject c = new JSONObject(p.get("ChatWorkString"));
				c.put("UserID", Json.caller(p));
				Store.add("chatWorks", c);
				return Json.ok("");
			}
		});
	}

	/** A community as the app reads it: its officer's name and number from the users table. */
	private static JSONObject community(JSONObject c) throws Exception {
		JSONObject officer = UsersApi.user(c.getString("PoliceId"));
		JSONObject o = new JSONObject();
		o.put("id", c.getString("id"));
		o.put("CommunityName", c.getString("CommunityName"));
		o.put("PoliceId", c.getString("PoliceId"));
		o.put("PoliceName", officer == null ? "" : officer.optString("UserName"));
		o.put("PoliceNumber", officer == null ? "" : officer.optString("PoliceNumber"));
		return o;
	}
}
