package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.zenvomex.taokezhushou.app.ui.EnlistActivity;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.TabEnlistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The messages tab: its three pages and buttons, the unread badges, comments to me, who enlisted for
 * my plans and the plans I enlisted for.
 */
public class MessagesTest extends AppTestBase {

	private IndexTabActivity host;

	private EnlistActivity openTab() {
		signIn("1", "小明");
		host = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		host.findViewById(R.id.tab_enlist_btn).performClick();
		return EnlistActivity.self;
	}

	private static Activity page(ActivityGroup group, String id) {
		return group.getLocalActivityManager().getActivity(id);
	}

	@Test
	public void buttonsAndPagesStayInStep() {
		EnlistActivity tab = openTab();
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
		assertEquals(View.VISIBLE, page(tab, "meEnlist").getWindow().getDecorView().getVisibility());
	}
}
