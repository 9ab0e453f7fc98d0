/*
 * Base for the Robolectric tests. Before each test it makes sure one shared loopback HttpServer is
 * running, publishes its port in the taoke.server property and routes every request to the current
 * test's SkipClassServer. After each test it clears the app's static singletons by reflection. The
 * helpers drive the app as a user and the system would: they wait on the main looper for a
 * condition, follow started activities and services, pass results back, sign a user in through
 * shared preferences, and find, tap and read views by their text.
 */
package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.SkipClassServer;

/**
 * Runs the app in Robolectric against the server replacement, in-process on a free loopback
 * port: a fresh server per test, and the app's singletons dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Created by the first test and reused by every later one, so the port in taoke.server stays
	 * the same.
	 */
	private static HttpServer http;

	/**
	 * The server the shared handler forwards to; startServer reassigns it, so requests reach the
	 * server of the test that is running.
	 */
	private static SkipClassServer current;

	protected SkipClassServer server;

	/** While true, the server drops each request unanswered, as a lost connection does. */
	protected static volatile boolean dropped;

	/** While set, each request waits for it to be counted down before the server answers it. */
	protected static volatile CountDownLatch held;

	@Before
	public void startServer() throws Exception {
		if (http == null) {
			// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", ex -> {
				// Read once into a local, so a test that clears held during the wait cannot change
				// which latch this request waits on.
				CountDownLatch wait = held;
				try {
					if (wait != null) {
						// The wait is capped at 10 s, after which the request goes on even if the
						// latch never reached zero.
						wait.await(10, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				if (dropped) {
					ex.close();
				} else {
					current.handle(ex);
				}
			});
			http.start();
			System.setProperty("taoke.server", "http://127.0.0.1:" + http.getAddress().getPort());
		}
		// Each test starts with empty server data, and dropped and held are reset so one test's
		// simulated failure never carries into the next.
		server = new SkipClassServer();
		current = server;
		dropped = false;
		held = null;
	}

	@After
	public void resetApp() throws Exception {
		// Each pair names a class and a static field that is set to null, so the next test builds
		// these singletons afresh; a renamed class or field fails the reset with an exception.
		String[][] statics = { { "cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean", "instance" },
				{ "cn.zenvomex.taokezhushou.app.bean.SinaToken", "instance" },
				{ "cn.zenvomex.taokezhushou.app.bean.QQToken", "instance" },
				{ "cn.zenvomex.taokezhushou.app.bean.RenrenToken", "instance" },
				{ "cn.zenvomex.taokezhushou.app.dao.NoReadBeanManager", "instance" },
				{ "cn.zenvomex.taokezhushou.app.dao.MessageAction", "instance" },
				{ "cn.zenvomex.taokezhushou.app.action.LocationShared", "instance" },
				{ "cn.zenvomex.taokezhushou.AppManager", "instance" },
				{ "cn.zenvomex.taokezhushou.app.ui.IndexTabActivity", "instance" },
				{ "cn.zenvomex.taokezhushou.weibo.SinaAuth", "sinaAuth" },
				{ "com.renn.rennsdk.RennClient", "instance" }, { "com.weibo.sdk.android.Weibo", "instance" } };
		for (String[] s : statics) {
			setStatic(Class.forName(s[0]), s[1], null);
		}
		// This handler field gets a new instance rather than null, and the download flag is turned
		// back off.
		setStatic(IndexTabActivity.class, "tabHander", new IndexTabActivity.TabHandler());
		setStatic(cn.zenvomex.taokezhushou.app.service.UpdateService.class, "downState", false);
		ClientApp.mEmoticons.clear();
		ClientApp.mEmoticonsId.clear();
		ClientApp.mEmoticons_Smiley.clear();
		ClientApp.mEmoticons_Zemoji.clear();
		com.weibo.sdk.android.StandInWeiboAccount.reset();
		com.tencent.tauth.StandInQQAccount.reset();
		com.renn.rennsdk.StandInRennAccount.reset();
	}

	protected static void setStatic(Class<?> cls, String name, Object value) {
		try {
			// getDeclaredField finds only fields declared in that exact class, not inherited ones;
			// any reflection failure becomes an unchecked exception that fails the test.
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Drops the loaded account, as a new start of the app would. */
	protected static void dropToken() {
		setStatic(TaokeTokenBean.class, "instance", null);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until cond holds, for up to 10 s of real time. */
	protected static void waitFor(BooleanSupplier cond) {
		// The limit is in real time, not looper time, so work on other threads has up to 10 s, and
		// each round first runs the due main-looper tasks.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Reaching this point fails the test instead of returning with the condition still false.
		fail("timed out");
	}

	/** Lets the main looper's clock run on by the given time. */
	protected static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits for the next activity the app starts, and returns its intent. */
	protected static Intent nextStarted() {
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep the intent it polled, since a lambda captures
		// only effectively final locals; each poll consumes one started intent.
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the next activity the app starts, checks its class and returns its intent. */
	protected static Intent nextStarted(Class<? extends Activity> expected) {
		Intent intent = nextStarted();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the activity the intent names, as the app asked for it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start, post-create, resume and visible, so the returned screen
			// is fully shown.
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the next activity the app starts, checking its class. */
	protected static <T extends Activity> T follow(Class<T> expected) {
		return launch(nextStarted(expected));
	}

	/** Builds the next service of the class that the app started, skipping the other services started. */
	protected static <T extends Service> ServiceController<T> startedService(Class<T> cls) {
		Intent intent;
		do {
			// Each call takes the next queued service intent, so the intents before the wanted one
			// are used up and are gone for later calls.
			intent = shadowOf(app()).getNextStartedService();
		} while (!cls.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildService(cls, intent);
	}

	/** Hands the finished screen's result to the screen that started it, as the system would. */
	protected static void returnTo(Activity from, Activity finished) {
		returnTo(from, finished, shadowOf(finished).getResultIntent());
	}

	protected static void returnTo(Activity from, Activity finished, Intent result) {
		// Only a screen that called finish() may hand back a result, and the finished screen's own
		// intent is passed as the request.
		assertTrue(finished.isFinishing());
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), result);
	}

	/** The tab host as the app opens it after sign-in. */
	protected static IndexTabActivity startTabHost() {
		// A bare Activity serves as the caller, so the app's own navigation helper builds the
		// intent; -1 is passed as given.
		UITrance.tranceIndexTabActivity(Robolectric.buildActivity(Activity.class).setup().get(), -1);
		return follow(IndexTabActivity.class);
	}

	/** The tab host with the tab of the given button tapped. */
	protected static IndexTabActivity tabHost(int tabBtn) {
		// Built directly rather than through the app's navigation, then one tab button is clicked.
		IndexTabActivity host = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		host.findViewById(tabBtn).performClick();
		return host;
	}

	/** Signs a known user in as the app keeps it, with the server knowing the user. */
	protected Map<String, Object> signIn(String uid, String name) {
		Map<String, Object> user = new HashMap<>();
		user.put("uid", uid);
		user.put("name", name);
		user.put("sex", "男");
		user.put("school", "测试大学");
		user.put("department", "计算机学院");
		user.put("sn", "01");
		user.put("grade", "2013级");
		// The server's user table and the two preference files are both filled, so the app starts
		// already signed in with loginType sinaId and needs no network login.
		server.users.put(uid, user);
		// commit() writes synchronously, so the values are in place before the next screen reads
		// them.
		app().getSharedPreferences("taoke_token", Context.MODE_PRIVATE).edit().putString("uid", uid)
				.putString("sid", "1").putString("type", "sinaId").commit();
		app().getSharedPreferences("temp_info", Context.MODE_PRIVATE).edit().putString("loginType", "sinaId")
				.putString("mInfo", SkipClassServer.json(user)).commit();
		return user;
	}

	protected static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		// Null when no toast has been shown.
		return toast == null ? null : ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(latestToast()));
	}

	protected static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Types the text into the field, the cursor after it. */
	protected static void type(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		edit.setText(text);
		edit.setSelection(text.length());
	}

	/** Taps the clickable view that shows the text, or the clickable row that holds it. */
	protected static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
	}

	/** The first view in the tree that is clickable and shows the text or holds a text that shows it. */
	private static View find(View view, String text) {
		// contentEquals compares the whole text, so a partial match is never found.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			// Climbs from the matching text to its nearest clickable ancestor, checking the view
			// itself first; if none is clickable up to the root, this branch finds nothing and the
			// search moves on.
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.isClickable()) {
					return v;
				}
			}
		}
		// Depth-first in child index order, so the first match in that order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A view of the popup menu shown last. */
	protected static View menuItem(int id) {
		return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Scrolls the list to its last row and lets it come to rest, where a paged list asks for more. */
	protected static void scrollToEnd(ListView list) {
		// setSelection alone lays out no rows, so layout gives a fixed frame, and the idle scroll
		// state is then sent straight to the list's scroll listener.
		list.setSelection(list.getCount() - 1);
		layout(list);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top and lets go. */
	protected static void pull(ListView list) {
		list.setSelection(0);
		layout(list);
		long t = SystemClock.uptimeMillis();
		// A down at y 10 and a move to y 400 make 390 px of travel; PullToRefreshListView halves
		// that to 195, so lifting refreshes whenever the header is at most 195 px tall.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static void layout(ListView list) {
		// measure(0, 0) passes two UNSPECIFIED specs of size 0; layout then fixes the list at 480
		// × 800 so its rows are created.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
	}

	protected static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap of the given size, JPEG-encoded at quality 90.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	protected static void writeJpeg(File file, int width, int height) throws IOException {
		// Parent folders are created first, and the stream is closed even when the write fails.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(width, height));
		}
	}

	/** The system's media scanner, which a camera intent's file Uri passes through on SDK 35. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// Answers any call with the path as a file Uri under EXTRA_STREAM; the method name and
			// extras are ignored.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Every text the view shows, one per line. */
	protected static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Any view that is not VISIBLE is skipped together with all its children, so only what
		// shows is collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no blank line, and each text ends with a newline, the last one included.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
