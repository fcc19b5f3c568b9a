/*
 * Drives the login, registration and password-change screens through their buttons against the
 * in-process backend. It then checks the toasts, which step views are visible, whether a user is
 * stored on the phone, and what the server recorded. Codes the server sends are read back with
 * server.lastCode. A toast read at once comes from a check on the phone, while until() waits for
 * one that a server reply shows.
 */
package com.my.daguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.my.daguanjia.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Accounts: log in with an SMS code, register, change password. */
public class AccountsTest extends AppTest {
	/**
	 * This phone is not in the seed data, so registering it creates a new account.
	 */
	private static final String NEW = "13911112222";

	@Before
	public void noVerification() {
		// Emptied so a test can wait for it to fill, which marks that the reply to the code
		// request has arrived.
		BJApp.verify_list = "";
		Tools.setLoginCityStart(RuntimeEnvironment.getApplication(), true); // the city was chosen before
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static boolean loggedIn() {
		return Tools.getUserInfo(RuntimeEnvironment.getApplication()) != null;
	}

	/** The menu's 登录 button, then the login screen. */
	private static LoginActivity loginScreen() {
		Main_Activity main = start(Main_Activity.class);
		tap(main.findViewById(R.id.btnChange));
		// Builds the activity named by the intent that the tap on btnChange started.
		return (LoginActivity) open(next());
	}

	/** Waits for the toast that a reply shows. */
	private static void until(String toast) {
		// Idles the main looper until the latest toast reads exactly this text, and fails after
		// waitFor's 10 s.
		waitFor(() -> toast.equals(toast()));
	}

	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void smsCodeLogsInThenMenuShowsPhoneAndOpensOrders() {
		LoginActivity login = loginScreen();
		type(login, R.id.editText1, NEW);
		Button verify = (Button) login.findViewById(R.id.buttonVerify);
		verify.performClick();
		// Read without waiting: the send toast comes up before the server's reply, which the wait
		// below waits for.
		assertEquals("发送成功", toast());
		assertFalse(verify.isEnabled()); // the countdown
		waitFor(() -> !BJApp.verify_list.isEmpty()); // SEND_VERIFY's reply
		assertFalse(loggedIn()); // not before the code is checked
		// Types the code the server issued for this phone.
		type(login, R.id.editTextVerify, server.lastCode(NEW));
		login.findViewById(R.id.logoButton).performClick();
		Main_Activity main = (Main_Activity) open(next());
		assertTrue(loggedIn());
		assertEquals(NEW, ((TextView) main.findViewById(R.id.logobutton)).getText().toString());
		assertEquals("切换帐号", ((TextView) main.findViewById(R.id.btnChange)).getText().toString());
		ListView rows = (ListView) main.findViewById(R.id.id_listview_categories);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals(MyOrderActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("", server.user(NEW).get("password")); // an SMS login has no password
	}

	@Test
	public void loginRefusesEmptyPhoneAndWrongCode() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.buttonVerify).performClick();
		assertEquals("请输入电话号码~", toast());
		type(login, R.id.editText1, NEW);
		login.findViewById(R.id.buttonVerify).performClick();
		waitFor(() -> !BJApp.verify_list.isEmpty());
		String code = server.lastCode(NEW);
		// Any code other than the issued one: 111111 if the issued code happens to be 000000,
		// otherwise 000000.
		type(login, R.id.editTextVerify, code.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.logoButton).performClick();
		until("验证码错误");
		assertFalse(loggedIn());
		// next() already took the login screen's intent, so any further activity started would
		// show up here.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginBeforeVerifyShowsTheRefusalAndStays() {
		LoginActivity login = loginScreen();
		type(login, R.id.editText1, NEW);
		type(login, R.id.editTextVerify, "123456");
		login.findViewById(R.id.logoButton).performClick();
		until("请先登录");
		assertFalse(login.isFinishing());
		assertFalse(loggedIn());
	}

