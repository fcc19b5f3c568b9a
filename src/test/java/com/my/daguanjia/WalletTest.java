/*
 * Logs the demo user in and opens the wallet screens from the home menu: the coupon list with its
 * two tabs, the credit balance and log, and the screen that converts credits into a coupon,
 * checked against the server's own records. home() stores the login, menu() opens a menu row's
 * screen and waits for it to load, and rows() flattens a list's visible rows into strings with
 * times replaced by T so they can be compared. Paging is driven with scrollToEnd, as a finger
 * would, or by tapping the list footer on a tall screen.
 */
package com.my.daguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.my.daguanjia.util.Tools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** My coupons, my credits and converting credits, from the home menu of the demo user. */
public class WalletTest extends AppTest {

	/**
	 * The number the server keeps the tests' 800 credits and seven coupons under.
	 */
	private static final String DEMO = "13800000000";

	/** The logged-in demo user's home. */
	private static Main_Activity home() {
		Tools.setUserInfo(RuntimeEnvironment.getApplication(), DEMO, "123456");
		Tools.setLoginCityStart(RuntimeEnvironment.getApplication(), true);
		Main_Activity main = start(Main_Activity.class);
		settle();
		return main;
	}

	/** The menu's row (2 我的优惠劵, 3 我的积分) and the screen it opens, loaded. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T menu(Main_Activity main, int row) {
		// The menu's button is found as the first child of the title bar that holds
		// textView_right, as in StartTest.
		tap(((ViewGroup) main.findViewById(R.id.textView_right).getParent()).getChildAt(0));
		ListView rows = (ListView) main.findViewById(R.id.id_listview_categories);
		rows.performItemClick(rows.getChildAt(row), row, row);
		// The cast to T is unchecked, so a wrong screen type fails only where the caller assigns
		// the result.
		T screen = (T) open(next());
		settle();
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.all_listView);
	}

	/** MyCouponActivity's tab (0 未使用, 1 已使用): its list. */
	private static ListView tab(MyCouponActivity coupons, int tab) {
		return (ListView) coupons.fragments.get(tab).getView().findViewById(R.id.all_listView);
	}

	private static <T> T last(List<T> rows) {
		return rows.get(rows.size() - 1);
	}

