/*
 * Exercises the settings screen reached from the me tab of the tab host, and the screens it opens,
 * against the test's server: update check, image cache, user agreement, account switch, blacklist,
 * feedback and about. openSettings signs in, builds the host and keeps it in a field, so the
 * account-switch test can check that the host itself is closing. The blacklist tests seed users
 * and block rows on the server before opening the list, then find its rows by their name text.
 */
package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.PackageUtils;
import cn.zenvomex.taokezhushou.app.common.TempInfo;
import cn.zenvomex.taokezhushou.app.dialog.UpdateDialog;
import cn.zenvomex.taokezhushou.app.ui.AboutActivity;
import cn.zenvomex.taokezhushou.app.ui.BacklistActivity;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.LoginActivity;
import cn.zenvomex.taokezhushou.app.ui.OpsionActivity;
import cn.zenvomex.taokezhushou.app.ui.SetActivity;
import cn.zenvomex.taokezhushou.app.ui.WebActivity;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.SkipClassServer;

/**
 * Settings from the me tab: the update check, the image cache, the user agreement, change account,
 * the blacklist, feedback and about.
 */
public class SettingsTest extends AppTestBase {

	/**
	 * Set by openSettings and read by the account-switch test to check that the host finished too.
	 */
	private IndexTabActivity host;

	/** Signs 小明 (uid 7) in, opens the tab host's me tab and taps 设置 there. */
	private SetActivity openSettings() {
		signIn("7", "小明");
		host = startTabHost();
		host.findViewById(R.id.tab_me_btn).performClick();
		tap(host.getLocalActivityManager().getCurrentActivity(), "设置");
		return follow(SetActivity.class);
	}

	@Test
	public void updateCheckSaysCurrentThenShowsTheNewerVersion() {
		SetActivity set = openSettings();
		// No newer version has been saved yet, so the new-version mark starts hidden.
		assertEquals(View.GONE, set.findViewById(R.id.img_new).getVisibility());
		tap(set, "检查更新");
		Dialog check = latestDialog();
		waitFor(() -> "当前为最新版本".equals(text(check, R.id.content_text)));
		// After the current-version message the check dialog closes by itself; 2000 ms of idle
		// time lets that happen.
		idle(2000);
		assertFalse(check.isShowing());

		// A higher server version makes the next check replace the progress dialog with an
		// UpdateDialog that shows the server's description.
		server.newestVersion = 2;
		server.updateDiscription = "修复了若干问题";
		tap(set, "检查更新");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		assertEquals("修复了若干问题", text(latestDialog(), R.id.content_text));
		assertFalse(check.isShowing());
	}

	@Test
	public void updateCheckFailsWhenTheServerCannotBeReached() {
		SetActivity set = openSettings();
		// With dropped set before the tap, the check dialog ends on the failure text.
		dropped = true;
		tap(set, "检查更新");
		Dialog check = latestDialog();
		waitFor(() -> "检查更新失败!".equals(text(check, R.id.content_text)));
	}

	@Test
	public void newVersionMarkShowsWhatTheStartCheckSaved() {
		// A code saved before the settings screen opens is enough for the mark to show at
		// creation.
		PackageUtils.saveCode(app(), "2", "{}");
		assertEquals(View.VISIBLE, openSettings().findViewById(R.id.img_new).getVisibility());
	}

	@Test
	public void clearingTheCacheEmptiesTheImageCache() throws IOException {
		File cached = new File(AQUtility.getCacheDir(app()), "head");
		// One byte is written into the image cache directory; deletion may finish after the toast,
		// hence the wait for the file to vanish.
		Files.write(cached.toPath(), new byte[] { 1 });
		tap(openSettings(), "清除缓存");
		assertEquals("清除成功!", latestToast());
		waitFor(() -> !cached.exists());
	}

