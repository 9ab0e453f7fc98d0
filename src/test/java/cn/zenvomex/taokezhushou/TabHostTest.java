package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.SkipClassServer.obj;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.app.bean.NoReadBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dao.MessageAction;
import cn.zenvomex.taokezhushou.app.dao.NoReadBeanManager;
import cn.zenvomex.taokezhushou.app.dialog.ImTextDialog;
import cn.zenvomex.taokezhushou.app.service.HeartbeatService;
import cn.zenvomex.taokezhushou.app.ui.EnlistActivity;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.MindanActivity;
import cn.zenvomex.taokezhushou.app.ui.PersonActivity;
import cn.zenvomex.taokezhushou.app.ui.TaokeListActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tab host: its four tabs, the unread badge the heartbeat feeds, the notices and exit.
 */
public class TabHostTest extends AppTestBase {

	private IndexTabActivity openHost() {
		signIn("7", "小明");
		return startTabHost();
	}

	private static Activity tab(IndexTabActivity host) {
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** Starts the HeartbeatService the host asked for; its first pass runs at once. */
	private static ServiceController<HeartbeatService> heartbeat() {
		return startedService(HeartbeatService.class).create();
	}

	/** The notice the host's poll brings, a dialog other than the one given. */
	private static ImTextDialog notice(Dialog before) {
		idle(3000);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImTextDialog && ShadowDialog.getLatestDialog() != before);
		return (ImTextDialog) ShadowDialog.getLatestDialog();
	}

	private static Map<String, Object> notice(int state) {
		return obj("imid", 1, "imgurl", "", "url", "", "content", "期末停课通知", "version", "1", "state", state);
	}

	private static void back(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsSwitchAndTabTaokeReturnsToPlans() {
		IndexTabActivity host = openHost();
		assertTrue(tab(host) instanceof TaokeListActivity);
		assertTrue(screenText(host.findViewById(R.id.tab_content)).contains("逃课计划"));
		host.findViewById(R.id.tab_mindan_btn).performClick();
		assertTrue(tab(host) instanceof MindanActivity);
		host.findViewById(R.id.tab_enlist_btn).performClick();
		assertTrue(tab(host) instanceof EnlistActivity);
		host.findViewById(R.id.tab_me_btn).performClick();
		assertTrue(tab(host) instanceof PersonActivity);
		assertTrue(host.findViewById(R.id.tab_me_btn).isSelected());

		UITrance.tranceTabTaoke();
		assertTrue(tab(host) instanceof TaokeListActivity);
		assertTrue(host.findViewById(R.id.tab_taoke_btn).isSelected());
		assertFalse(host.findViewById(R.id.tab_me_btn).isSelected());
	}

	@Test
	public void heartbeatShowsNewEnlistmentsAndCommentsUntilSeen() {
		server.plans.add(obj("pid", "1", "uid", "7", "sid", "1", "course", "高数", "classdate", "2030-01-01",
				"classtime", "08:00", "add", "一教", "intro", "", "rep", "请吃饭", "atime", "1"));
		server.applies.add(obj("pid", "1", "uid", "8", "atime", "2", "seen", "0"));
		for (String ctid : new String[] { "1", "2" }) {
			server.comments.add(obj("ctid", ctid, "type", "1", "pid", "1", "uid", "8", "content", "同去", "ruid", "",
					"rname", "", "time", "3", "seen", "0"));
		}
		UITrance.saveHeartbeatParams(app(), "1", null);
		IndexTabActivity host = openHost();
		ServiceController<HeartbeatService> service = heartbeat();
		try {
			TextView badge = (TextView) host.findViewById(R.id.enlist_no_read_text);
			waitFor(() -> badge.getVisibility() == View.VISIBLE);
			assertEquals("1", badge.getText().toString());

			host.findViewById(R.id.tab_enlist_btn).performClick();
			View messages = tab(host).findViewById(R.id.broadcast_message_btn);
			assertEquals("2", ((TextView) messages.findViewById(R.id.enlist_btn_num)).getText().toString());
			waitFor(() -> badge.getVisibility() == View.GONE);
		} finally {
			service.destroy();
		}
	}

	@Test
	public void heartbeatWithNothingNewLeavesTheCountsAlone() {
		UITrance.saveHeartbeatParams(app(), "1", "1");
		IndexTabActivity host = openHost();
		ServiceController<HeartbeatService> service = heartbeat();
		try {
			waitFor(() -> MessageAction.getInstance(app()).getHuatiMessage() != null);
			assertFalse(MessageAction.getInstance(app()).getHuatiMessage().isNoRead());
			NoReadBean bean = NoReadBeanManager.getInstance(app()).getNoReadBean();
			assertEquals(-1, bean.getEnlistMeNum());
			assertFalse(bean.isNewMessage() || bean.isNewTheme());
			assertEquals(View.GONE, host.findViewById(R.id.enlist_no_read_text).getVisibility());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void noticeInState1ShowsOnceAndBackClosesIt() {
		server.notice = notice(1);
		openHost();
		ImTextDialog dialog = notice(null);
		assertTrue(dialog.isShowing());
		assertEquals("期末停课通知", text(dialog, R.id.content_text));
		back(dialog);
		assertFalse(dialog.isShowing());
		idle(6000);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noticeInState2ComesBackAndState3ExitsOnBack() {
		server.notice = notice(2);
		IndexTabActivity first = openHost();
		ImTextDialog again = notice(null);
		again.findViewById(R.id.cancel_btn).performClick();
		assertFalse(again.isShowing());
		idle(0);
		idle(3000);
		assertTrue(again.isShowing());

		server.notice = notice(3);
		IndexTabActivity host = openHost();
		ImTextDialog blocking = notice(again);
		assertEquals(View.GONE, blocking.findViewById(R.id.cancel_btn).getVisibility());
		back(blocking);
		assertFalse(blocking.isShowing());
		assertTrue(host.isFinishing() && first.isFinishing());
	}

	/** Presses Menu as the device does: the key reaches the host's window. */
	private static void menu(IndexTabActivity host) {
		View window = host.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	@Test
	public void menuOnTheShownTabAsksBeforeExitAndExitClosesEveryScreen() {
		IndexTabActivity host = openHost();
		host.findViewById(R.id.tab_mindan_btn).performClick();
		menu(host);
		latestDialog().findViewById(R.id.cancel_btn).performClick();
		assertFalse(host.isFinishing());

		menu(host);
		assertEquals("确定要退出淘课助手吗?", text(latestDialog(), R.id.content_text));
		latestDialog().findViewById(R.id.define_btn).performClick();
		assertTrue(host.isFinishing());
		assertEquals(HeartbeatService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}
}
