package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.zenvomex.taokezhushou.app.bean.QQToken;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.service.UpdateInfoService;
import cn.zenvomex.taokezhushou.app.ui.CreditActivity;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.LoginActivity;
import cn.zenvomex.taokezhushou.app.ui.ModifyPhoneActivity;
import cn.zenvomex.taokezhushou.app.ui.ModifySchoolActivity;
import cn.zenvomex.taokezhushou.app.ui.ModifyUsernameActivity;
import cn.zenvomex.taokezhushou.app.ui.NewPersonActivity;
import cn.zenvomex.taokezhushou.app.ui.PersonActivity;
import cn.zenvomex.taokezhushou.app.ui.SetActivity;
import cn.zenvomex.taokezhushou.app.ui.TabMeActivity;
import cn.zenvomex.taokezhushou.app.ui.TaokeListActivity;

import com.renn.rennsdk.StandInRennAccount;
import com.tencent.tauth.QQWebAuthActivity;
import com.tencent.tauth.StandInQQAccount;
import com.weibo.sdk.android.StandInWeiboAccount;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.SkipClassServer;

/**
 * The me tab (tab 3 of the tab host): profile edits, the head photo, binding and unbinding.
 */
public class MeTest extends AppTestBase {

	private Map<String, Object> user;

	private IndexTabActivity host;

	private PersonActivity me;

	private ShadowActivity.IntentForResult started;

	/** Signs 7 in (registered and signed in with Sina), with the given extra fields, and opens the me tab. */
	private void openMeTab(Object... fields) {
		user = signIn("7", "小明");
		user.putAll(SkipClassServer.obj(fields));
		app().getSharedPreferences("temp_info", Context.MODE_PRIVATE).edit().putString("mInfo", SkipClassServer.json(user))
				.commit();
		host = tabHost(R.id.tab_me_btn);
		me = (PersonActivity) host.getLocalActivityManager().getActivity("PersonActivity");
	}

	/** Starts the screen the app started for a result. */
	private <T extends Activity> T open(Class<T> cls) {
		started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		return launch(started.intent);
	}

