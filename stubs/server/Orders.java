// Part of the stand-in for the app's backend: moving orders, their states, prices, payment and log.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Moving orders and their states: 1 created, 5 dispatched, 6 moving
 * (remover_state 2 out, 3 out done, 4 in), 7 waiting for payment, 8 paid, 9 rated, 0 cancelled.
 * Calls: ORDER_REMOVER, USER_ORDER_NEW, USER_REMOVER_ORDER, ORDER_CHARGE, MOVER_NOW, REMOVER_COUNT.
 * An order is a JSON object holding every key the app reads; keys starting with "_" stay inside.
 */
final class Orders {
	/** Every string key of USER_ORDER_NEW type=content (and the list rows), "" until known. */
	private static final String[] KEYS = { "order_num", "username", "order_time", "order_state", "remover_state",
			"order_state_intro", "remover_date", "remover_clock", "client_name", "client_tel", "car_type",
			"begin_address", "begin_poi_address", "begin_poi_city", "begin_poi_point", "end_address",
			"end_poi_address", "end_poi_city", "end_poi_point", "mileage_info", "worker_tel", "car_plate",
			"people_name", "refund_state", "estimate_price_intro", "worker_price_intro", "final_price_intro",
			"time_price_intro", "out_begin_time", "out_finish_time", "in_begin_time", "in_finish_time", "service_tel",
			"augment_order_num", "appraise_score", "appraise_content" };
	/** Money and counts: whole yuan, "0" until known, so that the app can parse them. */
	private static final String[] NUMBERS = { "total_price", "discount", "estimate_price", "final_price",
			"mileage_price", "worker_price", "time_price", "coupon_price", "worker_count" };
	private static final Map<String, String> INTRO = Map.of("0", "已取消", "1", "待确认", "5", "已派车", "62", "正在搬出",
			"63", "搬出完成", "64", "正在搬入", "7", "待支付", "8", "待评价", "9", "已完成");

	private final Info info;
	private final Accounts accounts;
	private final Wallet wallet;
	private final Map<String, JSONObject> orders = new LinkedHashMap<>();
	private int seq, dispatched;

	Orders(JSONObject seed, Info info, Accounts accounts, Wallet wallet) {
		this.info = info;
		this.accounts = accounts;
		this.wallet = wallet;
		for (Object s : seed.getJSONArray("orders")) {
			play((JSONObject) s);
		}
	}

	/** A seed order, placed and moved to its state through the same steps the app takes. */
	private void play(JSONObject s) {
		JSONObject car = info.car(s.getString("car"));
		JSONObject o = newOrder(s.getString("user"));
		Req.set(o, "remover_date", s.get("date"), "remover_clock", "9", "client_tel", s.get("user"), "begin_address",
				s.get("begin"), "end_address", s.get("end"));
		price(o, car, car.getIntValue("worker_count"), s.getDoubleValue("km"));
		String state = s.getString("state");
		String[] steps = { "confirm", "out_begin", "out_finish", "in_begin", "in_finish", "coupon", "pay", "appraise" };
		for (int i = 0; i < steps.length && !o.getString("order_state").equals(state); i++) {
			switch (steps[i]) {
			case "confirm":
				confirm(o);
				break;
			case "coupon":
				if (s.getBooleanValue("coupon")) {
					charge(o, wallet.coupons(o.getString("username"), "nuse").get(0).getString("coupon_num"));
				}
				break;
			case "pay":
				pay(o);
				break;
			case "appraise":
				appraise(o, "5.0", "师傅很专业，准时到达。");
				break;
			default:
				progress(o, steps[i]);
			}
		}
	}