	/** The texts of the list's rows on screen, one string a row (the footer left out, times as T). */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only visible rows are children, so a child's adapter position is the first visible
			// position plus i; positions at or past the count minus the footers are footers and
			// are skipped, e.g. with 5 entries and one footer, positions 0 to 4 are kept and 5 is
			// not.
			if (list.getFirstVisiblePosition() + i < list.getAdapter().getCount() - list.getFooterViewsCount()) {
				// Times in the form yyyy-MM-dd HH:mm become T, so the assertions do not depend on
				// when the data was made.
				rows.add(String.join(" ", texts(row)).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "T"));
			}
		}
		return rows;
	}

	/** A finger drags the list up until its end shows, holds still, lets go; a page asked for comes. */
	private static void scrollToEnd(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The finger starts in the middle, 5 px above the list's bottom edge.
		int x = list.getWidth() / 2, y = list.getHeight() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 40 moves of 40 px, one every 20 ms, carry the finger 1600 px up in 800 ms.
		for (int i = 1; i <= 40; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		// A last move on the same spot at 2000 ms lets the finger rest, so lifting it gives no
		// fling and the list stops at its end.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y - 1600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 1600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list springs back, comes to rest
		settle();
	}

	@Test
	public void couponsShowBothKindsWithTheNextPageAtTheEndAndTheHelpPage() {
		MyCouponActivity coupons = menu(home(), 2);
		assertEquals(Arrays.asList("未使用的优惠卷", "已使用的优惠卷"), texts(coupons.findViewById(R.id.tabs)));
		ListView unused = tab(coupons, 0);
		// The first page holds 5 unused coupons; reaching the end asks for the next page, bringing
		// the count to 6.
		assertEquals(5, unused.getCount());
		assertEquals("优惠卷:YH100002 面值:10 使用范围:搬家订单 使用情况:未使用", rows(unused).get(0));
		scrollToEnd(unused);
		assertEquals(6, unused.getCount());
		scrollToEnd(unused);
		assertEquals("优惠卷:YH100007 面值:10 使用范围:搬家订单 使用情况:未使用", last(rows(unused)));
		Map<String, Object> used = last(server.coupons(DEMO)); // nuse ones first
		assertEquals("used", used.get("state"));
		// Seven coupons in all, six unused and one used; tab 1 shows only the used one, with its
		// time and order number.
		assertEquals(Arrays.asList("优惠卷:YH100001 面值:20 使用范围:搬家订单 使用情况:已使用 时间:T 订单号:" + used.get("order_num")), rows(tab(coupons, 1)));

		tap(coupons.findViewById(R.id.useDocu));
		Intent help = next();
		assertEquals("http://www.app-api.example/Api/web/coupon_intro.php?android=1", help.getStringExtra("url"));
		assertEquals("优惠券使用说明", text(open(help), R.id.t_title_tv));
	}

	@Test
	public void creditsShowBalanceAndLogWithTheNextPageAtTheEndAndByTheFooter() {
		Main_Activity main = home();
		CreditListActivity credits = menu(main, 3);
		assertEquals("当前积分：800", text(credits, R.id.jifeng));
		ListView log = list(credits);
		// getCount includes the footer, so one is taken off: the first page holds 5 entries.
		assertEquals(5, log.getCount() - 1);
		assertTrue(rows(log).get(0), rows(log).get(0).matches("操作:订单\\d+完成 原有积分:700 当前积分:800 积分变动:\\+100 时间:T"));
		scrollToEnd(log);
		assertEquals(6, log.getCount() - 1);
		assertEquals("操作:新用户赠送 原有积分:0 当前积分:300 积分变动:+300 时间:T", last(rows(log)));
		// The broadcast reloads the log from page 1, back to 5 entries.
		credits.sendBroadcast(new Intent("com.meyee.banjia.credit")); // the credits changed: page 1 again
		settle();
		assertEquals(5, log.getCount() - 1);

		credits.onBackPressed();
		// On a screen 1400 dp tall the first page and its footer fit, so the footer can be tapped
		// without scrolling.
		RuntimeEnvironment.setQualifiers("+h1400dp"); // a screen where the first page and its footer fit
		log = list(menu(main, 3));
		assertEquals(5, log.getCount() - 1);
		// The footer is the last child; tapping it loads the next page, 5 to 6 entries.
		tap(log.getChildAt(log.getChildCount() - 1)); // the footer, 点击加载更多
		settle();
		assertEquals(6, log.getCount() - 1);
	}

	@Test
	public void convertShowsTheOfferThenTheNewBalanceAndTheNewCouponUnderUnused() {
		Main_Activity main = home();
		tap(menu(main, 3).findViewById(R.id.detail)); // 积分兑换
		DHCreditActivity convert = (DHCreditActivity) open(next());
		settle();
		// The field starts at the whole balance of 800, and the intro states the rate of 10 元 per
		// 100 credits.
		assertEquals(Arrays.asList("800", "800", "每100积分可兑换10元优惠卷", "兑换的积分须为100的整数倍，兑换后优惠卷立即到账"),
				Arrays.asList(text(convert, R.id.credit_tv), text(convert, R.id.credit_et), text(convert, R.id.intro_1),
						text(convert, R.id.intro_2)));
		// Converting all 800 gives 800 / 100 × 10 = 80 元, drops the balance to 0 and opens the
		// credit log with the new entry on top.
		tap(convert.findViewById(R.id.credit_btn));
		CreditListActivity credits = (CreditListActivity) open(next());
		settle();
		assertTrue(convert.isFinishing());
		assertEquals("当前积分：0", text(credits, R.id.jifeng));
		assertEquals("操作:兑换80元优惠卷 原有积分:800 当前积分:0 积分变动:-800 时间:T", rows(list(credits)).get(0));

		credits.onBackPressed();
		ListView unused = tab(menu(main, 2), 0);
		// Two scrolls to the end bring in the new coupon, YH100008 worth 80, as the last unused
		// one.
		scrollToEnd(unused);
		scrollToEnd(unused);
		assertEquals("优惠卷:YH100008 面值:80 使用范围:搬家订单 使用情况:未使用", last(rows(unused)));
	}

	@Test
	public void convertRefusesAnEmptyAmountAndMoreThanTheBalance() {
		tap(menu(home(), 3).findViewById(R.id.detail));
		DHCreditActivity convert = (DHCreditActivity) open(next());
		settle();
		EditText amount = (EditText) convert.findViewById(R.id.credit_et);
		// An empty amount is refused on the screen itself.
		amount.setText("");
		tap(convert.findViewById(R.id.credit_btn));
		assertEquals("请输入要兑换的积分!", toast());
		// 900 is above the 800 balance: the toast names the balance and the screen stays open.
		amount.setText("900");
		tap(convert.findViewById(R.id.credit_btn));
		settle();
		assertEquals("积分不足，当前积分800", toast());
		assertFalse(convert.isFinishing());
		// The server is unchanged too: credit still 800 and still seven coupons.
		assertEquals("800", server.user(DEMO).get("credit"));
		assertEquals(7, server.coupons(DEMO).size());
	}
}
