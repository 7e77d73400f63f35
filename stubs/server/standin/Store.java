// A stand-in for the app's own server, which can't be had: its data, kept in memory as tables
// of JSON objects. Each load starts from seed.json beside this file (tables by name, each an
// array of objects); what the app sends is added to the tables and answered from them.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Store {

	/** newId() counts up from here, so seed ids must stay below it. */
	private static final int FIRST_ID = 1000;

	private static Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	private static int lastId;

	private Store() {
	}

	/** Drops everything and loads seed.json again. */
	public static synchronized void load() {
		try {
			JSONObject seed = new JSONObject(resourceText("seed.json"));
			Map<String, JSONArray> loaded = new HashMap<String, JSONArray>();
			for (Iterator<String> names = seed.keys(); names.hasNext();) {
				String name = names.next();
				loaded.put(name, seed.getJSONArray(name));
			}
			tables = loaded;
			lastId = FIRST_ID;
		} catch (Exception e) {
			throw new IllegalStateException("cannot load standin/seed.json", e);
		}
	}

	/** The live table of that name (created empty if there is none). */
	public static synchronized JSONArray table(String name) {
		JSONArray table = tables.get(name);
		if (table == null) {
			table = new JSONArray();
			tables.put(name, table);
		}
		return table;
	}

	public static synchronized JSONObject add(String name, JSONObject row) {
		table(name).put(row);
		return row;
	}

	/** The first row whose key, read as text, equals value; null if none. */
	public static synchronized JSONObject find(String name, String key, String value) {
		JSONArray table = table(name);
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.optJSONObject(i);
			if (row != null && row.has(key) && row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** A new unique id, as text ("1001", "1002", ...). */
	public static synchronized String newId() {
		return String.valueOf(++lastId);
	}

	/** A resource of package standin, read as UTF-8 text. */
	static String resourceText(String name) throws IOException {
		InputStream in = Store.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("standin/" + name + " is not on the class path");
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
