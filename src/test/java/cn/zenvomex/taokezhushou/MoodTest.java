/*
 * Drives the topic wall through the tab host with Robolectric and checks both what the screens
 * show and what reaches the in-process SkipClassServer lists (posts, comments, praises, reports,
 * blocks, files). Each test first seeds users and server rows, then opens the wall through
 * openWall so the tab host and the square tab are real. Later screens are reached with follow and
 * returnTo, and reopen stands for coming back to the wall later. The helpers share one index rule:
 * the wall adapter has one row before the posts and one after, so post i sits at adapter position
 * i + 1.
 */
package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.app.dao.MessageAction;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.LoginActivity;
import cn.zenvomex.taokezhushou.app.ui.MindanActivity;
import cn.zenvomex.taokezhushou.app.ui.MoodDetailsActivity;
import cn.zenvomex.taokezhushou.app.ui.MoodListActivity;
import cn.zenvomex.taokezhushou.app.ui.MoodPublishActivity;
import cn.zenvomex.taokezhushou.app.ui.NewPersonActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.SkipClassServer;

/**
 * The topic wall: reading it, posting with and without a picture, a reply, praise,
 * report, block and delete; then the paging and cache rules they rest on.
 */
public class MoodTest extends AppTestBase {

	/**
	 * Set by openWall and used later by square() and by the pause/resume in readingTheWall, so
	 * openWall must run before either of them.
	 */
	private ActivityController<IndexTabActivity> host;

	/** 小红 (uid 8) posts too; 小明 (uid 7) is signed in. */
	private void users() {
		// uid 8 signs in first and uid 7 signs in last, so uid 7 is the one still signed in and
		// uid 8 exists only as an author.
		signIn("8", "小红");
		signIn("7", "小明");
	}

	/** The wall as a user reaches it: the tab host's square tab, then 话题墙. */
	private MoodListActivity openWall() {
		// setup() takes the host through create, start and resume, so the square tab's
		// MindanActivity exists before its view is clicked.
		host = Robolectric.buildActivity(IndexTabActivity.class).setup();
		host.get().findViewById(R.id.tab_mindan_btn).performClick();
		square().findViewById(R.id.huati_linear).performClick();
		return loaded(follow(MoodListActivity.class));
	}

	/** The wall opened once more, as after leaving it. */
	private static MoodListActivity reopen() {
		return loaded(launch(new Intent(app(), MoodListActivity.class)));
	}

	private static MoodListActivity loaded(MoodListActivity wall) {
		// Returns once the first page has arrived (at least one post and the footer no longer
		// reads loading), or once the wall says it is empty, so that tests with no posts don't
		// hang.
		waitFor(() -> count(wall) > 0 && !footer(wall).equals(wall.getString(R.string.load_ing))
				|| footer(wall).equals(wall.getString(R.string.load_empty)));
		return wall;
	}

	private MindanActivity square() {
		return (MindanActivity) host.get().getLocalActivityManager().getActivity("MindanActivity");
	}

	private static ListView list(Activity wall) {
		return (ListView) wall.findViewById(R.id.base_list);
	}

	private static String footer(Activity screen) {
		TextView footer = (TextView) screen.findViewById(R.id.listview_foot_more);
		return footer == null ? "" : footer.getText().toString();
	}

	private static int count(Activity wall) {
		// The adapter counts the two extra rows around the posts, so an adapter of 12 entries
		// gives 10 posts.
		return list(wall).getAdapter().getCount() - 2;
	}

	/** Post i as the list binds it, into a recycled row when one is given. */
	private static View row(Activity wall, int i, View recycled) {
		// Uses position i + 1 to skip the row before the posts. Passing a recycled view shows how
		// the adapter rebinds a row that held another post.
		return list(wall).getAdapter().getView(i + 1, recycled, list(wall));
	}

	private static String rowText(Activity wall, int i) {
		return screenText(row(wall, i, null));
	}

	/** Scrolls to the end of the wall, where it asks for the next page, and waits for the page. */
	private static void nextPage(Activity wall) {
		// Taking the count before scrolling lets the wait tell a new page apart from the one
		// already shown.
		int before = count(wall);
		scrollToEnd(list(wall));
		// Stops as soon as the list grows or the footer says there is nothing more, so a last page
		// that comes back empty still ends the wait.
		waitFor(() -> count(wall) > before || footer(wall).equals(wall.getString(R.string.load_full)));
	}

