/*
 * Starts the app as the launcher does, under Robolectric and against the test server inherited as
 * server, and checks each job of the first screens: the splash and its ad, the home screen's city
 * label and menu, the city list, the version check and its update download, the order button's
 * city gate, the exit dialog and the offline start. launch() idles the main looper past the
 * splash's fade and opens the screen it started, and the other helpers read the home screen's
 * title and menu from that result. Tests that publish a version or stop the server do so before
 * the flow they check.
 */
package com.my.daguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.daguanjia.service.UpdateService;
import com.my.daguanjia.util.Tools;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** The start: each job from the launcher on, against the backend replacement. */
public class StartTest extends AppTest {

	/** The splash, its fade, then the screen it opens. */
	private static Main_Activity launch() {
		LauncherActivity splash = start(LauncherActivity.class);
		// 1100 ms of looper time carries the splash past its fade, after which it has finished and
		// started the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(splash.isFinishing());
		return (Main_Activity) open(next());
	}

	private static String label(Main_Activity main) {
		return ((TextView) main.findViewById(R.id.textView_right)).getText().toString();
	}

	/** Taps the title's 菜单 button; the left menu's rows. */
	private static ListView menu(Main_Activity main) {
		// The 菜单 button is reached without an id, as the first child of the title bar holding
		// textView_right.
		tap(((ViewGroup) main.findViewById(R.id.textView_right).getParent()).getChildAt(0));
		return (ListView) main.findViewById(R.id.id_listview_categories);
	}

	private static void assertOpens(Class<?> screen) {
		assertEquals(screen.getName(), next().getComponent().getClassName());
	}

	@Test
	public void launchShowsTheAdThenHomeWithMenuAndLocatedCity() {
		Tools.setUserInfo(RuntimeEnvironment.getApplication(), "13800000000", "123456");
		LauncherActivity splash = start(LauncherActivity.class);
		ImageView ad = (ImageView) splash.findViewById(R.id.launcher_ad);
		// The ad comes from the server, so the test waits for its drawable before idling through
		// the fade.
		waitFor(() -> ad.getDrawable() != null); // AD type=open
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(splash.isFinishing());
		Main_Activity main = (Main_Activity) open(next());
		ImageView home = (ImageView) main.findViewById(R.id.imageBackground);
		waitFor(() -> home.getDrawable() != null); // AD type=index
		settle();
		assertNull(dialog()); // the seed's version is the app's
		assertEquals("成都市", label(main));
		menu(main);
		// The stored number and the account switch come first, then the five menu entries, with
		// the version last.
		assertEquals(Arrays.asList("13800000000", "切换帐号", "首页", "我的订单", "我的优惠劵", "我的积分", "联系客服",
				"更多", "V1.0"), texts(main.getSlidingMenu()));
	}

	@Test
	public void cityListRowOrLocatedCityReturnsHomeWithThatCity() {
		Main_Activity main = launch();
		settle();
		tap(main.findViewById(R.id.textView_right));
		CityListActivity cities = (CityListActivity) open(next());
		assertEquals(Arrays.asList("返回", "城市列表", "当前定位城市：", "成都市", "已开通城市", "成都市", "重庆市", "绵阳市"),
				texts(cities.getWindow().getDecorView()));
		ListView rows = (ListView) cities.findViewById(R.id.listView);
		// Row 1 is 重庆市, stored in BJApp.cityId as 2, and picking it reopens the home screen with
		// that label.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals("2", BJApp.cityId);
		main = (Main_Activity) open(next());
		assertEquals("重庆市", label(main));

		tap(main.findViewById(R.id.textView_right));
		cities = (CityListActivity) open(next());
		// The located city, 成都市, sets the id back to 1.
		tap(cities.findViewById(R.id.default_city));
		assertEquals("1", BJApp.cityId);
		assertEquals("成都市", label((Main_Activity) open(next())));
	}

	@Test
	public void newerVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
		// Version 1.1 on the server, above the app's 1.0, makes the check offer an update.
		server.publish("2", "1.1", "新增补单功能");
		launch();
		settle();
		Dialog offer = dialog();
		assertEquals("更新提示", text(offer, R.id.dialog_title));
		assertEquals("发现新版本 1.1 ,目前版本为1.0\n是否升级？\n更新内容有：新增补单功能", text(offer, R.id.dialog_message));
		tap(offer.findViewById(R.id.dialog_positive)); // 立刻体验
		// Robolectric records a started service without running it, so the test builds
		// UpdateService from that intent and runs one start command itself.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		Intent install = next();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent's path is read back to check that the download was written there.
		assertEquals("stand-in apk daguanjia.apk", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
	}

