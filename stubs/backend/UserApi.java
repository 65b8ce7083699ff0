/*
 * Part of the backend stand-in: the accounts (log in, register, recover the password).
 * Registration appends to the user list; the password is kept as MD5Utils writes it.
 * Stored list sms_code {mob, code}: the last code sent to each phone, which reset_pw checks
 * (the "SMS" itself is the server's log line).
 */
package backend;

import org.json.JSONObject;

import java.util.Random;

class UserApi {
	static final Random random = new Random();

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
		Backend.routes.put("/user/account_repeat", r -> Backend.find("user", "account", r.get("account", "")) == null
				? new JSONObject().put("code", 0) : new JSONObject().put("code", -100).put("msg", "该手机号已注册"));
		// The reply's code is the code itself, which the app compares with what is typed.
		Backend.routes.put("/user/send_reg_code", r -> new JSONObject().put("code", sendCode(r.get("mob", ""))));
		Backend.routes.put("/user/send_find_pw", r -> Backend.find("user", "account", r.get("mob", "")) == null
				? new JSONObject().put("msg", "帐号不存在") : new JSONObject().put("code", sendCode(r.get("mob", ""))));
		// The app sends the password plain here: it is kept as its MD5.
		Backend.routes.put("/user/reg", r -> {
			String account = r.get("account", "");
			if (Backend.find("user", "account", account) != null) {
				return new JSONObject().put("code", -100).put("msg", "该手机号已注册");
			}
			String id = String.valueOf(Backend.list("user").length() + 1);
			Backend.list("user").put(new JSONObject().put("id", id).put("account", account).put("mobile", account)
					.put("password", Backend.md5(r.get("password", ""))).put("nick", r.get("nick", ""))
					.put("user_head", "").put("sex", "男").put("relation", "").put("name", "").put("age", "")
					.put("education", "").put("job", "").put("addr", "").put("k_id", id).put("k_name", "")
					.put("k_sex", "男").put("k_birth_date", "").put("k_interest", "").put("k_hope_study", "")
					.put("k_age", 0));
			return new JSONObject().put("code", 0).put("msg", "注册成功");
		});
		// The password arrives as MD5Utils writes it and is kept as it is.
		Backend.routes.put("/user/reset_pw", r -> {
			JSONObject user = Backend.find("user", "account", r.get("mob", ""));
			if (user == null) {
				return new JSONObject().put("code", -100).put("msg", "帐号不存在");
			}
			JSONObject sms = Backend.find("sms_code", "mob", r.get("mob", ""));
			if (sms == null || !sms.getString("code").equals(r.get("code", ""))) {
				return new JSONObject().put("code", -200).put("msg", "验证码错误");
			}
			user.put("password", r.get("password", ""));
			return new JSONObject().put("code", 0).put("msg", "修改成功");
		});
	}

	/** Makes a six-digit code for the phone, keeps it as the phone's last and "sends" it to the log. */
	static String sendCode(String mob) throws Exception {
		String code = String.format("%06d", random.nextInt(1000000));
		JSONObject sms = Backend.find("sms_code", "mob", mob);
		if (sms == null) {
			Backend.list("sms_code").put(sms = new JSONObject().put("mob", mob));
		}
		sms.put("code", code);
		System.out.println("SMS to " + mob + ": 验证码 " + code);
		return code;
	}
}
