/*
 * Drives the plan-publishing screens end to end under Robolectric against the test's server. Each
 * test signs a user in, then builds or follows the activities and works their controls: wheels,
 * lists, rows and text fields. It then checks the toasts, result intents and the plans the server
 * stored. A screen opened by a tap is reached with launch(nextStarted()), and returnTo(form,
 * child) runs before the form's fields are read, so every step comes after the tap that started
 * its screen. The private helpers read wheels, pick a wheel's last item, tap a form row and format
 * server fields for one-line comparison.
 */
package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.zenvomex.taokezhushou.app.bean.TaokeBean;
import cn.zenvomex.taokezhushou.app.ui.ChoiceActivity;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.LoginActivity;
import cn.zenvomex.taokezhushou.app.ui.NPublishActivity;
import cn.zenvomex.taokezhushou.app.ui.PublishActivity;
import cn.zenvomex.taokezhushou.app.ui.TaokeListActivity;
import cn.zenvomex.taokezhushou.app.ui.TempWhellDateActivity;
import cn.zenvomex.taokezhushou.app.ui.WhellDateActivity;

import com.wheel.widget.WheelView;

import java.util.Calendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.SkipClassServer;

/**
 * Publishing a plan: NPublishActivity from the plan tab with the class-time wheel and the reward
 * chooser, its checks, and the older PublishActivity and TempWhellDateActivity.
 */
public class PublishTest extends AppTestBase {

	@Test
	public void publishFromPlanTabPutsPlanOnTopAndLocalPlansListIt() {
		// uid 7 is what the stored plan's uid field is checked against below.
		signIn("7", "小明");
		IndexTabActivity host = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		TaokeListActivity tab = (TaokeListActivity) host.getLocalActivityManager().getActivity("TaokeListActivity");
		String loading = app().getString(R.string.load_ing);
		// Wait until the list footer no longer shows the loading text, so the first page has
		// loaded before publishing and before the list is compared after returning.
		waitFor(() -> !loading.equals(text(tab, R.id.listview_foot_more)));
		tab.findViewById(R.id.more_btn).performClick();
		NPublishActivity form = launch(nextStarted());
		type(form, R.id.class_name_edit, "高等数学");

		tapRow(form, R.id.time_text);
		WhellDateActivity wheel = launch(nextStarted());
		// Last month and last day give December 31 of the current year, which is why the expected
		// date is the current year plus "-12-31".
		last(wheel, R.id.month_wheel);
		last(wheel, R.id.day_wheel);
		// Indices 1, 1 and 3 on the time, first-period and last-period wheels make the label
		// "下午2-4节" checked below.
		wheel(wheel, R.id.time_wheel).setCurrentItem(1);
		wheel(wheel, R.id.class_wheel).setCurrentItem(1);
		wheel(wheel, R.id.to_class_wheel).setCurrentItem(3);
		wheel.findViewById(R.id.more_btn).performClick();
		returnTo(form, wheel);
		String date = Calendar.getInstance().get(Calendar.YEAR) + "-12-31";
		assertEquals(date + " 下午2-4节", text(form, R.id.time_text));

		tapRow(form, R.id.address_text);
		EditText address = (EditText) form.findViewById(R.id.address_edit);
		assertEquals(View.VISIBLE, address.getVisibility());
		address.setText("教三 201");
		// Moving focus to the supplement field hides the inline address editor and copies its text
		// into the address row.
		form.findViewById(R.id.rep_edit).requestFocus();
		assertEquals(View.GONE, address.getVisibility());
		assertEquals("教三 201", text(form, R.id.address_text));

		tapRow(form, R.id.profit_text);
		ChoiceActivity choice = launch(nextStarted());
		shadowOf((ListView) choice.findViewById(R.id.base_list)).performItemClick(1);
		returnTo(form, choice);
		assertEquals("请喝奶茶", text(form, R.id.profit_text));
		type(form, R.id.rep_edit, "帮忙答到");

		tap(form, "发布");
		// Publishing completes asynchronously; the form finishing is the sign that the server
		// accepted the plan.
		waitFor(form::isFinishing);
		assertEquals("发布成功!", latestToast());
		// fields joins the stored values in key order, so the expected string lists uid, course,
		// date, period label, address, reward and supplement in that order.
		Map<String, Object> plan = server.plans.get(0);
		assertEquals("[7, 高等数学, " + date + ", 下午2-4节, 教三 201, 请喝奶茶, 帮忙答到]",
				fields(plan, "uid", "course", "classdate", "classtime", "add", "rep", "intro"));

		returnTo(tab, form);
		ListView plans = (ListView) tab.findViewById(R.id.base_list);
		TaokeBean top = (TaokeBean) plans.getItemAtPosition(1);
		assertEquals("[" + plan.get("pid") + ", 高等数学]", "[" + top.getPid() + ", " + top.getCourse() + "]");
		tab.onRefresh();
		// Refresh builds new item objects; waiting for a different instance at position 1 and then
		// asserting equality shows the plan is the same by equals, not by identity.
		waitFor(() -> plans.getItemAtPosition(1) != top);
		assertEquals(top, plans.getItemAtPosition(1));
		assertEquals(3, plans.getCount());
	}

