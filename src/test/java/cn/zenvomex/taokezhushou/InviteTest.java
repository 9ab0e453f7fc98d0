/*
 * Drives the invite flows end to end. Each test signs user 7 in with a profile that says which
 * networks are bound, opens the tab host, switches to the square tab and taps an invite button,
 * then builds the invite screen from the intent the app started. listed waits until the list shows
 * text, inviteRows checks rows and submits them, and assertInvited reads the single invitation the
 * server recorded. Further tests cover binding from an unbound profile, the hour-long list cache,
 * an empty selection and a refused fetch.
 */
package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.zenvomex.taokezhushou.app.common.TempInfo;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.shared.BaseSharedActivity;
import cn.zenvomex.taokezhushou.app.ui.shared.RenrenSharedActivity;
import cn.zenvomex.taokezhushou.app.ui.shared.SinaSharedActivity;
import cn.zenvomex.taokezhushou.app.ui.shared.TencentSharedActivity;

import com.renn.rennsdk.StandInRennAccount;
import com.tencent.tauth.QQWebAuthActivity;
import com.tencent.tauth.StandInQQAccount;
import com.weibo.sdk.android.StandInWeiboAccount;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.SkipClassServer;

/**
 * Inviting friends from Sina, Tencent and Renren: the square tab's buttons, binding first, the
 * lists of friends then followers, and the invitation the server records.
 */
public class InviteTest extends AppTestBase {

	private IndexTabActivity host;

	/** Signs in with the given profile fields added, as the server and the app keep the user. */
	private void signInWith(Object... profile) {
		// signIn stores the base user; the extra fields go into the same map, which is also the
		// server's entry, and mInfo is written again so the app sees them too.
		Map<String, Object> user = signIn("7", "小明");
		user.putAll(SkipClassServer.obj(profile));
		app().getSharedPreferences("temp_info", Context.MODE_PRIVATE).edit()
				.putString("mInfo", SkipClassServer.json(user)).commit();
	}

	/** Signs in, opens the square tab and taps one of its invite buttons. */
	private <T extends Activity> ActivityController<T> open(Class<T> screen, int button, Object... profile) {
		signInWith(profile);
		host = startTabHost();
		host.findViewById(R.id.tab_mindan_btn).performClick();
		square().findViewById(button).performClick();
		// The started intent is consumed here, so the screen receives any extras the square put on
		// it.
		return Robolectric.buildActivity(screen, nextStarted(screen)).setup();
	}

	private Activity square() {
		// The tab content runs as a child activity of the host, so the square is the local
		// manager's current activity.
		return host.getLocalActivityManager().getCurrentActivity();
	}

