package com.my.daguanjia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pools;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.daguanjia.fragment.OrderBaseInfoFragment;
import com.my.daguanjia.util.BaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * Base of the app's tests: the app in Robolectric (BJApp from the manifest) against the backend
 * replacement in process.
 * <ul>
 * <li>{@link #server}: one BackendServer per JVM on a free port; {@code daguanjia.backend} points
 * config.Constant at it before any app class reads it, and http.proxyHost/http.proxyPort send the
 * app's full URLs on other hosts to it. Its data goes back to the seed before each
 * test; {@link #stopServer()} takes it away for one test (a phone without its server).</li>
 * <li>Robolectric keeps its sandbox, so app statics outlive a test: {@link #resetApp()} clears
 * those the jobs read (BJApp, BaseData, OrderBaseInfoFragment's route) before each test; add
 * yours there. BJApp's location fix and its CITY_LIST arrive once the main looper idles.</li>
 * <li>AsyncTasks run on real threads: {@link #waitFor} idles the main looper until a condition
 * holds (10 s, then fails); {@link #settle()} until no AsyncTask is left and their results are in.</li>
 * <li>{@link #start} a screen with string extras (name, value, ...), {@link #open} one from an
 * intent (other extras); {@link #next()} waits for the next activity the app starts; {@link #tap} touches a view as a finger
 * does (ACTION_DOWN, ACTION_UP; SubTitleBar needs it); {@link #toast()}, {@link #dialog()},
 * {@link #text(Dialog, int)}, {@link #texts(View)}: what the user reads.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendServer server;
	private static int port;
	private static boolean down;
	/** AsyncTasks handed to the pool and not yet through (their results are posted when done). */
	private static final AtomicInteger running = new AtomicInteger();
	/** The pool AsyncTasks go to, counted in {@link #running}. */
	private static final Executor COUNTED = task -> {
		running.incrementAndGet();
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			try {
				task.run();
			} finally {
				running.decrementAndGet();
			}
		});
	};

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			// a fresh connection each call, so a server taken down and back leaves no stale one
			System.setProperty("http.keepAlive", "false");
			server = BackendServer.start(0);
			port = server.port();
			System.setProperty("daguanjia.backend", "http://127.0.0.1:" + port);
			// the full URLs of the app's other hosts reach it as a proxy (127.* itself goes direct)
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + port);
		}
	}

	@Before
	public void resetApp() {
		if (down) {
			server = BackendServer.start(port);
			down = false;
		}
		server.reset();
		// touch mode on, as a finger leaves a phone, in every test alike (it outlives a test)
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// VelocityTracker's pool outlives a test, and Robolectric's tracker keeps the samples of
		// earlier gestures after clear(); with the clock back at its start they would count in the
		// next test's flings, so each test's views get new trackers
		Pools.SynchronizedPool<?> trackers = ReflectionHelpers.getStaticField(VelocityTracker.class, "sPool");
		while (trackers.acquire() != null) {
		}
		ShadowPausedAsyncTask.overrideExecutor(COUNTED);
		BJApp.tel = "";
		BJApp.pwd = "";
		BJApp.state = false;
		BJApp.cities = null;
		BJApp.city = "";
		BJApp.cityId = "";
		BJApp.cityTool = "";
		BJApp.IndexImageUrl = "";
		BJApp.activitySet.clear();
		BaseData.nowCity = null;
		OrderBaseInfoFragment.start = OrderBaseInfoFragment.end = null;
		OrderBaseInfoFragment.startAddress = OrderBaseInfoFragment.endAddress = null;
		OrderBaseInfoFragment.startPoin = OrderBaseInfoFragment.endPoin = null;
		OrderBaseInfoFragment.startLatlng = OrderBaseInfoFragment.endLatlng = null;
		OrderBaseInfoFragment.City = OrderBaseInfoFragment.mileage = null;
	}

	/** No server for the rest of this test; the next test has it back with the seed data. */
	protected static void stopServer() {
		server.stop();
		down = true;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20); // a real pause: SystemClock.sleep only moves Robolectric's clock
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Idles until no AsyncTask is left and their results are in. */
	protected static void settle() {
		waitFor(() -> {
			if (running.get() > 0) {
				return false;
			}
			idle();
			return running.get() == 0;
		});
	}

	/** The visible texts under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	protected static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return open(intent);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(screen, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the app starts (waits for it). */
	protected static Intent next() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	protected static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog shown last, or null. */
	protected static Dialog dialog() {
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	protected static String text(Dialog dialog, int id) {
		assertNotNull("no dialog", dialog);
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The AsyncTasks the app starts from now on wait; running the result lets them go and idles. */
	protected static Runnable held() {
		List<Runnable> calls = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(calls::add);
		return () -> {
			ShadowPausedAsyncTask.overrideExecutor(COUNTED);
			calls.forEach(Runnable::run);
			idle();
		};
	}
}
