/*
 * Part of the backend stand-in: activities (detail, follow, sign-up) and the drawing contest
 * (information, uploads, registration, works, votes). Lists it stores in Backend.db:
 * join_activity {user_id, activity_id, cid, kids_name, kids_age, kids_sex, parent_name,
 * parent_phone, f_date} (sign-ups; each also adds one to the activity's joins), collect_activity
 * {user_id, id} (follows), votes {user_id, user_no} (one vote per user and work); a registration
 * appends a work {user_no, group, user_name, user_draw_name, age, user_votes, f_path_pic,
 * f_path_kid, user_id}. The contest's join count is the number of works; a work's rank is its place
 * by votes in its group.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

class HuodongApi {
	static int uploaded;

	static void register() {
		Backend.routes.put("/org/activity_detail", r -> {
			String uid = r.get("uid", "-1");
			JSONObject a = Backend.find("activity", "id", r.get("id", ""));
			JSONObject org = Backend.find("org", "id", a.getString("cid"));
			return new JSONObject().put("id", a.getString("id")).put("cid", a.getString("cid")).put("name", a.getString("name"))
					.put("org_name", org.getString("name")).put("logo_url", org.getString("logo_url")).put("type", a.getInt("type"))
					.put("joins", a.getString("joins")).put("age_s", a.getString("age_s")).put("age_e", a.getString("age_e"))
					.put("address", a.getString("address")).put("time_s", a.getString("time_s")).put("time_e", a.getString("time_e"))
					.put("deadline", a.getString("deadline")).put("fee", a.getString("fee")).put("img", a.getString("img"))
					.put("desc", a.getString("desc"))
					.put("is_join", ChApi.follows("join_activity", uid, "activity_id", a.getString("id")) ? 1 : 0)
					.put("focus", ChApi.follows("collect_activity", uid, "id", a.getString("id")) ? 1 : 0);
		});
		// A toggle: follows the activity, or unfollows it when followed.
		Backend.routes.put("/user/activities_collect", r -> {
			JSONObject user = Backend.authed(r);
			if (user == null) {
				return new JSONObject().put("code", -1);
			}
			Backend.toggle("collect_activity", user.getString("id"), "id", r.get("id", ""));
			return new JSONObject().put("code", 0);
		});
		// POST (a JSON body): a sign-up; GET: the user's sign-ups, newest first.
		Backend.routes.put("/user/join_activity", r -> {
			JSONObject user = Backend.authed(r);
			if (r.body.length() == 0) {
				JSONArray out = new JSONArray();
				JSONArray rows = Backend.list("join_activity");
				for (int i = rows.length() - 1; user != null && i >= 0; i--) {
					JSONObject j = rows.getJSONObject(i);
					if (j.getString("user_id").equals(user.getString("id"))) {
						JSONObject a = Backend.find("activity", "id", j.getString("activity_id"));
						out.put(new JSONObject().put("f_activity_id", a.getString("id")).put("name", a.getString("name"))
								.put("address", a.getString("address")).put("f_date", j.getString("f_date"))
								.put("logo_url", Backend.find("org", "id", a.getString("cid")).getString("logo_url")));
					}
				}
				return Backend.page(out, r.page());
			}
			JSONObject a = Backend.find("activity", "id", r.get("activity_id", ""));
			if (user == null || a == null) {
				return new JSONObject().put("code", -1);
			}
			JSONObject j = new JSONObject(r.body.toString()).put("f_date", LocalDate.now().toString());
			j.remove("user_auth");
			Backend.list("join_activity").put(j);
			a.put("joins", a.getInt("joins") + 1);
			return new JSONObject().put("code", 0);
		});
		Backend.routes.put("/activities/info", r -> {
			JSONObject c = Backend.find("contest", "id", r.get("id", ""));
			JSONObject work = Backend.find("work", "user_id", r.get("uid", "-1"));
			return new JSONObject().put("img", c.getString("img")).put("introduction", c.getString("introduction"))
					.put("st", c.getInt("st")).put("name", c.getString("name"))
					.put("join", String.valueOf(Backend.list("work").length()))
					.put("is_join", work == null ? 0 : 1).put("draw_no", work == null ? "" : work.getString("user_no"));
		});
		Backend.routes.put("/activities/img_upload", r -> {
			BufferedImage image = r.file == null ? null : ImageIO.read(new ByteArrayInputStream(r.file));
			if (image == null) {
				return new JSONObject().put("msg", "上传失败");
			}
			return new JSONObject().put("FILE_NAME", Backend.keepUpload("draw" + ++uploaded + ".png", r.file))
					.put("FILE_WIDTH", image.getWidth()).put("FILE_HEIGHT", image.getHeight());
		});
		Backend.routes.put("/activities/find_teacher_id", r -> {
			JSONObject t = Backend.find("teacher", "id", r.get("id", ""));
			return t == null ? new JSONObject() : new JSONObject().put("name", t.getString("name"));
		});
		// The new work's number follows the highest one; img_a and img_b are the uploads' addresses.
		Backend.routes.put("/activities/registration", r -> {
			JSONArray works = Backend.list("work");
			int no = 0;
			for (int i = 0; i < works.length(); i++) {
				no = Math.max(no, works.getJSONObject(i).getInt("user_no"));
			}
			LocalDate born = LocalDate.of(Integer.parseInt(r.get("user_year", "")), Integer.parseInt(r.get("user_month", "")),
					Integer.parseInt(r.get("user_day", "")));
			works.put(new JSONObject().put("user_no", String.valueOf(no + 1)).put("group", r.get("group", "0"))
					.put("user_name", r.get("user_name", "")).put("user_draw_name", r.get("user_draw_name", ""))
					.put("age", String.valueOf(born.until(LocalDate.now()).getYears())).put("user_votes", 0)
					.put("f_path_pic", r.get("img_a", "")).put("f_path_kid", r.get("img_b", ""))
					.put("user_id", r.get("user_id", "")));
			return new JSONObject().put("st", 0).put("draw_no", String.valueOf(no + 1));
		});
		// A group ("ch" 1 = group 0, 2 = group 1), the most votes first; "name" finds by name or number.
		Backend.routes.put("/activities/draw_list", r -> {
			String group = String.valueOf(Integer.parseInt(r.get("ch", "1")) - 1), name = r.get("name", "-1");
			List<JSONObject> rows = new ArrayList<>();
			JSONArray works = Backend.list("work");
			for (int i = 0; i < works.length(); i++) {
				JSONObject w = works.getJSONObject(i);
				if (w.getString("group").equals(group) && (name.equals("-1") || name.isEmpty()
						|| w.getString("user_name").contains(name) || w.getString("user_no").equals(name))) {
					rows.add(new JSONObject().put("user_no", w.getString("user_no")).put("user_name", w.getString("user_name"))
							.put("user_votes", w.getInt("user_votes")).put("age", w.getString("age"))
							.put("f_path_pic", w.getString("f_path_pic")));
				}
			}
			rows.sort((a, b) -> b.optInt("user_votes") - a.optInt("user_votes"));
			return Backend.page(new JSONArray(rows), r.page());
		});
		// is_votes 1: the asking user may vote (also when logged out, so the tap leads to login).
		Backend.routes.put("/activities/draw_detail", r -> {
			JSONObject w = Backend.find("work", "user_no", r.get("id", ""));
			JSONObject user = Backend.authed(r);
			int rank = 1;
			JSONArray works = Backend.list("work");
			for (int i = 0; i < works.length(); i++) {
				JSONObject o = works.getJSONObject(i);
				rank += o.getString("group").equals(w.getString("group")) && o.getInt("user_votes") > w.getInt("user_votes") ? 1 : 0;
			}
			return new JSONObject().put("user_no", w.getString("user_no")).put("user_name", w.getString("user_name"))
					.put("user_draw_name", w.getString("user_draw_name")).put("age", w.getString("age"))
					.put("user_votes", w.getString("user_votes")).put("rank", String.valueOf(rank))
					.put("f_path_pic", w.getString("f_path_pic")).put("f_path_kid", w.getString("f_path_kid"))
					.put("is_votes", user != null && ChApi.follows("votes", user.getString("id"), "user_no", w.getString("user_no")) ? 0 : 1);
		});
		Backend.routes.put("/activities/votes_add", r -> {
			JSONObject user = Backend.authed(r);
			JSONObject w = Backend.find("work", "user_no", r.get("id", ""));
			if (user == null || w == null) {
				return new JSONObject().put("code", -1).put("msg", "投票失败");
			}
			if (ChApi.follows("votes", user.getString("id"), "user_no", w.getString("user_no"))) {
				return new JSONObject().put("code", -2).put("msg", "您已投过票");
			}
			Backend.list("votes").put(new JSONObject().put("user_id", user.getString("id")).put("user_no", w.getString("user_no")));
			w.put("user_votes", w.getInt("user_votes") + 1);
			return new JSONObject().put("code", 0).put("msg", "投票成功");
		});
	}
}