	private static String listed(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.base_list);
		// Both conditions are polled until they hold, and the test fails after 10 s.
		waitFor(() -> list.getChildCount() > 0 && !screenText(list).isEmpty());
		return screenText(list);
	}

	/** Taps the "邀请" of the rows at the given positions, then the title's invite button. */
	private static void inviteRows(Activity screen, int... rows) {
		ListView list = (ListView) screen.findViewById(R.id.base_list);
		for (int row : rows) {
			// getChildAt counts the rows currently on screen.
			list.getChildAt(row).findViewById(R.id.text_invite).performClick();
		}
		screen.findViewById(R.id.more_btn).performClick();
	}

	private void assertInvited(Activity screen, String intype, String names) {
		waitFor(screen::isFinishing);
		assertEquals("邀请成功!", latestToast());
		assertEquals(1, server.invites.size());
		Map<String, Object> invite = server.invites.get(0);
		// The four fields are joined into one string so a failure shows them all at once; innum is
		// expected to be empty.
		assertEquals("[7, " + intype + ", " + names + ", ]", "[" + invite.get("uid") + ", "
				+ invite.get("intype") + ", " + invite.get("inname") + ", " + invite.get("innum") + "]");
	}

	/** A profile with the stand-in Sina account bound. */
	private static Object[] sina() {
		// Marks only sina as bound, with sinaId and sinaToken copied from StandInWeiboAccount's
		// fields at the time of the call.
		return new Object[] { "binding", SkipClassServer.obj("sina", "1"), "sinaId", StandInWeiboAccount.uid,
				"sinaToken", StandInWeiboAccount.token };
	}

	@Test
	public void sinaListsFriendsThenFollowersAndInvitesTheChecked() {
		SinaSharedActivity screen = open(SinaSharedActivity.class, R.id.invite_sina_btn, sina()).get();
		assertEquals("新浪邀请", text(screen, R.id.title_text));
		assertEquals("张三\n邀请\n李四\n邀请\n王五\n邀请\n", listed(screen));
		inviteRows(screen, 0, 2);
		// The button text counts the checked rows.
		assertEquals("邀请(2)", text(screen, R.id.more_btn));
		// Rows 0 and 2 give 张三 and 王五, joined by a comma, with intype 1 for this screen.
		assertInvited(screen, "1", "张三,王五");
	}

	@Test
	public void tencentListsIdolsThenFansAndInvitesTheChecked() {
		TencentSharedActivity screen = open(TencentSharedActivity.class, R.id.invite_tencent_btn, "binding",
				SkipClassServer.obj("qq", "1"), "qqId", StandInQQAccount.openid, "qqToken", StandInQQAccount.token).get();
		assertEquals("张三\n邀请\n李四\n邀请\n王五\n邀请\n", listed(screen));
		inviteRows(screen, 1, 2);
		// Here the recorded names differ from the displayed ones: lisi,wangwu for rows 1 and 2,
		// with intype 2.
		assertInvited(screen, "2", "lisi,wangwu");
	}

	@Test
	public void renrenListsFriendsAndInvitesTheChecked() {
		RenrenSharedActivity screen = open(RenrenSharedActivity.class, R.id.invite_renren_btn, "binding",
				SkipClassServer.obj("renren", "1"), "rrenId", String.valueOf(StandInRennAccount.uid), "rrenToken",
				StandInRennAccount.token).get();
		assertEquals("张三\n邀请\n李四\n邀请\n", listed(screen));
		inviteRows(screen, 0, 1);
		assertInvited(screen, "3", "张三,李四");
	}

	@Test
	public void unboundBindsFirstThenListsAndTheSquareShowsTheBinding() {
		ActivityController<TencentSharedActivity> controller = open(TencentSharedActivity.class, R.id.invite_tencent_btn,
				"binding", SkipClassServer.obj("sina", "", "qq", "", "renren", ""));
		TencentSharedActivity qq = controller.get();
		View shareView = square().findViewById(R.id.synchronous_shejiao);
		assertTrue(screenText(shareView).contains("QQ空间(未绑定)"));
		assertEquals(View.VISIBLE, qq.findViewById(R.id.binding_linear).getVisibility());
		assertEquals(View.GONE, qq.findViewById(R.id.more_linear).getVisibility());
		qq.findViewById(R.id.binding_btn).performClick();
		Intent auth = nextStarted(QQWebAuthActivity.class);
		Activity signIn = launch(auth);
		// The sign-in screen's result is passed back by hand, with its own intent as the request.
		shadowOf(qq).receiveResult(auth, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		assertEquals("张三\n邀请\n李四\n邀请\n王五\n邀请\n", listed(qq));
		assertEquals(StandInQQAccount.openid, server.users.get("7").get("qqId"));
		assertEquals(View.GONE, qq.findViewById(R.id.binding_linear).getVisibility());
		controller.pause().stop().destroy();
		// Once the invite screen is destroyed, the square no longer shows QQ as unbound.
		assertFalse(screenText(shareView).contains("QQ空间(未绑定)"));

		RenrenSharedActivity renren = Robolectric.buildActivity(RenrenSharedActivity.class).setup().get();
		renren.findViewById(R.id.binding_btn).performClick();
		// Renren binding needs no activity to follow: a single tap and the list appears.
		assertEquals("张三\n邀请\n李四\n邀请\n", listed(renren));
		assertEquals(String.valueOf(StandInRennAccount.uid), server.users.get("7").get("rrenId"));
	}

	@Test
	public void aFetchedListIsKeptForAnHour() {
		signInWith(sina());
		String all = "张三\n邀请\n李四\n邀请\n王五\n邀请\n";
		assertEquals(all, listed(Robolectric.buildActivity(SinaSharedActivity.class).setup().get()));
		StandInWeiboAccount.friends.remove(0);
		// The fetch time is stored under this key in TempInfo, in milliseconds as a decimal
		// string.
		String key = StandInWeiboAccount.uid + "SinaFriends_time";
		long saved = Long.parseLong(TempInfo.get(app(), key));
		// With the saved time moved back 59 minutes, the cached three names still show although
		// the account now has two.
		TempInfo.save(app(), key, String.valueOf(saved - 59 * 60 * 1000L));
		assertEquals(all, listed(Robolectric.buildActivity(SinaSharedActivity.class).setup().get()));
		// At 61 minutes the cache has expired, so the list is fetched again without 张三.
		TempInfo.save(app(), key, String.valueOf(saved - 61 * 60 * 1000L));
		assertEquals("李四\n邀请\n王五\n邀请\n", listed(Robolectric.buildActivity(SinaSharedActivity.class).setup().get()));
	}

	@Test
	public void invitingWithNobodyCheckedSaysSoWithoutARequest() {
		SinaSharedActivity screen = open(SinaSharedActivity.class, R.id.invite_sina_btn, sina()).get();
		listed(screen);
		inviteRows(screen);
		assertEquals("请选择要邀请的好友", latestToast());
		assertTrue(server.invites.isEmpty());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aFailedFetchShowsItsMessageAndCloses() {
		Object[] profile = sina();
		// Changed after sina() copied the old value, so the profile holds a token the account no
		// longer has.
		StandInWeiboAccount.token = "revoked";
		BaseSharedActivity screen = open(SinaSharedActivity.class, R.id.invite_sina_btn, profile).get();
		waitFor(screen::isFinishing);
		assertEquals("获取好友列表失败!", latestToast());
	}
}
