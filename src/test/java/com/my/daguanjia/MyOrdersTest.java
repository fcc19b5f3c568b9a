/*
 * Drives the app's my-orders screens end to end against the test server. Orders are created
 * through the same endpoints the app posts to, and the tests then check what the list, detail,
 * rating, resupply, sharing, refund and price screens show and what the server records. place()
 * builds an order through post() and moves it on step by step. detail() opens the list through
 * openOrders(), keeps its controller in the orders field, taps the order's row and opens the
 * detail while the list is paused, so a test can resume that same list later. Row helpers count
 * from position 1 because the adapter keeps a refresh header at 0.
 */
package com.my.daguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.OrderData;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.fragment.BJOrderFragment;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * My orders: each job on orders placed by the app's own ORDER_REMOVER calls (posted as
 * OrderBaseInfoFragment and ConfirmationOrderFragment post them), from the order list on.
 */
public class MyOrdersTest extends AppTest {
	/**
	 * Account used as BJApp.tel for every placed order; the coupon lookup reads the server's data
	 * under this same value.
	 */
	private static final String USER = "13800000000";
	/** The order list, kept so that the test can pause and resume it around the detail. */
	private ActivityController<MyOrderActivity> orders;

	/** Posts as the app posts (username first); the reply. */
	private static JSONObject post(String constant, String... pairs) throws Exception {
		// One slot per key/value pair plus one for the username, so pairs must have even length:
		// four strings give three params, pairs[0..1] going to params[1] and pairs[2..3] to
		// params[2]; an odd count reads past the end and throws.
		Parmas[] params = new Parmas[pairs.length / 2 + 1];
		// Reads BJApp.tel at call time, so callers set it first, as place() does.
		params[0] = new Parmas("username", BJApp.tel);
		for (int i = 0; i < pairs.length; i += 2) {
			params[i / 2 + 1] = new Parmas(pairs[i], pairs[i + 1]);
		}
		// The endpoint name is resolved through Constant.updateConStant, and the reply body must
		// parse as JSON or the call throws.
		return new JSONObject(new HttpCon().getHttpPostReponse(Constant.updateConStant(constant), params));
	}

	/** A new order (step 1), then each step: "confirm" (step 2), a progress type, or "paid" (billing). */
	private static String place(String... steps) throws Exception {
		// Set before the first post, since post() sends BJApp.tel as the username and the order
		// belongs to that account.
		BJApp.tel = USER;
		// Step 1 creates the order with fixed addresses, client, two workers and 6.0 km; the
		// detail tests compare against these values, and the reply's order_num identifies the
		// order in every later call.
		String num = post(Constant.ORDER_REMOVER, "step", "1", "remover_date", "2030-01-02", "remover_clock", "9",
				"client_name", "王女士", "client_tel", "13700000001", "car_type", "2", "begin_address", "天府广场",
				"begin_poi_address", "成都市青羊区天府广场", "begin_poi_city", "成都市", "begin_poi_point", "104.07,30.66",
				"end_address", "春熙路", "end_poi_address", "成都市锦江区春熙路", "end_poi_city", "成都市", "end_poi_point",
				"104.08,30.65", "android", "1", "worker_count", "2", "mileage", "6.0").getString("order_num");
		for (String step : steps) {
			// paid is marked on the test server directly rather than through an app endpoint.
			if (step.equals("paid")) {
				server.markPaid(num);
			} else {
				// confirm is step 2 of the order call; any other word is sent as a progress type,
				// so the steps must come in the order the server accepts.
				JSONObject r = step.equals("confirm") ? post(Constant.ORDER_REMOVER, "step", "2", "order_num", num)
						: post(Constant.USER_ORDER_NEW, "type", step, "order_num", num);
				// An empty error field means the server accepted the step; a refusal fails here
				// instead of in a later check.
				assertEquals("", r.getString("error"));
			}
		}
		return num;
	}

	/**
	 * Takes a new order through dispatch, moving out and moving in, leaving it waiting for payment
	 * (order_state 7, as the progress test shows).
	 */
	private static final String[] TO_PAY = { "confirm", "out_begin", "out_finish", "in_begin", "in_finish" };

	private static String order(String num, String key) {
		// String.valueOf turns a missing key into the text null instead of throwing.
		return String.valueOf(server.order(num).get(key));
	}