	private JSONObject newOrder(String user) {
		accounts.user(user);
		JSONObject o = new JSONObject(true);
		for (String k : KEYS) {
			o.put(k, "");
		}
		for (String k : NUMBERS) {
			o.put(k, "0");
		}
		String num = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++seq);
		Req.set(o, "order_num", num, "username", user, "order_time", Req.now(), "coupon", "无", "service_tel",
				info.text("service_phone"));
		o.put("carlist", new JSONArray());
		o.put("running_list", new JSONArray());
		orders.put(num, o);
		state(o, "1", "");
		log(o, "提交订单");
		return o;
	}

	private static void state(JSONObject o, String state, String removerState) {
		Req.set(o, "order_state", state, "remover_state", removerState, "order_state_intro",
				INTRO.get(state + removerState));
	}

	private static void log(JSONObject o, String text) {
		o.getJSONArray("running_list").add(Req.obj("time", Req.now(), "text", text));
	}

	/** Prices from the car type, the workers and the mileage (whole yuan). */
	private void price(JSONObject o, JSONObject car, int workers, double km) {
		int start = car.getIntValue("price"), cost = car.getIntValue("cost_price");
		int wage = info.number("worker_price"), hours = info.number("estimate_hours");
		int mileage = (int) Math.round(km * info.number("km_price")), labour = wage * workers * hours;
		int total = cost + mileage + labour, estimate = total - (cost - start);
		Req.set(o, "car_type", car.get("id"), "worker_count", workers, "_km", km, "_start", start, "mileage_info",
				String.format(Locale.ROOT, "%.1f公里", km), "mileage_price", mileage, "worker_price", labour, "worker_price_intro",
				workers + "人×" + hours + "小时×" + wage + "元/小时/人", "total_price", total, "discount", cost - start,
				"estimate_price", estimate, "estimate_price_intro",
				"起步价" + start + "元+里程费" + mileage + "元+预估工时费" + labour + "元", "final_price", estimate,
				"final_price_intro", "预估价格");
		JSONArray cars = new JSONArray();
		cars.add(Req.obj("id", o.get("car_type"), "name", car.get("name"), "price", start));
		o.put("carlist", cars);
	}

	/** The user's own order named by order_num. */
	private JSONObject own(Req r) {
		JSONObject o = orders.get(r.get("order_num"));
		if (o == null || !o.getString("username").equals(r.user())) {
			throw Req.fail("订单不存在");
		}
		return o;
	}

	private static void expect(JSONObject o, String state, String removerState) {
		if (!o.getString("order_state").equals(state) || !o.getString("remover_state").equals(removerState)) {
			throw Req.fail("订单当前状态为“" + o.getString("order_state_intro") + "”，不能进行此操作");
		}
	}

	// ---- ORDER_REMOVER ----

	JSONObject remover(Req r) {
		String step = r.get("step");
		if (r.get("type").equals("remover")) {
			if (step.equals("1")) {
				return moverOrder(r);
			}
			if (step.equals("2") && !r.get("remover_num").isEmpty()) {
				return moverDetails(r);
			}
			return wizard(r, step);
		}
		switch (step) {
		case "1":
			return create(r);
		case "2":
			JSONObject o = own(r);
			confirm(o);
			return Req.obj("order_num", o.get("order_num"));
		case "3":
			return resupply(r);
		default:
			throw Req.fail("未知步骤");
		}
	}

	/** Step 1: a new order (state 1) priced from the plan, the workers and the mileage. */
	private JSONObject create(Req r) {
		String user = r.user();
		JSONObject car = info.car(r.get("car_type"));
		if (car == null) {
			throw Req.fail("请选择套餐");
		}
		r.need("begin_address", "请选择起点");
		r.need("end_address", "请选择终点");
		JSONObject o = newOrder(user);
		for (String k : new String[] { "remover_date", "remover_clock", "client_name", "client_tel", "begin_address",
				"begin_poi_address", "begin_poi_city", "begin_poi_point", "end_address", "end_poi_address",
				"end_poi_city", "end_poi_point" }) {
			o.put(k, r.get(k));
		}
		int workers = Math.max(car.getIntValue("worker_count"), Req.toInt(r.get("worker_count"), 0));
		price(o, car, workers, Req.toNumber(r.get("mileage")));
		JSONObject reply = new JSONObject(true);
		for (String k : new String[] { "order_num", "username", "total_price", "discount", "estimate_price",
				"estimate_price_intro", "remover_date", "client_name", "client_tel", "begin_address", "end_address",
				"mileage_info", "mileage_price", "worker_count", "worker_price_intro", "worker_price", "carlist" }) {
			reply.put(k, o.get(k));
		}
		return reply;
	}

	/** Step 2: confirmed and dispatched at once (5) with a worker, his phone and plate. */
	private void confirm(JSONObject o) {
		expect(o, "1", "");
		JSONObject w = info.worker(dispatched++);
		Req.set(o, "people_name", w.get("name"), "worker_tel", w.get("tel"), "car_plate", w.get("plate"), "_img",
				w.get("img"));
		state(o, "5", "");
		log(o, "订单已确认，已派车：" + w.get("name") + " " + w.get("plate"));
	}

	/** Step 3: a supplementary van (car_type), its own order linked as augment_order_num. */
	private JSONObject resupply(Req r) {
		JSONObject parent = own(r);
		String s = parent.getString("order_state") + parent.getString("remover_state");
		if (!s.equals("63") && !s.equals("8") && !s.equals("9")) {
			throw Req.fail("订单当前状态为“" + parent.getString("order_state_intro") + "”，不能补单");
		}
		if (!parent.getString("augment_order_num").isEmpty()) {
			throw Req.fail("该订单已补单");
		}
		JSONObject car = info.car(r.get("car_type"));
		if (car == null) {
			throw Req.fail("请选择补单车型");
		}
		JSONObject van = newOrder(parent.getString("username"));
		for (String k : new String[] { "remover_date", "remover_clock", "client_name", "client_tel", "begin_address",
				"end_address" }) {
			van.put(k, parent.get(k));
		}
		price(van, car, 0, 0);
		van.put("_parent", parent.get("order_num"));
		parent.put("augment_order_num", van.get("order_num"));
		parent.getJSONArray("carlist").addAll(van.getJSONArray("carlist"));
		log(parent, "补单：" + car.get("name") + "（" + van.get("order_num") + "）");
		return Req.obj("order_num", parent.get("order_num"), "augment_order_num", van.get("order_num"));
	}

	/** type=remover step 1 (remover_num): a new order with that mover, answered with the user's details. */
	private JSONObject moverOrder(Req r) {
		JSONObject mover = info.mover(r.get("remover_num"));
		if (mover == null) {
			throw Req.fail("商户不存在");
		}
		JSONObject u = accounts.user(r.user());
		JSONObject o = newOrder(r.user());
		Req.set(o, "_mover", mover.get("num"), "client_name", u.get("user_name"), "client_tel", u.get("user_tel"));
		return Req.obj("order_num", o.get("order_num"), "remover_num", mover.get("num"), "remover_name",
				mover.get("title"), "user_name", u.get("user_name"), "user_sex", u.get("user_sex"), "user_tel",
				u.get("user_tel"));
	}

	/** type=remover step 2: the user's details, kept on the order and for the user's next order. */
	private JSONObject moverDetails(Req r) {
		JSONObject o = own(r);
		expect(o, "1", "");
		JSONObject u = accounts.user(r.user());
		for (String k : new String[] { "user_name", "user_sex", "user_tel", "urgent_tel" }) {
			u.put(k, r.get(k));
		}
		Req.set(o, "client_name", r.get("user_name"), "client_tel", r.get("user_tel"), "user_sex", r.get("user_sex"),
				"urgent_tel", r.get("urgent_tel"), "remover_type", r.get("remover_type"), "remover_class",
				r.get("remover_class"));
		return Req.obj("order_num", o.get("order_num"));
	}

	/** The first wizard's steps (type=remover): 2 route, 3 floors, 4 car and items, 5 contact → detail. */
	private JSONObject wizard(Req r, String step) {
		if (step.equals("2")) {
			r.need("begin_address", "请选择起点");
			r.need("end_address", "请选择终点");
			JSONObject o = newOrder(r.user());
			Req.set(o, "begin_address", r.get("begin_address"), "end_address", r.get("end_address"), "_km",
					Req.toNumber(r.get("mileage")));
			return Req.obj("order_num", o.get("order_num"), "lift_intro", info.text("lift_intro"), "park_intro",
					info.text("park_intro"));
		}
		JSONObject o = own(r);
		expect(o, "1", "");
		switch (step) {
		case "3":
			for (String k : new String[] { "remover_type", "begin_floor", "begin_lift", "begin_park", "end_floor",
					"end_lift", "end_park" }) {
				o.put(k, r.get(k));
			}
			return Req.obj("order_num", o.get("order_num"), "noservice_intro", info.text("noservice_intro"), "intro",
					info.text("cartype_intro")).fluentPut("cartype", info.carType(r).get("cartype"));
		case "4":
			JSONObject car = info.car(r.get("car_type"));
			if (car == null) {
				throw Req.fail("请选择车型");
			}
			for (String k : new String[] { "other_item", "other_item_count", "exp_item", "car_count" }) {
				o.put(k, r.get(k));
			}
			price(o, car, car.getIntValue("worker_count"), o.getDoubleValue("_km"));
			return Req.obj("order_num", o.get("order_num"));
		case "5":
			Req.set(o, "client_name", r.get("user_name"), "client_tel", r.get("user_tel"), "user_sex",
					r.get("user_sex"), "urgent_tel", r.get("urgent_tel"), "remover_date", r.get("remover_date"));
			return detail(o);
		default:
			throw Req.fail("未知步骤");
		}
	}

	// ---- USER_ORDER_NEW ----

	JSONObject userOrder(Req r) {
		String type = r.get("type");
		if (type.endsWith("_list")) {
			return list(r.user(), type, r.page());
		}
		JSONObject o = own(r);
		switch (type) {
		case "content":
			return visible(o);
		case "out_begin": case "out_finish": case "in_begin": case "in_finish":
			progress(o, type);
			break;
		case "del":
			String s = o.getString("order_state");
			if (!s.equals("1") && !s.equals("3") && !s.equals("4")) {
				throw Req.fail("订单当前状态为“" + o.getString("order_state_intro") + "”，不能取消");
			}
			state(o, "0", "");
			log(o, "取消订单");
			break;
		case "appraise_info":
			if (o.getString("people_name").isEmpty()) {
				throw Req.fail("订单尚未派车");
			}
			return Req.obj("order_num", o.get("order_num"), "people_name", o.get("people_name"), "people_tel",
					o.get("worker_tel"), "car_plate", o.get("car_plate"), "people_img",
					r.url(Info.image(o.getString("_img"))));
		case "appraise":
			appraise(o, r.get("score"), r.get("content"));
			break;
		case "refund":
			s = o.getString("order_state");
			if (!s.equals("8") && !s.equals("9")) {
				throw Req.fail("订单尚未支付，不能申请退款");
			}
			if (!o.getString("refund_state").isEmpty()) {
				throw Req.fail("退款申请已提交，请耐心等待");
			}
			o.put("refund_state", "1");
			log(o, "申请退款");
			break;
		default:
			throw Req.fail("未知操作");
		}
		return Req.obj("order_num", o.get("order_num"), "order_state", o.get("order_state"));
	}

	/** all_list, service_list (1-7), finish_list (8): the user's orders, newest first, paged. */
	private JSONObject list(String user, String type, int page) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : orders(user)) {
			int s = Req.toInt(o.getString("order_state"), 0);
			if (type.equals("all_list") || type.equals("service_list") && s < 8 || type.equals("finish_list") && s == 8) {
				rows.add(Req.obj("order_num", o.get("order_num"), "order_time", o.get("order_time"), "order_begin",
						o.get("begin_address"), "order_end", o.get("end_address"), "order_state", o.get("order_state"),
						"order_state_intro", o.get("order_state_intro"), "order_price", o.get("final_price"),
						"order_remover_time", o.get("remover_date") + " " + o.get("remover_clock") + "点",
						"augment_order_num", o.get("augment_order_num")));
			}
		}
		return new JSONObject(true).fluentPut("order_list", Req.page(rows, page, info.number("page_size")));
	}

	/** The user's orders, newest first, without cancelled ones and supplementary vans. */
	List<JSONObject> orders(String user) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : orders.values()) {
			if (o.getString("username").equals(user) && !o.getString("order_state").equals("0")
					&& !o.containsKey("_parent")) {
				list.add(0, o);
			}
		}
		return list;
	}

	/** The user's progress calls: 5 → 6/2 → 6/3 → 6/4 → 7 with the final price from the time worked. */
	private void progress(JSONObject o, String type) {
		String now = Req.now();
		switch (type) {
		case "out_begin":
			expect(o, "5", "");
			Req.set(o, "out_begin_time", now, "_began", System.currentTimeMillis());
			state(o, "6", "2");
			log(o, "开始搬出");
			break;
		case "out_finish":
			expect(o, "6", "2");
			o.put("out_finish_time", now);
			state(o, "6", "3");
			log(o, "结束搬出");
			break;
		case "in_begin":
			expect(o, "6", "3");
			o.put("in_begin_time", now);
			state(o, "6", "4");
			log(o, "开始搬入");
			break;
		default:
			expect(o, "6", "4");
			long minutes = (System.currentTimeMillis() - o.getLongValue("_began")) / 60_000;
			int hours = (int) Math.max(1, (minutes + 59) / 60), wage = info.number("worker_price");
			int workers = o.getIntValue("worker_count"), time = wage * workers * hours;
			int start = o.getIntValue("_start"), mileage = o.getIntValue("mileage_price");
			Req.set(o, "in_finish_time", now, "time_price", time, "time_price_intro",
					workers + "人×" + hours + "小时×" + wage + "元/小时/人", "final_price", start + mileage + time,
					"final_price_intro", "起步价" + start + "元+里程费" + mileage + "元+工时费" + time + "元");
			state(o, "7", "");
			log(o, "结束搬入，待支付" + o.get("final_price") + "元");
		}
	}

	private void appraise(JSONObject o, String score, String content) {
		expect(o, "8", "");
		double s = Req.toNumber(score);
		if (s < 1 || s > 5) {
			throw Req.fail("请为本次服务评分");
		}
		Req.set(o, "appraise_score", s, "appraise_content", content);
		state(o, "9", "");
		log(o, "评价订单：" + s + "分");
	}

	/** The content reply: every key the app reads; the "_" keys stay inside. */
	private static JSONObject visible(JSONObject o) {
		JSONObject v = new JSONObject(true);
		for (Map.Entry<String, Object> e : o.entrySet()) {
			if (!e.getKey().startsWith("_")) {
				v.put(e.getKey(), e.getValue());
			}
		}
		return v;
	}

	// ---- payment ----

	/** ORDER_CHARGE (order_num, coupon_code): applies the coupon and answers the price to pay. */
	JSONObject charge(Req r) {
		JSONObject o = own(r);
		charge(o, r.get("coupon_code"));
		return Req.obj("order_num", o.get("order_num"), "order_price", o.get("final_price"), "order_title",
				info.text("pay_subject"));
	}

	private void charge(JSONObject o, String coupon) {
		expect(o, "7", "");
		if (coupon.isEmpty()) {
			return;
		}
		if (!o.getString("coupon").equals("无")) {
			throw Req.fail("该订单已使用优惠卷");
		}
		int value = wallet.use(o.getString("username"), coupon, o.getString("order_num"));
		Req.set(o, "coupon", coupon, "coupon_price", value, "final_price",
				Math.max(0, o.getIntValue("final_price") - value));
		log(o, "使用优惠卷" + coupon + "，抵扣" + value + "元");
	}

	/** Paid (8), by the billing service (a test's own call); the user earns the order's credits. */
	void pay(JSONObject o) {
		if (!o.getString("order_state").equals("7")) {
			throw new IllegalStateException("order " + o.get("order_num") + " is not waiting for payment");
		}
		state(o, "8", "");
		log(o, "支付成功");
		wallet.earn(o.getString("username"), info.seed.getJSONObject("credit").getIntValue("per_order"),
				"订单" + o.get("order_num") + "完成");
	}

	JSONObject find(String num) {
		return orders.get(num);
	}

	// ---- detail, ticker ----

	/** USER_REMOVER_ORDER type=more: the order with its price lines and its progress log. */
	JSONObject more(Req r) {
		if (!r.get("type").equals("more")) {
			throw Req.fail("未知操作");
		}
		return detail(own(r));
	}

	private JSONObject detail(JSONObject o) {
		JSONArray prices = new JSONArray();
		prices.add(Req.obj("title", "起步价", "price_info", o.getIntValue("_start") + "元"));
		prices.add(Req.obj("title", "里程费", "price_info", o.get("mileage_price") + "元（" + o.get("mileage_info") + "）"));
		prices.add(o.getString("in_finish_time").isEmpty()
				? Req.obj("title", "预估工时费", "price_info", o.get("worker_price") + "元（" + o.get("worker_price_intro") + "）")
				: Req.obj("title", "工时费", "price_info", o.get("time_price") + "元（" + o.get("time_price_intro") + "）"));
		return Req.obj("order_num", o.get("order_num"), "username", o.get("username"), "order_state_text",
				o.get("order_state_intro"), "appraise", o.get("appraise_score"), "appraise_text",
				o.get("appraise_content"), "order_type_text", o.containsKey("_mover") ? "商户订单" : "搬家订单", "linkman",
				"联系人：" + o.get("client_name") + " " + o.get("client_tel"), "begin_info", "起点：" + o.get("begin_address"),
				"end_info", "终点：" + o.get("end_address"), "total_price_info", "总价：" + o.get("total_price") + "元",
				"remover_activity_info", "优惠：" + o.get("discount") + "元", "coupon_num", o.get("coupon"), "final_price",
				o.get("final_price"), "service_tel", o.get("service_tel"), "remover_tel", o.get("worker_tel"),
				"remover_linkman_tel", o.get("client_tel"))
				.fluentPut("price_info_list", prices).fluentPut("running_list", o.get("running_list"));
	}

	/** The moves count: the seed's base plus the orders placed here. */
	private int count() {
		int n = 0;
		for (JSONObject o : orders.values()) {
			n += o.getString("order_state").equals("0") ? 0 : 1;
		}
		return info.seed.getJSONObject("remover_count").getIntValue("base") + n;
	}

	/** REMOVER_COUNT. */
	JSONObject removerCount(Req r) {
		JSONObject c = info.seed.getJSONObject("remover_count");
		return Req.obj("count_state", "1", "count_text1", c.get("text1"), "count", count(), "count_text2", c.get("text2"));
	}

	/** MOVER_NOW: the count and the latest moves. */
	JSONObject moverNow(Req r) {
		JSONArray list = new JSONArray();
		List<JSONObject> all = new ArrayList<>(orders.values());
		for (int i = all.size() - 1; i >= 0 && list.size() < 10; i--) {
			JSONObject o = all.get(i);
			String phone = o.getString("username");
			if (!o.getString("order_state").equals("0") && !o.getJSONArray("carlist").isEmpty()) {
				list.add(Req.obj("text", phone.replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2") + " 预约了"
						+ o.getJSONArray("carlist").getJSONObject(0).get("name"), "class", o.get("car_type")));
			}
		}
		return removerCount(r).fluentPut("list", list);
	}
}
