// Part of the stand-in for the app's backend: what the seed data tells (cities, ads, versions, car
// types, news, nearby movers, web pages) and the feedback users send.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * What the seed data tells, and the feedback users send. Calls: CITY_LIST, AD, UPDATE (and the
 * check_update.php literal), APP_VERSION, CAR_TYPE, REMOVER_NOSERVICE, SERVICE_PHONE, FEEDBACK,
 * SHARE_TEXT, ANNOUNCEMENT_LIST, MOVER_NEARBY, INDEX_PROJECT; the web pages' titles and texts.
 */
final class Info {
	final JSONObject seed;
	private final List<JSONObject> feedback = new ArrayList<>();

	Info(JSONObject seed) {
		this.seed = seed;
		JSONArray cars = seed.getJSONArray("cartypes");
		for (int i = 0; i < cars.size(); i++) {
			cars.getJSONObject(i).put("id", String.valueOf(i + 1));
		}
	}

	static String image(String name) {
		return "/Api/web/images/" + name + ".png";
	}

	int number(String name) {
		return seed.getIntValue(name);
	}

	String text(String name) {
		return seed.getString(name);
	}

	/** Car type by its id "1".."n" (list order), or null. */
	JSONObject car(String id) {
		JSONArray cars = seed.getJSONArray("cartypes");
		int i = Req.toInt(id, 0);
		return i >= 1 && i <= cars.size() ? cars.getJSONObject(i - 1) : null;
	}

	JSONObject worker(int n) {
		JSONArray workers = seed.getJSONArray("workers");
		return workers.getJSONObject(n % workers.size());
	}

	JSONObject mover(String num) {
		for (Object m : seed.getJSONArray("movers")) {
			if (((JSONObject) m).getString("num").equals(num)) {
				return (JSONObject) m;
			}
		}
		return null;
	}

	List<JSONObject> feedback() {
		return feedback;
	}

	JSONObject cityList(Req r) {
		return Req.obj("msg", text("city_msg")).fluentPut("city_list", seed.getJSONArray("cities"));
	}

	/** AD (type open|index|order): show "1" only with images. */
	JSONObject ad(Req r) {
		JSONArray urls = new JSONArray();
		JSONArray names = seed.getJSONObject("ads").getJSONArray(r.get("type"));
		for (Object name : names == null ? new JSONArray() : names) {
			urls.add(Req.obj("url", r.url(image((String) name))));
		}
		return Req.obj("show", urls.isEmpty() ? "0" : "1").fluentPut("urllist", urls);
	}

	/** UPDATE, check_update.php and APP_VERSION: the current version and its apk. */
	JSONObject update(Req r) {
		JSONObject v = seed.getJSONObject("version");
		return Req.obj("vcode", v.get("vcode"), "version", v.get("version"), "desc", v.get("desc"),
				"url", r.url("/Api/download/" + v.getString("apk")));
	}

	JSONObject carType(Req r) {
		JSONArray list = new JSONArray();
		for (Object o : seed.getJSONArray("cartypes")) {
			JSONObject c = (JSONObject) o;
			list.add(Req.obj("id", c.get("id"), "name", c.get("name"), "price", c.get("price"), "cost_price",
					c.get("cost_price"), "intro", c.get("intro"), "worker_count", c.get("worker_count")));
		}
		return Req.obj("worker_price", number("worker_price"), "km_price", number("km_price"), "augment_intro",
				text("augment_intro")).fluentPut("cartype", list);
	}

	JSONObject noService(Req r) {
		JSONObject n = seed.getJSONObject("noservice");
		return Req.obj("title", n.get("title")).fluentPut("list", n.getJSONArray("list"));
	}

	JSONObject servicePhone(Req r) {
		return Req.obj("phone", text("service_phone"), "text", text("service_text"));
	}

	/** FEEDBACK action=add (user, content): both arrive URL-encoded by the app itself. */
	JSONObject feedback(Req r) {
		if (!r.get("action").equals("add")) {
			throw Req.fail("未知操作");
		}
		String content = decode(r.get("content")).trim();
		if (content.isEmpty()) {
			throw Req.fail("反馈内容不能为空");
		}
		feedback.add(Req.obj("user", decode(r.get("user")), "content", content, "time", Req.now()));
		return Req.obj();
	}

	private static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	JSONObject share(Req r) {
		JSONObject s = seed.getJSONObject("share");
		return Req.obj("text", s.get("text"), "url", r.url(s.getString("url")), "img",
				r.url(image(s.getString("img"))));
	}

	/** ANNOUNCEMENT_LIST (now_city, page). */
	JSONObject news(Req r) {
		JSONArray all = seed.getJSONObject("news").getJSONArray(r.get("now_city"));
		List<JSONObject> list = new ArrayList<>();
		for (Object n : all == null ? new JSONArray() : all) {
			JSONObject o = (JSONObject) n;
			list.add(Req.obj("id", o.get("id"), "title", o.get("title"), "intro", o.get("intro"), "looktime",
					o.get("looktime")));
		}
		return new JSONObject(true).fluentPut("list", Req.page(list, r.page(), number("page_size")));
	}

	JSONObject news(String id) {
		for (Object city : seed.getJSONObject("news").values()) {
			for (Object n : (JSONArray) city) {
				if (((JSONObject) n).getString("id").equals(id)) {
					return (JSONObject) n;
				}
			}
		}
		return null;
	}

	/** MOVER_NEARBY (point "lng,lat", type dt|list, page): nearest first, distance in km. */
	JSONObject nearby(Req r) {
		String[] p = r.get("point").split(",");
		if (p.length != 2) {
			throw Req.fail("无法获取您的位置");
		}
		double lng = Req.toNumber(p[0]), lat = Req.toNumber(p[1]);
		List<JSONObject> list = new ArrayList<>();
		for (Object o : seed.getJSONArray("movers")) {
			JSONObject m = (JSONObject) ((JSONObject) o).clone();
			String[] q = m.getString("point").split(",");
			double km = distance(lat, lng, Double.parseDouble(q[1]), Double.parseDouble(q[0]));
			list.add(Req.set(m, "distance", String.format(Locale.ROOT, "%.2f", km)));
		}
		list.sort(Comparator.comparingDouble(m -> m.getDoubleValue("distance")));
		if (r.get("type").equals("list")) {
			list = Req.page(list, r.page(), number("page_size"));
		}
		return new JSONObject(true).fluentPut("list", list);
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371.0 * 2 * Math.asin(Math.sqrt(a));
	}

	JSONObject indexProject(Req r) {
		return new JSONObject(true).fluentPut("list", seed.getJSONArray("index_project"));
	}

	/** A web page's title and text (pages in seed.json, car_intro.php?carid=, show_news.php?id=), or null. */
	String[] page(String name, Req r) {
		if (name.equals("car_intro")) {
			JSONObject c = car(r.get("carid"));
			return c == null ? null : new String[] { c.getString("name"), c.getString("intro") };
		}
		if (name.equals("show_news")) {
			JSONObject n = news(String.valueOf(Req.toInt(r.get("id").replaceAll("\\D.*", ""), 0)));
			return n == null ? null : new String[] { n.getString("title"), n.getString("content") };
		}
		JSONArray p = seed.getJSONObject("pages").getJSONArray(name);
		return p == null ? null : new String[] { p.getString(0), p.getString(1) };
	}
}
