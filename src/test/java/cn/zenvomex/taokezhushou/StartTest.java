package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start job: the splash, the update check and where startCheck goes.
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
