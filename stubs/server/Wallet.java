// Part of the stand-in for the app's backend: coupons and credits.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Coupons and credits. Credits are earned per paid order and convert into coupons by the rule in
 * seed.json ("credit"). Calls: USER_COUPON_NEW, COUPON_CONVERT_NEW, COUPON_CONVERT,
 * USER_CREDIT_NEW, CREDIT_CONVERT.
 */
final class Wallet {
	private final Accounts accounts;
	private final JSONObject rule;
	private final int pageSize;
	private final List<JSONObject> coupons = new ArrayList<>();
	/** Each user's credit log, newest first. */
	private final Map<String, List<JSONObject>> credits = new HashMap<>();
	private int seq = 100000;

	Wallet(JSONObject seed, Accounts accounts) {
		this.accounts = accounts;
		rule = seed.getJSONObject("credit");
		pageSize = seed.getIntValue("page_size");
		for (Object o : seed.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			earn(u.getString("phone"), u.getIntValue("credit"), "新用户赠送");
			for (Object price : u.getJSONArray("coupons")) {
				issue(u.getString("phone"), (Integer) price);
			}
		}
	}

	/** Adds (or with a negative change takes) credits and logs the change. */
	void earn(String phone, int change, String action) {
		JSONObject u = accounts.user(phone);
		int old = u.getIntValue("credit");
		Req.set(u, "credit", old + change);
		credits.computeIfAbsent(phone, p -> new ArrayList<>()).add(0, Req.obj("credit_action", action,
				"old_credit", old, "credit_change", (change > 0 ? "+" : "") + change, "now_credit", old + change,
				"action_time", Req.now()));
	}

	private JSONObject issue(String phone, int price) {
		JSONObject c = Req.obj("coupon_num", "YH" + ++seq, "username", phone, "coupon_price", price,
				"coupon_area", rule.getString("coupon_area"), "text", price + "元优惠卷", "state", "nuse",
				"use_time", "", "order_num", "", "order_type", "");
		coupons.add(c);
		return c;
	}

	List<JSONObject> coupons(String phone, String state) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : coupons) {
			if (c.getString("username").equals(phone) && c.getString("state").equals(state)) {
				list.add(c);
			}
		}
		return list;
	}

	/** Marks the user's unused coupon used on the order and answers its value. */
	int use(String phone, String num, String orderNum) {
		for (JSONObject c : coupons(phone, "nuse")) {
			if (c.getString("coupon_num").equals(num)) {
				Req.set(c, "state", "used", "use_time", Req.now(), "order_num", orderNum, "order_type", "搬家订单");
				return c.getIntValue("coupon_price");
			}
		}
		throw Req.fail("优惠卷不可用");
	}

	/** USER_COUPON_NEW (username, page, type nuse|used). */
	JSONObject userCoupons(Req r) {
		String state = r.get("type").equals("used") ? "used" : "nuse";
		List<JSONObject> page = Req.page(coupons(r.user(), state), r.page(), pageSize);
		return new JSONObject(true).fluentPut("coupon_list", page);
	}

	/** COUPON_CONVERT_NEW and COUPON_CONVERT (username): the coupons the user can use now. */
	JSONObject usable(Req r) {
		JSONArray list = new JSONArray();
		for (JSONObject c : coupons(r.user(), "nuse")) {
			list.add(Req.obj("num", c.get("coupon_num"), "text", c.get("text"), "price", c.get("coupon_price")));
		}
		return new JSONObject(true).fluentPut("coupon_list", list);
	}

	/** USER_CREDIT_NEW type list (page), convert_info, convert (credit_convert). */
	JSONObject credit(Req r) {
		String phone = r.user();
		JSONObject u = accounts.user(phone);
		int unit = rule.getIntValue("convert_unit");
		switch (r.get("type")) {
		case "list":
			List<JSONObject> log = credits.getOrDefault(phone, new ArrayList<>());
			return Req.obj("credit", u.get("credit")).fluentPut("credit_list", Req.page(log, r.page(), pageSize));
		case "convert_info":
			return Req.obj("credit", u.get("credit"), "credit_convert", u.getIntValue("credit") / unit * unit,
					"intro1", rule.get("intro1"), "intro2", rule.get("intro2"));
		case "convert":
			int amount = Req.toInt(r.get("credit_convert"), -1);
			if (amount <= 0) {
				throw Req.fail("请输入正确的积分");
			}
			if (amount > u.getIntValue("credit")) {
				throw Req.fail("积分不足，当前积分" + u.get("credit"));
			}
			if (amount % unit != 0) {
				throw Req.fail("兑换的积分须为" + unit + "的整数倍");
			}
			JSONObject c = issue(phone, value(amount));
			earn(phone, -amount, "兑换" + c.get("text"));
			return Req.obj("credit", u.get("credit"), "coupon_num", c.get("coupon_num"));
		default:
			throw Req.fail("未知操作");
		}
	}

	/** CREDIT_CONVERT (username[, credit_convert]): what the credits (all, or the amount) are worth. */
	JSONObject creditValue(Req r) {
		int amount = Req.toInt(r.get("credit_convert"), accounts.user(r.user()).getIntValue("credit"));
		return Req.obj("price", value(amount));
	}

	private int value(int amount) {
		return amount / rule.getIntValue("convert_unit") * rule.getIntValue("convert_value");
	}
}
