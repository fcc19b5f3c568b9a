// The phone's stand-in: starts the app in Robolectric, as a phone does, against the running backend.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.daguanjia.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone's stand-in: starts the app as a phone does (BJApp, then LauncherActivity) in
 * Robolectric against the running backend (-Ddaguanjia.backend, default http://127.0.0.1:8080; the
 * app's full URLs on other hosts reach it through http.proxyHost/http.proxyPort, set from it unless given),
 * lets the splash end, prints the screen it lands on (its class and visible texts) and saves that
 * screen as target/phone.png. Run with -Dtest=Phone (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	@Test
	public void run() throws Exception {
		URI backend = URI.create(System.getProperty("daguanjia.backend", "http://127.0.0.1:8080"));
		System.out.println("backend " + backend);
		if (System.getProperty("http.proxyHost") == null) { // the app's other hosts reach the backend too
			System.setProperty("http.proxyHost", backend.getHost());
			System.setProperty("http.proxyPort", "" + (backend.getPort() < 0 ? 80 : backend.getPort()));
		}
		Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) { // the splash's call and its fade
			pass();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			for (int i = 0; i < 30; i++) { // its calls and pictures
				pass();
			}
		}
		View decor = screen.getWindow().getDecorView();
		System.out.println("screen " + screen.getClass().getName());
		print(decor);
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File png = new File("target/phone.png");
		try (OutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot " + png.getAbsolutePath());
	}

	/** 100 ms of the phone's time, and a real pause for the background calls. */
	private static void pass() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(50);
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
