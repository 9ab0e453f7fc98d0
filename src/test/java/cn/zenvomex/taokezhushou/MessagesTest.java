package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.app.bean.TaokeBean;
import cn.zenvomex.taokezhushou.app.dao.NoReadBeanManager;
import cn.zenvomex.taokezhushou.app.ui.CommentMsgActivity;
import cn.zenvomex.taokezhushou.app.ui.EnlistActivity;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.MessageTsActivity;
import cn.zenvomex.taokezhushou.app.ui.SeeUserInfoActivity;
import cn.zenvomex.taokezhushou.app.ui.TabEnlistActivity;
import cn.zenvomex.taokezhushou.app.ui.TaokeDetailActivity;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The messages tab: its three pages and buttons, the unread badges, comments to me, who enlisted for
 * my plans and the plans I enlisted for.
 */
public class MessagesTest extends AppTestBase {

	private IndexTabActivity host;

	/** Opens the tab host and taps the messages tab. */
	private EnlistActivity openTab() {
		host = tabHost(R.id.tab_enlist_btn);
		return EnlistActivity.self;
	}

	/** Another user the server knows. */
	private void other(String uid, String name, String sex, String head) {
		Map<String, Object> user = new HashMap<>();
		user.put("uid", uid);
		user.put("name", name);
		user.put("sex", sex);
		user.put("head", head);
		user.put("department", "外国语学院");
		user.put("grade", "2012级");
		user.put("phone", "1380000" + uid);
		server.users.put(uid, user);
	}

	/** Posts an action to the server as the app does; returns the reply's data. */
	private static String post(String module, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(
				System.getProperty("taoke.server") + "/AsForSkipClass/index.php/" + module + "/Index/action").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		JSONObject reply = JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertEquals("0", reply.getString("error"));
		return reply.getString("data");
	}

	/** A plan of uid's; returns its pid. */
	private static String plan(String uid, String course, String classdate) throws Exception {
		return JSONObject.parseObject(post("plan", "action", "add_plan", "uid", uid, "sid", "1", "course", course,
				"classdate", classdate, "classtime", "上午2-4节", "add", "三教101", "intro", "点名帮答到", "rep", "请吃饭"))
				.getString("pid");
	}

	private static String apply(String uid, String pid) throws Exception {
		return post("plan", "action", "apply_class", "uid", uid, "sid", "1", "pid", pid);
	}

	/** User 2 comments on the plan pid. */
	private static void comment(String pid, String content) throws Exception {
		post("plan", "action", "add_comment", "uid", "2", "sid", "1", "pid", pid, "content", content);
	}

	private static Activity page(ActivityGroup group, String id) {
		return group.getLocalActivityManager().getActivity(id);
	}

	/** Waits until the page's list shows n rows. */
	private static ListView rows(Activity page, int n) {
		ListView list = (ListView) page.findViewById(R.id.base_list);
		waitFor(() -> list.getCount() - 2 == n && list.getLastVisiblePosition() >= n);
		return list;
	}

	/** Row i of the list (the pull header above it is scrolled away). */
	private static View row(ListView list, int i) {
		return list.getChildAt(1 + i - list.getFirstVisiblePosition());
	}

