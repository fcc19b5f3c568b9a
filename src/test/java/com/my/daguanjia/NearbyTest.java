/*
 * Exercises the nearby-movers map and list, and ordering straight from a mover, against the test
 * server. Map and list tests first wait for BJApp.latLng, then wait for the server's movers to
 * show up as markers or rows before checking them. One test holds the server calls until the map
 * screen is destroyed, checking that late results add nothing. The ordering test walks the
 * two-step form: the order created on open, the route taken back through a result, the details
 * posted on next, and back navigation between the steps, including a send that fails after the
 * server stops.
 */
package com.my.daguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.my.daguanjia.entity.NearBjData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Nearby movers on the map and as a list, and ordering from a mover (OrderRemoverActivity_1). */
public class NearbyTest extends AppTest {

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void mapShowsTheMoversAndATapShowsNameAndDistance() {
		waitFor(() -> BJApp.latLng != null); // the device's fix, long there when a user gets here
		NearBJActivity map = start(NearBJActivity.class);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> baidu.getOverlays().size() == 6); // five movers (MOVER_NEARBY dt) and the own place
		Marker shu = null;
		// Only mover markers carry a NearBjData in their extra info, so the null check skips the
		// own-place marker; shu stays null if M001 is absent.
		for (Overlay o : baidu.getOverlays()) {
			Marker m = (Marker) o;
			if (m.getExtraInfo() != null && ((NearBjData) m.getExtraInfo().getSerializable("data")).getNum().equals("M001")) {
				shu = m;
			}
		}
		assertTrue(baidu.performMarkerClick(shu));
		View pop = baidu.getInfoWindow().getView();
		// The info window shows the mover's name with an arrow and its distance.
		assertEquals(Arrays.asList("蜀都搬家公司 >>", "  0.37km"), texts(pop));

		tap(map.findViewById(R.id.t_right_btn));
		assertEquals(NearBjListActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void leavingTheMapBeforeTheMoversArriveAddsNoMarkers() {
		waitFor(() -> BJApp.latLng != null);
		Runnable calls = held(); // MOVER_NEARBY waits until the screen is gone
		ActivityController<NearBJActivity> c = Robolectric.buildActivity(NearBJActivity.class).setup();
		BaiduMap baidu = ((MapView) c.get().findViewById(R.id.bmapView)).getMap();
		// The screen is torn down before the held calls run, so their results come back with no
		// screen and the map keeps no overlays.
		c.pause().stop().destroy();
		calls.run();
		assertEquals(0, baidu.getOverlays().size());
	}

	@Test
	public void listShowsTheNearestFirstDialsAndOrders() {
		waitFor(() -> BJApp.latLng != null); // the device's fix, long there when a user gets here
		NearBjListActivity list = start(NearBjListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter().getCount() == 5);
		List<String> titles = new ArrayList<>();
		// Each row is built as a fresh view, so titles are read without scrolling the list.
		for (int i = 0; i < 5; i++) {
			titles.add(text(lv.getAdapter().getView(i, null, lv), R.id.title));
		}
		assertEquals(Arrays.asList("蜀都搬家公司", "金牛蚂蚁搬家", "武侯顺达搬家", "天府大众搬家", "锦江安心搬家"), titles);
		View row = lv.getAdapter().getView(0, null, lv);
		// The nearest mover's row shows name, deal count and distance.
		assertEquals(Arrays.asList("蜀都搬家公司", "成交: ", "1286次", "  距离: 0.37km"), texts(row));

		tap(row.findViewById(R.id.call_btn));
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:028-80000001", dial.getDataString());

		// Position 1 is the second nearest mover, M002, whose number goes to the order screen as
		// the num extra.
		shadowOf(lv).performItemClick(1);
		Intent order = next();
		assertEquals(OrderRemoverActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("M002", order.getStringExtra("num"));
	}

	@Test
	public void orderFromAMoverSendsTheUsersDetailsAndTakesTheRoute() {
		BJApp.tel = "13800000000";
		// Opening the screen creates the order on the server, the account's first listed order,
		// and fills in the mover and user.
		OrderRemoverActivity_1 order = start(OrderRemoverActivity_1.class, "num", "M001");
		View screen = order.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.order_num).length() > 0);
		String num = text(screen, R.id.order_num);
		assertEquals(num, server.orders("13800000000").get(0));
		assertEquals("蜀都搬家公司", text(screen, R.id.remover_name));
		assertEquals("13800000000", text(screen, R.id.user_name));
		assertTrue(((RadioButton) order.findViewById(R.id.radioBtn1)).isChecked()); // the server's sex "1"

		// the start point opens the route screen for a result; both points and the distance come back
		order.findViewById(R.id.order_start).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(order).getNextStartedActivityForResult();
		// 13 is the request code the start point uses.
		assertEquals(13, asked.requestCode);
		ActivityController<BJRoutePlanActivity> c = Robolectric.buildActivity(BJRoutePlanActivity.class, asked.intent);
		// Naming the order screen as caller lets the route screen's result be read back from its
		// shadow.
		shadowOf(c.get()).setCallingActivity(order.getComponentName());
		BJRoutePlanActivity route = c.setup().get();
		((EditText) route.findViewById(R.id.route_start)).setText("天府广场");
		((EditText) route.findViewById(R.id.route_end)).setText("春熙路");
		route.findViewById(R.id.route_ok).performClick();
		waitFor(route::isFinishing);
		// The route's result is handed back by hand, filling both points and a 1.2 distance.
		shadowOf(order).receiveResult(asked.intent, shadowOf(route).getResultCode(), shadowOf(route).getResultIntent());
		assertEquals(Arrays.asList("天府广场", "春熙路", "1.2"), Arrays.asList(text(screen, R.id.order_start),
				text(screen, R.id.order_end), text(screen, R.id.order_distance)));

		((EditText) order.findViewById(R.id.relate_name)).setText("张三");
		((EditText) order.findViewById(R.id.order_tel)).setText("13900000000");
		((RadioButton) order.findViewById(R.id.radioBtn4)).setChecked(true);
		((RadioButton) order.findViewById(R.id.radioBtn6)).setChecked(true);
		// Next posts the details, then hides the base panel and shows the user info panel once the
		// server answers.
		order.findViewById(R.id.next_btn).performClick();
		View userInfo = order.findViewById(R.id.user_info);
		waitFor(() -> userInfo.getVisibility() == View.VISIBLE && !order.findViewById(R.id.base_info).isShown());
		Map<String, Object> o = server.order(num);
		// radioBtn4 and radioBtn6 are stored as remover_type and remover_class 2.
		assertEquals(Arrays.asList("张三", "1", "13800000000", "13900000000", "2", "2"),
				Arrays.asList(o.get("client_name"), o.get("user_sex"), o.get("client_tel"), o.get("urgent_tel"),
						o.get("remover_type"), o.get("remover_class")));

		order.onBackPressed(); // step 2 → 1: the route panel
		assertTrue(order.findViewById(R.id.distance).isShown());
		assertFalse(userInfo.isShown());
		assertFalse(order.isFinishing());
		stopServer(); // the details again, and they don't arrive: the route panel stays, the next tap sends again
		order.findViewById(R.id.next_btn).performClick();
		waitFor(() -> "获取数据有误，请稍后再试!".equals(toast()));
		// A second tap sends again; the route panel remains.
		order.findViewById(R.id.next_btn).performClick();
		settle();
		assertTrue(order.findViewById(R.id.distance).isShown());
		// Back from step 1 closes the screen.
		order.onBackPressed();
		assertTrue(order.isFinishing());
	}
}