	private static MotionEvent touch(int action, int y) {
		long t = SystemClock.uptimeMillis();
		// Both times are the same uptime, so the event reads as a single instant at x 10, y as
		// given.
		return MotionEvent.obtain(t, t, action, 10, y, 0);
	}

	private static ViewGroup replies(Activity post) {
		return (ViewGroup) post.findViewById(R.id.linear_list);
	}

	/** Opens post i of the wall and waits for its first page of replies. */
	private static MoodDetailsActivity openPost(MoodListActivity wall, int i) {
		list(wall).performItemClick(row(wall, i, null), i + 1, 0);
		MoodDetailsActivity post = follow(MoodDetailsActivity.class);
		// More than one child means at least one reply sits above the trailing child. A missing
		// footer stands for a post that shows no reply paging, so both cases end the wait.
		waitFor(() -> replies(post).getChildCount() > 1 || post.findViewById(R.id.listview_foot_more) == null);
		return post;
	}

	/** A post of uid, newer than those before it; returns its pid. */
	private String post(String uid, String intro) {
		// Ids come from the server's counter, so each call gets a larger pid than the last and the
		// newest post is listed first.
		String pid = server.nextId();
		server.posts.add(SkipClassServer.obj("pid", pid, "uid", uid, "intro", intro, "url", "", "createtime", now()));
		return pid;
	}

	private void reply(String pid, String uid, String content) {
		server.comments.add(SkipClassServer.obj("ctid", server.nextId(), "type", "2", "pid", pid, "uid", uid, "content",
				content, "ruid", "", "rname", "", "time", now()));
	}

	private void praise(String pid, String uid) {
		server.praises.add(SkipClassServer.obj("pid", pid, "uid", uid));
	}