	@Test
	public void userAgreementOpensTheAssetPage() throws IOException {
		tap(openSettings(), "用户协议");
		WebActivity web = follow(WebActivity.class);
		assertEquals("用户协议", text(web, R.id.title_text));
		// The agreement is a bundled asset loaded by file URL; the asset itself is also read to
		// check that it holds the title text.
		assertEquals("file:///android_asset/falv.html",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertTrue(new String(app().getAssets().open("falv.html").readAllBytes(), "UTF-8").contains("用户协议"));
	}

	@Test
	public void changeAccountClearsItClosesEveryScreenAndOpensLogin() {
		SetActivity set = openSettings();
		tap(set, "切换帐号");
		follow(LoginActivity.class);
		// Switching account clears both the token and the saved user info, and finishes the
		// settings screen and the tab host, not only the top screen.
		assertTrue(TaokeTokenBean.getInstance(app()).isNull());
		assertEquals("", TempInfo.get(app(), "mInfo"));
		assertTrue(set.isFinishing());
		assertTrue(host.isFinishing());
	}

	/** The blacklist's row that shows the name. */
	private static View row(BacklistActivity list, String name) {
		// Only rows attached as children are searched, so a row not laid out or already removed
		// yields null.
		ListView view = list.findViewById(R.id.base_list);
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			TextView text = row.findViewById(R.id.text_name);
			if (text != null && name.contentEquals(text.getText())) {
				return row;
			}
		}
		return null;
	}

	private BacklistActivity openBlacklist(SetActivity set) {
		tap(set, "黑名单");
		BacklistActivity list = follow(BacklistActivity.class);
		// Either name appearing shows the list has loaded; a test that blocked one user waits for
		// that one.
		waitFor(() -> row(list, "小红") != null || row(list, "小刚") != null);
		return list;
	}

	private void blocked(String uid, String name) {
		// Each blocked user needs a server user with name and head, plus a block row owned by uid
		// 7.
		server.users.put(uid, SkipClassServer.obj("uid", uid, "name", name, "head", ""));
		server.blocks.add(SkipClassServer.obj("uid", "7", "buid", uid));
	}

	@Test
	public void blacklistListsWhomIBlockedAndRemovesOne() {
		blocked("8", "小红");
		blocked("9", "小刚");
		SetActivity set = openSettings();
		BacklistActivity list = openBlacklist(set);
		assertEquals("黑名单", text(list, R.id.title_text));
		assertNotNull(row(list, "小红"));
		assertNotNull(row(list, "小刚"));

		// Removing one block leaves exactly the other block row on the server and drops the row
		// from the list without reopening it.
		row(list, "小红").findViewById(R.id.text_cancel_lahei).performClick();
		waitForToast("解除成功!");
		assertNull(row(list, "小红"));
		assertEquals(List.of(SkipClassServer.obj("uid", "7", "buid", "9")), server.blocks);

		list.finish();
		// Reopening reloads from the server, which confirms the removal was stored.
		BacklistActivity again = openBlacklist(set);
		assertNull(row(again, "小红"));
		assertNotNull(row(again, "小刚"));
	}

	@Test
	public void blacklistRemovalRefusedKeepsTheRow() {
		blocked("8", "小红");
		BacklistActivity list = openBlacklist(openSettings());
		// With uid 7 gone from the server the removal is refused; both the row and the block row
		// stay.
		server.users.remove("7");
		row(list, "小红").findViewById(R.id.text_cancel_lahei).performClick();
		waitForToast("请尝试重新登录!");
		assertNotNull(row(list, "小红"));
		assertEquals(1, server.blocks.size());
	}

	@Test
	public void feedbackRefusesEmptyTextThenSendsAndCloses() {
		tap(openSettings(), "意见反馈");
		OpsionActivity opsion = follow(OpsionActivity.class);
		// Empty text is refused with a toast, and the screen stays open.
		opsion.findViewById(R.id.more_btn).performClick();
		assertEquals("请输入您的宝贵意见在提交", latestToast());
		assertFalse(opsion.isFinishing());

		((EditText) opsion.findViewById(R.id.content_text)).setText("希望加个夜间模式");
		opsion.findViewById(R.id.more_btn).performClick();
		waitForToast("谢谢您的反馈!");
		assertTrue(opsion.isFinishing());
		// The stored feedback row carries the signed-in uid and the typed text.
		assertEquals(List.of(SkipClassServer.obj("uid", "7", "content", "希望加个夜间模式")), server.feedback);
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheWebPage() {
		tap(openSettings(), "关于我们");
		AboutActivity about = follow(AboutActivity.class);
		assertEquals("版本:1.0", text(about, R.id.vername_text));
		// The web button starts an external ACTION_VIEW intent, not an in-app page.
		about.findViewById(R.id.web_btn).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.vendor.example/", view.getDataString());
	}
}