	@Test
	public void shareTogglesAreOnOnlyForBoundAccounts() {
		Map<String, Object> user = signIn("7", "小明");
		// The binding is added to the user, and that user's JSON is written to "mInfo" in
		// "temp_info" before the form is built, because the toggles are already drawn at setup.
		user.put("binding", Map.of("sina", "1001"));
		app().getSharedPreferences("temp_info", Context.MODE_PRIVATE).edit()
				.putString("mInfo", SkipClassServer.json(user)).commit();
		NPublishActivity form = Robolectric.buildActivity(NPublishActivity.class).setup().get();
		View shared = form.findViewById(R.id.synchronous_shejiao);
		assertEquals("同步到:\n√ 新浪微博\nQQ空间(未绑定)\n人人网(未绑定)\n", screenText(shared));
		// Tapping a bound account's entry removes its check mark; unbound entries keep their
		// "(未绑定)" marker.
		tap(form, "√ 新浪微博");
		assertEquals("同步到:\n新浪微博\nQQ空间(未绑定)\n人人网(未绑定)\n", screenText(shared));
	}

	@Test
	public void wheelKeepsTheLastPeriodFromBeforeTheFirst() {
		signIn("7", "小明");
		WhellDateActivity wheel = Robolectric.buildActivity(WhellDateActivity.class).setup().get();
		// Setting the first period to item 4 pulls the last-period wheel up to the same item.
		wheel(wheel, R.id.time_wheel).setCurrentItem(2);
		wheel(wheel, R.id.class_wheel).setCurrentItem(4);
		assertEquals(4, wheel(wheel, R.id.to_class_wheel).getCurrentItem());
		// A last period earlier than the first is undone: after 800 ms of idle time the wheel is
		// back at item 4, so the result is the single-period range "晚上5-5节".
		wheel(wheel, R.id.to_class_wheel).setCurrentItem(2);
		idle(800);
		assertEquals(4, wheel(wheel, R.id.to_class_wheel).getCurrentItem());
		wheel.findViewById(R.id.more_btn).performClick();
		assertEquals("晚上5-5节", shadowOf(wheel).getResultIntent().getStringExtra("className"));
		assertEquals(Activity.RESULT_OK, shadowOf(wheel).getResultCode());
	}

	@Test
	public void rewardChooserListsTheProfitsAndBackChoosesNone() {
		signIn("7", "小明");
		NPublishActivity form = Robolectric.buildActivity(NPublishActivity.class).setup().get();
		tapRow(form, R.id.profit_text);
		ChoiceActivity choice = launch(nextStarted());
		// The chooser shows exactly the profits string array, in order, one entry per screen line.
		String[] profits = choice.getResources().getStringArray(R.array.profits);
		ListView list = (ListView) choice.findViewById(R.id.base_list);
		assertEquals(profits.length, list.getCount());
		assertEquals(String.join("\n", profits) + "\n", screenText(list));
		// The back button returns without a choice, so the reward row stays empty.
		choice.findViewById(R.id.btn_black).performClick();
		returnTo(form, choice);
		assertEquals("", text(form, R.id.profit_text));
	}