	@Test
	public void homeGateOpensOrderInSupportedCityAndToastsMsgElsewhere() {
		Main_Activity main = launch();
		settle();
		View order = main.findViewById(R.id.imageButton1);
		tap(order);
		// In 成都市 the tap opens the order screen.
		open(next()); // OrderRemoverActivity
		// The property is set only around this one startLocation call and cleared in finally, so
		// later tests keep the default location.
		System.setProperty("daguanjia.location", "39.904200,116.407400,北京市");
		try {
			BJApp.getApp().startLocation(); // the phone has moved
		} finally {
			System.clearProperty("daguanjia.location");
		}
		waitFor(() -> label(main).equals("北京市"));
		tap(order);
		assertEquals("您所在的城市暂未开通搬家服务，敬请期待。", toast());
	}

	@Test
	public void menuRowsAskToLogInWhenLoggedOutAndOpenContactAndMore() {
		Main_Activity main = launch();
		ListView rows = menu(main);
		assertEquals("登录", ((TextView) main.findViewById(R.id.btnChange)).getText().toString());
		// Rows 1 to 3 need a login, so each asks first and its positive button opens
		// LoginActivity; rows 4 and 5 open without one.
		for (int row = 1; row <= 3; row++) {
			rows.performItemClick(rows.getChildAt(row), row, row);
			Dialog tip = dialog();
			assertEquals("您还没有登录,马上登录?", text(tip, R.id.dialog_message));
			tap(tip.findViewById(R.id.dialog_positive));
			assertOpens(LoginActivity.class);
		}
		rows.performItemClick(rows.getChildAt(4), 4, 4);
		assertEquals("客服", ((TextView) open(next()).findViewById(R.id.t_title_tv)).getText().toString());
		rows.performItemClick(rows.getChildAt(5), 5, 5);
		assertEquals("更多", ((TextView) open(next()).findViewById(R.id.t_title_tv)).getText().toString());
		tap(main.findViewById(R.id.btnChange));
		assertOpens(LoginActivity.class);
	}

	@Test
	public void backKeyAsksThenClosesTheApp() {
		// Built without the splash, since only the back handling is checked.
		ActivityController<Main_Activity> controller = Robolectric.buildActivity(Main_Activity.class).setup();
		Main_Activity main = controller.get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog ask = dialog();
		assertEquals("您确定要退出客户端吗？", text(ask, R.id.dialog_message));
		assertFalse(main.isFinishing());
		tap(ask.findViewById(R.id.dialog_positive));
		assertTrue(main.isFinishing());
		controller.destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void offlineTheStartCarriesOnWithTheAppsOwnMessages() {
		stopServer();
		Context app = RuntimeEnvironment.getApplication();
		// Besides the stopped server, clearing the active network makes the phone report no
		// connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(LauncherActivity.class);
		assertEquals("你的网络好像不太好耶~~~", toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Main_Activity main = (Main_Activity) open(next());
		settle();
		// The version check offers nothing when it cannot reach the server.
		assertNull(dialog());
		assertEquals("成都市", label(main));
		tap(main.findViewById(R.id.imageButton1));
		// Offline, the order gate shows this message, not the unsupported-city one seen after
		// moving to 北京市.
		assertEquals("暂不支持当前城市，敬请期待。", toast());
		tap(main.findViewById(R.id.textView_right));
		CityListActivity cities = (CityListActivity) open(next());
		settle();
		assertNull(dialog()); // 数据加载中... is gone
		assertEquals(0, ((ListView) cities.findViewById(R.id.listView)).getCount());
	}

	@Test
	public void updateDownloadWithoutServerSaysItFailed() {
		server.publish("2", "1.1", "新增补单功能");
		launch();
		settle();
		tap(dialog().findViewById(R.id.dialog_positive));
		// The server stops after the offer is accepted but before the service runs, so only the
		// download fails.
		stopServer();
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		waitFor(() -> "下载失败，请稍后再试!".equals(toast()));
	}
}
