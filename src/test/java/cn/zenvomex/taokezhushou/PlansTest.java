/*
 * Tests the plan tab (TaokeListActivity) under the tab host and one plan (TaokeDetailActivity):
 * listing near the saved location, paging by 10, refresh, cache, failures, enlisting, comments and
 * deleting. @Before signs in uid 7, seeds uid 8, and saves the location 30.0/120.0 that the list
 * is filtered by. Each tab() call builds a fresh tab host, so it stands for opening the app again.
 * open() sends the detail's intent through a Parcel the way a real start would, and results come
 * back through returnTo. courses() reads only the TaokeBean items, so the extra rows around the
 * list are never counted.
 */
package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.SkipClassServer.obj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.zenvomex.taokezhushou.app.action.LocationShared;
import cn.zenvomex.taokezhushou.app.bean.TaokeBean;
import cn.zenvomex.taokezhushou.app.dao.MessageAction;
import cn.zenvomex.taokezhushou.app.ui.EnlistTsActivity;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.NPublishActivity;
import cn.zenvomex.taokezhushou.app.ui.PublishTsActivity;
import cn.zenvomex.taokezhushou.app.ui.TaokeDetailActivity;
import cn.zenvomex.taokezhushou.app.ui.TaokeListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The plan tab (TaokeListActivity) and one plan (TaokeDetailActivity), from the tab host, and the
 * APullListActivity rules the tab rests on.
 */
public class PlansTest extends AppTestBase {

	@Before
	public void users() {
		signIn("7", "小明");
		// uid 8 has no department, so the row shows only the grade after the name.
		server.users.put("8", obj("uid", "8", "name", "小红", "sex", "女", "grade", "2012级"));
		LocationShared.getInstance(app()).save("30.0", "120.0", "");
	}

	/** A new plan of uid on the server. */
	private Map<String, Object> plan(String uid, String course) {
		// Plans without lat/lng are still listed near the user, as the first test shows. classdate
		// is far ahead so the plan stays current.
		Map<String, Object> p = obj("pid", server.nextId(), "uid", uid, "sid", "1", "course", course, "classdate",
				"2030-01-01", "classtime", "上午2-4节", "add", "教三", "intro", "帮忙答到", "rep", "请吃饭", "atime", "1400000000");
		server.plans.add(p);
		return p;
	}

	private TaokeListActivity tab() {
		IndexTabActivity host = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		return (TaokeListActivity) host.getLocalActivityManager().getActivity("TaokeListActivity");
	}

