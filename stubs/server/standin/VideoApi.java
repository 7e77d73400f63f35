// A stand-in for the app's own server, which can't be had: the camera methods (the video
// catalogue, the comments on a camera with their replies and likes, the map's cameras and police
// stations), answered as the app's callers read them. The catalogue and the map come from the
// seed (tables videos, mapDevices, mapStations); comments, replies and likes are stored as the app
// sends them, and counts and "liked" are computed from them. The reads of the catalogue and of
// comments have no Status envelope.
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class VideoApi {

	/** Comments per page of GetCommentsList. */
	private static final int PAGE_SIZE = 20;

	private VideoApi() {
	}

	static void register(Map<String, Call> m) {
		m.put("GetEZVideoList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONArray groups = new JSONArray();
				JSONArray videos = Store.table("videos");
				for (int i = 0; i < videos.length(); i++) {
					JSONObject g = videos.getJSONObject(i);
					JSONObject r = new JSONObject();
					r.put("groupName", g.getString("groupName"));
					r.put("totalCount", String.valueOf(g.getJSONArray("video_quare").length()));
					r.put("video_quare", g.getJSONArray("video_quare"));
					groups.put(r);
				}
				return new JSONObject().put("status", "0").put("video", groups).toString();
			}
		});
		m.put("GetCommentsList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				JSONArray all = Store.table("comments");
				JSONArray arr = new JSONArray();
				// newest first
				for (int i = all.length() - 1; i >= 0; i--) {
					JSONObject c = all.getJSONObject(i);
					if (!c.getString("VideoId").equals(p.get("cameraId"))) {
						continue;
					}
					JSONObject r = author(c);
					r.put("commid", c.getString("Id"));
					r.put("custom_icon", r.getString("custom_icon").length() > 0 ? "/PhoneApp/" + r.getString("custom_icon") : "");
					r.put("comment", c.getString("Comments"));
					r.put("zan", String.valueOf(count("likes", c.getString("Id"), null)));
					r.put("commNum", String.valueOf(count("replies", c.getString("Id"), null)));
					r.put("islike", count("likes", c.getString("Id"), me) > 0 ? "True" : "False");
					arr.put(r);
				}
				int page = Math.max(1, Integer.parseInt(p.get("page")));
				JSONArray paged = new JSONArray();
				for (int i = (page - 1) * PAGE_SIZE; i < arr.length() && i < page * PAGE_SIZE; i++) {
					paged.put(arr.get(i));
				}
				return new JSONObject().put("status", "0").put("commentsArr", paged).toString();
			}
		});
		m.put("GetCommReply", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONArray all = Store.table("replies");
				JSONArray arr = new JSONArray();
				for (int i = 0; i < all.length(); i++) {
					JSONObject c = all.getJSONObject(i);
					if (c.getString("CommentId").equals(p.get("commID"))) {
						JSONObject r = author(c);
						r.remove("username");
						r.put("replyId", c.getString("Id"));
						r.put("comment", c.getString("Reply"));
						arr.put(r);
					}
				}
				return new JSONObject().put("replyArr", arr).toString();
			}
		});
		m.put("GetCommLikeList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONArray all = Store.table("likes");
				JSONArray arr = new JSONArray();
				for (int i = 0; i < all.length(); i++) {
					JSONObject like = all.getJSONObject(i);
					if (like.getString("CommentId").equals(p.get("commId"))) {
						JSONObject r = author(like);
						r.remove("send_time");
						JSONObject u = UsersApi.user(like.getString("UserId"));
						r.put("usertype", u == null ? 0 : u.optInt("UserType"));
						arr.put(r);
					}
				}
				return new JSONObject().put("commLikeArr", arr).toString();
			}
		});
		m.put("SaveComments", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				if (UsersApi.user(Json.caller(p)) == null) {
					return Json.fail("请先登录");
				}
				JSONObject sent = new JSONObject(p.get("comments"));
				JSONObject c = written(p, "Comments", sent.getString("Comments"));
				c.put("VideoId", sent.getString("VideoId"));
				Store.add("comments", c);
				return Json.ok(c.getString("Id"));
			}
		});
		m.put("UpdateComments", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				JSONObject c;
				String text;
				if (p.containsKey("comments")) {
					JSONObject sent = new JSONObject(p.get("comments"));
					c = Store.find("comments", "Id", sent.getString("Id"));
					text = sent.getString("Comments");
				} else {
					// the flat form names no comment: the caller's latest one on that camera
					c = null;
					JSONArray all = Store.table("comments");
					for (int i = 0; i < all.length(); i++) {
						JSONObject row = all.getJSONObject(i);
						if (row.getString("VideoId").equals(p.get("VideoId")) && row.getString("UserId").equals(me)) {
							c = row;
						}
					}
					text = p.get("Comments");
				}
				if (c == null || !c.getString("UserId").equals(me)) {
					return Json.fail("评论不存在");
				}
				c.put("Comments", text);
				return Json.ok("");
			}
		});
		m.put("DelComments", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				return remove(p, "comments", new JSONObject(p.get("comments")).getString("Id"), null);
			}
		});
		m.put("SaveReply", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject sent = new JSONObject(p.get("replies"));
				if (UsersApi.user(Json.caller(p)) == null
						|| Store.find("comments", "Id", sent.getString("CommentId")) == null) {
					return Json.fail("评论不存在");
				}
				JSONObject r = written(p, "Reply", sent.getString("Reply"));
				r.put("CommentId", sent.getString("CommentId"));
				Store.add("replies", r);
				return Json.ok(r.getString("Id"));
			}
		});
		m.put("DelCommReply", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				// PoliceCommentAdapter offers the delete to the author of the comment replied to, too
				String id = new JSONObject(p.get("replies")).getString("Id");
				JSONObject r = Store.find("replies", "Id", id);
				JSONObject c = r == null ? null : Store.find("comments", "Id", r.getString("CommentId"));
				return remove(p, "replies", id, c == null ? null : c.getString("UserId"));
			}
		});
		m.put("SaveCommLike", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String me = Json.caller(p);
				String commId = p.get("commId");
				if (UsersApi.user(me) == null || Store.find("comments", "Id", commId) == null) {
					return Json.fail("评论不存在");
				}
				if (count("likes", commId, me) > 0) {
					return Json.fail("已经顶过");
				}
				Store.add("likes", new JSONObject().put("Id", Store.newId()).put("CommentId", commId).put("UserId", me));
				return Json.ok("");
			}
		});
		m.put("GetMapDeviceList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				return Json.ok(Store.table("mapDevices"));
			}
		});
		m.put("GetMapStationList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				return Json.ok(Store.table("mapStations"));
			}
		});
	}

	/** A new comment or reply by the caller: Id, UserId, the text under key, SendTime, Imei, IP. */
	private static JSONObject written(Map<String, String> p, String key, String text) throws Exception {
		JSONObject r = new JSONObject();
		r.put("Id", Store.newId());
		r.put("UserId", Json.caller(p));
		r.put(key, text);
		r.put("SendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		r.put("Imei", String.valueOf(p.get("imei")));
		r.put("IP", String.valueOf(p.get("ip")));
		return r;
	}

	/** Who wrote a row (its UserId): username, nick_name, custom_icon (the photo's file name), send_time. */
	private static JSONObject author(JSONObject row) throws Exception {
		JSONObject u = UsersApi.user(row.getString("UserId"));
		String nick = u == null ? "" : u.optString("NickName");
		JSONObject r = new JSONObject();
		r.put("username", row.getString("UserId"));
		r.put("nick_name", nick.length() > 0 || u == null ? nick : u.optString("UserName"));
		r.put("custom_icon", u == null ? "" : u.optString("Photo"));
		r.put("send_time", row.optString("SendTime"));
		return r;
	}

	/** The rows of likes or replies on a comment; only the user's when userId is not null. */
	private static int count(String table, String commentId, String userId) throws Exception {
		JSONArray all = Store.table(table);
		int n = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			if (r.getString("CommentId").equals(commentId) && (userId == null || r.getString("UserId").equals(userId))) {
				n++;
			}
		}
		return n;
	}

	/** Removes the row with that Id from the table if the caller wrote it or is the other user allowed. */
	private static String remove(Map<String, String> p, String table, String id, String alsoAllowed) throws Exception {
		JSONArray all = Store.table(table);
		String me = Json.caller(p);
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			if (r.getString("Id").equals(id) && (r.getString("UserId").equals(me) || me.equals(alsoAllowed))) {
				all.remove(i);
				return Json.ok("");
			}
		}
		return Json.fail("不存在或不是本人发表的");
	}
}
