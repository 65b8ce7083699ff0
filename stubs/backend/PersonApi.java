/*
 * Part of the backend stand-in: the personal centre (/user/...): the user's own lists, newest
 * first and ten a page, read from what other areas store (collect_product, focus_org,
 * collect_activity, try_product, work), the notices and questions, and the profile edits.
 * It stores notice_read {user_id, nd_id} (notices read) and qa_read {user_id, id} (answered
 * questions the user has seen in /user/qa); edits change the user record, so the next login
 * reply carries them.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;

class PersonApi {
	static void register() {
		Backend.routes.put("/user/user_product", r -> rows("collect_product", r.get("uid", ""), r.page(), f -> course(f.getString("pid"))));
		Backend.routes.put("/user/audition", r -> rows("try_product", r.get("uid", ""), r.page(), f -> course(f.getString("pid"))));
		Backend.routes.put("/user/attention_org", r -> rows("focus_org", r.get("uid", ""), r.page(), f -> {
			JSONObject org = Backend.find("org", "id", f.getString("cid"));
			return new JSONObject().put("cid", org.getString("id")).put("name", org.getString("name"))
					.put("addr", org.getString("addr")).put("logo_url", org.getString("logo_url"));
		}));
		Backend.routes.put("/user/user_activity", r -> Backend.authed(r) == null ? denied()
				: rows("collect_activity", r.get("user_id", ""), r.page(), f -> {
					JSONObject a = Backend.find("activity", "id", f.getString("id"));
					return new JSONObject().put("act_id", a.getString("id")).put("name", a.getString("name"))
							.put("address", a.getString("address")).put("date", a.getString("time_s"))
							.put("logo_url", Backend.find("org", "id", a.getString("cid")).getString("logo_url"));
				}));
		// One row a work the user entered; every work belongs to the one contest.
		Backend.routes.put("/user/join_match", r -> Backend.authed(r) == null ? denied()
				: rows("work", r.get("user_id", ""), r.page(), w -> {
					JSONObject c = Backend.db.getJSONArray("contest").getJSONObject(0);
					return new JSONObject().put("id", c.getString("id")).put("img", c.getString("img"))
							.put("name", c.getString("name") + " · " + w.getString("user_draw_name"));
				}));
		// All the notices the user gets (the app asks for page 0 only), with its read state.
		Backend.routes.put("/user/sys_notice", r -> {
			JSONObject user = Backend.authed(r);
			if (user == null) {
				return denied();
			}
			JSONArray out = new JSONArray(), all = Backend.list("sys_notice");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject n = all.getJSONObject(i);
				if (n.getString("n_public").equals("1") || n.optString("user_id").equals(user.getString("id"))) {
					out.put(new JSONObject(n.toString()).put("ns_type", ChApi.follows("notice_read", user.getString("id"), "nd_id", n.getString("nd_id")) ? 1 : 0));
				}
			}
			return out;
		});
		Backend.routes.put("/user/sys_notice_read", r -> {
			JSONObject user = Backend.authed(r);
			if (user == null) {
				return denied();
			}
			if (!ChApi.follows("notice_read", user.getString("id"), "nd_id", r.get("nd_id", ""))) {
				Backend.list("notice_read").put(new JSONObject().put("user_id", user.getString("id")).put("nd_id", r.get("nd_id", "")));
			}
			return new JSONObject().put("code", 0);
		});
		// The user's questions with the org's answer; the answered ones listed count as seen.
		Backend.routes.put("/user/qa", r -> {
			JSONObject user = Backend.authed(r);
			if (user == null) {
				return denied();
			}
			return rows("question", user.getString("id"), r.page(), q -> {
				if (!q.getString("answer").isEmpty() && !ChApi.follows("qa_read", user.getString("id"), "id", q.getString("id"))) {
					Backend.list("qa_read").put(new JSONObject().put("user_id", user.getString("id")).put("id", q.getString("id")));
				}
				JSONObject org = Backend.find("org", "id", q.getString("cid"));
				return new JSONObject().put("nick", org.getString("name")).put("addr", org.getString("addr"))
						.put("content", q.getString("content")).put("date", q.getString("date"))
						.put("answer", q.getString("answer")).put("logo_url", org.getString("logo_url"));
			});
		});
		Backend.routes.put("/user/base_info_set", r -> {
			JSONObject user = Backend.authed(r);
			if (user == null) {
				return denied();
			}
			for (String k : new String[] { "nick", "mobile", "sex", "relation", "name", "age", "education", "job", "addr" }) {
				user.put(k, r.get(k, ""));
			}
			return new JSONObject().put("code", 0);
		});
		// The child lives on the user record; a user without one gets the user's id as k_id.
		Backend.routes.put("/user/kids_info_set", r -> {
			JSONObject user = Backend.authed(r);
			if (user == null) {
				return denied();
			}
			String birth = r.get("birth_date", "");
			user.put("k_id", user.optString("k_id").matches("|null|0") ? user.getString("id") : user.getString("k_id"))
					.put("k_name", r.get("name", "")).put("k_sex", r.get("sex", "")).put("k_birth_date", birth)
					.put("k_interest", r.get("interest", "")).put("k_hope_study", r.get("hope_study", ""));
			if (birth.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
				String[] ymd = birth.split("-");
				user.put("k_age", Period.between(LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]),
						Integer.parseInt(ymd[2])), LocalDate.now()).getYears());
			}
			return new JSONObject().put("code", 0);
		});
		Backend.routes.put("/user/reset_password", r -> {
			JSONObject user = Backend.find("user", "id", r.get("user_id", ""));
			if (user == null || !user.getString("password").equals(Backend.md5(r.get("old_pwd", "")))) {
				return new JSONObject().put("code", -200).put("msg", "原密码不正确");
			}
			user.put("password", Backend.md5(r.get("new_pwd", "")));
			return new JSONObject().put("code", 0);
		});
		Backend.routes.put("/user/header_set", r -> {
			JSONObject user = Backend.authed(r);
			if (user == null || r.file == null) {
				return denied();
			}
			user.put("user_head", Backend.keepUpload("head" + user.getString("id") + "_" + System.nanoTime() + ".png", r.file));
			return new JSONObject().put("code", 0);
		});
	}

	interface Row {
		JSONObject of(JSONObject record) throws Exception;
	}

	/** One page of the user's records of a list, newest first, each made a row. */
	static JSONArray rows(String list, String uid, int page, Row row) throws Exception {
		JSONArray mine = new JSONArray(), all = Backend.list(list);
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).optString("user_id").equals(uid)) {
				mine.put(all.getJSONObject(i));
			}
		}
		JSONArray out = Backend.page(mine, page);
		for (int i = 0; i < out.length(); i++) {
			out.put(i, row.of(out.getJSONObject(i)));
		}
		return out;
	}

	/** A course as the course lists of the personal centre show it. */
	static JSONObject course(String pid) throws Exception {
		JSONObject p = Backend.find("product", "pid", pid), org = Backend.find("org", "id", p.getString("cid"));
		return new JSONObject().put("pid", pid).put("cid", p.getString("cid")).put("name", p.getString("p_name"))
				.put("org_name", org.getString("name")).put("age_s", p.getString("age_s")).put("age_e", p.getString("age_e"))
				.put("logo_url", org.getString("logo_url"));
	}

	static JSONObject denied() throws Exception {
		return new JSONObject().put("code", -1);
	}
}
