/*
 * Walks through the app's first screens against a running server. It builds the launcher activity,
 * lets two seconds of main-looper time pass, then polls for the activity the app asked to start
 * and builds that one. Each screen's visible texts are printed as it appears. If the opened screen
 * has the Sina button, the test taps it and prints the next screen, or the latest toast when none
 * opens within the wait.
 */
package cn.zenvomex.taokezhushou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher in Robolectric against the server that -Dtaoke.server names,
 * and prints what each screen shows as it goes: the splash, the screen it opens, and the screen
 * the Sina sign-in (stand-in account) leads to. Run by name: mvn test -Dtest=AppStart -Dtaoke.server=...
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Stops at once when no server address is given.
		if (System.getProperty("taoke.server") == null) {
			throw new IllegalStateException("start the server and give -Dtaoke.server=http://127.0.0.1:PORT");
		}
		Activity screen = Robolectric.buildActivity(Main.class).setup().get();
		show(screen);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		screen = next();
		if (screen == null) {
			throw new IllegalStateException("no screen opened");
		}
		show(screen);
		if (screen.findViewById(R.id.sina_btn) != null) {
			screen.findViewById(R.id.sina_btn).performClick();
			Activity after = next();
			if (after != null) {
				show(after);
			} else {
				System.out.println("==== toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	private static Activity next() throws Exception {
		// Polls for up to 15 s of real time, idling the looper each round so that posted work can
		// start the next screen; null means nothing was started.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				return Robolectric.buildActivity(cls, intent).setup().get();
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void show(Activity screen) {
		ShadowLooper.idleMainLooper();
		System.out.println("==== " + screen.getClass().getSimpleName());
		System.out.print(AppTestBase.screenText(screen.getWindow().getDecorView()));
	}
}
