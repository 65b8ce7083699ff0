/*
 * Part of the backend stand-in: the /ch/ endpoints (categories and the home pages' lists).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class ChApi {
	static void register() {
		Backend.routes.put("/ch/class_type", r -> {
			JSONArray out = new JSONArray();
			JSONArray types = Backend.db.getJSONArray("class_type");
			for (int i = 0; i < types.length(); i++) {
				JSONObject t = types.getJSONObject(i);
				out.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name")));
			}
			return out;
		});
		Backend.routes.put("/ch/class_type_sub", r -> {
			String pid = r.get("pid", "");
			JSONArray out = new JSONArray();
			JSONArray subs = Backend.db.getJSONArray("class_type_sub");
			for (int i = 0; i < subs.length(); i++) {
				if (subs.getJSONObject(i).getString("pid").equals(pid)) {
					out.put(subs.getJSONObject(i));
				}
			}
			return out;
		});
	}
}