	private TaokeListActivity twelvePlans() {
		for (int i = 1; i <= 12; i++) {
			plan("8", "课" + i);
		}
		TaokeListActivity tab = tab();
		// Twelve plans give a full first page of 10, with 2 left for the next page.
		shown(tab, 10);
		return tab;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.base_list);
	}

	private static List<String> courses(Activity a) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list(a).getCount(); i++) {
			// Skips the rows before and after the plans, whose items are not TaokeBean.
			if (list(a).getItemAtPosition(i) instanceof TaokeBean) {
				out.add(((TaokeBean) list(a).getItemAtPosition(i)).getCourse());
			}
		}
		return out;
	}

	private static List<String> shown(Activity a, int n) {
		waitFor(() -> courses(a).size() == n);
		return courses(a);
	}

	private static void footer(Activity a, int text) {
		waitFor(() -> a.getString(text).equals(text(a, R.id.listview_foot_more)));
	}

	/** The intent as the started activity gets it: extras copied, as Android does. */
	private static Intent parcelled(Intent intent) {
		// Writing and reading the intent through a Parcel gives the started screen copies of the
		// extras. Changes made on the detail screen then can't reach the list's beans except
		// through the returned result.
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** Taps the plan's row and opens the screen it starts. */
	private static TaokeDetailActivity open(TaokeListActivity tab, String course) {
		shadowOf(app()).clearNextStartedActivities();
		waitFor(() -> courses(tab).contains(course));
		// Adds 1 for the row before the plans, so the first plan is clicked at position 1.
		int pos = courses(tab).indexOf(course) + 1;
		list(tab).performItemClick(list(tab), pos, pos);
		return launch(parcelled(nextStarted(TaokeDetailActivity.class)));
	}

	@Test
	public void plansNearTheUserAreListedAndPaged() {
		for (int i = 1; i <= 12; i++) {
			plan("8", "课" + i);
		}
		// The far plan is about one degree away in each direction, while the near one is a
		// hundredth of a degree away.
		plan("8", "远处的课").putAll(obj("lat", "31.0", "lng", "121.0"));
		plan("8", "近处的课").putAll(obj("lat", "30.01", "lng", "120.01"));
		TaokeListActivity tab = tab();
		// The first open of the tab starts the publishing guide.
		PublishTsActivity guide = launch(nextStarted());
		assertTrue(screenText(guide.getWindow().getDecorView()).startsWith("发布逃课计划\n"));
		List<String> first = shown(tab, 10);
		// The near plan is listed first, then the newest plans without coordinates. The far plan
		// never appears, so 14 plans give 13 entries.
		assertEquals(List.of("近处的课", "课12", "课11"), first.subList(0, 3));
		String row = screenText(list(tab).getAdapter().getView(1, null, list(tab)));
		assertTrue(row, row.startsWith("小红\n") && row.endsWith("\n2012级\n近处的课\n时间: \n2030-01-01 上午2-4节\n地点: \n教三\n回报: \n请吃饭\n帮忙答到\n"));
		// The stored plan id becomes the first listed plan, which is index 13 on the server (12
		// plain plans, then the far one, then the near one).
		assertEquals(server.plans.get(13).get("pid"), MessageAction.getInstance(app()).getTaokeId());
		scrollToEnd(list(tab));
		// The second page adds the last three, 10 + 3 = 13, oldest last.
		assertEquals(List.of("课3", "课2", "课1"), shown(tab, 13).subList(10, 13));
		footer(tab, R.string.load_full);

		// A second tab host must not start the guide again, so the guide shows only once.
		tab();
		idle(1000);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void aPlanIsEnlistedForAndTheSecondTryIsAnswered1137() {
		plan("8", "高数");
		TaokeListActivity tab = tab();
		TaokeDetailActivity detail = open(tab, "高数");
		String shown = screenText(detail.getWindow().getDecorView());
		// The enlist button reads 我要报名 because uid 7 has not applied yet.
		assertTrue(shown, shown.contains("小红\n2012级\n") && shown.contains("\n高数\n上课时间: \n2030-01-01 上午2-4节\n上课地点: \n教三\n回报: \n请吃饭\n帮忙答到\n我要报名\n"));
		assertEquals("我要报名", text(detail, R.id.enlist_btn));
		detail.findViewById(R.id.enlist_btn).performClick();
		waitForToast("报名成功!");
		assertEquals("取消报名", text(detail, R.id.enlist_btn));
		// A successful enlistment also starts the enlistment guide screen.
		EnlistTsActivity guide = launch(nextStarted());
		assertTrue(screenText(guide.getWindow().getDecorView()).startsWith("报名成功\n"));
		assertEquals(1, server.applies.size());

		// The list bean still says not applied, so the second detail offers enlisting again and
		// the server answers that uid 7 has already applied.
		TaokeDetailActivity again = open(tab, "高数");
		again.findViewById(R.id.enlist_btn).performClick();
		waitForToast("已经报名过了");
		assertEquals("取消报名", text(again, R.id.enlist_btn));
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Back returns the plan in the result intent, and after parcelling it the list row's apply
		// field becomes "1".
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnTo(tab, again, parcelled(shadowOf(again).getResultIntent()));
		assertEquals("1", ((TaokeBean) list(tab).getItemAtPosition(1)).getApply());
	}

	@Test
	public void anEnlistmentIsCancelled() {
		Map<String, Object> p = plan("8", "高数");
		// An existing application makes the button cancel instead.
		server.applies.add(obj("pid", p.get("pid"), "uid", "7", "atime", "1400000000", "seen", "0"));
		TaokeDetailActivity detail = open(tab(), "高数");
		detail.findViewById(R.id.enlist_btn).performClick();
		waitForToast("已取消报名!");
		assertEquals("我要报名", text(detail, R.id.enlist_btn));
		assertTrue(server.applies.isEmpty());
	}

	@Test
	public void anOwnPlanIsDeleted() {
		plan("8", "高数");
		plan("7", "英语");
		TaokeListActivity tab = tab();
		TaokeDetailActivity detail = open(tab, "英语");
		// The owner of a plan can't enlist in it, so the button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.enlist_btn).getVisibility());
		detail.findViewById(R.id.more_btn).performClick();
		menuItem(R.id.menu_delete).performClick();
		latestDialog().findViewById(R.id.define_btn).performClick();
		waitForToast("删除成功!");
		assertEquals("高数", server.plans.get(0).get("course"));
		assertEquals(1, server.plans.size());
		// The delete result removes the plan from the list without a reload.
		returnTo(tab, detail, parcelled(shadowOf(detail).getResultIntent()));
		assertEquals(List.of("高数"), courses(tab));
	}

	@Test
	public void aCommentIsAddedAndListed() {
		Map<String, Object> p = plan("8", "高数");
		server.comments.add(obj("ctid", server.nextId(), "type", "1", "pid", p.get("pid"), "uid", "8", "content", "有人吗",
				"ruid", "", "rname", "", "time", "1400000000", "seen", "0"));
		TaokeDetailActivity detail = open(tab(), "高数");
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.comment_linear);
		// One comment plus one extra child.
		waitFor(() -> comments.getChildCount() == 2);
		assertTrue(screenText(comments).startsWith("小红:\n有人吗\n"));
		comments.getChildAt(0).findViewById(R.id.reply_linear).performClick();
		// Tapping a comment makes its author the reply target.
		assertEquals("回复 小红:", text(detail, R.id.reply_name_text));
		((EditText) detail.findViewById(R.id.comment_edit)).setText("我来");
		detail.findViewById(R.id.publish_btn).performClick();
		waitForToast("评论成功!");
		Map<String, Object> added = server.comments.get(1);
		// The new comment is sent with the target's uid and name and appears at the top of the
		// list.
		assertEquals("[7, 我来, 8, 小红]", "[" + added.get("uid") + ", " + added.get("content") + ", "
				+ added.get("ruid") + ", " + added.get("rname") + "]");
		assertEquals(3, comments.getChildCount());
		assertTrue(screenText(comments.getChildAt(0)).startsWith("小明:\n@小红\n我来\n"));
		// After sending, the reply bar is hidden again.
		assertEquals(View.GONE, detail.findViewById(R.id.reply_bar_linear).getVisibility());
	}

	@Test
	public void publishingWaitsForACompleteProfileThenPublishTaokeOpensTheForm() {
		ClientApp app = (ClientApp) app();
		// An empty grade makes the profile incomplete, so publishing opens the prompt.
		app.getUserInfoBean().setGrade("");
		TaokeListActivity tab = tab();
		tab.findViewById(R.id.more_btn).performClick();
		Dialog prompt = latestDialog();
		assertTrue(screenText(prompt.getWindow().getDecorView()).contains("需要完善院系、年级、性别信息后才能发布!"));
		prompt.findViewById(R.id.define_btn).performClick();
		// Confirming the prompt switches the host to the me tab.
		assertTrue(IndexTabActivity.getIntance().findViewById(R.id.tab_me_btn).isSelected());

		app.getUserInfoBean().setGrade("2013级");
		shadowOf(app()).clearNextStartedActivities();
		// After the profile is completed, this message carries the publish_taoke action to the tab
		// host's handler, which must then start the publish form.
		Message msg = new Message();
		msg.what = -1;
		msg.obj = "publish_taoke";
		IndexTabActivity.tabHander.sendMessage(msg);
		idle(0);
		nextStarted(NPublishActivity.class);
	}

	@Test
	public void refreshReplacesTheListAndLoadMoreAppends() {
		TaokeListActivity tab = twelvePlans();
		scrollToEnd(list(tab));
		shown(tab, 12);
		// Index 11 is 课12, the newest plan, so refresh must drop it and show 新课 first.
		server.plans.remove(11);
		plan("8", "新课");
		pull(list(tab));
		waitFor(() -> "新课".equals(courses(tab).get(0)));
		// A refresh replaces the list with the first page: 新课, then 课11 down to 课3, 10 in all.
		assertEquals(10, courses(tab).size());
		assertEquals("课3", courses(tab).get(9));
		footer(tab, R.string.load_more);
		scrollToEnd(list(tab));
		// Load more then appends 课2 and 课1 after the refreshed page.
		assertEquals(List.of("课2", "课1"), shown(tab, 12).subList(10, 12));
	}

	@Test
	public void noPlanNearShowsThePromptOnARefreshAndAFirstLoad() {
		Map<String, Object> last = plan("8", "课1");
		TaokeListActivity tab = tab();
		shown(tab, 1);
		// Once the only plan is gone, a pull empties the list and shows the no-plan prompt.
		server.plans.remove(last);
		pull(list(tab));
		shown(tab, 0);
		waitFor(() -> screenText(tab.findViewById(R.id.content_layout)).startsWith("附近还没有逃课计划"));

		// A fresh tab with no plans shows the same prompt on its first load.
		TaokeListActivity again = tab();
		waitFor(() -> screenText(again.findViewById(R.id.content_layout)).startsWith("附近还没有逃课计划"));
		assertEquals(0, courses(again).size());
	}

	@Test
	public void code1125EndsTheList() {
		// Exactly 10 plans fill one page. The next request ends the list quietly: the footer reads
		// load_full, and no toast appears.
		for (int i = 1; i <= 10; i++) {
			plan("8", "课" + i);
		}
		TaokeListActivity tab = tab();
		shown(tab, 10);
		footer(tab, R.string.load_more);
		scrollToEnd(list(tab));
		footer(tab, R.string.load_full);
		assertEquals(10, courses(tab).size());
		assertNull(latestToast());
	}

	@Test
	public void aFailedLoadKeepsThePage() {
		TaokeListActivity tab = twelvePlans();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the footer reads not_network and the 10 shown plans stay.
		shadowOf(cm).setActiveNetworkInfo(null);
		scrollToEnd(list(tab));
		footer(tab, R.string.not_network);
		assertEquals(10, courses(tab).size());
		shadowOf(cm).setActiveNetworkInfo(online);
		// dropped makes the next request fail, the footer shows load_error, and the plans stay
		// until a later scroll loads them.
		dropped = true;
		scrollToEnd(list(tab));
		footer(tab, R.string.load_error);
		dropped = false;
		scrollToEnd(list(tab));
		assertEquals("课1", shown(tab, 12).get(11));

		// Removing the signed-in user makes the refresh fail with a server error code. The toast
		// carries that code, and the 12 plans already shown stay.
		server.users.remove("7");
		ShadowToast.reset();
		pull(list(tab));
		waitForToast("请求错误:错误码(1116)");
		footer(tab, R.string.load_full);
		assertEquals(12, courses(tab).size());
	}

	@Test
	public void theCachedListShowsFirst() {
		// Leaves the first page of 10 in the cache.
		twelvePlans();
		server.plans.clear();
		TaokeListActivity tab = tab();
		// With the server empty, a new tab shows the cached page, newest plan first, and still
		// holds 10 after the load has had time to run.
		assertEquals("课12", shown(tab, 10).get(0));
		idle(1000);
		assertEquals(10, courses(tab).size());
	}
}