	/** Hands the closed screen's result to the me tab, as the tab host does. */
	private void back(Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(me).callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** Picks a picture in the gallery the screen opened, handed back as the system does. */
	private void pickPicture(Activity screen) throws Exception {
		latestDialog().findViewById(R.id.picture_btn).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picture = new File(app().getCacheDir(), "picked.jpg");
		writeJpeg(picture, 300, 200);
		shadowOf(screen).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
	}

	private static UserInfoBean saved() {
		return UserInfoBean.getMyBean(app());
	}

	private static void runUpdateService() {
		startedService(UpdateInfoService.class).create().startCommand(0, 1);
	}

	@Test
	public void nameEditIsPushedToServer() {
		openMeTab();
		tap(me, "昵称");
		ModifyUsernameActivity edit = open(ModifyUsernameActivity.class);
		((EditText) edit.findViewById(R.id.username_edit)).setText("小红");
		edit.findViewById(R.id.more_btn).performClick();
		back(edit);
		assertEquals("小红", text(me, R.id.nickname_text));
		assertEquals("小红", saved().getName());
		runUpdateService();
		waitFor(() -> "小红".equals(user.get("name")));
	}

	@Test
	public void phoneChangeAndAMalformedOrTakenNumber() {
		openMeTab("phone", "13900000001");
		server.users.put("8", SkipClassServer.obj("uid", "8", "phone", "13900000002", "type", "QQ"));
		tap(me, "手机");
		ModifyPhoneActivity edit = open(ModifyPhoneActivity.class);
		EditText phone = (EditText) edit.findViewById(R.id.phone_num_edit);
		assertEquals("13900000001", phone.getText().toString());
		phone.setText("1371abc");
		edit.findViewById(R.id.more_btn).performClick();
		waitForToast("电话号码位数错误");
		assertEquals("13900000001", user.get("phone"));

		phone.setText("13900000002");
		edit.findViewById(R.id.more_btn).performClick();
		waitFor(() -> edit.findViewById(R.id.text_toast).getVisibility() == View.VISIBLE);
		assertEquals("这个手机号已经被你的QQ登陆注册过了，你可以先返回，再用QQ登陆直接登陆。", text(edit, R.id.text_toast));

		server.users.remove("8");
		edit.findViewById(R.id.more_btn).performClick();
		waitFor(edit::isFinishing);
		back(edit);
		assertEquals("13900000002", text(me, R.id.phone_text));
		assertEquals("13900000002", user.get("phone"));
	}

	@Test
	public void schoolChangeAsksToSignInAgainWhichShowsTheNewSchool() {
		openMeTab("sinaId", StandInWeiboAccount.uid);
		tap(me, "学校");
		ModifySchoolActivity edit = open(ModifySchoolActivity.class);
		waitFor(() -> edit.getDbManager().getBean("东湖大学") != null);
		((EditText) edit.findViewById(R.id.auto_textview)).setText("东湖");
		((ListView) edit.findViewById(R.id.base_list)).performItemClick(null, 0, 0);
		assertEquals("东湖大学", text(edit, R.id.auto_textview));
		edit.findViewById(R.id.more_btn).performClick();
		waitForToast("修改成功请重新登陆");
		assertEquals("2", user.get("sid"));
		LoginActivity login = follow(LoginActivity.class);
		shadowOf(app()).clearNextStartedActivities();
		login.findViewById(R.id.sina_btn).performClick();
		nextStarted(IndexTabActivity.class);
		assertEquals("2", TaokeTokenBean.getInstance(app()).getSid());
		assertEquals("东湖大学", saved().getSchool());
	}

	@Test
	public void headPhotoFromGalleryIsUploaded() throws Exception {
		openMeTab();
		tap(me, "头像");
		pickPicture(me);
		waitFor(() -> user.get("head") instanceof String head && !head.isEmpty() && head.equals(saved().getHead()));
		assertEquals(user.get("head"), ((ClientApp) app()).getUserInfoBean().getHead());
		assertEquals(1, server.files.size());
	}

	@Test
	public void bindQQThroughItsWebSignIn() {
		openMeTab();
		assertEquals("未绑定", text(me, R.id.text_tenlent_auth_state));
		me.findViewById(R.id.btn_tenlent_shejiao).performClick();
		QQWebAuthActivity auth = open(QQWebAuthActivity.class);
		back(auth);
		waitForToast("绑定成功!");
		assertEquals("已绑定", text(me, R.id.text_tenlent_auth_state));
		assertEquals("1", saved().getBinding().getQq());
		assertEquals(StandInQQAccount.openid, QQToken.getInstance(app()).getQqId());
		assertEquals(StandInQQAccount.openid, user.get("qqId"));
		assertEquals("1", ((Map<?, ?>) user.get("binding")).get("qq"));
	}

	@Test
	public void renrenHeldByAnotherAccountOrUnreachableIsNotBound() {
		openMeTab("binding", SkipClassServer.obj("sina", "1", "qq", "", "renren", ""));
		server.users.put("8", SkipClassServer.obj("uid", "8", "rrenId", String.valueOf(StandInRennAccount.uid)));
		me.findViewById(R.id.btn_renren_shejiao).performClick();
		waitForToast("已经被其他帐号绑定");
		assertEquals("未绑定", text(me, R.id.text_renren_auth_state));
		assertFalse(saved().getBinding().isBindingRenren());

		dropped = true;
		me.findViewById(R.id.btn_renren_shejiao).performClick();
		waitForToast("网络错误!");
		assertFalse(me.getWaitDialog().isShowing());
	}

	@Test
	public void unbindQQAfterConfirming() {
		openMeTab("binding", SkipClassServer.obj("sina", "1", "qq", "1", "renren", ""), "qqId", "qq-1", "qqToken", "t");
		QQToken.getInstance(app()).setToken("t");
		QQToken.getInstance(app()).save(app());
		assertEquals("已绑定", text(me, R.id.text_tenlent_auth_state));
		me.findViewById(R.id.btn_tenlent_shejiao).performClick();
		latestDialog().findViewById(R.id.update_btn).performClick();
		waitForToast("解除绑定成功!");
		assertEquals("未绑定", text(me, R.id.text_tenlent_auth_state));
		assertFalse(saved().getBinding().isBindingQQ());
		assertTrue(QQToken.getInstance(app()).isNull());
		assertEquals("", ((Map<?, ?>) user.get("binding")).get("qq"));
		assertNull(user.get("qqId"));
	}

	@Test
	public void accountsInUseAreNotUnbound() {
		openMeTab("binding", SkipClassServer.obj("sina", "1", "qq", "1", "renren", ""));
		assertEquals(View.INVISIBLE, me.findViewById(R.id.jiantou_sina).getVisibility());
		me.findViewById(R.id.btn_sina_shejiao).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("已绑定", text(me, R.id.text_sina_auth_state));

		app().getSharedPreferences("temp_info", Context.MODE_PRIVATE).edit().putString("loginType", "QQ").commit();
		me.findViewById(R.id.btn_tenlent_shejiao).performClick();
		latestDialog().findViewById(R.id.update_btn).performClick();
		follow(LoginActivity.class);
		assertEquals("1", ((Map<?, ?>) user.get("binding")).get("qq"));
	}

	@Test
	public void updateServicePushesOnlyWhatChanged() {
		openMeTab();
		UITrance.startUpdateInfoService(app());
		runUpdateService();
		waitFor(MeTest::updateServiceStopped);
		assertEquals("小明", UserInfoBean.getBeanClone(app()).getName());

		user.put("name", "服务器上的名字");
		UITrance.startUpdateInfoService(app());
		runUpdateService();
		assertTrue(updateServiceStopped());
		idle(100);
		assertEquals("服务器上的名字", user.get("name"));
	}

	private static boolean updateServiceStopped() {
		Intent stopped = shadowOf(app()).getNextStoppedService();
		return stopped != null && UpdateInfoService.class.getName().equals(stopped.getComponent().getClassName());
	}

	@Test
	public void creditsSettingsAndHomePageOpenFromMeTab() throws Exception {
		openMeTab();
		tap(me, "我的积分");
		open(CreditActivity.class);
		tap(me, "设置");
		open(SetActivity.class);
		tap(me, "我的主页");
		NewPersonActivity home = open(NewPersonActivity.class);
		home.onModifyHead(null);
		pickPicture(home);
		waitFor(() -> !saved().getBacklogo().isEmpty());
		home.findViewById(R.id.btn_black).performClick();
		back(home);
		assertEquals(user.get("backlogo"), saved().getBacklogo());
	}

	@Test
	public void olderTabMeEditsWhenThePlanTabAsks() {
		openMeTab("department", "");
		TabMeActivity old = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		host.findViewById(R.id.tab_taoke_btn).performClick();
		TaokeListActivity plans = (TaokeListActivity) host.getLocalActivityManager().getActivity("TaokeListActivity");
		plans.findViewById(R.id.more_btn).performClick();
		latestDialog().findViewById(R.id.define_btn).performClick();
		idle(100);
		assertEquals(View.GONE, host.findViewById(R.id.tab_bar).getVisibility());
		((EditText) old.findViewById(R.id.nickname_edit)).setText("小红");
		old.findViewById(R.id.more_btn).performClick();
		waitForToast("修改成功!");
		assertEquals("小红", user.get("name"));
		assertEquals(View.VISIBLE, host.findViewById(R.id.tab_bar).getVisibility());
		assertTrue(host.findViewById(R.id.tab_taoke_btn).isSelected());
	}
}
