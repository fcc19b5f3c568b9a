/*
 * Opens the contact, More, About and feedback screens, taps their list rows, and checks what each
 * row starts. Web pages are checked by title and loaded URL, along with the dial intent, the
 * update service and the feedback the server received. The update test publishes a newer version
 * between two checks, so the same About row gives first the latest-version toast and then the
 * offer dialog.
 */
package com.my.daguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.my.daguanjia.config.Constant;
import com.my.daguanjia.service.UpdateService;
import com.my.daguanjia.util.Tools;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Contact the service; More's information pages, About, the update check, feedback. */
public class ContactMoreTest extends AppTest {

	/** Taps a row of the screen's list (More and About: listView1). */
	private static void row(Activity screen, int row) {
		ListView rows = (ListView) screen.findViewById(R.id.listView1);
		// Passes the child at the row's index as its view, which matches the position only while
		// the list shows row 0 first.
		rows.performItemClick(rows.getChildAt(row), row, row);
		idle();
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.t_title_tv)).getText().toString();
	}

	/** The web page the row opens: its title and the URL its WebView loads. */
	private static void assertPage(Activity screen, int row, String title, String url) {
		row(screen, row);
		// Builds the page from the intent the row started, so the title and URL checks cover what
		// the row put into it.
		Activity page = open(next());
		assertEquals(WebViewActivity.class, page.getClass());
		assertEquals(title, title(page));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_view)).getLastLoadedUrl());
	}

	@Test
	public void contactShowsServicePhoneAndItsButtonDialsIt() {
		TelActivity tel = start(TelActivity.class);
		// Waits until the screen's AsyncTasks are through and their results are shown before its
		// texts are read.
		settle();
		assertEquals(Arrays.asList("返回", "客服", "客服电话", "400-000-0000", "客服时间：每天8:00-20:00，搬家遇到问题请随时致电。",
				"拨打客服电话"), texts(tel.getWindow().getDecorView()));
		tel.findViewById(R.id.tel_btn).performClick();
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void moreOpensInformationPagesAndAboutWithVersionAndItsPage() {
		MoreMeanActivity more = start(MoreMeanActivity.class);
		assertPage(more, 2, "收费标准", "http://www.app-api.example/Api/web/price_list.php?android=1");
		assertPage(more, 3, "退款与赔偿细则", "http://www.app-api.example/Api/web/payback.php?android=1");
		assertPage(more, 4, "软件使用许可协议", "http://www.app-api.example/Api/web/license.php?android=1");
		row(more, 0);
		AboutActivity about = (AboutActivity) open(next());
		assertEquals("关于大管家", title(about));
		assertEquals("版本号：V1.0", ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		assertPage(about, 0, "关于大管家", "http://www.app-host.example/Api/web/about.php?android=1");
	}

	@Test
	public void updateCheckSaysLatestThenOffersNewerVersionAndDownloadsIt() {
		AboutActivity about = start(AboutActivity.class);
		row(about, 2);
		// With no newer version published, the check ends in this toast.
		waitFor(() -> "已经是最新版本了!".equals(toast()));
		server.publish("2", "1.1", "新增补单功能");
		row(about, 2);
		waitFor(() -> dialog() != null);
		Dialog offer = dialog();
		// The dialog puts the published version beside the installed 1.0 and adds the change note.
		assertEquals("发现新版本 1.1 ,目前版本为1.0\n是否升级？\n更新内容有：新增补单功能", text(offer, R.id.dialog_message));
		tap(offer.findViewById(R.id.dialog_positive));
		// Accepting starts UpdateService with the apk's address under Constant.BASE.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(Constant.BASE + "/Api/download/daguanjia.apk", update.getStringExtra("url"));
	}

	@Test
	public void feedbackFromMenuMoreAboutReachesTheServerWithTheUserAndCloses() {
		Tools.setUserInfo(RuntimeEnvironment.getApplication(), "13800000000", "123456");
		start(LauncherActivity.class);
		// Moves Robolectric's clock 1.1 s so the launcher's delayed start of the main screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the splash's fade
		Activity main = open(next());
		ListView menu = (ListView) main.findViewById(R.id.id_listview_categories);
		menu.performItemClick(menu.getChildAt(5), 5, 5); // 更多
		Activity more = open(next());
		row(more, 0);
		// Row 0 of More opens About, and row 1 of About opens the feedback screen.
		row(open(next()), 1);
		FeedBackActivity feedback = (FeedBackActivity) open(next());
		// The &, % and + in the text check that the message reaches the server unchanged.
		String text = "师傅很准时 & 100% 满意+好评";
		((EditText) feedback.findViewById(R.id.et)).setText(text);
		feedback.findViewById(R.id.t_right_btn).performClick();
		settle();
		assertEquals("谢谢你的建议!", toast());
		assertTrue(feedback.isFinishing());
		// The first feedback record the server kept, holding the sender's phone and the content.
		Map<String, Object> sent = server.feedback().get(0);
		assertEquals("13800000000", sent.get("user"));
		assertEquals(text, sent.get("content"));
	}

	@Test
	public void emptyFeedbackIsRefusedAndNothingIsSent() {
		FeedBackActivity feedback = start(FeedBackActivity.class);
		feedback.findViewById(R.id.t_right_btn).performClick();
		settle();
		assertEquals("反馈内容不能为空!", toast());
		assertFalse(feedback.isFinishing());
		// The empty text is refused on the phone, so the server recorded nothing.
		assertTrue(server.feedback().isEmpty());
	}
}
