/*
 * Part of the backend stand-in: the accounts (log in, and what the login area adds).
 */
package backend;

import org.json.JSONObject;

class UserApi {
	static void register() {
		// The reply carries the whole user record, which the app keeps as its saved user.
		Backend.routes.put("/user/login", r -> {
			JSONObject user = Backend.find("user", "account", r.get("account", ""));
			if (user == null) {
				return new JSONObject().put("code", -100).put("msg", "帐号不存在");
			}
			if (!user.getString("password").equalsIgnoreCase(r.get("password", ""))) {
				return new JSONObject().put("code", -200).put("msg", "密码错误");
			}
			return new JSONObject(user.toString()).put("code", 0).put("msg", "登录成功");
		});
	}
}
