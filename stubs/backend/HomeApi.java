/*
 * Part of the backend stand-in: the home screen's unread counts (/user/unread_rows). It stores
 * nothing; it reads the lists the personal centre stores, notice_read {user_id, nd_id} and
 * qa_read {user_id, id}.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi {
	static void register() {
		// s: notices public or addressed to the user, less those read; c: the user's answered
		// questions not yet seen; t = s + c.
		Backend.routes.put("/user/unread_rows", r -> {
			JSONObject user = Backend.authed(r);
			if (user == null) {
				return new JSONObject().put("code", -1).put("msg", "验证失败");
			}
			String uid = user.getString("id");
			int s = 0, c = 0;
			JSONArray notices = Backend.list("sys_notice");
			for (int i = 0; i < notices.length(); i++) {
				JSONObject n = notices.getJSONObject(i);
				if ((n.optString("n_public").equals("1") || n.optString("user_id").equals(uid))
						&& !ChApi.follows("notice_read", uid, "nd_id", n.getString("nd_id"))) {
					s++;
				}
			}
			JSONArray questions = Backend.list("question");
			for (int i = 0; i < questions.length(); i++) {
				JSONObject q = questions.getJSONObject(i);
				if (q.getString("user_id").equals(uid) && !q.getString("answer").isEmpty()
						&& !ChApi.follows("qa_read", uid, "id", q.getString("id"))) {
					c++;
				}
			}
			return new JSONObject().put("code", 0).put("s", s).put("c", c).put("t", s + c);
		});
	}
}
