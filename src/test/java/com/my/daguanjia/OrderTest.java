/*
 * Drives the moving-order screen, OrderRemoverActivity, under Robolectric against the test server
 * inherited as server: the plans, workers, date, hours, route screen, confirmation and success
 * screen, and the route wizard's fragments hosted in the form's own container. The view helpers
 * share one field, form, which openForm or openWizard sets, so one of these must run first in each
 * test. Logging in goes through Tools.setUserInfo and BJApp.tel before the form opens. Steps that
 * send requests are followed by waitFor, settle or idle. Some tests hold the server's monitor, or
 * run held() calls late, so that a reply lands after the user has moved on.
 */
package com.my.daguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.my.daguanjia.fragment.DistanceFragment;
import com.my.daguanjia.fragment.OrderBaseFragment;
import com.my.daguanjia.fragment.OrderDetailFragment;
import com.my.daguanjia.util.Tools;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Placing a moving order: from the home page's button through the form, the confirmation, success;
 * and the route's wizard, from DistanceFragment to OrderDetailFragment.
 */
public class OrderTest extends AppTest {
	/**
	 * The current form's controller, replaced by each openForm or openWizard; lifecycle calls such
	 * as pause, resume, recreate and saveInstanceState go through it.
	 */
	private ActivityController<OrderRemoverActivity> form;

	@Before
	public void clearPages() {
		// OrderRemoverActivity.list is static and outlives a test, so emptying it here lets the
		// rotation test count only the form it made itself.
		OrderRemoverActivity.list.clear();
	}

	/** Logs the demo user in as the app keeps a login. */
	private static void logIn() {
		// The login is kept both where Tools stores it and in BJApp.tel; the form prefills its
		// phone field from this number, as the first test checks.
		Tools.setUserInfo(RuntimeEnvironment.getApplication(), "13800000000", "123456");
		BJApp.tel = "13800000000";
	}

	/** The home page's order button; the form once its plans are in. */
	private void openForm() {
		Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
		// In StartTest, tapping the order button before the city is known to be supported only
		// shows a toast, so the tap waits for this.
		waitFor(BJApp::isCitySupported); // located in a city that has the service
		tap(main.findViewById(R.id.imageButton1));
		// The form is built from the intent the tap started, so it gets whatever extras the home
		// screen put in.
		form = Robolectric.buildActivity(OrderRemoverActivity.class, next()).setup();
		// Rows appear only once the plans have come back from the server, so plan() depends on
		// this wait to find a row.
		waitFor(() -> ((ListView) form.get().findViewById(R.id.listview)).getChildCount() > 0); // CAR_TYPE
	}

