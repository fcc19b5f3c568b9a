// Stand-in for the app's own backend: the HTTP server with its routes, web pages, images and apk,
// and the tests' API (start, reset, SMS codes, payment, new versions, users, orders, coupons, feedback).
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's own backend, which can't be had: a small working server on the JDK's
 * HTTP server, data in memory, seeded from /server/seed.json.
 * <p>
 * Routes: each API constant X is {@code /Api/<lower-case X>.php} (a path with more after its
 * {@code .php} is not found, as on a real server); parameters come from the query string and the
 * form body; every JSON reply carries {@code error} and {@code errorcode} ("" on success, errorcode "1"
 * and a Chinese message on failure). Also served: the web pages {@code /Api/web/<page>.php} and
 * {@code /Api/treaty.php}, the billing stand-in's pay page {@code /Api/web/pay.php} (always
 * unpaid), solid PNG images {@code /Api/web/images/<name>.png} and the apk
 * {@code /Api/download/<name>.apk}. Absolute URLs are built from the request's Host header.
 * The SMS gateway is a stand-in: codes are printed to System.out.
 * <p>
 * Run: {@code mvn -q compile exec:java -Dexec.mainClass=server.BackendServer -Dserver.port=8080}.
 * <p>
 * Test API:
 * <ul>
 * <li>{@code static BackendServer start(int port)}: starts on 127.0.0.1 (0 = a free port)</li>
 * <li>{@code int port()}, {@code void stop()}</li>
 * <li>{@code void reset()}: back to the seed data</li>
 * <li>{@code String lastCode(String phone)}: the last SMS code sent to the phone, or null</li>
 * <li>{@code void markPaid(String orderNum)}: the billing service's payment (7 → 8); throws
 * IllegalStateException in another state</li>
 * <li>{@code Map<String, Object> user(String phone)}: phone, password ("" if none), credit, or null</li>
 * <li>{@code Map<String, Object> order(String orderNum)}: the order's fields (order_state,
 * remover_state, final_price, coupon, augment_order_num, appraise_score, appraise_content,
 * refund_state, ...), or null</li>
 * <li>{@code List<String> orders(String phone)}: the user's order numbers, newest first (no cancelled
 * ones, no supplementary vans)</li>
 * <li>{@code List<Map<String, Object>> coupons(String phone)}: coupon_num, coupon_price, state
 * (nuse|used), use_time, order_num</li>
 * <li>{@code List<Map<String, Object>> feedback()}: user, content, time</li>
 * <li>{@code void publish(String vcode, String version, String desc)}: a new app version for UPDATE
 * (the seed's version code equals the app's, so a start offers no update)</li>
 * </ul>
 */
public class BackendServer {
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, Function<Req, JSONObject>> routes = new HashMap<>();
	private Info info;
	private Accounts accounts;
	private Wallet wallet;
	private Orders orders;

