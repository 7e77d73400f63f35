// A stand-in for the app's own server, which can't be had: the notices (警务信息, 警方公告, 防范提示),
// which come from seed.json's "notices" (a notice with a "Parent" is listed under that notice),
// and their comments ("noticeForums"), which the app writes and deletes.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class NoticeApi {

	private NoticeApi() {
	}

	static void register(Map<String, Call> m) {
		m.put("GetNoticeTotle", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				int n = 0;
				for (JSONObject notice : topLevel(Integer.parseInt(p.get("workType")))) {
					if (notice.optString("NoticeCaption").contains(p.get("keyWord") == null ? "" : p.get("keyWord"))) {
						n++;
					}
				}
				return Json.ok(n);
			}
		});
		m.put("GetNoticeList", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				List<JSONObject> top = topLevel(Integer.parseInt(p.get("workType")));
				String caller = Json.caller(p);
				int from = Math.max(Integer.parseInt(p.get("startPos")), 1) - 1;
				int to = Math.min(top.size(), from + Integer.parseInt(p.get("totle")));
				JSONArray page = new JSONArray();
				for (int i = from; i < to; i++) {
					JSONObject row = row(top.get(i), caller);
					JSONArray children = new JSONArray();
					for (JSONObject child : rows("notices", "Parent", top.get(i).getString("id"))) {
						children.put(row(child, caller));
					}
					row.put("Partiarlist", children);
					page.put(row);
				}
				// PoliceNoticeActivity reads the total beside Status.
				JSONObject reply = new JSONObject(Json.ok(page));
				reply.put("OutNum", top.size());
				return reply.toString();
			}
		});
		m.put("GetNotice", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject notice = Store.find("notices", "id", p.get("id"));
				if (notice == null) {
					return Json.fail("公告不存在");
				}
				String caller = Json.caller(p);
				JSONArray readBy = notice.optJSONArray("ReadBy");
				if (readBy == null) {
					readBy = new JSONArray();
					notice.put("ReadBy", readBy);
				}
				if (caller.length() > 0 && !contains(readBy, caller)) {
					readBy.put(caller);
				}
				JSONObject r = new JSONObject();
				r.put("id", notice.getString("id"));
				r.put("NoticeCaption", notice.getString("NoticeCaption"));
				r.put("NoticeInfo", page(notice));
				r.put("bptype", notice.getInt("bptype"));
				r.put("DataDate", notice.getString("DataDate"));
				r.put("cover", notice.optString("cover"));
				return Json.ok(r);
			}
		});
		m.put("GetNoticeForum", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject forum : rows("noticeForums", "NoticeID", p.get("id"))) {
					JSONObject u = UsersApi.user(forum.getString("ForumCreateID"));
					JSONObject r = new JSONObject();
					r.put("id", forum.getString("id"));
					r.put("ForumCreateID", forum.getString("ForumCreateID"));
					r.put("ForumImag", u == null ? "" : u.optString("Photo"));
					String nick = u == null ? "" : u.optString("NickName");
					r.put("ForumName", nick.length() > 0 ? nick : (u == null ? "" : u.optString("UserName")));
					r.put("DataDate", forum.getString("DataDate"));
					r.put("UserType", u == null ? 0 : u.optInt("UserType"));
					r.put("ForumInfo", forum.getString("ForumInfo"));
					list.put(r);
				}
				return Json.ok(list);
			}
		});
		m.put("CreateNoticeForum", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				String caller = Json.caller(p);
				if (UsersApi.user(caller) == null) {
					return Json.fail("请先登录");
				}
				if (Store.find("notices", "id", p.get("NoticeID")) == null) {
					return Json.fail("公告不存在");
				}
				// The comment text comes in the parameter ForumName.
				JSONObject forum = new JSONObject();
				forum.put("id", Store.newId());
				forum.put("NoticeID", p.get("NoticeID"));
				forum.put("ForumCreateID", caller);
				forum.put("ForumInfo", p.get("ForumName"));
				forum.put("DataDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				Store.add("noticeForums", forum);
				return Json.ok(forum.getString("id"));
			}
		});
		m.put("DeleteNoticeForum", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONArray table = Store.table("noticeForums");
				for (int i = 0; i < table.length(); i++) {
					JSONObject forum = table.getJSONObject(i);
					if (forum.getString("id").equals(p.get("id"))) {
						if (!forum.getString("ForumCreateID").equals(Json.caller(p))) {
							return Json.fail("只能删除自己的评论");
						}
						table.remove(i);
						return Json.ok("");
					}
				}
				return Json.fail("评论不存在");
			}
		});
	}

	/** The notices of that kind with no parent, newest first. */
	private static List<JSONObject> topLevel(int workType) throws Exception {
		List<JSONObject> top = new ArrayList<JSONObject>();
		JSONArray table = Store.table("notices");
		for (int i = 0; i < table.length(); i++) {
			JSONObject notice = table.getJSONObject(i);
			if (notice.optInt("bptype") == workType && notice.optString("Parent").length() == 0) {
				top.add(notice);
			}
		}
		Collections.sort(top, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("DataDate").compareTo(a.optString("DataDate"));
			}
		});
		return top;
	}

	/** The rows of a table whose key equals value, in stored order. */
	private static List<JSONObject> rows(String table, String key, String value) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray t = Store.table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.getJSONObject(i);
			if (row.optString(key).equals(value)) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static boolean contains(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** A list element: the older list screens show NoticeInfo as text, so it is the notice's text here. */
	private static JSONObject row(JSONObject notice, String caller) throws Exception {
		JSONArray readBy = notice.optJSONArray("ReadBy");
		JSONObject r = new JSONObject();
		r.put("id", notice.getString("id"));
		r.put("NoticeCaption", notice.getString("NoticeCaption"));
		r.put("NoticeInfo", notice.optString("Text"));
		r.put("DataDate", notice.getString("DataDate"));
		r.put("cover", notice.optString("cover"));
		r.put("bptype", notice.getInt("bptype"));
		r.put("SeeStatus", readBy != null && contains(readBy, caller) ? 1 : 0);
		return r;
	}

	/** Writes the notice's page under root/NoticePage and returns its URL. */
	private static String page(JSONObject notice) throws Exception {
		String id = notice.getString("id");
		File file = new File(StandInServer.root(), "NoticePage/" + id + ".html");
		file.getParentFile().mkdirs();
		String html = "<html><head><meta charset=\"utf-8\"><title>" + notice.getString("NoticeCaption")
				+ "</title></head><body><h3>" + notice.getString("NoticeCaption") + "</h3><p>"
				+ notice.getString("DataDate") + "</p><p>" + notice.optString("Text") + "</p></body></html>";
		Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
		return "http://" + StandInServer.HOST + ":" + StandInServer.PORT + "/NoticePage/" + id + ".html";
	}
}