	private MyOrderActivity openOrders() {
		// Stored so that detail() can pause the list and tests can resume it; each call replaces
		// the previous controller.
		orders = Robolectric.buildActivity(MyOrderActivity.class).setup();
		settle();
		return orders.get();
	}

	private static ListView list(MyOrderActivity screen, int tab) {
		// Tab index follows screen.fragments: 0 全部, 1 服务中, 2 待评价, as the pager steps in the first
		// test use them.
		return (ListView) ((BJOrderFragment) screen.fragments.get(tab)).getView().findViewById(R.id.all_listView);
	}

	private static List<String> rows(ListView list) {
		List<String> nums = new ArrayList<>();
		// Starts at 1 to skip the header; a list holding only the header gives an empty result.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			nums.add(((OrderData) list.getAdapter().getItem(i)).getOrder_num());
		}
		return nums;
	}

	/** The order's row in 全部 (position 0 is the refresh header). */
	private static int row(MyOrderActivity screen, String num) {
		// Adds the header offset back; an order not in the list gives indexOf -1 and so position
		// 0, the header itself.
		return rows(list(screen, 0)).indexOf(num) + 1;
	}

	/** From my orders, a tap on the order's row: its detail, loaded; the list is paused behind it. */
	private MyOrderContentActivity detail(String num) {
		ListView all = list(openOrders(), 0);
		int row = row(orders.get(), num);
		// getChildAt counts only attached children, so the adapter position is shifted by the
		// first visible one; the order's row must be on screen.
		all.performItemClick(all.getChildAt(row - all.getFirstVisiblePosition()), row, row);
		Intent intent = next();
		// Paused before the detail opens, so that a later orders.resume() plays the return to the
		// list.
		orders.pause();
		MyOrderContentActivity detail = (MyOrderContentActivity) open(intent);
		settle();
		return detail;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the button, answers its question "确定"; the question. */
	private static String confirm(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Dialog question = dialog();
		// The message is read before the positive button is pressed, because it is the return
		// value.
		String message = text(question, R.id.dialog_message);
		question.findViewById(R.id.dialog_positive).performClick();
		settle();
		return message;
	}

	/** A finger dragging the view by dy from its top (dy > 0) or its bottom. */
	private static void drag(View list, float dy) {
		long t = SystemClock.uptimeMillis();
		// A downward drag starts 10 px below the top, an upward one 10 px above the bottom, so the
		// finger starts inside the view.
		float y = dy > 0 ? 10 : list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten moves 20 ms apart each add a tenth of dy: with dy -600 and height h the finger goes
		// from h - 10 by 60 px a step to h - 610, lifting at 400 ms.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, y + dy, 0));
		settle();
	}

	private static AlertDialog choices(String... items) {
		idle();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Only the first items.length entries are compared, so further choices after them still
		// pass.
		assertEquals(Arrays.asList(items), Arrays.asList(shadowOf(choices).getItems()).subList(0, items.length));
		return choices;
	}

	private static Intent dialed() {
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial;
	}

	@Test
	public void tabsListOrdersPageAtTheEndRefreshOnPullAndRowsOpenTheirDetail() throws Exception {
		// Placed first so it is the oldest order, and marked paid so it belongs to 待评价 rather than
		// 服务中.
		String paid = place(TO_PAY);
		server.markPaid(paid);
		List<String> placed = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			// Each newer order goes to the front, matching the list's newest-first order.
			placed.add(0, place("confirm"));
		}
		Tools.setUserInfo(RuntimeEnvironment.getApplication(), USER, "123456");
		ListView menu = (ListView) start(Main_Activity.class).findViewById(R.id.id_listview_categories);
		// Position 1 of the side menu; only the intent is checked here, and openOrders() then
		// builds the screen.
		menu.performItemClick(null, 1, 1); // 我的订单
		assertEquals(MyOrderActivity.class.getName(), next().getComponent().getClassName());
		MyOrderActivity screen = openOrders();
		ListView all = list(screen, 0);
		// The first page holds five rows, all the confirmed orders, newest first.
		assertEquals(placed, rows(all).subList(0, 5));
		// A short upward drag stops before the end of the list, so no further page loads.
		drag(all, -60); // at rest before the end: no more rows
		assertEquals(5, rows(all).size());
		drag(all, -600); // at the end: the next page
		// The second page begins with the oldest, paid order at index 5.
		assertEquals(paid, rows(all).get(5));

		((ViewPager) screen.findViewById(R.id.mg_pager)).setCurrentItem(1); // 服务中
		settle();
		assertEquals(placed, rows(list(screen, 1)).subList(0, 5));
		((ViewPager) screen.findViewById(R.id.mg_pager)).setCurrentItem(2); // 待评价
		settle();
		assertEquals(paid, rows(list(screen, 2)).get(0));
		// The paid order shows only under 待评价 and the confirmed ones only under 服务中.
		assertFalse(rows(list(screen, 2)).contains(placed.get(0)) || rows(list(screen, 1)).contains(paid));

		((ViewPager) screen.findViewById(R.id.mg_pager)).setCurrentItem(0); // 全部 again, page 1
		settle();
		// A new unconfirmed order the list has not seen yet.
		String fresh = place();
		drag(all, 600); // pulled down: page 1 again
		// Pulling down reloads page 1, so the list falls back to five rows with the new order
		// first.
		assertEquals(fresh, rows(all).get(0));
		assertEquals(5, rows(all).size());
		// Child 1 is the first order row, child 0 being the header.
		assertEquals("待确认", ((TextView) all.getChildAt(1).findViewById(R.id.tvzhuangtai)).getText().toString());

		// The newest confirmed order: its detail shows the van and worker the server assigned and
		// offers only the start-moving-out action.
		MyOrderContentActivity detail = detail(placed.get(0));
		assertEquals(placed.get(0), text(detail, R.id.tvOrdernum));
		assertEquals(Arrays.asList("天府广场", "春熙路", "王女士", "13700000001"), Arrays.asList(text(detail, R.id.textStart),
				text(detail, R.id.textEnd), text(detail, R.id.textName), text(detail, R.id.textTel)));
		assertEquals(order(placed.get(0), "car_plate"), text(detail, R.id.tv_car_plates));
		assertEquals(order(placed.get(0), "worker_tel"), text(detail, R.id.tv_work_tel));
		assertEquals("开始搬出", text(detail, R.id.btnPay_2));
		assertEquals(View.GONE, detail.findViewById(R.id.btnCancel_2).getVisibility());
	}

	@Test
	public void aLongPullOnTheDetailReloadsTheOrderAShortOneLeavesIt() throws Exception {
		String num = place();
		MyOrderContentActivity detail = detail(num);
		assertEquals("待确认", text(detail, R.id.tv_Order_type));
		post(Constant.ORDER_REMOVER, "step", "2", "order_num", num); // the server sends a van
		View pull = detail.findViewById(R.id.pull_refresh_scrollview);
		// A 30 px pull is too short to reload, so after a second of idle time the state still
		// reads 待确认 even though the server has dispatched.
		drag(pull, 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		assertEquals("待确认", text(detail, R.id.tv_Order_type));
		drag(pull, 700);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the header's animation, then the reload
		settle();
		assertEquals("已派车", text(detail, R.id.tv_Order_type));
		assertEquals(order(num, "car_plate"), text(detail, R.id.tv_car_plates));
		assertEquals("开始搬出", text(detail, R.id.btnPay_2));
	}

	@Test
	public void cancelAnUnconfirmedOrderAndItLeavesTheList() throws Exception {
		String num = place();
		MyOrderContentActivity detail = detail(num);
		assertEquals("取消订单", text(detail, R.id.btnCancel_2));
		assertEquals(View.GONE, detail.findViewById(R.id.btnPay_2).getVisibility());
		assertEquals("您确认要取消订单吗?", confirm(detail, R.id.btnCancel_2));
		assertEquals("成功取消!", toast());
		assertTrue(detail.isFinishing());
		// State 0 on the server marks the cancelled order.
		assertEquals("0", order(num, "order_state"));
		// Resuming the paused list reloads it, and the cancelled order is no longer among its
		// rows.
		orders.resume();
		settle();
		assertFalse(rows(list(orders.get(), 0)).contains(num));
	}

	@Test
	public void movingProgressEndsWaitingForPaymentWithTheFinalPrice() throws Exception {
		String num = place("confirm");
		MyOrderContentActivity detail = detail(num);
		String[][] steps = { { "开始搬出", "您确认要开始搬出吗?" }, { "结束搬出", "您确认要结束搬出吗?" }, { "开始搬入", "您确认要开始搬入吗?" },
				{ "结束搬入", "您确认要结束搬入吗?" } };
		// Each pass checks the button label, answers its question, and so moves the order one
		// progress step.
		for (String[] step : steps) {
			assertEquals(step[0], text(detail, R.id.btnPay_2));
			assertEquals(step[1], confirm(detail, R.id.btnPay_2));
		}
		assertEquals("7", order(num, "order_state"));
		// After the last step the button asks for payment with the server's final price, and the
		// price breakdown text appears.
		assertEquals("立即支付(￥" + order(num, "final_price") + ")", text(detail, R.id.btnPay_2));
		assertEquals(order(num, "time_price_intro"), text(detail, R.id.tv_time_price_intro));
	}

	@Test
	public void payWithACouponOpensThePayPageWhichLeavesTheOrderUnpaid() throws Exception {
		String num = place(TO_PAY);
		int price = Integer.parseInt(order(num, "final_price"));
		MyOrderContentActivity detail = detail(num);
		assertEquals("无优惠卷", text(detail, R.id.LYTextView04));
		detail.findViewById(R.id.LYTextView04_2).performClick(); // (点击查看)
		settle();
		// The account's first coupon on the server is offered as the second choice, after 不使用优惠卷.
		Map<String, Object> coupon = server.coupons(USER).get(0);
		shadowOf(choices("不使用优惠卷", coupon.get("coupon_price") + "元优惠卷")).clickOnItem(1);
		// If final_price were 300 and the coupon 20, toPay is 280: the button shows it as a float,
		// 立即支付(￥280.0), while the price extra carries 280.
		int toPay = price - Integer.parseInt((String) coupon.get("coupon_price"));
		assertEquals("立即支付(￥" + (float) toPay + ")", text(detail, R.id.btnPay_2));
		detail.findViewById(R.id.btnPay_2).performClick(); // ORDER_CHARGE
		settle();
		Intent pay = next();
		assertEquals(StartPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(String.valueOf(toPay), pay.getStringExtra("price"));
		open(pay);
		// StartPayActivity starts the web page, whose first URL carries the order number and the
		// reduced total.
		WebView page = (WebView) open(next()).findViewById(R.id.webview_view);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Constant.PAY + "?WIDout_trade_no=" + num + "&WIDtotal_fee=" + toPay + "&"));
		// Opening the page does not pay: the state stays 7, while the coupon and the reduced price
		// are already stored on the order.
		assertEquals("7", order(num, "order_state"));
		assertEquals(coupon.get("coupon_num"), order(num, "coupon"));
		assertEquals(String.valueOf(toPay), order(num, "final_price"));
	}

	@Test
	public void rateAPaidOrder() throws Exception {
		String num = place(TO_PAY);
		server.markPaid(num);
		MyOrderContentActivity detail = detail(num);
		assertEquals("评价订单", text(detail, R.id.btnPay_2));
		detail.findViewById(R.id.btnPay_2).performClick();
		Activity rate = open(next());
		settle();
		// The rating screen shows the worker's name, phone and plate from the server's order.
		assertEquals(Arrays.asList(order(num, "people_name"), "电话：" + order(num, "worker_tel"), "车牌：" + order(num, "car_plate")),
				Arrays.asList(text(rate, R.id.name), text(rate, R.id.tel), text(rate, R.id.carnum)));
		((RatingBar) rate.findViewById(R.id.co_score)).setRating(4);
		((EditText) rate.findViewById(R.id.co_et)).setText("搬得很仔细");
		rate.findViewById(R.id.co_btn).performClick();
		settle();
		assertEquals("谢谢您的评价!", toast());
		assertEquals(MyOrderActivity.class.getName(), next().getComponent().getClassName());
		// Submitting moves the order to state 9 and stores the score as 4.0 with the text.
		assertEquals(Arrays.asList("9", "4.0", "搬得很仔细"),
				Arrays.asList(order(num, "order_state"), order(num, "appraise_score"), order(num, "appraise_content")));
	}

	@Test
	public void supplementaryVanMarksTheOrder() throws Exception {
		// The order has finished moving out when the resupply button is checked.
		String num = place("confirm", "out_begin", "out_finish");
		MyOrderContentActivity detail = detail(num);
		assertEquals("我要补单", text(detail, R.id.btnResupply_2));
		detail.findViewById(R.id.btnResupply_2).performClick();
		Activity van = open(next());
		settle();
		assertTrue(text(van, R.id.fr_resu_budan_shuoming).startsWith("东西太多一车装不下"));
		((RadioButton) van.findViewById(R.id.fr_resu_budan_rbt_3)).setChecked(true);
		assertEquals("已选择3米厢车", toast());
		van.findViewById(R.id.fr_resu_budan_submit).performClick();
		settle();
		Dialog done = dialog();
		assertEquals("补单提交成功", text(done, R.id.dialog_title));
		done.findViewById(R.id.dialog_positive).performClick();
		MyOrderActivity list = (MyOrderActivity) open(next());
		settle();
		// The server links a supplementary order and records the 3 m van in its car list, and the
		// list row shows the red resupply mark.
		assertFalse(order(num, "augment_order_num").isEmpty());
		assertTrue(server.order(num).get("carlist").toString().contains("3米厢车"));
		ListView all = list(list, 0);
		assertEquals(View.VISIBLE, all.getChildAt(row(list, num)).findViewById(R.id.my_allorder_budan_red).getVisibility());
	}

	@Test
	public void shareFromAPaidOrderAndFromMore() throws Exception {
		String num = place(TO_PAY);
		server.markPaid(num);
		MyOrderContentActivity detail = detail(num);
		TextView gift = (TextView) detail.findViewById(R.id.t_right_tv);
		assertEquals("分享有礼", gift.getText().toString());
		gift.performClick();
		Activity share = open(next());
		// Clears entries recorded before, so the four checked below come only from this test.
		Platform.SHARED.clear();
		String link = "http://127.0.0.1:" + server.port() + "/Api/web/share.php";
		share.findViewById(R.id.fr_order_weixin).performClick();
		settle();
		shadowOf(choices("微信好友", "朋友圈")).clickOnItem(0);
		assertEquals("分享成功", toast());
		share.findViewById(R.id.fr_order_weixin).performClick();
		settle();
		shadowOf(choices("微信好友", "朋友圈")).clickOnItem(1);
		share.findViewById(R.id.fr_order_weibo).performClick();
		settle();
		share.findViewById(R.id.fr_order_qq).performClick();
		settle();
		// WeChat friend, moments, Weibo and QQ, in tap order.
		assertEquals(4, Platform.SHARED.size());
		String text = "搬家找大管家，专业省心，新用户下单立减20元！";
		// Only the second and third entries carry the link appended to the text; the QQ entry
		// holds the link in titleUrl instead of url.
		assertEquals(Arrays.asList(text, text + link, text + link, text), Arrays.asList(Platform.SHARED.get(0).text,
				Platform.SHARED.get(1).text, Platform.SHARED.get(2).text, Platform.SHARED.get(3).text));
		assertEquals(Arrays.asList(link, link, link, link), Arrays.asList(Platform.SHARED.get(0).url,
				Platform.SHARED.get(1).url, Platform.SHARED.get(2).url, Platform.SHARED.get(3).titleUrl));
		assertTrue(Platform.SHARED.get(3).imageUrl.endsWith("/Api/web/images/share.png"));
		assertEquals("分享成功", toast());

		ListView more = (ListView) start(MoreMeanActivity.class).findViewById(R.id.listView1);
		// Position 1 of the more menu leads to the same share screen.
		more.performItemClick(more.getChildAt(1), 1, 1); // 分享给好友
		assertEquals(OrderFenXiangActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void orderDetailShowsPricesAndLogAndDials() throws Exception {
		String num = place("confirm", "out_begin");
		ListView all = list(openOrders(), 0);
		// The OrderData comes from the list's adapter, as a row tap would hand it, and is passed
		// to the detail screen directly.
		OrderData data = (OrderData) all.getAdapter().getItem(row(orders.get(), num));
		Intent intent = new Intent(orders.get(), MyOrderDetailActivity.class).putExtra("data", data);
		MyOrderDetailActivity screen = (MyOrderDetailActivity) open(intent);
		settle();
		assertEquals(num, text(screen, R.id.md_num));
		assertEquals("正在搬出", text(screen, R.id.md_state));
		List<String> lines = Arrays.asList(texts(screen.findViewById(R.id.md_con)).get(0).split("\n"));
		// Only these lines are required, e.g. a 200 start price and 30 mileage for the 6.0 km
		// placed order.
		assertTrue(lines.toString(), lines.containsAll(Arrays.asList("起点：天府广场", "起步价 200元", "里程费 30元（6.0公里）")));
		List<String> log = texts(screen.findViewById(R.id.md_run));
		// Three log entries: submit first, start moving out last; the middle one is not checked.
		assertEquals(3, log.size());
		assertTrue(log.get(0).endsWith(":提交订单") && log.get(2).endsWith(":开始搬出"));
		// The three buttons dial the service number, the worker and the client, in that order.
		screen.findViewById(R.id.tel_btn_1).performClick();
		assertEquals("tel:400-000-0000", dialed().getDataString());
		screen.findViewById(R.id.tel_btn_2).performClick();
		assertEquals("tel:" + order(num, "worker_tel"), dialed().getDataString());
		screen.findViewById(R.id.tel_btn_3).performClick();
		assertEquals("tel:13700000001", dialed().getDataString());
	}

	@Test
	public void aDetailTheServerDoesNotGiveSaysSoAndItsButtonsWait() throws Exception {
		BJApp.tel = USER;
		OrderData gone = new OrderData();
		// An order number the server gives no detail for.
		gone.setOrder_num("1");
		MyOrderContentActivity detail = (MyOrderContentActivity) open(
				new Intent(RuntimeEnvironment.getApplication(), MyOrderContentActivity.class).putExtra("data", gone));
		settle();
		assertEquals("获取数据有误，请稍后再试!", toast());
		// With no detail loaded, none of the three buttons starts a screen.
		for (int button : new int[] { R.id.btnPay_2, R.id.btnCancel_2, R.id.btnResupply_2 }) {
			detail.findViewById(button).performClick();
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void orderDetailOpenedWithoutItsOrderLoadsNothing() {
		start(MyOrderDetailActivity.class);
		settle();
		// Without an order passed in, the screen shows no dialog.
		assertNull(dialog());
	}

	@Test
	public void refundRequestIsHeldByTheServer() throws Exception {
		String num = place(TO_PAY);
		server.markPaid(num);
		Activity refund = start(ApplyForRefundActivity.class, "ordernum", num, "price", order(num, "final_price"),
				"service_tel", "400-000-0000");
		// The text quotes the paid amount from the price extra.
		assertTrue(text(refund, R.id.editText1).contains("已支付金额为" + order(num, "final_price") + "元"));
		refund.findViewById(R.id.button2).performClick();
		assertEquals("tel:400-000-0000", dialed().getDataString());
		// Submitting sets refund_state 1 on the server and closes the screen.
		refund.findViewById(R.id.button1).performClick();
		settle();
		assertEquals("申请正在审核，请耐心等待。", toast());
		assertTrue(refund.isFinishing());
		assertEquals("1", order(num, "refund_state"));
	}

	@Test
	public void callsInTheWrongStateAreRefused() throws Exception {
		String num = place();
		MyOrderContentActivity detail = detail(num);
		place(); // (another order, so that this one is not the newest)
		post(Constant.ORDER_REMOVER, "step", "2", "order_num", num); // dispatched meanwhile
		// The detail still offers cancel from before dispatch; the server refuses and the state
		// remains 5.
		confirm(detail, R.id.btnCancel_2);
		assertEquals("订单当前状态为“已派车”，不能取消", toast());
		assertEquals("5", order(num, "order_state"));

		// Reopened while dispatched, the button offers start moving out; the server moves on
		// first, so the tap is refused and remover_state stays 2.
		detail = detail(num);
		post(Constant.USER_ORDER_NEW, "type", "out_begin", "order_num", num);
		confirm(detail, R.id.btnPay_2);
		assertEquals("订单当前状态为“正在搬出”，不能进行此操作", toast());
		assertEquals("2", order(num, "remover_state"));

		// Unpaid order with price 0: the request is refused and refund_state stays empty.
		Activity refund = start(ApplyForRefundActivity.class, "ordernum", num, "price", "0", "service_tel", "");
		refund.findViewById(R.id.button1).performClick();
		settle();
		assertEquals("订单尚未支付，不能申请退款", toast());
		assertEquals("", order(num, "refund_state"));

		String paid = place(TO_PAY);
		// The detail opens while the order waits for payment and is paid only afterwards, so the
		// stale pay button reaches an order already waiting for a rating.
		detail = detail(paid);
		server.markPaid(paid);
		detail.findViewById(R.id.btnPay_2).performClick(); // 立即支付 on a page left open
		settle();
		assertEquals("订单当前状态为“待评价”，不能进行此操作", toast());
	}
}
