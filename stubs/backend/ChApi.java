/*
 * Part of the backend stand-in: the /ch/ endpoints (categories and the home pages' lists).
 * In the list filters "-1" means no filter; pages are ten rows.
 */
package backend;

import com.zq.util.LocationUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
		Backend.routes.put("/ch/home_hd", r -> Backend.db.getJSONArray("home_hd"));
		Backend.routes.put("/ch/home_ad", r -> Backend.db.getJSONArray("home_ad"));
		Backend.routes.put("/ch/hot_org", r -> {
			JSONArray out = new JSONArray();
			JSONArray hot = Backend.db.getJSONArray("hot_org");
			for (int i = 0; i < hot.length(); i++) {
				JSONObject org = Backend.find("org", "id", hot.getString(i));
				out.put(new JSONObject().put("cid", org.getString("id")).put("name", org.getString("name"))
						.put("addr", org.getString("addr")).put("score", org.getString("score_avg"))
						.put("logo_url", org.getString("logo_url")));
			}
			return out;
		});
		Backend.routes.put("/ch/org_condition", r -> {
			String uid = r.get("uid", "-1"), keyword = r.get("keyword", "-1");
			double x = Double.parseDouble(r.get("x", "-1")), y = Double.parseDouble(r.get("y", "-1"));
			List<JSONObject> rows = new ArrayList<>();
			JSONArray orgs = Backend.db.getJSONArray("org");
			for (int i = 0; i < orgs.length(); i++) {
				JSONObject org = orgs.getJSONObject(i);
				if ((keyword.equals("-1") || org.getString("name").contains(keyword))
						&& matches(r.get("region_d", "-1"), org.getString("region"))
						&& (r.get("age", "-1").equals("-1") || has(org.getJSONArray("ages"), r.get("age", "")))
						&& matches(r.get("type", "-1"), org.getString("type"))
						&& (r.get("type_sub", "-1").equals("-1") || has(org.getJSONArray("type_sub"), r.get("type_sub", "")))) {
					rows.add(new JSONObject().put("id", org.getString("id")).put("name", org.getString("name"))
							.put("addr", org.getString("addr")).put("la", org.getString("la")).put("lo", org.getString("lo"))
							.put("num_comment", String.valueOf(count("question", "cid", org.getString("id"))))
							.put("num_score_comment", org.getString("score_avg"))
							.put("logo_url", org.getString("logo_url")).put("banner_url", org.getString("banner_url"))
							.put("icon_activity", org.getInt("icon_activity")).put("icon_sale", org.getInt("icon_sale"))
							.put("icon_try", org.getInt("icon_try"))
							.put("icon_heart", follows("focus_org", uid, "cid", org.getString("id")) ? 1 : 0));
				}
			}
			if (x != -1 && y != -1) {
				// Nearby: the nearest first (x is the latitude, y the longitude).
				rows.sort((a, b) -> Double.compare(distance(a, x, y), distance(b, x, y)));
			}
			return Backend.page(new JSONArray(rows), r.page());
		});
		Backend.routes.put("/ch/product_condition", r -> {
			String keyword = r.get("keyword", "-1");
			JSONArray out = new JSONArray();
			JSONArray products = Backend.db.getJSONArray("product");
			for (int i = 0; i < products.length(); i++) {
				JSONObject p = products.getJSONObject(i);
				JSONObject org = Backend.find("org", "id", p.getString("cid"));
				if ((keyword.equals("-1") || p.getString("p_name").contains(keyword) || org.getString("name").contains(keyword))
						&& matches(r.get("region_d", "-1"), org.getString("region"))
						&& ages(r.get("age", "-1"), p.getInt("age_s"), p.getInt("age_e"))
						&& matches(r.get("type", "-1"), p.getString("type")) && matches(r.get("type_sub", "-1"), p.getString("type_sub"))) {
					out.put(new JSONObject().put("pid", p.getString("pid")).put("id", p.getString("cid"))
							.put("p_name", p.getString("p_name")).put("name", org.getString("name"))
							.put("p_des", p.getString("p_des")).put("age_s", p.getString("age_s")).put("age_e", p.getString("age_e"))
							.put("price", p.getString("price")).put("dis_price", p.getString("dis_price"))
							.put("is_disprice", p.getInt("is_disprice")).put("num_score_avg", score(p.getString("pid")))
							.put("logo_url", org.getString("logo_url")));
				}
			}
			return Backend.page(out, r.page());
		});
		Backend.routes.put("/ch/activity", r -> {
			String uid = r.get("uid", "-1"), name = r.get("name", "-1");
			JSONArray out = new JSONArray();
			JSONArray activities = Backend.db.getJSONArray("activity");
			for (int i = 0; i < activities.length(); i++) {
				JSONObject a = activities.getJSONObject(i);
				if ((name.equals("-1") || a.getString("name").contains(name)) && matches(r.get("region", "-1"), a.getString("region"))
						&& ages(r.get("age", "-1"), a.getInt("age_s"), a.getInt("age_e"))
						&& matches(r.get("type", "-1"), a.getString("type"))) {
					out.put(activityRow(a, uid));
				}
			}
			return Backend.page(out, r.page());
		});
	}

	/** An activity as the activity lists show it, with the follow flag of the asking user. */
	static JSONObject activityRow(JSONObject a, String uid) throws Exception {
		JSONObject org = Backend.find("org", "id", a.getString("cid"));
		return new JSONObject().put("id", a.getString("id")).put("cid", a.getString("cid"))
				.put("name", a.getString("name")).put("org_name", org.getString("name"))
				.put("address", a.getString("address")).put("time_e", a.getString("time_e"))
				.put("img", a.getString("img")).put("logo_url", org.getString("logo_url"))
				.put("is_focus", follows("collect_activity", uid, "id", a.getString("id")) ? 1 : 0)
				.put("type", a.getInt("type")).put("total_join", a.getString("joins"));
	}

	static boolean matches(String wanted, String value) {
		return wanted.equals("-1") || wanted.equals(value);
	}

	static boolean has(JSONArray values, String value) {
		for (int i = 0; i < values.length(); i++) {
			if (values.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the ages from..to meet the age group (code c: 3c to 3c+3 years, 4: 12 and up). */
	static boolean ages(String code, int from, int to) {
		if (code.equals("-1")) {
			return true;
		}
		int c = Integer.parseInt(code);
		return from < (c >= 4 ? 99 : 3 * c + 3) && to > 3 * c;
	}

	static int count(String list, String field, String value) throws Exception {
		int n = 0;
		JSONArray rows = Backend.list(list);
		for (int i = 0; i < rows.length(); i++) {
			n += rows.getJSONObject(i).optString(field).equals(value) ? 1 : 0;
		}
		return n;
	}

	/** Whether the user's follow list (records of user_id and the followed thing's id) holds the id. */
	static boolean follows(String list, String uid, String field, String id) throws Exception {
		JSONArray rows = Backend.list(list);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject f = rows.getJSONObject(i);
			if (f.getString("user_id").equals(uid) && f.getString(field).equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** A course's average review score, "0" before its first review. */
	static String score(String pid) throws Exception {
		double sum = 0;
		int n = 0;
		JSONArray reviews = Backend.list("review");
		for (int i = 0; i < reviews.length(); i++) {
			if (reviews.getJSONObject(i).getString("pid").equals(pid)) {
				sum += Double.parseDouble(reviews.getJSONObject(i).getString("score"));
				n++;
			}
		}
		return n == 0 ? "0" : String.format(java.util.Locale.ROOT, "%.1f", sum / n);
	}

	/** The great-circle distance in metres from the point x (latitude), y (longitude). */
	static double distance(JSONObject org, double x, double y) {
		return LocationUtils.gps2m(x, y, Double.parseDouble(org.optString("la")), Double.parseDouble(org.optString("lo")));
	}
}