	@Test
	public void registerInThreeStepsWithResendAndTreaty() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.registerBtn).performClick();
		RegisterActivity reg = (RegisterActivity) open(next());
		reg.findViewById(R.id.phone_btn).performClick();
		assertEquals("请输入手机号!", toast());
		type(reg, R.id.phone_num, NEW);
		reg.findViewById(R.id.phone_btn).performClick();
		until("短信发送成功，请注意查收!");
		// Step 2 appears only after the server reported the SMS as sent.
		assertTrue(shown(reg, R.id.step_2_view));
		String first = server.lastCode(NEW);
		reg.findViewById(R.id.code_btn).performClick();
		assertEquals("请输入验证码!", toast());
		reg.findViewById(R.id.re_send_code).performClick();
		until("短信重发成功，请注意查收!");
		// A resend issues a new code, and only the latest one is typed below.
		assertNotEquals(first, server.lastCode(NEW));
		type(reg, R.id.sms_num, server.lastCode(NEW));
		reg.findViewById(R.id.code_btn).performClick();
		until("验证成功!");
		assertTrue(shown(reg, R.id.step_3_view));
		reg.findViewById(R.id.cb).performClick();
		Intent treaty = next();
		assertEquals(WebViewActivity.class.getName(), treaty.getComponent().getClassName());
		assertEquals("注册协议", treaty.getStringExtra("title"));
		type(reg, R.id.pwd_et, "abc123");
		type(reg, R.id.repwd_et, "abc124");
		reg.findViewById(R.id.pwd_btn).performClick();
		// Read at once because the two passwords are compared on the phone before anything is
		// sent.
		assertEquals("确认密码与原密码不一致!", toast());
		type(reg, R.id.repwd_et, "abc123");
		reg.findViewById(R.id.pwd_btn).performClick();
		until("注册成功!");
		assertTrue(reg.isFinishing());
		assertEquals("abc123", server.user(NEW).get("password"));
	}

	@Test
	public void registerRefusesTakenPhoneAndWrongCode() {
		// Starts the register screen directly, without going through the login screen.
		RegisterActivity reg = start(RegisterActivity.class);
		// The seeded account, which is already registered.
		type(reg, R.id.phone_num, "13800000000");
		reg.findViewById(R.id.phone_btn).performClick();
		until("该手机号已注册");
		assertTrue(shown(reg, R.id.step_1_view));
		type(reg, R.id.phone_num, NEW);
		reg.findViewById(R.id.phone_btn).performClick();
		until("短信发送成功，请注意查收!");
		type(reg, R.id.sms_num, server.lastCode(NEW).equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.code_btn).performClick();
		until("验证码错误");
		assertTrue(shown(reg, R.id.step_2_view));
		// A failed code check leaves no account for the new phone.
		assertNull(server.user(NEW));
	}

	@Test
	public void changePasswordWithOldPasswordAndCode() {
		// The reset screen works on the phone in BJApp.tel, here the seeded account whose password
		// is 123456.
		BJApp.tel = "13800000000";
		ResetPwdActivity reset = start(ResetPwdActivity.class);
		assertEquals("修改密码", ((TextView) reset.findViewById(R.id.t_title_tv)).getText().toString());
		type(reset, R.id.org_pwd, "123456");
		// The old password is checked together with the code request, and a wrong one keeps the
		// screen at step 1, as the next test shows.
		reset.findViewById(R.id.phone_btn).performClick();
		until("短信发送成功，请注意查收!");
		type(reset, R.id.sms_num, server.lastCode("13800000000"));
		reset.findViewById(R.id.code_btn).performClick();
		until("验证成功!");
		assertTrue(shown(reset, R.id.step_3_view));
		type(reset, R.id.pwd_et, "654321");
		type(reset, R.id.repwd_et, "654321");
		reset.findViewById(R.id.pwd_btn).performClick();
		until("密码修改成功!");
		assertTrue(reset.isFinishing());
		assertEquals("654321", server.user("13800000000").get("password"));
	}

	@Test
	public void changePasswordRefusesWrongOldPassword() {
		BJApp.tel = "13800000000";
		ResetPwdActivity reset = start(ResetPwdActivity.class);
		type(reset, R.id.org_pwd, "000000");
		reset.findViewById(R.id.phone_btn).performClick();
		until("原密码错误");
		assertTrue(shown(reset, R.id.step_1_view));
		// The seeded password is unchanged.
		assertEquals("123456", server.user("13800000000").get("password"));
	}
}
