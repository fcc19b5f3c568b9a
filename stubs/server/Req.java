// Part of the stand-in for the app's backend: one call's parameters and Host, and the helpers the
// areas share.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;

/**
 * One call to the backend replacement: its parameters (query string and form body) and the Host
 * it reached, plus the small helpers the areas share (refusals, JSON building, paging).
 */
final class Req {
	/** A refused call: the server answers errorcode "1" with this message as error. */
	static final class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

	private final Map<String, String> params;
	private final String host;

	Req(Map<String, String> params, String host) {
		this.params = params;
		this.host = host;
	}

	/** The parameter, trimmed; "" when missing or sent as a Java null ("null"). */
	String get(String name) {
		String v = params.get(name);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	String need(String name, String message) {
		String v = get(name);
		if (v.isEmpty()) {
			throw fail(message);
		}
		return v;
	}

	/** The caller's identity: the phone number sent as username. */
	String user() {
		return need("username", "请先登录");
	}

	int page() {
		return Math.max(1, toInt(get("page"), 1));
	}

	/** An absolute URL on the server the app reached. */
	String url(String path) {
		return "http://" + host + path;
	}

	static Refused fail(String message) {
		return new Refused(message);
	}

	/** A JSON object of name/value pairs, each value as a string. */
	static JSONObject obj(Object... pairs) {
		return set(new JSONObject(true), pairs);
	}

	static JSONObject set(JSONObject o, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return o;
	}

	static int toInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** The leading number of a text such as "12.5" or "12.5km"; 0 when there is none. */
	static double toNumber(String s) {
		Matcher m = NUMBER.matcher(s);
		return m.find() ? Double.parseDouble(m.group()) : 0;
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(all.size(), (page - 1) * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
