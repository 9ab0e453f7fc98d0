package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

	private static HttpServer http;

	private static SkipClassServer current;

	protected SkipClassServer server;

	@Before
	public void startServer() throws Exception {
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", ex -> current.handle(ex));
			http.start();
			System.setProperty("taoke.server", "http://127.0.0.1:" + http.getAddress().getPort());
		}
		server = new SkipClassServer();
		current = server;
	}

	@After
	public void resetApp() throws Exception {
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
		setStatic(cn.zenvomex.taokezhushou.app.ui.IndexTabActivity.class, "tabHander",
				new cn.zenvomex.taokezhushou.app.ui.IndexTabActivity.TabHandler());
		setStatic(cn.zenvomex.taokezhushou.app.service.UpdateService.class, "downState", false);
		ClientApp.mEmoticons.clear();
		ClientApp.mEmoticonsId.clear();
		ClientApp.mEmoticons_Smiley.clear();
		ClientApp.mEmoticons_Zemoji.clear();
		com.weibo.sdk.android.StandInWeiboAccount.reset();
		com.tencent.tauth.StandInQQAccount.reset();
		com.renn.rennsdk.StandInRennAccount.reset();
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until cond holds, for up to 10 s of real time. */
	protected static void waitFor(BooleanSupplier cond) {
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
		fail("timed out");
	}

	/** Lets the main looper's clock run on by the given time. */
	protected static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits for the next activity the app starts, and returns its intent. */
	protected static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity the intent names, as the app asked for it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the next activity the app starts, checking its class. */
	protected static <T extends Activity> T follow(Class<T> expected) {
		Intent intent = nextStarted();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return launch(intent);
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
		server.users.put(uid, user);
		app().getSharedPreferences("taoke_token", Context.MODE_PRIVATE).edit().putString("uid", uid)
				.putString("sid", "1").putString("type", "sinaId").commit();
		app().getSharedPreferences("temp_info", Context.MODE_PRIVATE).edit().putString("loginType", "sinaId")
				.putString("mInfo", SkipClassServer.json(user)).commit();
		return user;
	}

	protected static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text the view shows, one per line. */
	protected static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
