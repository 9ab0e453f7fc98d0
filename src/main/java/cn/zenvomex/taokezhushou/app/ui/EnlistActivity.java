/*
 * Hosts three child activities as the pages of a ViewPager, with three tab buttons kept in step
 * with the visible page. Each child is started through the local activity manager, and its decor
 * view becomes one page. A receiver listens for the no-read update action and posts updateUi to
 * the main thread. updateUi reads the shared NoReadBean and shows or hides the badges on the
 * message and enlist-me buttons. The static self field lets child pages call the public show/hide
 * badge methods and exitApp. In onCreate the child pages are built before the widgets because the
 * adapter reads viewList as soon as it is attached.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.NoReadBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dao.NoReadBeanManager;
import cn.zenvomex.taokezhushou.view.EnlistBtnView;

import java.util.ArrayList;
import java.util.List;

public class EnlistActivity extends ActivityGroup implements ViewPager.OnPageChangeListener,View.OnClickListener{
	/**
	 * Static handle for child pages. It is assigned only at the end of onCreate, after the child
	 * activities have already been started in initDatas, and it is cleared in onDestroy.
	 */
	public static EnlistActivity self = null;
	private EnlistBtnView enlistMeBtn,meEnlistBtn,broadcastBtn;
	private TextView title;
	private ViewPager viewPager;
	private List<View> viewList;
	private BroadcastReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enlist);
		// The receiver's callback only posts to the main thread, so updateUi runs there after
		// onCreate has bound the buttons.
		mReceiver = new MyBroadcast();
		registerReceiver();
		init();
		// initDatas must run before initWidgets, because setAdapter makes the pager call getCount,
		// which reads viewList.
		initDatas();
		initWidgets();
		initEvents();
		// updateUi needs the three buttons that initWidgets looked up.
		updateUi();
		check();
		self = this;
	}
	private void initDatas(){
		viewList  =new ArrayList<View>();
		// List order fixes the page indices used by onPageSelected and the tab handlers: 0
		// messages, 1 enlist-me, 2 me-enlist.
		viewList.add(getLocalActivityManager().startActivity("message", UITrance.getCommentMsgIntent(this)).getDecorView());
		viewList.add(getLocalActivityManager().startActivity("enlistMe", UITrance.getEnlistMeIntent(this)).getDecorView());
		viewList.add(getLocalActivityManager().startActivity("meEnlist", UITrance.getMeEnlistIntent(this)).getDecorView());
	}
	private void check(){
		ACheckTs checkTs = new ACheckTs(this, "enlist_activity");
		checkTs.check();
	}
	private void init(){
		title = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.more_linear).setVisibility(View.GONE);
		title.setText("消息");
	}
	private void initWidgets(){
		enlistMeBtn = (EnlistBtnView) findViewById(R.id.enlist_me_btn);
		meEnlistBtn = (EnlistBtnView) findViewById(R.id.me_enlist_btn);
		broadcastBtn = (EnlistBtnView) findViewById(R.id.broadcast_message_btn);
		
		broadcastBtn.setText("消息");
		meEnlistBtn.setText("我报名的");
		enlistMeBtn.setText("报名我的");
		viewPager = (ViewPager) findViewById(R.id.content_linear);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
//		0:消息 1:报名我的 2:我报名的
		onBroadcast(broadcastBtn);
	}
	private void initEvents(){
		enlistMeBtn.setOnClickListener(this);
		meEnlistBtn.setOnClickListener(this);
		broadcastBtn.setOnClickListener(this);
	}
	/**
	 * Each select method marks exactly one of the three buttons selected, so the tab highlight
	 * stays exclusive.
	 */
	private void selectMeEnlist(){
		enlistMeBtn.setSelected(false);
		meEnlistBtn.setSelected(true);
		broadcastBtn.setSelected(false);
	}
	private void selectEnlistMe(){
		enlistMeBtn.setSelected(true);
		meEnlistBtn.setSelected(false);
		broadcastBtn.setSelected(false);
	}
	private void selectBroadcase(){
		enlistMeBtn.setSelected(false);
		meEnlistBtn.setSelected(false);
		broadcastBtn.setSelected(true);
	}
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(NoReadBeanManager.ACTION_UPDATE_NO_READ);
		// Registration here must stay paired with unregisterReceiver in onDestroy, since
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(mReceiver,filter);
	}
	private void unregisterReceiver(){
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the highlight in step when the user swipes between pages; positions outside 0 to 2
		// are ignored.
		switch (position) {
		case 0:
			selectBroadcase();
			break;
		case 1:
			selectEnlistMe();
			break;
		case 2:
			selectMeEnlist();
			break;
		default:
			break;
		}
	}
	/**
	 * Pages are the prebuilt decor views themselves. instantiateItem adds the stored view and
	 * returns it as the key, so isViewFromObject can compare by identity. destroyItem only
	 * detaches the view and leaves it in viewList for reuse.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount() {
			return viewList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// The menu key exits the whole app and is reported as handled; all other keys fall through
		// to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			exitApp();
			isHandle = true;
			break;

		default:
			isHandle = super.onKeyDown(keyCode, event);
			break;
		}
		return isHandle;
	}
	public void exitApp() {
		IndexTabActivity indexTabActivity = IndexTabActivity.getIntance();
		// Nothing happens when no IndexTabActivity instance is available.
		if (indexTabActivity != null) {
			indexTabActivity.exitApp();
		}
	}
	@Override
	protected void onDestroy() {
		// self is cleared first so child pages stop reaching this instance; the receiver is
		// unregistered after super.onDestroy.
		self = null;
		super.onDestroy();
		unregisterReceiver();
	}
	/**
	 * 我报名的
	 * @param v
	 */
	public void onMeEnlist(View v){
		selectMeEnlist();
		viewPager.setCurrentItem(2);
	}
	/**
	 * 报名我的
	 * @param v
	 */
	public void onEnlistMe(View v){
		selectEnlistMe();
		viewPager.setCurrentItem(1);
	}
	/**
	 * 广播消息
	 * @param v
	 */
	public void onBroadcast(View v){
		selectBroadcase();
		viewPager.setCurrentItem(0);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Dispatches by view id to the same handlers the tabs use, so a tap changes both the
		// highlight and the page.
		switch (id) {
		case R.id.broadcast_message_btn:
			onBroadcast(v);
			break;
		case R.id.enlist_me_btn:
			onEnlistMe(v);
			break;
		case R.id.me_enlist_btn:
			onMeEnlist(v);
			break;
		default:
			break;
		}
	}
	/**
	 * 更新未读消息
	 */
	private void updateUi(){
		NoReadBeanManager noReadBeanManager = NoReadBeanManager.getInstance(this);
		NoReadBean bean = noReadBeanManager.getNoReadBean();
		if(bean.isNewMessage()){
			// With the new-message flag set, a message count of 3 shows "3" on the message badge,
			// while 0 passes null (a dot).
			String msg = bean.getNewMessageNum()==0?null:bean.getNewMessageNum()+"";
			showMsg(msg);
		}else{
			hideMsg();
		}
		// An enlist-me count of -1 hides that badge; any other value, including 0, is shown as
		// text, so 4 becomes "4". The me-enlist badge is not touched here.
		if(bean.getEnlistMeNum()!=-1) showEnlistMe(bean.getEnlistMeNum()+"");
		else hideEnlistMe();
	}
	/**
	 * 显示全局未读数据
	 * @param num
	 */
	public void showMsg(String num){
		broadcastBtn.showNoRead(num);
	}
	/**
	 * 隐藏全局未读数据
	 */
	public void hideMsg(){
		broadcastBtn.hideNoRead();
	}
	/**
	 * 显示我报名的未读数量
	 * @param num
	 */
	public void showMeEnlist(String num){
		meEnlistBtn.showNoRead(num);
	}
	/**
	 * 隐藏我报名的未读数量
	 */
	public void hideMeEnlist(){
		meEnlistBtn.hideNoRead();
	}
	/**
	 * 显示报名我的未读数量
	 * @param num
	 */
	public void showEnlistMe(String num){
		enlistMeBtn.showNoRead(num);
	}
	/**
	 * 隐藏报名我的未读数量
	 */
	public void hideEnlistMe(){
		enlistMeBtn.hideNoRead();
	}
	class MyBroadcast extends BroadcastReceiver{
		/**
		 * Bound to the main looper so updateUi touches views on the UI thread; the same Runnable
		 * is reused for every post.
		 */
		private Handler handler = new Handler(Looper.getMainLooper());
		private Runnable update = new Runnable() {
			
			@Override
			public void run() {
				updateUi();
			}
		};
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the no-read update action triggers a refresh; other actions are ignored.
			if(NoReadBeanManager.ACTION_UPDATE_NO_READ.equals(intent.getAction())){
				handler.post(update);
			}
		}
		
	}
}
