/*
 * Starts MainActivity and its tab pages, the More screens, the announcement list, the QR scanner
 * and a group of simple screens. It checks what they show, which screens their taps start, and how
 * they behave with a malformed reply or with no server. Tab pages are built from the intents the
 * TabHost keeps, not hosted inside it. The scanner is fed preview frames drawn here with ZXing's
 * QR writer.
 */
package com.my.daguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.my.daguanjia.service.UpdateService;
import com.my.daguanjia.util.Tools;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The tab home: MainActivity's tabs, their pages and the screens around them. */
public class HomeTabsTest extends AppTest {

	/** The page of a tab: Robolectric's TabHost keeps each tab's intent, which the page starts from. */
	private static Activity tab(MainActivity main, int index) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The tab is switched first so that the shadow's current spec is the chosen tab's.
		tabs.setCurrentTab(index);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
		return open(spec.getContentAsIntent());
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.t_title_tv)).getText().toString();
	}

	private static void assertOpens(Class<?> screen) {
		assertEquals(screen.getName(), next().getComponent().getClassName());
	}

	/** Taps the dialog's 确定 after checking it asks to log in; the login screen comes next. */
	private static void confirmLogin() {
		// The latest showing dialog; text() fails if none is showing.
		Dialog tip = dialog();
		assertEquals("您还没有登录,马上登录?", text(tip, R.id.dialog_message));
		tap(tip.findViewById(R.id.dialog_positive));
		assertOpens(LoginActivity.class);
	}

	private static Activity more() {
		// Tab 2 is the More page.
		return tab(start(MainActivity.class), 2);
	}

	@Test
	public void tabsSwitchPagesAndHomeShowsTheTickerAndAsksToLogIn() {
		MainActivity main = start(MainActivity.class);
		assertEquals(Arrays.asList("首页", "我的管家", "更多"), texts(main.findViewById(android.R.id.tabhost)));
		assertEquals("个人中心", title(tab(main, 1)));
		assertEquals("更多", title(tab(main, 2)));
		Activity home = tab(main, 0);
		assertEquals("我要搬家", title(home));
		// The user count and the recent-moves list are filled from the server's replies, so they
		// are read only once all tasks are through.
		settle();
		String count = ((TextView) home.findViewById(R.id.ac_m_count)).getText().toString();
		assertTrue(count, count.matches("已有\\d+位用户通过大管家搬家"));
		ListView moves = (ListView) home.findViewById(R.id.ac_m_listview);
		assertTrue(moves.getCount() > 0);
		// Phones in the ticker show 138, four asterisks and the last four digits.
		assertTrue(texts(moves).get(0), texts(moves).get(0).matches("138\\*\\*\\*\\*\\d{4} 预约了.+"));
		// Logged out, so the nearby tile asks to log in first.
		home.findViewById(R.id.acm_near).performClick();
		confirmLogin();
	}

	@Test
	public void personalLoggedOutOffersLoginOnTheButtonAndEachRow() {
		Activity me = tab(start(MainActivity.class), 1);
		assertEquals(View.GONE, me.findViewById(R.id.ac_p_has_login).getVisibility());
		me.findViewById(R.id.ac_p_login_btn).performClick();
		assertOpens(LoginActivity.class);
		// The orders, coupons and credit rows each ask to log in, and each confirmation opens the
		// login screen.
		for (int row : new int[] { R.id.rl_1, R.id.rl_2, R.id.rl_4 }) {
			me.findViewById(row).performClick();
			confirmLogin();
		}
	}

	@Test
	public void personalLoggedInShowsPhoneAndCountsAndOpensRowsAndPasswordChange() {
		// A user is stored before the tab is built, so the page starts logged in.
		Tools.setUserInfo(RuntimeEnvironment.getApplication(), "13800000000", "123456");
		Activity me = tab(start(MainActivity.class), 1);
		settle();
		assertEquals(View.GONE, me.findViewById(R.id.ac_p_no_login).getVisibility());
		// The expected texts come from the server's seed: the credit, the order count, and the
		// count of coupons in state nuse.
		Object credit = server.user("13800000000").get("credit");
		assertEquals(Arrays.asList("个人中心", "用户手机：13800000000", "积分：" + credit, "我的订单",
				"" + server.orders("13800000000").size(), "我的优惠劵", "" + server.coupons("13800000000").stream()
						.filter(c -> c.get("state").equals("nuse")).count(), "我的积分", "(" + credit + ")"),
				texts(me.getWindow().getDecorView()));
		me.findViewById(R.id.rl_1).performClick();
		assertOpens(MyOrderActivity.class);
		me.findViewById(R.id.rl_2).performClick();
		assertOpens(MyCouponActivity.class);
		me.findViewById(R.id.rl_4).performClick();
		assertOpens(CreditListActivity.class);
		// detail opens the password change with the phone already filled in.
		me.findViewById(R.id.detail).performClick();
		Activity reset = open(next());
		assertEquals("修改密码", title(reset));
		assertEquals("13800000000", ((TextView) reset.findViewById(R.id.phone_num)).getText().toString());
	}

	@Test
	public void moreRowsOpenTheirPagesAndScreens() {
		Activity more = more();
		// Each entry holds an index into rows, the page title, and the page name in its URL.
		String[][] pages = { { "0", "关于大管家", "about" }, { "3", "常见问题", "faq" }, { "5", "新功能介绍", "whatsnew" },
				{ "7", "退款与赔偿细则", "payback" }, { "8", "价格列表", "price_list" }, { "10", "软件许可协议", "license" } };
		int[] rows = { R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4, R.id.rl_5, R.id.rl_6, R.id.rl_7, R.id.rl_8,
				R.id.rl_9, R.id.rl_10, R.id.rl_11 };
		for (String[] page : pages) {
			// Indexes count from 0, so 0 is rl_1 and 10 is rl_11.
			more.findViewById(rows[Integer.parseInt(page[0])]).performClick();
			Intent web = next();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			// Only the page path is checked, not the host or the query.
			assertTrue(web.getStringExtra("url").contains("/Api/web/" + page[2] + ".php?"));
			assertEquals(page[1], title(open(web)));
		}
		// Rows that open screens of the app rather than web pages: rl_2 the announcements, rl_5
		// feedback, rl_7 the scanner, and rl_10 OrderFenXiangActivity.
		more.findViewById(R.id.rl_2).performClick();
		assertEquals("大管家公告", title(open(next())));
		more.findViewById(R.id.rl_5).performClick();
		assertOpens(FeedBackActivity.class);
		more.findViewById(R.id.rl_7).performClick();
		assertOpens(CaptureActivity.class);
		more.findViewById(R.id.rl_10).performClick();
		assertOpens(OrderFenXiangActivity.class);
	}

	@Test
	public void moreUpdateCheckSaysLatestThenOffersNewerVersionAndDownloadsIt() {
		MoreActivity more = start(MoreActivity.class);
		more.findViewById(R.id.rl_3).performClick(); // 检查新版本
		waitFor(() -> "已经是最新版本了!".equals(toast()));
		server.publish("2", "1.3", "新增补单功能");
		more.findViewById(R.id.rl_3).performClick();
		waitFor(() -> dialog() != null);
		Dialog offer = dialog();
		// This screen's offer names only the new version, with no change note.
		assertEquals("大管家发现新版本 1.3 啦~~~", text(offer, R.id.dialog_message));
		offer.findViewById(R.id.dialog_positive).performClick(); // 马上升级
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("http://www.service.example/Api/download/daguanjia.apk", update.getStringExtra("url"));
	}

	@Test
	public void startWithANewerVersionOffersTheUpdate() {
		// Published before MainActivity starts, so the check it runs on start brings the offer.
		server.publish("2", "1.3", "新增补单功能");
		start(MainActivity.class);
		waitFor(() -> dialog() != null);
		assertEquals("车管家发现新版本 1.3 啦~~~", text(dialog(), R.id.dialog_message));
	}

	@Test
	public void announcementsOfTheCityPageByTheFooterAndARowOpensItsPage() {
		Activity more = more();
		more.findViewById(R.id.rl_2).performClick();
		NewsListActivity news = (NewsListActivity) open(next());
		settle();
		ListView list = (ListView) news.findViewById(R.id.listview);
		// The adapter also counts the footer row, hence the minus 1: the first page holds five
		// announcements.
		assertEquals(5, list.getAdapter().getCount() - 1);
		// Position 5, after the five rows, is the footer; clicking its view loads one more
		// announcement.
		list.getAdapter().getView(5, null, list).performClick(); // the footer, 点击加载更多
		settle();
		assertEquals(6, list.getAdapter().getCount() - 1);
		assertEquals(Arrays.asList("雨季搬家提示", "注意防潮", "浏览次数:2024-06-20"), texts(list.getAdapter().getView(5, null, list)));
		// The third row opens the page of the announcement with id 3.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent page = next();
		assertEquals("新闻浏览", page.getStringExtra("title"));
		assertEquals("http://www.news-service.example/Api/web/show_news.php?id=3&android=1", page.getStringExtra("url"));
	}

	@Test
	public void aMalformedAnnouncementListLeavesTheScreenWithNoRows() throws Exception {
		// The port is kept because the app still sends every call there.
		int port = server.port();
		stopServer(); // a server of its own on the port, answering every call with an object for its list
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		bad.createContext("/", x -> {
			// A well-formed reply whose list is an object instead of an array.
			byte[] reply = "{\"error\":\"\",\"errorcode\":\"\",\"list\":{}}".getBytes("UTF-8");
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		bad.start();
		try {
			NewsListActivity news = start(NewsListActivity.class);
			settle();
			// Only the footer is left, and the screen stays open.
			assertEquals(0, ((ListView) news.findViewById(R.id.listview)).getAdapter().getCount() - 1);
			assertFalse(news.isFinishing());
		} finally {
			// Stopped even when an assertion fails, so the next test's resetApp can start the
			// backend on this port again.
			bad.stop(0);
		}
	}

	/** The camera's next preview frame (NV21), white, with a QR code of the text if one is given. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane followed by half as many chroma bytes: 640 by 480
		// gives 307200 plus 153600.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					if (code.get(x, y)) {
						// Only luma bytes are made black; pixel (x, y) sits at y * width + x.
						frame[y * size.width + x] = 0;
					}
				}
			}
		}
		return frame;
	}

	@Test
	public void qrScanShowsTheTextOfTheCodeInTheCamerasFrame() throws Exception {
		more().findViewById(R.id.rl_7).performClick();
		CaptureActivity scanner = (CaptureActivity) open(next());
		// The scanner's private camera field, read by reflection.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// Hands the frame to the scanner's preview callback, as the camera would.
		shadowOf(camera).invokePreviewCallback(frame(camera, "大管家 https://example.com/q?1"));
		Activity result = open(next());
		assertTrue(scanner.isFinishing());
		assertEquals("二维码扫描", title(result));
		assertEquals("大管家 https://example.com/q?1",
				((TextView) result.findViewById(R.id.scan_result_text)).getText().toString());
	}

	@Test
	public void homeTilesShowTheAdsAndProjectsAndOpenCityListAndMoving() {
		// Lets BJApp's location fix arrive before the tiles screen asks for the city.
		idle(); // the location fix
		SortActivity sort = start(SortActivity.class);
		settle();
		assertEquals(Arrays.asList("大管家", "成都市", "我要搬家", "专业搬家 放心省心", "家具拆装", "敬请期待", "空调移机", "敬请期待"),
				texts(sort.getWindow().getDecorView()));
		assertEquals(2, ((ViewGroup) sort.findViewById(R.id.ad_dot)).getChildCount()); // AD type=index
		ViewGroup pager = (ViewGroup) sort.findViewById(R.id.ad_vp);
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				Drawable ad = ((ImageView) pager.getChildAt(i).findViewById(R.id.vc_image)).getDrawable();
				if (ad instanceof BitmapDrawable && ((BitmapDrawable) ad).getBitmap().getWidth() == 240) {
					return true; // the server's picture, not the placeholder
				}
			}
			return false;
		});
		tap(sort.findViewById(R.id.t_right_btn));
		assertOpens(CityListActivity.class);
		sort.findViewById(R.id.sort_banjia).performClick();
		assertEquals("我要搬家", title(open(next())));
	}

	@Test
	public void smallScreensOpenWithTheirTitlesAndCloseWithTheirBackButtons() {
		Object[][] screens = { { AboutCampActivity.class, "关于大本营" }, { DemoActivity.class, "工长大本营" },
				{ LevelActivity.class, "工长大本营" }, { DesignerActivity.class, "设计师团队" },
				{ PromotDetailActivity.class, "促销活动" }, { WorksDetailActivity.class, "设计作品详情" },
				{ ScanResultActivity.class, "二维码扫描" } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<Activity>) s[0], "RESULT", "扫到的文字");
			assertEquals(s[1], title(screen));
			tap(screen.findViewById(R.id.t_back_btn));
			assertTrue(s[1] + "", screen.isFinishing());
		}
		// The designer list holds ten rows right after start, without settle.
		assertEquals(10, ((ListView) start(DesignerActivity.class).findViewById(R.id.designer_lv)).getCount());
		assertEquals("扫到的文字", ((TextView) start(ScanResultActivity.class, "RESULT", "扫到的文字")
				.findViewById(R.id.scan_result_text)).getText().toString());
		SearchActivity search = start(SearchActivity.class);
		assertEquals(Arrays.asList("搜索"), texts(search.getWindow().getDecorView()));
		search.onBackPressed();
		assertTrue(search.isFinishing());
	}

	@Test
	public void aClosedScreenIsLetGoOnceDestroyed() {
		ActivityController<AboutCampActivity> camp = Robolectric.buildActivity(AboutCampActivity.class).setup();
		tap(camp.get().findViewById(R.id.t_back_btn));
		// Runs the rest of the lifecycle and drops the reference, so only BJApp's set could still
		// hold the activity.
		camp.pause().stop().destroy();
		camp = null;
		// Collects garbage on each pass until the entry leaves the set.
		waitFor(() -> {
			System.gc(); // BJApp's set of screens must not keep it
			return BJApp.activitySet.isEmpty();
		});
	}

	@Test
	public void aFrameWithoutACodeLeavesTheScannerOnAndTheNextFrameIsRead() throws Exception {
		CaptureActivity scanner = start(CaptureActivity.class);
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		// A frame without a code starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(scanner.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(camera, "第二帧的码"));
		assertEquals("第二帧的码", next().getStringExtra("RESULT"));
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void withoutTheServerTheTickerTilesAndAnnouncementsSayTheDataFailed() {
		stopServer();
		for (Class<? extends Activity> screen : Arrays.asList(MBanjiaActivity.class, SortActivity.class,
				NewsListActivity.class)) {
			// Clears earlier toasts so that each screen's own toast is read.
			ShadowToast.reset();
			start(screen);
			settle();
			// The screen's name is the failure message, so a failure shows which screen it was.
			assertEquals(screen.getSimpleName(), "获取数据有误，请稍后再试!", toast());
			assertNull(dialog()); // 数据加载中... is gone
		}
	}
}
