/*
 * Covers other users' home pages (NewPersonActivity) reached from the credits ranking or from a
 * topic-wall row, and the own home page with its back-picture change. It also covers the info
 * screen reached from an enlistment row, and PhotoBrowerActivity for head and back pictures. Tests
 * seed uid 8 through other() and the server maps, open the screens through the real tab host, and
 * then assert on view text and on what the server recorded. Shared helpers hold the navigation:
 * ranking waits for a named row to appear, fromRanking also waits for the profile block, and
 * menu/tapBack drive the more dialog and the back picture.
 */
package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.app.common.TempInfo;
import cn.zenvomex.taokezhushou.app.ui.CreditActivity;
import cn.zenvomex.taokezhushou.app.ui.EnlistActivity;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.MoodListActivity;
import cn.zenvomex.taokezhushou.app.ui.NewPersonActivity;
import cn.zenvomex.taokezhushou.app.ui.PersonActivity;
import cn.zenvomex.taokezhushou.app.ui.PhotoBrowerActivity;
import cn.zenvomex.taokezhushou.app.ui.SeeUserInfoActivity;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.SkipClassServer;

/**
 * Other users: a user's home page (NewPersonActivity) with its more menu and my back picture, the
 * info screen (SeeUserInfoActivity) and the photo browser.
 */
public class OtherUsersTest extends AppTestBase {

	@Test
	public void rankingOpensAnotherUsersHomePage() {
		signIn("7", "小明");
		other();
		// The page title and the scrolled profile block are filled from uid 8's server record.
		NewPersonActivity page = fromRanking("小红");
		assertEquals("小红", text(page, R.id.title_text));
		assertEquals("小红\n送花(3)\n更多\n性别\n女\n学校\n东湖大学\n院系\n文学院\n年级\n2014级\n签名\n好好学习\n",
				screenText(page.findViewById(R.id.personalScrollView)));
		// Index 2 of getCompoundDrawables is the right-hand drawable, which here carries the sex
		// icon.
		assertEquals(R.drawable.inc_woman, sexIcon(page, R.id.name_text));
	}

	@Test
	public void moodRowOpensAuthorsPageWhoseMenuBlocksThemOnce() {
		signIn("7", "小明");
		other();
		server.posts.add(SkipClassServer.obj("pid", "201", "uid", "8", "intro", "今天好开心", "url", "", "createtime", "1"));
		NewPersonActivity page = fromMoods();
		assertEquals("[送花(3), 东湖大学, 好好学习]", "[" + text(page, R.id.flower_tx) + ", " + text(page, R.id.school_text)
				+ ", " + text(page, R.id.person_sign) + "]");
		// Blocking is confirmed twice, and each round waits for the wait dialog to close so the
		// second tap doesn't overlap the first request.
		for (int i = 0; i < 2; i++) {
			menu(page, R.id.lahei_btn);
			Dialog prompt = latestDialog();
			assertEquals("拉黑后将不再看到他所发表的任何话题", text(prompt, R.id.content_text));
			prompt.findViewById(R.id.update_btn).performClick();
			waitFor(() -> !page.getWaitDialog().isShowing());
		}
		assertEquals("拉黑成功!", latestToast());
		// Two confirmations still leave only one block row for the pair, and the last toast
		// reports success.
		assertEquals(List.of(SkipClassServer.obj("uid", "7", "buid", "8")), server.blocks);
	}

	@Test
	public void moreMenuReportsTheUserAndCancelClosesIt() {
		signIn("7", "小明");
		other();
		NewPersonActivity page = fromRanking("小红");
		// Cancel only has to hide the menu, and the next menu call opens a new one.
		Dialog more = menu(page, R.id.cancel_btn);
		assertFalse(more.isShowing());
		menu(page, R.id.jubao_btn);
		latestDialog().findViewById(R.id.define_btn).performClick();
		waitForToast("举报成功!");
		// The report sends the shown user's uid in the pid field.
		assertEquals(List.of(SkipClassServer.obj("uid", "7", "pid", "8")), server.reports);
	}

	@Test
	public void myBackPictureFromCameraIsUploadedAndReturned() throws IOException {
		signIn("7", "小明");
		IndexTabActivity host = tabHost(R.id.tab_me_btn);
		PersonActivity me = (PersonActivity) host.getLocalActivityManager().getActivity("PersonActivity");
		tap(me, "我的主页");
		Intent pageIntent = nextStarted();
		NewPersonActivity page = launch(pageIntent);
		// On one's own page the edit button shows and the button row for acting on another user is
		// hidden.
		assertEquals(View.VISIBLE, page.findViewById(R.id.changeInfo_btn).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.btn_layout).getVisibility());

