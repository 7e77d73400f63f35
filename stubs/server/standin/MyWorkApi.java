// A stand-in for the app's own server, which can't be had: the residents' applications (table
// "workAccepts") as the officers see them, a resident stopping one, and the back office's page
// that the officers' app opens in a WebView (/BusinessManage/PhoneApp/index?Id=..&user=..&pwd=..).
// That page can't be had either: this one is plain HTML showing the application named in its query,
// for an officer whose police number and password match a stored officer; its form records the
// decision (approve/reject) and the message on the stored application.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class MyWorkApi {

	/** The path of the back office's page. */
	static final String PAGE = "/BusinessManage/PhoneApp/index";

	private MyWorkApi() {
	}

	static void register(Map<String, Call> m) {
		m.put("GetWorkAcceptListByPolice", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				// Every resident's applications of workType (-1 for any), newest first.
				int type = Integer.parseInt(p.get("workType"));
				int from = Math.max(Integer.parseInt(p.get("startPos")), 1) - 1;
				int totle = Integer.parseInt(p.get("totle"));
				JSONArray all = Store.table("workAccepts");
				JSONArray r = new JSONArray();
				for (int i = all.length() - 1; i >= 0 && r.length() < totle; i--) {
					JSONObject w = all.getJSONObject(i);
					if ((type == -1 || w.getInt("bptype") == type) && from-- <= 0) {
						r.put(w);
					}
				}
				return Json.ok(r);
			}
		});
		m.put("WorkAcceptStop", new Call() {
			@Override
			public String answer(Map<String, String> p) throws Exception {
				JSONObject w = Store.find("workAccepts", "id", p.get("id"));
				if (w == null || !w.getString("RequestID").equals(Json.caller(p))) {
					return Json.fail("业务不存在");
				}
				w.put("ReplyStatus", 3);
				return Json.ok("");
			}
		});
	}

	/** The page: GET shows the application, POST (decision=1|2, message) records the officer's decision. */
	static HttpHandler page() {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().set("Connection", "close");
				try {
					Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
					String body = new String(Soap.readAll(exchange.getRequestBody()), "UTF-8");
					int code;
					String html;
					synchronized (Store.class) {
						JSONObject officer = officer(q.get("user"), q.get("pwd"));
						JSONObject w = Store.find("workAccepts", "id", String.valueOf(q.get("Id")));
						if (officer == null) {
							code = 403;
							html = "<p>用户名或密码错误</p>";
						} else if (w == null) {
							code = 404;
							html = "<p>业务不存在</p>";
						} else if ("POST".equals(exchange.getRequestMethod())) {
							String refused = decide(w, officer, form(body));
							code = refused == null ? 200 : 400;
							html = refused == null ? "<p>处理结果已保存</p><script>try{moa.closeWorkWindow();}catch(e){}</script>"
									: "<p>" + refused + "</p>";
						} else {
							code = 200;
							html = show(w);
						}
					}
					byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>业务办理</title></head><body>"
							+ html + "</body></html>").getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
					exchange.sendResponseHeaders(code, bytes.length);
					OutputStream out = exchange.getResponseBody();
					out.write(bytes);
					out.close();
				} catch (Exception e) {
					exchange.sendResponseHeaders(500, -1);
				} finally {
					exchange.close();
				}
			}
		};
	}

	/** The stored officer with that police number and password, or null. */
	private static JSONObject officer(String number, String pwd) {
		JSONObject u = Store.find("users", "PoliceNumber", String.valueOf(number));
		return u != null && u.optInt("UserType") == 1 && u.optString("Password").equals(pwd) ? u : null;
	}

	/** Approve (1) or reject (2); the message is added to the replies, unread by the resident. Null, or why not. */
	private static String decide(JSONObject w, JSONObject officer, Map<String, String> f) throws Exception {
		String decision = f.get("decision");
		if (w.getInt("ReplyStatus") == 3) {
			return "用户已终止该业务";
		}
		if (!"1".equals(decision) && !"2".equals(decision)) {
			return "请选择处理结果";
		}
		String now = new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date());
		w.put("ReplyStatus", Integer.parseInt(decision));
		w.put("RequesStatus", 3);
		w.put("ReplyID", officer.getString("UserId"));
		w.put("ReplyDate", now);
		w.put("IsRead", 0);
		String message = f.get("message");
		if (message != null && message.trim().length() > 0) {
			JSONObject reply = new JSONObject();
			reply.put("DataTime", now);
			reply.put("Message", message.trim());
			reply.put("Sender", officer.optString("TrueName", officer.optString("UserName")));
			reply.put("ReplyId", officer.getString("UserId"));
			w.getJSONArray("ReplyInfo").put(reply);
		}
		return null;
	}

	/** The application, its files and messages, and the form (posted back to the page's own URL). */
	private static String show(JSONObject w) throws Exception {
		StringBuilder s = new StringBuilder("<h3>业务编号 " + esc(w.getString("id")) + "（业务类型 " + w.getInt("bptype") + "）</h3><table>");
		String[][] rows = { { "申请人", "ApplyName" }, { "身份证号", "ApplyIDNum" }, { "手机号码", "ApplyPhone" },
				{ "申请时间", "RequesTime" }, { "申请说明", "ApplyInfo" }, { "受理单位", "ReplyDept" } };
		for (String[] row : rows) {
			s.append("<tr><td>").append(row[0]).append("</td><td>").append(esc(w.optString(row[1]))).append("</td></tr>");
		}
		s.append("<tr><td>受理进度</td><td>").append(new String[] { "审核中", "审核通过", "审核不通过", "用户终止" }[w.getInt("ReplyStatus")])
				.append("</td></tr></table><h4>材料</h4><ul>");
		JSONArray files = w.optJSONArray("FileList");
		for (int i = 0; files != null && i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			String path = f.optString("ServerPath", f.optString("FilePath"));
			s.append("<li><a href=\"/").append(esc(path)).append("\">").append(esc(f.optString("FilePath"))).append("</a></li>");
		}
		s.append("</ul><h4>留言</h4><ul>");
		JSONArray replies = w.optJSONArray("ReplyInfo");
		for (int i = 0; replies != null && i < replies.length(); i++) {
			JSONObject r = replies.getJSONObject(i);
			s.append("<li>").append(esc(r.optString("Sender"))).append(" ").append(esc(r.optString("DataTime")))
					.append("：").append(esc(r.optString("Message"))).append("</li>");
		}
		s.append("</ul>");
		if (w.getInt("ReplyStatus") != 3) {
			s.append("<form method=\"post\" accept-charset=\"utf-8\">")
					.append("<label><input type=\"radio\" name=\"decision\" value=\"1\">审核通过</label>")
					.append("<label><input type=\"radio\" name=\"decision\" value=\"2\">审核不通过</label><br>")
					.append("<textarea name=\"message\" rows=\"4\" cols=\"30\"></textarea><br>")
					.append("<input type=\"submit\" value=\"提交\"></form>");
		}
		return s.toString();
	}

	/** The fields of a query or form body (application/x-www-form-urlencoded, UTF-8). */
	private static Map<String, String> form(String text) throws Exception {
		Map<String, String> f = new HashMap<String, String>();
		if (text == null) {
			return f;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return f;
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