	private static String now() {
		// Seconds since the epoch, so rows built from these posts show "刚刚".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	@Test
	public void readingTheWall() {
		users();
		for (int i = 0; i < 12; i++) {
			post("8", "帖子" + i);
		}
		String newest = post("8", "今天逃课去看海");
		praise(newest, "8");
		reply(newest, "8", "我也去");
		// Stores an unread count for the square before the wall is opened, so the test can check
		// that opening the wall clears it.
		MessageAction.getInstance(app()).saveMessageInfo("{\"error\":\"0\",\"data\":{\"sub\":{\"state\":\"1\",\"num\":3}}}");

		MoodListActivity wall = openWall();
		// 13 posts are on the server but only the first page of 10 is bound at first.
		assertEquals(10, count(wall));
		// Row text in order: author, department, relative time, intro, praise count, reply label,
		// reply count. The 1 and 1 come from the single praise and the single reply seeded above.
		assertEquals("小红\n计算机学院\n刚刚\n今天逃课去看海\n1\n回复\n1\n", rowText(wall, 0));
		assertNull(MessageAction.getInstance(app()).getHuatiMessage());
		assertEquals(newest, MessageAction.getInstance(app()).getHuatiId());
		// The second page brings the remaining 3 posts (10 + 3 = 13), and since nothing is left
		// the footer switches to load_full.
		nextPage(wall);
		assertEquals(13, count(wall));
		assertEquals(wall.getString(R.string.load_full), footer(wall));

		// The head opens the author's page, while a tap on the row itself opens the post.
		row(wall, 0, null).findViewById(R.id.head_img).performClick();
		nextStarted(NewPersonActivity.class);
		MoodDetailsActivity post = openPost(wall, 0);
		assertEquals("今天逃课去看海", text(post, R.id.message_text));

		// Finishing the wall and resuming the host makes the square tab redraw, and its unread
		// badge must stay hidden because opening the wall cleared the message.
		wall.finish();
		host.pause().resume();
		assertEquals(View.GONE, square().findViewById(R.id.text_noread).getVisibility());
	}

	@Test
	public void postingWithoutAPicture() {
		users();
		post("8", "旧帖");
		MoodListActivity wall = openWall();
		wall.findViewById(R.id.more_btn).performClick();
		MoodPublishActivity publish = follow(MoodPublishActivity.class);
		publish.findViewById(R.id.more_btn).performClick();
		// Empty content is refused on the client; the server still holds only the old post.
		assertEquals("请填写内容", latestToast());
		assertEquals(1, server.posts.size());

		type(publish, R.id.mood_text, "一起去图书馆");
		publish.findViewById(R.id.more_btn).performClick();
		waitFor(publish::isFinishing);
		returnTo(wall, publish);
		assertEquals("小明\n计算机学院\n刚刚\n一起去图书馆\n0\n回复\n0\n", rowText(wall, 0));
		// After a post is published, the stored topic id follows the new post's pid, which is
		// index 1 because it was added after the old post.
		assertEquals(server.posts.get(1).get("pid"), MessageAction.getInstance(app()).getHuatiId());

		// With the server emptied, the reopened wall can only show the new post from the cache, so
		// publishing must also have written it there.
		server.posts.clear();
		assertEquals("一起去图书馆", text(reopen(), R.id.message_text));
	}

	@Test
	public void postingAPictureFromTheGalleryOrTheCamera() throws Exception {
		users();
		// Registers a MediaStore provider, which the camera path needs for its output file.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		post("8", "旧帖");
		MoodListActivity wall = openWall();
		for (int button : new int[] { R.id.picture_btn, R.id.camera_btn }) {
			wall.findViewById(R.id.more_btn).performClick();
			MoodPublishActivity publish = follow(MoodPublishActivity.class);
			publish.findViewById(R.id.iv_camera_cover).performClick();
			assertEquals("选择图片", text(latestDialog(), R.id.title));
			latestDialog().findViewById(button).performClick();
			Intent asked = nextStarted();
			boolean camera = button == R.id.camera_btn;
			// The camera writes to the file named by the request's EXTRA_OUTPUT and returns an
			// empty intent. The gallery returns the chosen file's URI as data, so each branch
			// builds the result its own way.
			File photo = camera ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
					: new File(app().getCacheDir(), "gallery.jpg");
			writeJpeg(photo, 64, 48);
			// receiveResult delivers to onActivityResult the request the publish screen actually
			// started, so request codes match.
			shadowOf(publish).receiveResult(asked, Activity.RESULT_OK,
					camera ? new Intent() : new Intent().setData(Uri.fromFile(photo)));
			assertNotNull(((ImageView) publish.findViewById(R.id.mood_img)).getDrawable());

			type(publish, R.id.mood_text, "看图");
			publish.findViewById(R.id.more_btn).performClick();
			waitFor(publish::isFinishing);
			returnTo(wall, publish);
			String url = (String) server.posts.get(server.posts.size() - 1).get("url");
			// The post's url ends in the stored file's name, and that stored file must hold bytes,
			// which proves the picture was uploaded and not only shown.
			assertTrue(server.files.get(url.substring(url.lastIndexOf('/') + 1)).length > 0);
			assertEquals(View.VISIBLE, row(wall, 0, null).findViewById(R.id.message_img).getVisibility());
		}
		// Row 2 is the old post without a picture. Binding row 0 into that same view must turn the
		// picture back on, so binding sets visibility both ways.
		View recycled = row(wall, 2, null);
		assertEquals(View.GONE, recycled.findViewById(R.id.message_img).getVisibility());
		assertEquals(View.VISIBLE, row(wall, 0, recycled).findViewById(R.id.message_img).getVisibility());
	}

	@Test
	public void incompleteProfileIsSentToCompleteIt() {
		Map<String, Object> me = signIn("7", "小明");
		// Removing grade leaves the profile incomplete. Writing it to temp_info as mInfo puts the
		// incomplete profile where the app reads it.
		me.remove("grade");
		app().getSharedPreferences("temp_info", Context.MODE_PRIVATE).edit()
				.putString("mInfo", SkipClassServer.json(me)).commit();
		MoodListActivity wall = openWall();
		wall.findViewById(R.id.more_btn).performClick();
		assertEquals("需要完善院系、年级、性别信息后才能发布!", text(latestDialog(), R.id.content_text));
		latestDialog().findViewById(R.id.define_btn).performClick();
		assertTrue(host.get().findViewById(R.id.tab_me_btn).isSelected());
		// The pending action recorded on the app is what lets publishing resume once the profile
		// is complete.
		assertEquals("publish_mood", ((ClientApp) app()).getModifyInfoState().getAction());
		assertTrue(wall.isFinishing());
	}

	@Test
	public void replyingToANamedUserWithAnEmoticon() {
		users();
		String pid = post("8", "周末去哪");
		reply(pid, "8", "去爬山");
		MoodListActivity wall = openWall();
		MoodDetailsActivity post = openPost(wall, 0);
		// A reply child starts with the author's name and a colon, then the content.
		assertTrue(screenText(replies(post).getChildAt(0)).startsWith("小红:\n去爬山\n"));

		// Tapping a reply makes its author the reply target, and the footer shows that target.
		replies(post).getChildAt(0).findViewById(R.id.reply_linear).performClick();
		assertEquals("回复 小红", text(post, R.id.footer_reply_text));
		type(post, R.id.footer_edit, "带上我");
		// Opening the emoji grid and tapping its first item appends that emoticon's text to what
		// was typed.
		post.findViewById(R.id.footer_emoji_btn).performClick();
		((GridView) post.findViewById(R.id.footer_emoji_grid)).performItemClick(null, 0, 0);
		post.findViewById(R.id.footer_send_btn).performClick();
		// Three children means the two replies plus the one trailing child.
		waitFor(() -> replies(post).getChildCount() == 3);
		Map<String, Object> sent = server.comments.get(1);
		// The sent comment carries the target's uid and name besides the content with the emoticon
		// text.
		assertEquals(List.of("带上我[mr0]", "8", "小红"), List.of(sent.get("content"), sent.get("ruid"), sent.get("rname")));
		assertTrue(screenText(replies(post).getChildAt(0)).startsWith("小明:\n@小红\n带上我[mr0]\n"));
		assertEquals("2", text(post, R.id.rcount));

		post.findViewById(R.id.btn_black).performClick();
		returnTo(wall, post);
		// Going back must carry the new reply count to the wall row, since the wall was not
		// reloaded.
		assertTrue(rowText(wall, 0).endsWith("回复\n2\n"));
	}

	@Test
	public void praiseCountsOnItsOwnRowAndOnlyOnce() {
		users();
		post("8", "丙");
		String other = post("8", "乙");
		praise(post("8", "甲"), "7");
		MoodListActivity wall = openWall();

		// Post 0 (甲) is already praised by uid 7. Binding it into the view that held row 1 checks
		// that rebinding takes the click listener away.
		View recycled = row(wall, 0, row(wall, 1, null));
		assertFalse(recycled.findViewById(R.id.praise).hasOnClickListeners());
		// Binding the unpraised row 1 back into that view must give the listener back.
		View second = row(wall, 1, recycled);
		second.findViewById(R.id.praise).performClick();
		waitForToast("赞成功");
		assertEquals(2, server.praises.size());
		assertEquals("1", text(second, R.id.praise));
		// Binding afresh after the praise shows that the praised state was kept in the list data
		// and not only in the view.
		assertFalse(row(wall, 1, null).findViewById(R.id.praise).hasOnClickListeners());
		// Row 2 (丙) is still unpraised, so the view reused for it stays enabled.
		assertTrue(row(wall, 2, second).findViewById(R.id.praise).isEnabled());

		// The server forgets all praises. The reopened wall shows its cache first and pull
		// refreshes it, so row 1 reads 0 praises again.
		server.praises.clear();
		MoodListActivity fresh = reopen();
		pull(list(fresh));
		waitFor(() -> rowText(fresh, 1).endsWith("乙\n0\n回复\n0\n"));
		praise(other, "7");
		View again = row(fresh, 1, null);
		// The client thinks row 1 is unpraised while the server already holds uid 7's praise. The
		// server's refusal must leave the count at 0.
		again.findViewById(R.id.praise).performClick();
		waitForToast("已赞过了！");
		assertEquals("0", text(again, R.id.praise));
	}

	@Test
	public void reportingAndBlockingOthersAndDeletingOwnPost() {
		users();
		String hers = post("8", "小红的帖");
		post("7", "我的帖");
		MoodListActivity wall = openWall();
		// The own post is newer and comes first, so the other user's post is row 1.
		MoodDetailsActivity post = openPost(wall, 1);
		post.findViewById(R.id.more_btn).performClick();
		menuItem(R.id.menu_jubao).performClick();
		latestDialog().findViewById(R.id.define_btn).performClick();
		waitForToast("举报成功!");
		assertEquals(hers, server.reports.get(0).get("pid"));

		post.findViewById(R.id.more_btn).performClick();
		menuItem(R.id.menu_lahei).performClick();
		latestDialog().findViewById(R.id.update_btn).performClick();
		waitForToast("拉黑成功!");
		assertEquals("8", server.blocks.get(0).get("buid"));
		post.findViewById(R.id.btn_black).performClick();
		returnTo(wall, post);
		// After the block, a refresh must drop every post by uid 8, leaving only the own post.
		pull(list(wall));
		waitFor(() -> count(wall) == 1);
		assertEquals("我的帖", text(wall, R.id.message_text));

		post = openPost(wall, 0);
		post.findViewById(R.id.more_btn).performClick();
		menuItem(R.id.menu_delete).performClick();
		latestDialog().findViewById(R.id.update_btn).performClick();
		waitFor(post::isFinishing);
		// Deleting removes the own post from the server, while the blocked user's post stays
		// there.
		assertEquals(1, server.posts.size());
		returnTo(wall, post);
		assertEquals(0, count(wall));
		// The cache was also emptied, so a fresh wall says it is empty.
		assertEquals(wall.getString(R.string.load_empty), footer(reopen()));
	}

	@Test
	public void wallPagesUntilTheServerHasNoMore() {
		users();
		for (int i = 0; i < 20; i++) {
			post("8", "帖子" + i);
		}
		MoodListActivity wall = openWall();
		// 20 posts fill two pages of 10, and the footer offers more until a page comes back empty.
		assertEquals(wall.getString(R.string.load_more), footer(wall));
		nextPage(wall);
		assertEquals(20, count(wall));
		assertEquals(wall.getString(R.string.load_more), footer(wall));
		// The third request returns no posts. The list stays at 20, the footer turns to load_full,
		// and no toast is shown.
		nextPage(wall);
		assertEquals(20, count(wall));
		assertEquals(wall.getString(R.string.load_full), footer(wall));
		assertNull(latestToast());
	}

	@Test
	public void repliesPageByTwentyAndAnEmptyPostSaysSo() {
		users();
		String pid = post("8", "热帖");
		post("8", "冷帖");
		for (int i = 0; i < 25; i++) {
			reply(pid, "8", "回复" + i);
		}
		MoodListActivity wall = openWall();
		// The cold post was added later, so it is row 0. With no replies its list holds only the
		// prompt text.
		assertEquals("还没有回复,快来抢沙发吧!\n", screenText(replies(openPost(wall, 0))));
		MoodDetailsActivity post = openPost(wall, 1);
		// 20 replies plus the trailing child.
		assertEquals(21, replies(post).getChildCount());
		ScrollView scroll = (ScrollView) post.findViewById(R.id.scrollView);
		// The idle pauses around the scroll let queued work run before the move event at the
		// bottom asks for the next page.
		idle(100);
		scroll.scrollTo(0, 100000);
		idle(100);
		// The move is dispatched after reaching the bottom, and the wait below shows it is what
		// loads the last 5 replies: 25 replies plus the trailing child.
		scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10));
		waitFor(() -> replies(post).getChildCount() == 26);
		assertEquals(post.getString(R.string.load_full), footer(post));
	}

	@Test
	public void signedOutPostOpensLoginAndCloses() {
		// No user is signed in here, so opening a post starts the login screen and finishes the
		// post screen.
		MoodDetailsActivity post = Robolectric.buildActivity(MoodDetailsActivity.class).setup().get();
		follow(LoginActivity.class);
		assertTrue(post.isFinishing());
	}

	@Test
	public void theWallShowsItsCacheFirstAndKeepsOnePerUser() {
		users();
		post("8", "第一帖");
		openWall();
		// The first wall visit cached one post, so the second post is only on the server when the
		// wall is reopened.
		post("8", "第二帖");
		MoodListActivity wall = reopen();
		// The reopened wall shows the cached single post until it is pulled.
		assertEquals(1, count(wall));
		pull(list(wall));
		waitFor(() -> count(wall) == 2);
		assertEquals("第二帖", text(wall, R.id.message_text));
		server.posts.clear();
		// With the server empty, the reopened wall still shows both posts from the cache.
		assertEquals(2, count(reopen()));

		// Once the session changes to uid 8, that user's wall has no cache of its own and shows
		// empty, so the cache is kept per user.
		dropToken();
		signIn("8", "小红");
		assertEquals(wall.getString(R.string.load_empty), footer(reopen()));
	}
}