		// The camera path needs a MediaStore provider for its output file.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		tapBack(page);
		Dialog dialog = latestDialog();
		assertEquals("修改背景", text(dialog, R.id.title));
		dialog.findViewById(R.id.camera_btn).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes a real JPEG where the camera intent asked for it, because the result
		// carries no data and the page reads that file.
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		// The upload runs in the background, and the app's user bean gets the new backlogo only
		// when it ends.
		waitFor(() -> !TextUtils.isEmpty(((ClientApp) app()).getUserInfoBean().getBacklogo()));
		String url = (String) server.users.get("7").get("backlogo");
		assertEquals(url, ((ClientApp) app()).getUserInfoBean().getBacklogo());
		// The uploaded file is stored under the URL's last path segment.
		assertTrue(url, server.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));

		page.findViewById(R.id.btn_black).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// Leaving the page returns RESULT_OK with the new URL as data, and PersonActivity takes it
		// from there.
		assertEquals(url, shadowOf(page).getResultIntent().getStringExtra("data"));
		shadowOf(me).receiveResult(pageIntent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		// Handing that result to PersonActivity must write the URL into the saved mInfo.
		assertEquals(url, JSONObject.parseObject(TempInfo.get(app(), "mInfo")).getString("backlogo"));
	}

	@Test
	public void galleryBackPictureFromMoodRowKeepsTheSavedProfile() throws IOException {
		signIn("7", "小明");
		server.posts.add(SkipClassServer.obj("pid", "201", "uid", "7", "intro", "今天好开心", "url", "", "createtime", "1"));
		NewPersonActivity page = fromMoods();
		// This is the signed-in user's own post, so the page shows the school saved at sign-in.
		assertEquals("测试大学", text(page, R.id.school_text));
		tapBack(page);
		latestDialog().findViewById(R.id.picture_btn).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(app().getCacheDir(), "chosen.jpg");
		writeJpeg(file, 40, 30);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> !TextUtils.isEmpty(((ClientApp) app()).getUserInfoBean().getBacklogo()));
		JSONObject saved = JSONObject.parseObject(TempInfo.get(app(), "mInfo"));
		// The saved profile gains the new backlogo while sn and school remain, so the update
		// merges into mInfo and doesn't replace it.
		assertEquals("[" + server.users.get("7").get("backlogo") + ", 01, 测试大学]",
				"[" + saved.getString("backlogo") + ", " + saved.getString("sn") + ", " + saved.getString("school") + "]");
	}

	@Test
	public void unknownUserClosesTheHomePage() {
		signIn("7", "小明");
		other();
		ViewGroup charts = ranking("小红");
		// The ranking row is already drawn, so removing the user now makes only the page's own
		// profile request fail.
		server.users.remove("8");
		row(charts, "小红").findViewById(R.id.head_img).performClick();
		NewPersonActivity page = follow(NewPersonActivity.class);
		// An unknown user makes the page finish and show a toast.
		waitFor(page::isFinishing);
		assertEquals("请尝试重新登录!", latestToast());
	}

	@Test
	public void backWhileTheProfileLoadsClosesIt() {
		signIn("7", "小明");
		other();
		ViewGroup charts = ranking("小红");
		// held is set before the tap, so the profile request is still pending when back is
		// pressed. It is counted down in finally so that whatever waits on it is released even if
		// an assertion fails.
		held = new CountDownLatch(1);
		try {
			row(charts, "小红").findViewById(R.id.head_img).performClick();
			NewPersonActivity page = follow(NewPersonActivity.class);
			page.findViewById(R.id.btn_black).performClick();
			// Back during loading must finish the page without waiting for the profile.
			assertTrue(page.isFinishing());
		} finally {
			held.countDown();
		}
	}

	@Test
	public void enlistedUsersHeadOpensTheInfoScreen() {
		signIn("7", "小明");
		other();
		// uid 7 owns the plan and uid 8 has applied to it, so the enlistMe list shows uid 8.
		server.plans.add(SkipClassServer.obj("pid", "301", "uid", "7", "sid", "1", "course", "高等数学", "classdate",
				"2030-01-01", "classtime", "上午1-2节", "add", "教三", "intro", "", "rep", "请喝奶茶", "atime", "1400000000"));
		server.applies.add(SkipClassServer.obj("pid", "301", "uid", "8", "atime", "1400000100", "seen", "0"));
		IndexTabActivity host = tabHost(R.id.tab_enlist_btn);
		EnlistActivity enlist = (EnlistActivity) host.getLocalActivityManager().getActivity("EnlistActivity");
		Activity enlistMe = enlist.getLocalActivityManager().getActivity("enlistMe");
		ListView list = (ListView) enlistMe.findViewById(R.id.base_list);
		// More than two entries means at least one applicant row sits between the two extra rows,
		// and that row is position 1.
		waitFor(() -> list.getAdapter().getCount() > 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.head_img).performClick();
		SeeUserInfoActivity info = follow(SeeUserInfoActivity.class);
		waitFor(() -> info.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("个人主页", text(info, R.id.title_text));
		// The info screen shows only name, school, department and grade, with no signature or
		// flowers.
		assertEquals("小红\n学校\n东湖大学\n院系\n文学院\n年级\n2014级\n", screenText(info.findViewById(R.id.content)));
	}

	@Test
	public void photoBrowserShowsTheHeadUrl() {
		signIn("7", "小明");
		server.files.put("h8.jpg", jpeg(40, 30));
		// The head points at a file the test server serves, so the browser can load a real image.
		other().put("head", System.getProperty("taoke.server") + "/files/h8.jpg");
		NewPersonActivity page = fromRanking("小红");
		page.findViewById(R.id.head_img).performClick();
		Intent intent = nextStarted();
		// The head tap passes the head URL unchanged as the data extra.
		assertEquals(server.users.get("8").get("head"), intent.getStringExtra("data"));
		PhotoBrowerActivity browser = launch(intent);
		ImageView photo = (ImageView) browser.findViewById(R.id.photo_view);
		waitFor(() -> photo.getDrawable() != null);
	}

	@Test
	public void photoBrowserShowsBuiltInPicturesForEmptyHeadAndBack() {
		signIn("7", "小明");
		other();
		NewPersonActivity page = fromRanking("小红");
		page.findViewById(R.id.head_img).performClick();
		// An empty head opens the browser on the built-in head picture, and an empty back opens it
		// on the built-in background.
		assertEquals(R.drawable.pic, photoRes(follow(PhotoBrowerActivity.class)));
		tapBack(page);
		assertEquals(R.drawable.person_bg6, photoRes(follow(PhotoBrowerActivity.class)));
	}

	private Map<String, Object> other() {
		// Fields are strings because the server returns them as given. The flower value 3 is what
		// the page shows as 送花(3).
		Map<String, Object> u = SkipClassServer.obj("uid", "8", "name", "小红", "sex", "女", "school", "东湖大学",
				"department", "文学院", "grade", "2014级", "signature", "好好学习", "flower", "3", "cr", "50");
		server.users.put("8", u);
		return u;
	}

	/** The topic wall from the square tab, the first row's head tapped there. */
	private static NewPersonActivity fromMoods() {
		IndexTabActivity host = tabHost(R.id.tab_mindan_btn);
		// The wall is opened from the square tab's topic entry, and its first post row is position
		// 1.
		host.getLocalActivityManager().getActivity("MindanActivity").findViewById(R.id.huati_linear).performClick();
		MoodListActivity moods = follow(MoodListActivity.class);
		ListView list = (ListView) moods.findViewById(R.id.base_list);
		waitFor(() -> list.getAdapter().getCount() > 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.head_img).performClick();
		return follow(NewPersonActivity.class);
	}

	/** The square tab's credits ranking, once the user's row is there. */
	private static ViewGroup ranking(String name) {
		// The ranking opens from the square tab's credits entry.
		tabHost(R.id.tab_mindan_btn).getLocalActivityManager().getActivity("MindanActivity").findViewById(R.id.text_jifen)
				.performClick();
		ViewGroup charts = (ViewGroup) follow(CreditActivity.class).findViewById(R.id.charts);
		// row returns null until the named user's row is drawn, so the wait polls until the list
		// arrives.
		waitFor(() -> row(charts, name) != null);
		return charts;
	}

	/** The user's head tapped on the credits ranking. */
	private static NewPersonActivity fromRanking(String name) {
		row(ranking(name), name).findViewById(R.id.head_img).performClick();
		NewPersonActivity page = follow(NewPersonActivity.class);
		// The profile block only becomes visible once the user's data has loaded.
		waitFor(() -> page.findViewById(R.id.personinfo).getVisibility() == View.VISIBLE);
		return page;
	}

	/** The row of the list whose name_text starts with the name. */
	private static View row(ViewGroup list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.name_text);
			// Matching on a name prefix lets rows that add text after the name still match. Rows
			// without name_text are skipped.
			if (text != null && text.getText().toString().startsWith(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens the more menu and taps one of its buttons; returns the menu. */
	private static Dialog menu(Activity page, int button) {
		tap(page, "更多");
		Dialog more = ShadowDialog.getLatestDialog();
		assertTrue(more.isShowing());
		more.findViewById(button).performClick();
		return more;
	}

	/** A tap on the back picture. */
	private static void tapBack(Activity page) {
		View back = page.findViewById(R.id.person_bglayout);
		// Down and up half way down the view and 10 ms apart make a tap the view's touch handling
		// accepts.
		float y = back.getHeight() / 2f;
		back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		back.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static int sexIcon(Activity activity, int id) {
		// getCreatedFromResId gives the drawable's resource id, so the test compares resources and
		// not bitmaps.
		return shadowOf(((TextView) activity.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	private static int photoRes(Activity browser) {
		return shadowOf(((ImageView) browser.findViewById(R.id.photo_view)).getDrawable()).getCreatedFromResId();
	}
}