	public static void main(String[] args) {
		BackendServer s = start(Integer.parseInt(System.getProperty("server.port", "8080")));
		System.out.println("BackendServer at http://127.0.0.1:" + s.port() + "/Api/");
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private BackendServer(int port) throws IOException {
		reset();
		routes.put("city_list", r -> info.cityList(r));
		routes.put("ad", r -> info.ad(r));
		routes.put("update", r -> info.update(r));
		routes.put("check_update", r -> info.update(r));
		routes.put("app_version", r -> info.update(r));
		routes.put("car_type", r -> info.carType(r));
		routes.put("remover_noservice", r -> info.noService(r));
		routes.put("service_phone", r -> info.servicePhone(r));
		routes.put("feedback", r -> info.feedback(r));
		routes.put("share_text", r -> info.share(r));
		routes.put("announcement_list", r -> info.news(r));
		routes.put("mover_nearby", r -> info.nearby(r));
		routes.put("index_project", r -> info.indexProject(r));
		routes.put("send_verify", r -> accounts.sendVerify(r));
		routes.put("user_logo", r -> accounts.login(r));
		routes.put("regsiter", r -> accounts.register(r));
		routes.put("resend_verify_code", r -> accounts.resend(r));
		routes.put("user_passport", r -> accounts.passport(r));
		routes.put("user_center", this::center);
		routes.put("user_center_new", this::center);
		routes.put("order_remover", r -> orders.remover(r));
		routes.put("user_order_new", r -> orders.userOrder(r));
		routes.put("user_remover_order", r -> orders.more(r));
		routes.put("order_charge", r -> orders.charge(r));
		routes.put("remover_count", r -> orders.removerCount(r));
		routes.put("mover_now", r -> orders.moverNow(r));
		routes.put("user_coupon_new", r -> wallet.userCoupons(r));
		routes.put("coupon_convert_new", r -> wallet.usable(r));
		routes.put("coupon_convert", r -> wallet.usable(r));
		routes.put("user_credit_new", r -> wallet.credit(r));
		routes.put("credit_convert", r -> wallet.creditValue(r));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	/** USER_CENTER and USER_CENTER_NEW: the user's order, coupon and credit counts. */
	private JSONObject center(Req r) {
		String phone = r.user();
		return Req.obj("username", phone, "order_count", orders.orders(phone).size(), "credit",
				accounts.user(phone).get("credit"), "coupon_count", wallet.coupons(phone, "nuse").size());
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> params = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), params);
			try (InputStream in = ex.getRequestBody()) {
				parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			Req r = new Req(params, host != null ? host : "127.0.0.1:" + port());
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/Api/web/images/") && name.endsWith(".png")) {
				send(ex, 200, "image/png", png(name));
			} else if (path.startsWith("/Api/download/") && name.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive",
						("stand-in apk " + name).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/Api/web/") || path.startsWith("/Api/treaty.php")) {
				page(ex, name.replaceAll("\\.php.*", ""), r);
			} else if (path.startsWith("/Api/") && path.endsWith(".php")) {
				api(ex, routes.get(path.substring(5, path.length() - 4).toLowerCase()), r);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, Function<Req, JSONObject> route, Req r) throws IOException {
		String body;
		synchronized (this) {
			JSONObject reply;
			try {
				if (route == null) {
					throw Req.fail("接口不存在");
				}
				reply = route.apply(r);
				reply.putIfAbsent("error", "");
				reply.putIfAbsent("errorcode", "");
			} catch (Req.Refused e) {
				reply = Req.obj("error", e.getMessage(), "errorcode", "1");
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = Req.obj("error", "服务器错误", "errorcode", "1");
			}
			body = JSON.toJSONString(reply);
		}
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** A web page: plain HTML with its title; the pay page is the billing stand-in and says unpaid. */
	private void page(HttpExchange ex, String name, Req r) throws IOException {
		String[] page;
		if (name.equals("pay")) {
			page = new String[] { "订单支付", "订单号：" + escape(r.get("WIDout_trade_no")) + "<br>商品："
					+ escape(r.get("WIDsubject")) + "<br>金额：￥" + escape(r.get("WIDtotal_fee")) + "<br>状态：未支付" };
		} else {
			synchronized (this) {
				page = info.page(name, r);
			}
		}
		int status = page == null ? 404 : 200;
		if (page == null) {
			page = new String[] { "页面不存在", "" };
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h3>"
				+ page[0] + "</h3><p>" + page[1] + "</p></body></html>";
		send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A plain solid image, its colour taken from its name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Adds the pairs of a urlencoded (UTF-8) text; an empty name is ignored. */
	private static void parse(String text, Map<String, String> params) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!name.isEmpty()) {
				params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static JSONObject loadSeed() {
		try (InputStream in = BackendServer.class.getResourceAsStream("/server/seed.json")) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- test API ----

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized void reset() {
		JSONObject seed = loadSeed();
		info = new Info(seed);
		accounts = new Accounts(seed);
		wallet = new Wallet(seed, accounts);
		orders = new Orders(seed, info, accounts, wallet);
	}

	public synchronized String lastCode(String phone) {
		return accounts.lastCode(phone);
	}

	public synchronized void markPaid(String orderNum) {
		JSONObject o = orders.find(orderNum);
		if (o == null) {
			throw new IllegalArgumentException("no order " + orderNum);
		}
		orders.pay(o);
	}

	public synchronized Map<String, Object> user(String phone) {
		return copy(accounts.find(phone));
	}

	public synchronized Map<String, Object> order(String orderNum) {
		return copy(orders.find(orderNum));
	}

	public synchronized List<String> orders(String phone) {
		List<String> nums = new ArrayList<>();
		for (JSONObject o : orders.orders(phone)) {
			nums.add(o.getString("order_num"));
		}
		return nums;
	}

	public synchronized List<Map<String, Object>> coupons(String phone) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String state : new String[] { "nuse", "used" }) {
			for (JSONObject c : wallet.coupons(phone, state)) {
				list.add(copy(c));
			}
		}
		return list;
	}

	public synchronized List<Map<String, Object>> feedback() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (JSONObject f : info.feedback()) {
			list.add(copy(f));
		}
		return list;
	}

	public synchronized void publish(String vcode, String version, String desc) {
		info.seed.getJSONObject("version").fluentPut("vcode", vcode).fluentPut("version", version).fluentPut("desc", desc);
	}

	private static Map<String, Object> copy(JSONObject o) {
		return o == null ? null : JSON.parseObject(o.toJSONString());
	}
}