	@Test
	public void formChecksNetworkThenEachFieldInOrderWithoutSending() {
		signIn("7", "小明");
		NPublishActivity form = Robolectric.buildActivity(NPublishActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, publishing stops at the network check; the saved NetworkInfo is
		// put back so that the field checks can run.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(form, "发布");
		assertEquals(app().getString(R.string.not_network), latestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// Each tap reports only the first missing field, in the order course, time, address,
		// reward, supplement; each step fills the field just reported and taps again.
		tap(form, "发布");
		assertEquals("请填写课程名!", latestToast());
		type(form, R.id.class_name_edit, "高等数学");
		tap(form, "发布");
		assertEquals("请选择上课的时间!", latestToast());
		// Request code 15 with selectDate and className delivers a time-wheel result directly, and
		// code 14 with data does the same for the reward, so no child screen opens.
		shadowOf(form).callOnActivityResult(15, Activity.RESULT_OK,
				new Intent().putExtra("selectDate", "2030-01-02").putExtra("className", "上午1-2节"));
		tap(form, "发布");
		assertEquals("请输入地点!", latestToast());
		tapRow(form, R.id.address_text);
		type(form, R.id.address_edit, "教三");
		tap(form, "发布");
		assertEquals("请选择回报!", latestToast());
		shadowOf(form).callOnActivityResult(14, Activity.RESULT_OK, new Intent().putExtra("data", "交个朋友"));
		tap(form, "发布");
		assertEquals("请输入补充内容!", latestToast());
		// None of the failed checks opened a dialog, sent a plan or closed the form.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(server.plans.isEmpty());
		assertFalse(form.isFinishing());
	}

	@Test
	public void signedOutFormOpensLoginAndCloses() {
		// Without signIn, the form must start the login screen and finish itself.
		NPublishActivity form = Robolectric.buildActivity(NPublishActivity.class).setup().get();
		follow(LoginActivity.class);
		assertTrue(form.isFinishing());
	}

	@Test
	public void olderFormPublishesWithRewardFromDialog() {
		signIn("7", "小明");
		PublishActivity form = Robolectric.buildActivity(PublishActivity.class).setup().get();
		type(form, R.id.class_name_edit, "线性代数");
		tapRow(form, R.id.profit_text);
		// The older form takes the reward from an AlertDialog list rather than a chooser screen;
		// item 4 is "交个朋友".
		ListView profits = ((AlertDialog) latestDialog()).getListView();
		shadowOf(profits).performItemClick(4);
		assertEquals("交个朋友", text(form, R.id.profit_text));
		tapRow(form, R.id.time_text);
		WhellDateActivity wheel = launch(nextStarted());
		// Confirming the wheel without moving it is enough to fill the time row.
		wheel.findViewById(R.id.more_btn).performClick();
		returnTo(form, wheel);
		type(form, R.id.address_edit, "图书馆");
		type(form, R.id.rep_edit, "替我签到");
		tap(form, "发布");
		waitFor(form::isFinishing);
		assertEquals("发布成功!", latestToast());
		// The older form returns the published plan as a serializable TaokeBean under "data", and
		// its pid must match the server's.
		TaokeBean bean = (TaokeBean) shadowOf(form).getResultIntent().getSerializableExtra("data");
		assertEquals("[线性代数, 交个朋友, 替我签到]", fields(server.plans.get(0), "course", "rep", "intro"));
		assertEquals(server.plans.get(0).get("pid"), bean.getPid());
	}

	@Test
	public void olderWheelOffersTwoPeriodsInTheEvening() {
		signIn("7", "小明");
		TimeZone zone = TimeZone.getDefault();
		// The UTC hour is read before the default zone changes.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// A zone where it is 20 o'clock now, so that the screen opens in the evening
		TimeZone.setDefault(new SimpleTimeZone(((20 - utcHour + 36) % 24 - 12) * 3600000, "evening"));
		// The offset in hours is ((20 - utcHour + 36) % 24) - 12, which always falls in -12..+11;
		// at utcHour 3 it is (53 % 24) - 12 = -7, and 3 - 7 = -4 is 20 o'clock on the previous
		// day. The finally puts the real zone back for the rest of the test and for later tests.
		try {
			TempWhellDateActivity evening = Robolectric.buildActivity(TempWhellDateActivity.class).setup().get();
			// Time-wheel item 2 is the evening, which offers only two periods.
			assertEquals(2, wheel(evening, R.id.time_wheel).getCurrentItem());
			assertEquals(2, wheel(evening, R.id.class_wheel).getViewAdapter().getItemsCount());
		} finally {
			TimeZone.setDefault(zone);
		}

		TempWhellDateActivity wheel = Robolectric.buildActivity(TempWhellDateActivity.class).setup().get();
		// Picking morning period 3 first shows that switching to the evening shrinks the list to
		// two items and resets the selection to item 0.
		wheel(wheel, R.id.time_wheel).setCurrentItem(0);
		wheel(wheel, R.id.class_wheel).setCurrentItem(3);
		wheel(wheel, R.id.time_wheel).setCurrentItem(2);
		assertEquals(2, wheel(wheel, R.id.class_wheel).getViewAdapter().getItemsCount());
		assertEquals(0, wheel(wheel, R.id.class_wheel).getCurrentItem());
		wheel(wheel, R.id.class_wheel).setCurrentItem(1);
		wheel.findViewById(R.id.more_btn).performClick();
		// Item 1 of the evening list gives the label "晚上第二节".
		assertEquals("晚上第二节", shadowOf(wheel).getResultIntent().getStringExtra("className"));
	}

	private static WheelView wheel(Activity activity, int id) {
		return (WheelView) activity.findViewById(id);
	}

	private static void last(Activity activity, int id) {
		WheelView wheel = wheel(activity, id);
		// Selects the final item by the adapter's count; on the month wheel this is December, as
		// the first test expects.
		wheel.setCurrentItem(wheel.getViewAdapter().getItemsCount() - 1);
	}

	/** Taps the form row that holds the label (the row carries the android:onClick). */
	private static void tapRow(Activity activity, int labelId) {
		((View) activity.findViewById(labelId).getParent()).performClick();
	}

	private static String fields(Map<String, Object> row, String... keys) {
		StringBuilder sb = new StringBuilder("[");
		for (String key : keys) {
			// A separator goes before every key except the first, when the builder still holds
			// only "["; a key missing from the row prints as null, e.g. keys "uid", "x" give "[7,
			// null]".
			sb.append(sb.length() > 1 ? ", " : "").append(row.get(key));
		}
		return sb.append(']').toString();
	}
}
