// Part of the stand-in for the app's backend: accounts, login, registration and password changes
// with SMS codes (the SMS gateway's stand-in prints each code).
package server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import com.alibaba.fastjson.JSONObject;

/**
 * Users by phone and the SMS verifications (the SMS gateway is a stand-in: each code is printed to
 * System.out). Calls: SEND_VERIFY, USER_LOGO, REGSITER, RESEND_VERIFY_CODE, USER_PASSPORT.
 */
final class Accounts {
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	/** Verifications by id (the verify_list the app echoes back). */
	private final Map<String, JSONObject> verifications = new HashMap<>();
	/** The id of each phone's latest verification; an older one is stale. */
	private final Map<String, String> latest = new HashMap<>();
	private final Random random = new Random();
	private final long validMillis;
	private int seq = 1000;

	Accounts(JSONObject seed) {
		validMillis = seed.getIntValue("code_minutes") * 60_000L;
		for (Object o : seed.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			user(u.getString("phone")).put("password", u.getString("password"));
		}
	}

	/** The user with this phone, created on first use (no password, no credit). */
	JSONObject user(String phone) {
		return users.computeIfAbsent(phone, p -> Req.set(new JSONObject(true), "phone", p, "password", "",
				"credit", 0, "user_name", "", "user_sex", "1", "user_tel", p, "urgent_tel", ""));
	}

	JSONObject find(String phone) {
		return users.get(phone);
	}

	String lastCode(String phone) {
		String id = latest.get(phone);
		return id == null ? null : verifications.get(id).getString("code");
	}

	/** SEND_VERIFY (username): opens a login verification. */
	JSONObject sendVerify(Req r) {
		return open(r.need("username", "请输入手机号"), "login");
	}

	/** USER_LOGO (username, verify_code, verify_list): logs in with the code; the user is created. */
	JSONObject login(Req r) {
		String phone = r.user();
		JSONObject v = check(phone, r.get("verify_list"), r.need("verify_code", "请输入验证码"));
		v.put("used", "1");
		user(phone);
		return Req.obj("username", phone);
	}

	/** REGSITER step 1 (tel), 2 (tel, verify_code, verify_list), 3 (tel, pass, repass, verify_code). */
	JSONObject register(Req r) {
		String phone = r.need("tel", "请输入手机号");
		if (find(phone) != null && !find(phone).getString("password").isEmpty()) {
			throw Req.fail("该手机号已注册");
		}
		return passwordStep(r, phone, "register");
	}

	/** USER_PASSPORT step 1 (username, ypass), then steps 2 and 3 as REGSITER's. */
	JSONObject passport(Req r) {
		String phone = r.user();
		JSONObject u = find(phone);
		if (u == null || u.getString("password").isEmpty()) {
			throw Req.fail("该手机号未注册");
		}
		if (r.get("step").equals("1") && !u.getString("password").equals(r.get("ypass"))) {
			throw Req.fail("原密码错误");
		}
		return passwordStep(r, phone, "passport");
	}

	private JSONObject passwordStep(Req r, String phone, String purpose) {
		switch (r.get("step")) {
		case "1":
			return open(phone, purpose);
		case "2":
			String code = r.need("verify_code", "请输入验证码");
			check(phone, r.get("verify_list"), code).put("verified", "1");
			return Req.obj("username", phone, "verify_code", code);
		case "3":
			String pass = r.need("pass", "请输入密码");
			if (!pass.equals(r.get("repass"))) {
				throw Req.fail("两次输入的密码不一致");
			}
			JSONObject v = verifications.get(latest.get(phone));
			if (v == null || !"1".equals(v.getString("verified")) || "1".equals(v.getString("used"))
					|| !v.getString("purpose").equals(purpose) || !v.getString("code").equals(r.get("verify_code"))) {
				throw Req.fail("验证码已失效，请重新获取");
			}
			v.put("used", "1");
			user(phone).put("password", pass);
			return Req.obj("username", phone, "password", pass);
		default:
			throw Req.fail("未知步骤");
		}
	}

	/** RESEND_VERIFY_CODE (username, verify_list): a fresh code for the same verification. */
	JSONObject resend(Req r) {
		String phone = r.user();
		JSONObject v = verifications.get(r.get("verify_list"));
		if (v == null || !v.getString("phone").equals(phone) || "1".equals(v.getString("used"))) {
			throw Req.fail("验证已失效，请重新获取");
		}
		send(v);
		return Req.obj("username", phone, "verify_list", v.getString("id"));
	}

	private JSONObject open(String phone, String purpose) {
		JSONObject v = Req.obj("id", ++seq, "phone", phone, "purpose", purpose);
		verifications.put(v.getString("id"), v);
		send(v);
		return Req.obj("username", phone, "verify_list", v.getString("id"));
	}

	/** The SMS stand-in: a fresh code, printed to the log; this verification becomes the phone's latest. */
	private void send(JSONObject v) {
		Req.set(v, "code", String.format("%06d", random.nextInt(1_000_000)), "sent", System.currentTimeMillis(),
				"verified", "0");
		latest.put(v.getString("phone"), v.getString("id"));
		System.out.println("[SMS] " + v.getString("phone") + ": 验证码 " + v.getString("code") + " (verify_list "
				+ v.getString("id") + ")");
	}

	/** The verification, if the code is right and the verification is the phone's latest, unused and fresh. */
	private JSONObject check(String phone, String id, String code) {
		JSONObject v = verifications.get(id);
		if (v == null || !v.getString("phone").equals(phone) || !id.equals(latest.get(phone))
				|| "1".equals(v.getString("used"))
				|| System.currentTimeMillis() - v.getLongValue("sent") > validMillis) {
			throw Req.fail("验证码已失效，请重新获取");
		}
		if (!v.getString("code").equals(code)) {
			throw Req.fail("验证码错误");
		}
		return v;
	}
}
