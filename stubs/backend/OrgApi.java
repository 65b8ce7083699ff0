/*
 * Part of the backend stand-in: the organisation pages (/org/...: detail, advisers, activities,
 * courses, news, teachers, descriptions) and following an organisation (/user/add_focus, a toggle
 * kept in focus_org {user_id, cid}). Lists are the organisation's rows; paged ones ten a page.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class OrgApi {
	static void register() {
		Backend.routes.put("/org/detail", r -> {
			JSONObject org = Backend.find("org", "id", r.get("id", ""));
			String cid = org.getString("id"), brand = org.getString("brand");
			JSONArray brands = new JSONArray();
			for (JSONObject o : rows("org", "brand", brand, null)) {
				if (!brand.isEmpty() && !o.getString("id").equals(cid)) {
					brands.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString("name"))
							.put("addr", o.getString("addr")).put("logo_url", o.getString("logo_url")));
				}
			}
			return new JSONObject().put("banner_url", org.getString("banner_url")).put("logo_url", org.getString("logo_url"))
					.put("name", org.getString("name")).put("addr", org.getString("addr")).put("des", org.getString("des"))
					.put("comment", String.valueOf(ChApi.count("question", "cid", cid)))
					.put("score_avg", org.getString("score_avg")).put("score_comment", org.getString("score_comment"))
					.put("facus", ChApi.follows("focus_org", r.get("uid", "-1"), "cid", cid) ? 1 : 0).put("brands", brands);
		});
		Backend.routes.put("/org/adviser", r -> Backend.find("org", "id", r.get("id", "")).getJSONArray("advisers"));
		// The three latest activities.
		Backend.routes.put("/org/activity_index", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : rows("activity", "cid", r.get("id", ""), "time_s")) {
				if (out.length() < 3) {
					out.put(new JSONObject().put("id", a.getString("id")).put("name", a.getString("name"))
							.put("age_s", a.getString("age_s")).put("age_e", a.getString("age_e"))
							.put("time_s", a.getString("time_s")).put("fee", a.getString("fee")).put("join", a.getString("joins")));
				}
			}
			return out;
		});
		Backend.routes.put("/org/activity", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : rows("activity", "cid", r.get("id", ""), "time_s")) {
				out.put(ChApi.activityRow(a, "-1").put("time_s", a.getString("time_s")));
			}
			return Backend.page(out, r.page());
		});
		Backend.routes.put("/org/product", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : rows("product", "cid", r.get("id", ""), null)) {
				out.put(productRow(p));
			}
			return Backend.page(out, r.page());
		});
		Backend.routes.put("/org/news", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject n : rows("news", "cid", r.get("id", ""), "date")) {
				out.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title")).put("date", n.getString("date")));
			}
			return Backend.page(out, r.page());
		});
		Backend.routes.put("/org/teacher", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : rows("teacher", "cid", r.get("id", ""), null)) {
				out.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name"))
						.put("short_des", t.getString("short_des")).put("header_url", t.getString("header_url")));
			}
			return out;
		});
		Backend.routes.put("/org/about_us", r -> new JSONObject().put("content", Backend.find("org", "id", r.get("id", "")).getString("content")));
		Backend.routes.put("/org/news_detail", r -> new JSONObject().put("content", Backend.find("news", "id", r.get("id", "")).getString("content")));
		Backend.routes.put("/org/teacher_detail", r -> {
			JSONObject t = Backend.find("teacher", "id", r.get("id", ""));
			return new JSONObject().put("header_url", t.getString("header_url")).put("name", t.getString("name"))
					.put("short_des", t.getString("short_des")).put("college", t.getString("college"))
					.put("major", t.getString("major")).put("experience", t.getJSONArray("experience"));
		});
		Backend.routes.put("/user/add_focus", r -> {
			JSONObject user = Backend.authed(r);
			String cid = r.get("cid", "");
			if (user == null || Backend.find("org", "id", cid) == null) {
				return new JSONObject().put("code", -1);
			}
			Backend.toggle("focus_org", user.getString("id"), "cid", cid);
			return new JSONObject().put("code", 0);
		});
	}

	/** The records of a list whose field holds the value, the latest first when a date field is given. */
	static List<JSONObject> rows(String list, String field, String value, String date) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = Backend.list(list);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString(field).equals(value)) {
				out.add(all.getJSONObject(i));
			}
		}
		if (date != null) {
			out.sort((a, b) -> b.optString(date).compareTo(a.optString(date)));
		}
		return out;
	}

	/** A course row of an organisation's course lists (id is the organisation's, c_b_name its sub-category). */
	static JSONObject productRow(JSONObject p) throws Exception {
		JSONObject org = Backend.find("org", "id", p.getString("cid"));
		return new JSONObject().put("pid", p.getString("pid")).put("id", p.getString("cid"))
				.put("p_name", p.getString("p_name")).put("name", org.getString("name")).put("p_des", p.getString("p_des"))
				.put("age_s", p.getString("age_s")).put("age_e", p.getString("age_e"))
				.put("price", p.getString("price")).put("dis_price", p.getString("dis_price"))
				.put("is_disprice", p.getInt("is_disprice")).put("num_score_avg", ChApi.score(p.getString("pid")))
				.put("c_b_name", Backend.find("class_type_sub", "id", p.getString("type_sub")).getString("name"))
				.put("logo_url", org.getString("logo_url"));
	}
}
