/*
 * Tests the square tab of the tab host and the credits screen it opens, against the test server's
 * users, credit totals and signed days. square() builds a fresh tab host and keeps its controller
 * so tests can pause, resume or destroy it. credits() goes through the square to a loaded credits
 * screen, and returnToSquare hands the closed screen's result back by hand. The credits screen
 * keeps earlier state in statics, so the @Before method resets them before every test. me() must
 * run before other(), since other users are copies of user 7.
 */
package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.zenvomex.taokezhushou.app.dao.MessageAction;
import cn.zenvomex.taokezhushou.app.ui.CreditActivity;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.MindanActivity;
import cn.zenvomex.taokezhushou.app.ui.MoodListActivity;
import cn.zenvomex.taokezhushou.app.ui.NewPersonActivity;
import cn.zenvomex.taokezhushou.app.ui.WebActivity;
import cn.zenvomex.taokezhushou.app.ui.shared.SinaSharedActivity;

import com.weibo.sdk.android.StandInWeiboAccount;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The square tab (daily sign-in, topic wall and credits entries) and the credits screen.
 */
public class SquareTest extends AppTestBase {

	/**
	 * Controller of the latest tab host; tests destroy the old one before square() builds another.
	 */
	private ActivityController<IndexTabActivity> host;

	private MindanActivity square() {
		host = Robolectric.buildActivity(IndexTabActivity.class).setup();
		host.get().findViewById(R.id.tab_mindan_btn).performClick();
		// Each call removes one recorded start, so the loop empties the queue; later follow and
		// nextStarted calls then see only starts caused by the test.
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// the plan tab's one-time guide
		}
		return (MindanActivity) host.get().getLocalActivityManager().getActivity("MindanActivity");
	}

	/** The credits screen as the square's credits entry opens it, loaded. */
	private CreditActivity credits() {
		square().findViewById(R.id.jifen_linear).performClick();
		CreditActivity credits = follow(CreditActivity.class);
		// Loaded means the ranking has a child and that first child has its name view.
		waitFor(() -> charts(credits).getChildCount() > 0 && charts(credits).getChildAt(0).findViewById(R.id.name_text) != null);
		return credits;
	}

	/** Closes the credits screen; the tab host (ActivityGroup) hands its result to the square. */
	private MindanActivity returnToSquare(Activity credits) {
		credits.finish();
		MindanActivity square = (MindanActivity) host.get().getLocalActivityManager().getActivity("MindanActivity");
		// The cancelled result is delivered by calling onActivityResult with the square's
		// REQUEST_CODE; even this makes the square refresh its total, as the weibo sign-in test
		// checks.
		shadowOf(square).callOnActivityResult(MindanActivity.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		return square;
	}

	private static LinearLayout charts(Activity credits) {
		return (LinearLayout) credits.findViewById(R.id.charts);
	}

	/** The credits screen keeps its last total in statics that only its onDestroy resets. */
	@Before
	public void freshCreditsScreen() {
		// Resetting the statics keeps a total from an earlier test out of this one.
		setStatic(CreditActivity.class, "first_load", true);
		setStatic(CreditActivity.class, "mCreditTemp", 0);
	}

	/** The signed-in user with a credit total. */
	private Map<String, Object> me(int credit) {
		Map<String, Object> user = signIn("7", "小明");
		// The credit is stored as a string, the form the server keeps.
		user.put("cr", String.valueOf(credit));
		return user;
	}

	/** Another user the server knows. */
	private Map<String, Object> other(String uid, String name, int credit) {
		// Copying user 7's map keeps its other fields for the new user, and later changes to the
		// copy leave user 7 untouched.
		Map<String, Object> user = new java.util.HashMap<>(server.users.get("7"));
		user.put("uid", uid);
		user.put("name", name);
		user.put("cr", String.valueOf(credit));
		server.users.put(uid, user);
		return user;
	}

	@Test
	public void signInForTheDayOnTheSquare() {
		me(20);
		MindanActivity square = square();
		// Wait for the server's total before reading the screen text, whose first lines must be
		// title, total and the sign-in button.
		waitFor(() -> text(square, R.id.text_jifen).equals("我的积分: 20 分"));
		assertTrue(screenText(square.getWindow().getDecorView()).startsWith("广场\n我的积分: 20 分\n签到\n"));
		square.findViewById(R.id.btn_signin).performClick();
		// Signing in adds 5: 20 becomes 25 on screen and in the server's user 7.
		waitFor(() -> text(square, R.id.text_jifen).equals("我的积分: 25 分"));
		assertEquals("已签到", text(square, R.id.btn_signin));
		assertFalse(square.findViewById(R.id.btn_signin).isEnabled());
		assertEquals("25", server.users.get("7").get("cr"));

		// The same day after a restart the square still shows it; another account is not signed.
		host.pause().stop().destroy();
		assertEquals("已签到", text(square(), R.id.btn_signin));
		host.pause().stop().destroy();
		signIn("8", "小红");
		dropToken();
		assertEquals("签到", text(square(), R.id.btn_signin));
	}

	@Test
	public void signInTheServerAlreadyCountedShowsSigned() {
		me(20);
		// The server already holds today's date for uid 7, so the tap gets the already-signed
		// toast, the button turns signed and the total stays 20.
		server.signedDays.put("7", java.time.LocalDate.now().toString());
		MindanActivity square = square();
		square.findViewById(R.id.btn_signin).performClick();
		waitForToast("已经签到!");
		assertEquals("已签到", text(square, R.id.btn_signin));
		assertEquals("20", server.users.get("7").get("cr"));
	}

	@Test
	public void topicWallEntryShowsUnreadCountAndOpensTheWall() {
		me(0);
		// An unread topic count of 120 is saved before the square opens; counts above 99 show as
		// "99+".
		MessageAction.getInstance(app()).saveMessageInfo("{\"error\":\"0\",\"data\":{\"sub\":{\"state\":\"1\",\"num\":120}}}");
		MindanActivity square = square();
		assertEquals("99+", text(square, R.id.text_noread));
		square.findViewById(R.id.huati_linear).performClick();
		nextStarted(MoodListActivity.class);
		// After the topics are marked read, pausing and resuming the host makes the square hide
		// the count, so it re-reads the count on resume.
		MessageAction.getInstance(app()).readHuatiMessage();
		host.pause().resume();
		assertEquals(View.GONE, square.findViewById(R.id.text_noread).getVisibility());
	}

	@Test
	public void inviteButtonsOpenTheInviteScreens() {
		me(0);
		square().findViewById(R.id.invite_sina_btn).performClick();
		nextStarted(SinaSharedActivity.class);
	}

	@Test
	public void creditsScreenShowsTotalAndRanking() {
		me(30);
		// Four users with 50, 40, 30 and 10 credits: the ranking lists them highest first, so uid
		// 8 is row 0.
		other("8", "小红", 50).put("sex", "女");
		other("9", "小刚", 40);
		other("10", "小丽", 10);
		CreditActivity credits = credits();
		assertEquals("我的积分", text(credits, R.id.title_text));
		assertEquals("30 分", text(credits, R.id.credit));
		assertEquals("小明 ", text(credits, R.id.name_text));
		LinearLayout charts = charts(credits);
		assertEquals(4, charts.getChildCount());
		int[] medals = { R.drawable.first, R.drawable.second, R.drawable.three };
		// Rows 0 to 2 carry the first, second and third medal drawables; row 3 has none.
		for (int i = 0; i < 3; i++) {
			View medal = charts.getChildAt(i).findViewById(R.id.subject_img);
			assertEquals(View.VISIBLE, medal.getVisibility());
			assertEquals(medals[i], shadowOf(medal.getBackground()).getCreatedFromResId());
		}
		assertEquals(View.GONE, charts.getChildAt(3).findViewById(R.id.subject_img).getVisibility());
		assertEquals("小红 ", text(charts.getChildAt(0), R.id.name_text));
		assertEquals("50 分", text(charts.getChildAt(0), R.id.credit));
		assertEquals("计算机学院", text(charts.getChildAt(0), R.id.dep_text));

		// Tapping a ranked user's head opens that user's page with their uid.
		charts.getChildAt(0).findViewById(R.id.head_img).performClick();
		Intent home = nextStarted(NewPersonActivity.class);
		assertEquals("8", home.getStringExtra("uid"));
	}

	@Test
	public void signInOnTheCreditsScreenPostsToWeiboAndSquareFollows() {
		me(30);
		// A sina token written before the screen opens makes the sign-in also post a weibo status.
		app().getSharedPreferences("sina_token", Context.MODE_PRIVATE).edit()
				.putString("token", StandInWeiboAccount.token).commit();
		CreditActivity credits = credits();
		// Signing in with weibo sharing adds 10: 30 becomes 40, shown as "+10分", and one status is
		// posted.
		credits.findViewById(R.id.singed_btn).performClick();
		waitFor(() -> text(credits, R.id.credit).equals("40 分"));
		assertEquals("+10分", text(credits, R.id.text_scale));
		assertEquals("40", server.users.get("7").get("cr"));
		waitFor(() -> StandInWeiboAccount.statuses.size() == 1);

		// A second sign-in on the same day only shows and closes the wait dialog; the total stays
		// at 40 and no second status appears within 1000 ms.
		credits.findViewById(R.id.singed_btn).performClick();
		waitFor(() -> !credits.getWaitDialog().isShowing());
		assertEquals("40 分", text(credits, R.id.credit));
		idle(1000);
		assertEquals(1, StandInWeiboAccount.statuses.size());

		MindanActivity square = returnToSquare(credits);
		waitFor(() -> text(square, R.id.text_jifen).equals("我的积分: 40 分"));
		assertEquals("已签到", text(square, R.id.btn_signin));
	}

	@Test
	public void weiboToggleIsRememberedAndSignsInForFive() {
		me(30);
		app().getSharedPreferences("sina_token", Context.MODE_PRIVATE).edit()
				.putString("token", StandInWeiboAccount.token).commit();
		CreditActivity credits = credits();
		// The toggle is remembered: a newly launched credits screen starts with it selected, and
		// signing in then adds 5 (30 to 35) and posts nothing.
		credits.findViewById(R.id.shared_weibo_btn).performClick();
		assertEquals("关闭微博", latestToast());
		credits.finish();
		CreditActivity again = launch(new Intent(app(), CreditActivity.class));
		waitFor(() -> text(again, R.id.credit).equals("30 分"));
		assertTrue(again.findViewById(R.id.shared_weibo_btn).isSelected());
		again.findViewById(R.id.singed_btn).performClick();
		waitFor(() -> text(again, R.id.credit).equals("35 分"));
		idle(1000);
		assertTrue(StandInWeiboAccount.statuses.isEmpty());
	}

	@Test
	public void refreshShowsTheGainAndOffersAndRulesOpen() {
		me(30);
		CreditActivity credits = credits();
		// Raising the server total to 45 and refreshing shows the gain against the first loaded
		// total: 45 - 30 = +15.
		server.users.get("7").put("cr", "45");
		credits.findViewById(R.id.more_btn).performClick();
		waitFor(() -> text(credits, R.id.credit).equals("45 分"));
		assertEquals("+15分", text(credits, R.id.text_scale));

		// The offer button starts no activity; the rules button opens the in-app web page.
		credits.findViewById(R.id.dwanapp_btn).performClick();
		assertNull(shadowOf(app()).getNextStartedActivity());
		credits.findViewById(R.id.url_btn).performClick();
		WebActivity rules = follow(WebActivity.class);
		assertEquals("积分规则", text(rules, R.id.title_text));
	}

	@Test
	public void failedLoadShowsRetryAndFailedSignInAddsNothing() {
		Map<String, Object> me = me(30);
		MindanActivity square = square();
		// Without user 7 on the server the load fails, the content stays hidden and the load text
		// offers a retry; putting the user back and tapping that text loads the screen.
		server.users.remove("7");
		square.findViewById(R.id.jifen_linear).performClick();
		CreditActivity credits = follow(CreditActivity.class);
		waitFor(() -> text(credits, R.id.load_text).equals("加载失败!\n点击重新加载"));
		assertEquals(View.GONE, credits.findViewById(R.id.content).getVisibility());
		server.users.put("7", me);
		credits.findViewById(R.id.load_text).performClick();
		waitFor(() -> credits.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("30 分", text(credits, R.id.credit));

		// A failed sign-in shows its toast and no gain text.
		server.users.remove("7");
		credits.findViewById(R.id.singed_btn).performClick();
		waitForToast("签到失败!");
		assertEquals(View.GONE, credits.findViewById(R.id.text_scale).getVisibility());
	}
}
