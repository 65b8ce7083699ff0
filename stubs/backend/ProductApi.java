/*
 * Part of the backend stand-in: the course pages (detail, teachers, favourites, trial bookings,
 * reviews and questions). Lists it stores in Backend.db: collect_product {user_id, pid} (toggled),
 * try_product {user_id, pid, cid, parent_name, child_name, child_sex, parent_phone, age, remarks},
 * and new records appended to review {pid, cid, user_id, nick, head_url, score, content, date} and
 * question {id, cid, user_id, nick, head_url, content, answer "", date}. Lists are newest first.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ProductApi {
	static void register() {
		Backend.routes.put("/org/product_detail", r -> {
			JSONObject p = Backend.find("product", "pid", r.get("id", ""));
			JSONObject org = Backend.find("org", "id", p.getString("cid"));
			String pid = p.getString("pid");
			return new JSONObject().put("name", p.getString("p_name")).put("logo_url", org.getString("logo_url"))
					.put("org_name", org.getString("name")).put("age_s", p.getString("age_s")).put("age_e", p.getString("age_e"))
					.put("score_avg", ChApi.score(pid)).put("score_comment", String.valueOf(ChApi.count("review", "pid", pid)))
					.put("dis_price", p.getString("dis_price")).put("price", p.getString("price")).put("detail", p.getString("detail"))
					.put("focus", ChApi.follows("collect_product", r.get("uid", "-1"), "pid", pid) ? 1 : 0)
					.put("is_disprice", p.getInt("is_disprice"))
					.put("c_b_name", Backend.find("class_type", "id", p.getString("type")).getString("name"));
		});
		Backend.routes.put("/org/product_teacher_info", r -> {
			JSONArray ids = Backend.find("product", "pid", r.get("id", "")).getJSONArray("teachers"), out = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject t = Backend.find("teacher", "id", ids.getString(i));
				out.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name"))
						.put("header_url", t.getString("header_url")));
			}
			return out;
		});
		// Favourite or unfavourite: the request flips the user's favourite of the course.
		Backend.routes.put("/user/product_collect", r -> {
			JSONObject user = Backend.authed(r);
			String pid = r.get("id", "");
			if (user == null || Backend.find("product", "pid", pid) == null) {
				return new JSONObject().put("code", -1);
			}
			Backend.toggle("collect_product", user.getString("id"), "pid", pid);
			return new JSONObject().put("code", 0);
		});
		Backend.routes.put("/user/try_product", r -> {
			JSONObject p = Backend.find("product", "pid", r.get("pid", ""));
			if (p == null || !p.getString("cid").equals(r.get("cid", "")) || Backend.find("user", "id", r.get("uid", "")) == null) {
				return new JSONObject().put("code", -1);
			}
			JSONObject booking = new JSONObject().put("user_id", r.get("uid", ""));
			for (String k : new String[] {"pid", "cid", "parent_name", "child_name", "child_sex", "parent_phone", "age", "remarks"}) {
				booking.put(k, r.get(k, ""));
			}
			Backend.list("try_product").put(booking);
			return new JSONObject().put("code", 0);
		});
		Backend.routes.put("/org/score_list", r -> reviews("cid", r));
		Backend.routes.put("/org/score_product_list", r -> reviews("pid", r));
		// The organisation's courses, to pick the one a review is for.
		Backend.routes.put("/org/score_product", r -> {
			JSONArray products = Backend.db.getJSONArray("product"), out = new JSONArray();
			for (int i = 0; i < products.length(); i++) {
				JSONObject p = products.getJSONObject(i);
				if (p.getString("cid").equals(r.get("id", ""))) {
					out.put(new JSONObject().put("pid", p.getString("pid")).put("id", p.getString("cid"))
							.put("p_name", p.getString("p_name")).put("age_s", p.getString("age_s")).put("age_e", p.getString("age_e"))
							.put("price", p.getString("price")).put("dis_price", p.getString("dis_price"))
							.put("is_disprice", p.getInt("is_disprice")));
				}
			}
			return Backend.page(out, r.page());
		});
		// A new review; its reply's key is "st".
		Backend.routes.put("/user/product_score", r -> {
			JSONObject user = Backend.authed(r), p = Backend.find("product", "pid", r.get("pid", ""));
			if (user == null || p == null || !p.getString("cid").equals(r.get("cid", ""))) {
				return new JSONObject().put("st", -1);
			}
			Backend.list("review").put(new JSONObject().put("pid", p.getString("pid")).put("cid", p.getString("cid"))
					.put("user_id", user.getString("id")).put("nick", user.getString("nick")).put("head_url", user.getString("user_head"))
					.put("score", r.get("score", "0")).put("content", r.get("content", ""))
					.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
			return new JSONObject().put("st", 0);
		});
		Backend.routes.put("/org/comment_list", r -> {
			JSONObject org = Backend.find("org", "id", r.get("id", ""));
			JSONArray out = new JSONArray();
			for (JSONObject q : newest("question", "cid", r.get("id", ""))) {
				out.put(new JSONObject().put("nick", q.getString("nick")).put("name", org.getString("name"))
						.put("content", q.getString("content")).put("date", q.getString("date"))
						.put("answer", q.getString("answer")).put("head_url", q.getString("head_url")));
			}
			return Backend.page(out, r.page());
		});
		// A new question to an organisation, unanswered.
		Backend.routes.put("/org/send_comment", r -> {
			JSONObject user = Backend.find("user", "id", r.get("uid", ""));
			if (user == null || Backend.find("org", "id", r.get("cid", "")) == null) {
				return new JSONObject().put("code", -1);
			}
			JSONArray questions = Backend.list("question");
			questions.put(new JSONObject().put("id", String.valueOf(questions.length() + 1)).put("cid", r.get("cid", ""))
					.put("user_id", user.getString("id")).put("nick", user.getString("nick")).put("head_url", user.getString("user_head"))
					.put("content", r.get("content", "")).put("answer", "")
					.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return new JSONObject().put("code", 0);
		});
	}

	/** The reviews whose field (cid: an organisation's, pid: a course's) is the requested id, a page of them. */
	static JSONArray reviews(String field, Backend.Request r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject v : newest("review", field, r.get("id", ""))) {
			out.put(new JSONObject().put("nick", v.getString("nick"))
					.put("name", Backend.find("product", "pid", v.getString("pid")).getString("p_name"))
					.put("date", v.getString("date")).put("score", v.getString("score"))
					.put("content", v.getString("content")).put("head_url", v.getString("head_url")));
		}
		return Backend.page(out, r.page());
	}

	/** The records of a list whose field holds the value, newest date first (the later stored first on one date). */
	static List<JSONObject> newest(String list, String field, String value) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray all = Backend.list(list);
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).optString(field).equals(value)) {
				rows.add(all.getJSONObject(i));
			}
		}
		rows.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		return rows;
	}
}