	@Test
	public void buttonsAndPagesStayInStep() {
		signIn("1", "小明");
		EnlistActivity tab = openTab();
		nextStarted(MessageTsActivity.class);
		ViewPager pager = (ViewPager) tab.findViewById(R.id.content_linear);
		assertEquals("消息", text(tab, R.id.title_text));
		assertEquals(0, pager.getCurrentItem());
		assertTrue(tab.findViewById(R.id.broadcast_message_btn).isSelected());
		tab.findViewById(R.id.enlist_me_btn).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tab.findViewById(R.id.enlist_me_btn).isSelected());
		assertFalse(tab.findViewById(R.id.broadcast_message_btn).isSelected());
		pager.setCurrentItem(2);
		assertTrue(tab.findViewById(R.id.me_enlist_btn).isSelected());
		assertFalse(tab.findViewById(R.id.enlist_me_btn).isSelected());
		pager.setCurrentItem(0);
		assertTrue(tab.findViewById(R.id.broadcast_message_btn).isSelected());
		assertEquals("报名我的\n", screenText(tab.findViewById(R.id.enlist_me_btn)));
	}

	@Test
	public void badgesShowTheCountsAndClearOnceRead() throws Exception {
		signIn("1", "小明");
		other("2", "小红", "女", "");
		String pid = plan("1", "高等数学", "2099-01-01");
		apply("2", pid);
		comment(pid, "我来帮你");
		comment(pid, "几点上课?");
		NoReadBeanManager counts = NoReadBeanManager.getInstance(app());
		counts.setEnlistMeNum(1);
		counts.setNewMessageNum(2);
		EnlistActivity tab = openTab();
		assertEquals("消息\n2\n", screenText(tab.findViewById(R.id.broadcast_message_btn)));
		assertEquals("报名我的\n1\n", screenText(tab.findViewById(R.id.enlist_me_btn)));
		assertEquals("1", text(host, R.id.enlist_no_read_text));
		waitFor(() -> !counts.getNoReadBean().newEnlist());
		assertEquals("消息\n", screenText(tab.findViewById(R.id.broadcast_message_btn)));
		assertEquals("报名我的\n", screenText(tab.findViewById(R.id.enlist_me_btn)));
		assertEquals(View.GONE, host.findViewById(R.id.enlist_no_read_text).getVisibility());

		counts.setNewMessageNum(0);
		idle(0);
		assertEquals(View.VISIBLE,
				tab.findViewById(R.id.broadcast_message_btn).findViewById(R.id.enlist_btn_dot).getVisibility());
	}

	@Test
	public void enlistedForMyPlansShowsTheApplicants() throws Exception {
		signIn("1", "小明");
		other("2", "小红", "女", "");
		apply("2", plan("1", "高等数学", "2099-01-01"));
		EnlistActivity tab = openTab();
		tab.findViewById(R.id.enlist_me_btn).performClick();
		View row = row(rows(page(tab, "enlistMe"), 1), 0);
		assertEquals("小红", text(row, R.id.name_text));
		assertNotNull(((TextView) row.findViewById(R.id.name_text)).getCompoundDrawables()[2]);
		assertEquals("2012级 外国语学院", text(row, R.id.school_text));
		assertEquals("高等数学", text(row, R.id.course_text1));
		assertEquals("2099-01-01 上午2-4节", text(row, R.id.class_time_text));
		assertEquals("三教101", text(row, R.id.address_text));
		assertEquals("请吃饭", text(row, R.id.dep_text));

		row.findViewById(R.id.item).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_info_linear).getVisibility());
		row.findViewById(R.id.phone_btn).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800002", dial.getDataString());
		row.findViewById(R.id.head_img).performClick();
		Intent info = nextStarted(SeeUserInfoActivity.class);
		assertEquals("2", info.getStringExtra("uid"));
	}

	@Test
	public void plansIEnlistedForOpenTheirDetail() throws Exception {
		signIn("1", "小明");
		other("2", "小红", "女", "");
		apply("1", plan("2", "大学英语", "2099-01-01"));
		EnlistActivity tab = openTab();
		tab.findViewById(R.id.me_enlist_btn).performClick();
		ListView list = rows(page(tab, "meEnlist"), 1);
		View row = row(list, 0);
		assertEquals("大学英语", text(row, R.id.course_text));
		assertEquals("小红", text(row, R.id.name_text));
		list.performItemClick(row, 1, 0);
		Intent detail = nextStarted(TaokeDetailActivity.class);
		assertEquals("大学英语", ((TaokeBean) detail.getSerializableExtra("data")).getCourse());
	}

	@Test
	public void commentsToMyPlansAndPostsAreListed() throws Exception {
		signIn("1", "小明");
		other("2", "小红", "女", "");
		String pid = plan("1", "高等数学", "2099-01-01");
		comment(pid, "我来帮你");
		String post = JSONObject.parseObject(post("sub", "action", "sub_add", "uid", "1", "sid", "1", "intro", "今天好累"))
				.getString("pid");
		post("sub", "action", "add_sub_comment", "uid", "2", "sid", "1", "pid", post, "content", "加油");
		EnlistActivity tab = openTab();
		Activity page = page(tab, "message");
		ListView list = rows(page, 2);
		View first = row(list, 0), second = row(list, 1);
		assertEquals("小红", text(first, R.id.username_text));
		assertEquals("加油", text(first, R.id.content_text));
		assertEquals("话题:今天好累", text(first, R.id.comment_form));
		assertEquals("逃课主题:高等数学", text(second, R.id.comment_form));
		assertEquals("我来帮你", text(second, R.id.content_text));
		list.performItemClick(second, 2, 0);
		nextStarted(TaokeDetailActivity.class);
	}

	@Test
	public void passedClassStruckThroughAndMissingHeadShowsNone() throws Exception {
		signIn("1", "小明");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		server.files.put("h.png", png.toByteArray());
		other("2", "小红", "女", System.getProperty("taoke.server") + "/files/h.png");
		other("3", "小刚", "男", "");
		apply("2", plan("1", "高等数学", "2013-03-04"));
		apply("3", plan("1", "大学物理", "2099-01-01"));
		EnlistActivity tab = openTab();
		Activity page = page(tab, "enlistMe");
		ListView list = rows(page, 2);
		View passed = row(list, 1), coming = row(list, 0);
		assertEquals("高等数学", text(passed, R.id.course_text1));
		assertTrue((((TextView) passed.findViewById(R.id.course_text1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertFalse((((TextView) coming.findViewById(R.id.course_text1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		ImageView head = (ImageView) passed.findViewById(R.id.head_img);
		waitFor(() -> head.getDrawable() != null);
		// the list reuses this row for 小刚, who has no head
		list.getAdapter().getView(1, passed, list);
		assertEquals("小刚", text(passed, R.id.name_text));
		assertNull(head.getDrawable());
	}

	@Test
	public void olderTabEnlistShowsItsTwoPages() {
		signIn("1", "小明");
		TabEnlistActivity tab = Robolectric.buildActivity(TabEnlistActivity.class).setup().get();
		ViewPager pager = (ViewPager) tab.findViewById(R.id.content_linear);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(tab.findViewById(R.id.enlist_me_btn).isSelected());
		tab.findViewById(R.id.me_enlist_btn).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tab.findViewById(R.id.me_enlist_btn).isSelected());
		pager.setCurrentItem(0);
		assertTrue(tab.findViewById(R.id.enlist_me_btn).isSelected());
		tab.findViewById(R.id.more_btn).performClick();
		assertEquals("评论", text(follow(CommentMsgActivity.class), R.id.title_text));
	}
}
