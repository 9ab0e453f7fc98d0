/*
 * Hosts the app's main screen: four tab buttons, each showing one child activity inside
 * tab_content, plus a badge with the unread enlist count that broadcasts keep up to date. A static
 * handler lets other code reach listeners registered under a key. Creation picks the starting tab
 * from the "tab" extra, registers the receiver, and starts the heartbeat service and the
 * ImTextAction; onDestroy undoes the receiver and the ImTextAction and forgets the static
 * instance. Key events go to the child activity being shown.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.AppManager;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.action.ImTextAction;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dao.NoReadBeanManager;
import cn.zenvomex.taokezhushou.app.dialog.AppExitDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页: the four tabs (plans, square, messages, me), each a child activity started through the
 * LocalActivityManager; the unread badge of the messages tab, the notices and the heartbeat.
 */
public class IndexTabActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * Reached through getIntance; it is null before the first onCreate and after onDestroy.
	 */
	private static IndexTabActivity instance;

	/**
	 * Passes a message whose what is -1 to the listener registered under its obj.
	 */
	public static TabHandler tabHander = new TabHandler();

	/**
	 * Tab i uses TABS[i] and TAB_BTNS[i], so both arrays must keep the same order and length.
	 */
	private static final Class<?>[] TABS = { TaokeListActivity.class, MindanActivity.class,
			EnlistActivity.class, PersonActivity.class };

	private static final int[] TAB_BTNS = { R.id.tab_taoke_btn, R.id.tab_mindan_btn, R.id.tab_enlist_btn,
			R.id.tab_me_btn };

	private ViewGroup tabContent;

	private View tabBar;

	private TextView enListNoReadText;

	/**
	 * -1 means no tab yet, so the first setCurrentTab always shows one.
	 */
	private int currentTab = -1;

	private ImTextAction imTextAction;

	public static IndexTabActivity getIntance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.index_tab);
		tabContent = (ViewGroup) findViewById(R.id.tab_content);
		tabBar = findViewById(R.id.tab_bar);
		enListNoReadText = (TextView) findViewById(R.id.enlist_no_read_text);
		for (int id : TAB_BTNS) {
			findViewById(id).setOnClickListener(this);
		}
		// A missing or negative "tab" extra gives the first tab, since max(-1, 0) is 0.
		setCurrentTab(Math.max(getIntent().getIntExtra("tab", -1), 0));
		IntentFilter filter = new IntentFilter(NoReadBeanManager.ACTION_UPDATE_NO_READ);
		filter.addAction(UITrance.ACTION_HIDE_ENLIST_INC);
		registerReceiver(receiver, filter);
		showEnlistNum();
		UITrance.startHeartbeatService(this);
		imTextAction = new ImTextAction(this);
		imTextAction.onCreate();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_BTNS.length; i++) {
			if (v.getId() == TAB_BTNS[i]) {
				setCurrentTab(i);
			}
		}
	}

	/**
	 * Shows the tab, starting its activity the first time.
	 */
	public void setCurrentTab(int tab) {
		if (tab == currentTab) {
			return;
		}
		currentTab = tab;
		// The class's simple name is the id under which LocalActivityManager keeps each tab's
		// activity.
		View view = getLocalActivityManager().startActivity(TABS[tab].getSimpleName(),
				new Intent(this, TABS[tab])).getDecorView();
		// Only one tab's window is attached at a time.
		tabContent.removeAllViews();
		tabContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < TAB_BTNS.length; i++) {
			findViewById(TAB_BTNS[i]).setSelected(i == tab);
		}
	}

	/**
	 * Keys go to the shown tab's screen (its Menu key asks to exit), as a TabHost hands them to
	 * its current content.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(event);
	}

	public void exitApp() {
		new AppExitDialog(this).show();
	}

	public void hideTab() {
		tabBar.setVisibility(View.GONE);
	}

	public void showTab() {
		tabBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The badge showEnlistNum fills from now on.
	 */
	public void setEnListNoReadText(TextView textView) {
		enListNoReadText = textView;
	}

	/**
	 * 报名未读数: -1 hides the badge.
	 */
	public void showEnlistNum() {
		int num = NoReadBeanManager.getInstance(this).getNoReadBean().getEnlistMeNum();
		if (num == -1) {
			enListNoReadText.setVisibility(View.GONE);
		} else {
			// Any count other than -1, including 0, is shown as a number.
			enListNoReadText.setText(String.valueOf(num));
			enListNoReadText.setVisibility(View.VISIBLE);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The hide action hides the badge without touching the stored count; any other action
			// re-reads the count.
			if (UITrance.ACTION_HIDE_ENLIST_INC.equals(intent.getAction())) {
				enListNoReadText.setVisibility(View.GONE);
			} else {
				showEnlistNum();
			}
		}
	};

	@Override
	protected void onDestroy() {
		imTextAction.onDestory();
		unregisterReceiver(receiver);
		AppManager.getAppManager().finishActivity(this);
		// The instance is cleared only while it still refers to this activity, so a newer instance
		// that has already set itself is kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public interface OnHandlerListener {
		void excute(Message msg);
	}

	public static class TabHandler extends Handler {

		private final Map<String, OnHandlerListener> listeners = new HashMap<String, OnHandlerListener>();

		public void addListeners(String key, OnHandlerListener listener) {
			// One listener per key; registering again under the same key replaces the earlier
			// listener.
			listeners.put(key, listener);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the key. A message whose what is not -1, or whose key has no listener, is
			// dropped.
			OnHandlerListener listener = listeners.get(msg.obj);
			if (msg.what == -1 && listener != null) {
				listener.excute(msg);
			}
		}
	}
}
