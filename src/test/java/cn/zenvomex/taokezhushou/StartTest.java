package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.service.UpdateService;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.LoginActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the splash, the update check and where startCheck goes.
 */
public class StartTest extends AppTestBase {

	private Main startMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle(2000);
		return main;
	}

	@Test
	public void newInstallEndsOnLoginWithVersionShown() {
		Main main = startMain();
		assertEquals("当前版本号:1.0", text(main, R.id.version_text));
		follow(LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionShowsUpdateDialogAndCancelGoesOn() {
		server.newestVersion = 2;
		server.updateDiscription = "修复了若干问题";
		Main main = startMain();
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		Dialog dialog = latestDialog();
		assertEquals("修复了若干问题", text(dialog, R.id.content_text));
		dialog.findViewById(R.id.cancel_btn).performClick();
		follow(LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
		server.newestVersion = 2;
		startMain();
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		latestDialog().findViewById(R.id.update_btn).performClick();
		follow(LoginActivity.class);
		startedService(UpdateService.class).create().startCommand(0, 1);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(server.files.get("taoke.apk"), Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void savedAccountOpensTabHost() {
		main().edit().putBoolean("r_login1_5_3", true).commit();
		signIn("7", "小明");
		startMain();
		follow(IndexTabActivity.class);
	}

	@Test
	public void startCheckSendsIncompleteAccountsToLogin() {
		main().edit().putBoolean("r_login1_5_3", true).commit();
		startMain();
		follow(LoginActivity.class);

		signIn("7", "小明");
		app().getSharedPreferences("temp_info", Context.MODE_PRIVATE).edit().remove("loginType").commit();
		dropToken();
		startMain();
		follow(LoginActivity.class);

		app().getSharedPreferences("temp_info", Context.MODE_PRIVATE).edit().putString("loginType", "sinaId")
				.remove("mInfo").commit();
		startMain();
		follow(LoginActivity.class);
	}

	@Test
	public void firstRunClearsAnEarlierAccount() {
		signIn("7", "小明");
		startMain();
		follow(LoginActivity.class);
		assertTrue(TaokeTokenBean.getInstance(app()).isNull());
	}

	private static android.content.SharedPreferences main() {
		return app().getSharedPreferences("Main", Context.MODE_PRIVATE);
	}
}