	private String text(int id) {
		return ((TextView) form.get().findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) form.get().findViewById(id)).setText(text);
	}

	/** The form's start (selectStart) or end (selectEnd) through the route screen. */
	private void route(int field, String place) {
		tap(form.get().findViewById(field));
		// Which of the route screen's two fields gets the place follows the form field that was
		// tapped.
		BJRoutePlanActivity plan = (BJRoutePlanActivity) open(next());
		((EditText) plan.findViewById(field == R.id.selectStart ? R.id.route_start : R.id.route_end)).setText(place);
		plan.findViewById(R.id.route_ok).performClick();
		waitFor(plan::isFinishing);
		// Pauses and resumes the form as happens when the route screen closes over it; the tests
		// read the chosen place only after this.
		form.pause().resume();
	}

	/** Switches the plan row on. */
	private View plan(int row) {
		ListView plans = (ListView) form.get().findViewById(R.id.listview);
		// setSelection scrolls the row into view and idle() lays it out; only visible rows are
		// children, so the child index is the row minus the first visible position, e.g. row 2
		// with row 1 on top is child 1.
		plans.setSelection(row);
		idle();
		View view = plans.getChildAt(row - plans.getFirstVisiblePosition());
		tap(view.findViewById(R.id.togglebutton));
		return view;
	}

	/** Taps 下一步; the title it leads to. */
	private void nextStep(String title) {
		tap(form.get().findViewById(R.id.tv_title_right));
		// A refused step keeps the title 填写详细信息, so that wait passes at once; moving on to 确认订单
		// needs the server's reply, hence a wait and not a plain check.
		waitFor(() -> title.equals(text(R.id.tv_title_tv)));
		// The butGo button must be shown exactly when the title is 确认订单, so a refusal that stays
		// on the form also proves no confirmation appeared.
		assertEquals(title.equals("确认订单"), confirmationShown());
	}

	private boolean confirmationShown() {
		View go = form.get().findViewById(R.id.butGo);
		// Before the confirmation exists the lookup can give null, which counts as not shown.
		return go != null && go.isShown();
	}

	private void back() {
		// A full key press, down then up, runs the activity's own back handling, which steps back
		// from the confirmation or leaves the screen.
		form.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void placeAnOrderFromHomeToSuccess() {
		logIn();
		openForm();
		assertEquals("50元/小时/人", text(R.id.tv_selectWorker));
		View row = plan(1);
		assertEquals(Arrays.asList("3米厢车", "3米厢车", "车型起步价：200", "260", "适合一室一厅，约6立方", "点击查看套餐详情"),
				texts(row).subList(0, 6));
		// The strike-through is a paint flag, not part of the text, so it is tested on
		// getPaintFlags with a bit mask.
		assertTrue((((TextView) row.findViewById(R.id.textView4)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("3米厢车", text(R.id.selectPlans));
		assertEquals("2", text(R.id.tv_jiajian)); // the plan's worker minimum
		// btn_jian stops at the plan's minimum and btn_jia adds one: 2, still 2, then 3, 4, and
		// one less gives 3.
		tap(form.get().findViewById(R.id.btn_jian));
		assertEquals("2", text(R.id.tv_jiajian));
		tap(form.get().findViewById(R.id.btn_jia));
		tap(form.get().findViewById(R.id.btn_jia));
		tap(form.get().findViewById(R.id.btn_jian));
		assertEquals("3", text(R.id.tv_jiajian));

		// The date starts on tomorrow; the dialog then picks two days later, and the order must
		// carry that day.
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		assertEquals(tomorrow.toString(), text(R.id.selectTime));
		tap(form.get().findViewById(R.id.selectTime));
		DatePickerDialog date = (DatePickerDialog) dialog();
		LocalDate day = tomorrow.plusDays(2);
		// DatePickerDialog months count from 0 while getMonthValue counts from 1, hence the minus
		// one.
		date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(day.toString(), text(R.id.selectTime));
		assertEquals("9 点", text(R.id.selectTimeHours));
		tap(form.get().findViewById(R.id.selectTimeHours));
		Dialog hours = dialog();
		NumberPicker picker = (NumberPicker) hours.findViewById(R.id.hours_picker);
		// The hours picker runs from 8 to 19 and starts on 9, matching 9 点; the chosen 10 is then
		// shown as 10点, with no space.
		assertEquals(Arrays.asList(8, 19, 9), Arrays.asList(picker.getMinValue(), picker.getMaxValue(), picker.getValue()));
		picker.setValue(10);
		hours.findViewById(R.id.hours_positive).performClick();
		assertEquals("10点", text(R.id.selectTimeHours));
		type(R.id.inputUserName, "王先生");
		assertEquals("13800000000", text(R.id.editTextTel));
		// The typed number replaces the prefilled login number and becomes client_tel, while the
		// order is still listed under the login number.
		type(R.id.editTextTel, "13911112222");
		route(R.id.selectStart, "天府广场");
		route(R.id.selectEnd, "成都东站");
		assertEquals("天府广场", text(R.id.selectStart));
		assertEquals("成都东站", text(R.id.selectEnd));

		nextStep("确认订单");
		assertEquals(Arrays.asList("上一步", ""), Arrays.asList(text(R.id.tv_title_left), text(R.id.tv_title_right)));
		// Reaching 确认订单 has already created the order on the server, in order_state 1; the later
		// butGo only changes that state.
		String num = server.orders("13800000000").get(0);
		Map<String, Object> o = server.order(num);
		assertEquals(Arrays.asList("1", day.toString(), "10", "王先生", "13911112222", "2", "3", "成都市", "104.06584,30.65742",
				"成都市成华区成都东站", "7.9公里"),
				Arrays.asList(o.get("order_state"), o.get("remover_date"), o.get("remover_clock"), o.get("client_name"),
						o.get("client_tel"), o.get("car_type"), o.get("worker_count"), o.get("begin_poi_city"),
						o.get("begin_poi_point"), o.get("end_poi_address"), o.get("mileage_info")));
		assertEquals("￥" + o.get("estimate_price"), text(R.id.textZJ));
		assertEquals("(" + o.get("estimate_price_intro") + ")", text(R.id.textZJ_2));
		assertEquals("初始价格：￥" + o.get("total_price"), text(R.id.ordrer_finish_price));
		// The worker line is 3 workers × 2 hours × 50 元 = ￥300.00, the 3米厢车 plan adds its ￥200.00
		// base, and the 7.9 km route costs ￥40.00.
		assertEquals(Arrays.asList("王先生", "13911112222", "天府广场", "成都东站", "7.9公里", "￥40.00", "3人×2小时×50元/小时/人",
				"￥300.00", "3米厢车", "￥200.00"),
				Arrays.asList(text(R.id.tvName), text(R.id.textTel), text(R.id.textStart), text(R.id.textEnd),
						text(R.id.textLC), text(R.id.textLC_2), text(R.id.Tv_worker), text(R.id.Tv_worker_price),
						text(R.id.LinLayoutTextView01), text(R.id.LinLayoutTextView01_2)));

		CheckBox agree = (CheckBox) form.get().findViewById(R.id.agree);
		agree.performClick(); // the terms unticked: no order
		tap(form.get().findViewById(R.id.butGo));
		settle();
		assertEquals("请阅读并同意《退款与赔偿细则》", toast());
		// Unticked, the state stays 1; ticked again, butGo moves it to 5 and opens the success
		// screen.
		assertEquals("1", server.order(num).get("order_state"));
		agree.performClick();
		tap(form.get().findViewById(R.id.butGo));
		// The form finishes once the order is placed, so this wait times the read of the next
		// intent.
		waitFor(form.get()::isFinishing);
		Intent success = next();
		assertEquals(OrderSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals("5", server.order(num).get("order_state"));
		OrderSuccessActivity done = (OrderSuccessActivity) open(success);
		assertEquals("订单编号:" + num, ((TextView) done.findViewById(R.id.tv_dingdan)).getText().toString());
		tap(done.findViewById(R.id.tv_chakan));
		assertEquals(MyOrderActivity.class.getName(), next().getComponent().getClassName());
		// The success screen is opened again from the same intent, since the first copy has
		// already moved on to MyOrderActivity.
		done = (OrderSuccessActivity) open(success);
		tap(done.findViewById(R.id.t_right_tv)); // 关闭
		assertEquals(Main_Activity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void formRefusesInOrderThenAsksToLogInAndEachRefusalLeavesBackWorking() {
		openForm();
		// Logged out, the phone field starts empty.
		assertEquals("", text(R.id.editTextTel));
		String[] refusals = { "请输入电话号码", "请选择套餐", "请选择起点", "请选择终点" };
		// Each round fills one more field before tapping 下一步, so the refusals come in the order
		// phone, plan, start, end.
		for (int i = 0; i < refusals.length; i++) {
			if (i == 1) {
				type(R.id.editTextTel, "13900000001");
			} else if (i == 2) {
				plan(0);
			} else if (i == 3) {
				route(R.id.selectStart, "春熙路");
			}
			nextStep("填写详细信息");
			assertEquals(refusals[i], toast());
		}
		// With every field filled but no login, 下一步 asks the user to log in instead of refusing.
		route(R.id.selectEnd, "武侯祠");
		nextStep("填写详细信息");
		Dialog ask = dialog();
		assertEquals("您还没有登录,马上登录?", text(ask, R.id.dialog_message));
		tap(ask.findViewById(R.id.dialog_positive));
		LoginActivity login = (LoginActivity) open(next());
		assertEquals("13900000001", ((TextView) login.findViewById(R.id.editText1)).getText().toString());
		login.findViewById(R.id.buttonVerify).performClick();
		// After verify is tapped the test waits for BJApp.tel to hold the number, then types the
		// code the server last issued for it.
		waitFor(() -> BJApp.tel.equals("13900000001"));
		((EditText) login.findViewById(R.id.editTextVerify)).setText(server.lastCode("13900000001"));
		login.findViewById(R.id.logoButton).performClick();
		waitFor(login::isFinishing); // back to the form, logged in

		// With the server stopped, the step fails with the app's message, and one back press still
		// closes the form.
		stopServer();
		nextStep("填写详细信息");
		waitFor(() -> "获取数据有误，请稍后再试!".equals(toast()));
		back();
		assertTrue(form.get().isFinishing());
	}

	@Test
	public void previousStepKeepsTheFormAndNextShowsTheSameConfirmationAgain() {
		logIn();
		openForm();
		// Counting before the steps lets the test show that going back and forward again adds only
		// one order.
		int orders = server.orders("13800000000").size();
		View row = plan(2);
		// The plan's name opens a web page titled with that plan, pointing at car_intro.php with
		// its carid.
		tap(row.findViewById(R.id.textViewLinear)); // the plan's name: its page
		Intent intro = next();
		assertEquals(WebViewActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("4.2米厢车", intro.getStringExtra("title"));
		assertTrue(intro.getStringExtra("url").endsWith("/Api/web/car_intro.php?carid=3"));
		route(R.id.selectStart, "宽窄巷子");
		route(R.id.selectEnd, "四川大学");
		nextStep("确认订单");
		// 上一步 restores the form's title bar and keeps every chosen value.
		tap(form.get().findViewById(R.id.tv_title_left)); // 上一步
		assertEquals(Arrays.asList("首页", "填写详细信息", "下一步"),
				Arrays.asList(text(R.id.tv_title_left), text(R.id.tv_title_tv), text(R.id.tv_title_right)));
		assertFalse(confirmationShown());
		assertEquals(Arrays.asList("4.2米厢车", "宽窄巷子", "四川大学", "2"),
				Arrays.asList(text(R.id.selectPlans), text(R.id.selectStart), text(R.id.selectEnd), text(R.id.tv_jiajian)));
		nextStep("确认订单");
		assertEquals("上一步", text(R.id.tv_title_left));
		assertEquals(orders + 1, server.orders("13800000000").size()); // shown again, not placed again
		// From the confirmation, back returns to the form first; only the second back leaves.
		back();
		assertEquals("填写详细信息", text(R.id.tv_title_tv));
		assertFalse(confirmationShown() || form.get().isFinishing());
		back();
		assertTrue(form.get().isFinishing());
	}

	@Test
	public void nearbyAfterTheFormsEndShowsBothRouteFields() {
		logIn();
		openForm();
		// Only an end is set on the form before the nearby screen opens, yet the route screen must
		// still show both fields.
		route(R.id.selectEnd, "成都东站");
		MBanjiaActivity home = start(MBanjiaActivity.class);
		home.findViewById(R.id.acm_near).performClick(); // 附近
		BJRoutePlanActivity plan = (BJRoutePlanActivity) open(next());
		assertEquals("路线规划", ((TextView) plan.findViewById(R.id.t_title_tv)).getText().toString());
		assertTrue(plan.findViewById(R.id.route_start).isShown());
		assertTrue(plan.findViewById(R.id.route_end).isShown());
	}

	/** The route's wizard, which no screen opens: its first step, DistanceFragment, on the form's screen. */
	private void openWizard() {
		logIn();
		// Built without the home screen's intent; only its container is used to host the wizard.
		form = Robolectric.buildActivity(OrderRemoverActivity.class).setup();
		FragmentManager fm = form.get().getSupportFragmentManager();
		fm.beginTransaction().add(R.id.ac_order_remover_con, DistanceFragment.newInstance("天府广场", "成都东站", "7.9"))
				.addToBackStack(null).commit();
		// Runs the commit now, so step() finds DistanceFragment without idling the looper.
		fm.executePendingTransactions();
		settle();
	}

	/** The wizard's step on top. */
	private Fragment step() {
		// Every step goes into this one container, so the fragment found by its id is the step on
		// top.
		return form.get().getSupportFragmentManager().findFragmentById(R.id.ac_order_remover_con);
	}

	/** The top step's 下一步 (with a contact name on UserInfoFragment), or on OrderDetailFragment its coupon. */
	private void forward() {
		View view = step().getView();
		// Typing a contact name on the step that has relate_name lets its 下一步 go on.
		if (view.findViewById(R.id.relate_name) != null) {
			((EditText) view.findViewById(R.id.relate_name)).setText("王先生");
		}
		view.findViewById(step() instanceof OrderDetailFragment ? R.id.yhm_str : R.id.next_btn).performClick();
		idle();
	}

	@Test
	public void routeWizardGoesOnOnlyWithItsOrderAndPlacesItForTodayWhileTheAppIsAway() {
		openWizard();
		// While the server's monitor is held, the order request gets no reply, so 下一步 is refused
		// with the error and the wizard stays on OrderBaseFragment.
		synchronized (server) { // its order (step 2) on its way: the user cancels the wait, types the addresses
			forward();
			dialog().cancel();
			((EditText) step().getView().findViewById(R.id.s_start)).setText("天府广场");
			((EditText) step().getView().findViewById(R.id.e_start)).setText("成都东站");
			forward();
			assertEquals("获取数据有误，请稍后再试!", toast());
			assertTrue(step() instanceof OrderBaseFragment);
		}
		// Once the monitor is released, settle lets the held reply land before the steps go on.
		settle();
		forward(); // CarInfoFragment
		settle();
		forward(); // UserInfoFragment
		settle();
		String today = LocalDate.now().toString();
		// The contact step dates the order today.
		assertEquals(today, ((TextView) step().getView().findViewById(R.id.order_pre)).getText().toString());
		synchronized (server) {
			forward();
			form.pause().saveInstanceState(new Bundle()).stop(); // home while step 5 runs
		}
		// The reply lands while the activity is stopped; after restart the form must show
		// OrderDetailFragment with three price rows and the server must hold the order dated
		// today.
		settle();
		form.restart().resume();
		assertTrue(step() instanceof OrderDetailFragment);
		assertEquals(3, ((ViewGroup) step().getView().findViewById(R.id.price_view)).getChildCount());
		assertEquals(today, server.order(server.orders("13800000000").get(0)).get("remover_date"));
	}

	@Test
	public void leavingTheRouteWizardWhileAStepsRequestRunsLeavesTheScreen() {
		// steps is how many steps pass before the one left mid-request, so each of the five steps'
		// requests is tried in turn.
		for (int steps = 0; steps < 5; steps++) {
			openWizard();
			for (int i = 0; i < steps; i++) {
				forward();
				settle();
			}
			synchronized (server) { // the step's reply comes after the user left
				forward();
				// Back runs while the monitor is held, so the reply can only arrive after the user
				// has left.
				back();
			}
			settle();
			assertTrue(form.get().isFinishing());
		}
	}

	@Test
	public void turningThePhoneKeepsOneFormThatStillOrders() {
		logIn();
		openForm();
		// recreate acts as the rotation: the plans load again, the container must hold one
		// fragment and the static list one form.
		form.recreate();
		waitFor(() -> ((ListView) form.get().findViewById(R.id.listview)).getChildCount() > 0);
		assertEquals(1, ((ViewGroup) form.get().findViewById(R.id.ac_order_remover_con)).getChildCount());
		assertEquals(1, OrderRemoverActivity.list.size());
		fill();
		nextStep("确认订单");
	}

	/** A plan and a route, all 下一步 needs. */
	private void fill() {
		// Row 1 plus a start and an end are what 下一步 needs once the login has prefilled the phone.
		plan(1);
		route(R.id.selectStart, "天府广场");
		route(R.id.selectEnd, "成都东站");
	}

	@Test
	public void leavingWhileThePlansLoadTheOrderIsSentOrConfirmedIsNoCrash() {
		logIn();
		Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
		waitFor(BJApp::isCitySupported);
		tap(main.findViewById(R.id.imageButton1));
		// held() is taken before the form starts and its Runnable is run only after back(), in
		// each of the three cases below.
		Runnable calls = held();
		form = Robolectric.buildActivity(OrderRemoverActivity.class, next()).setup();
		back(); // while the plans load
		calls.run(); // their results reach a fragment that has left the screen
		assertTrue(form.get().isFinishing());

		openForm();
		fill();
		calls = held();
		// Second case: the order request is out when back is pressed.
		tap(form.get().findViewById(R.id.tv_title_right)); // 下一步: the order is sent
		back(); // meanwhile
		calls.run();
		assertTrue(form.get().isFinishing());

		openForm();
		fill();
		nextStep("确认订单");
		calls = held();
		// Third case: the order is sent from the confirmation, then two back presses leave through
		// the form.
		tap(form.get().findViewById(R.id.butGo));
		back(); // to the form
		back(); // and away
		calls.run();
		assertTrue(form.get().isFinishing());
	}
}
