package cn.zenvomex.taokezhushou.app.ui;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.NoReadBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dao.NoReadBeanManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名主界面
 */
public class TabEnlistActivity extends ActivityGroup implements
		ViewPager.OnPageChangeListener {

	public static TabEnlistActivity self = null;
	
	private Button meEnlist, enlistMe;// 我报名的、报名我的
	private ViewPager viewPager;
	private List<View> viewList;
	private Drawable pointDrawable;
	private TextView noReadText;
	private TextView messageNoReadText;

	private BroadcastReceiver mReceiver;
  
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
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
			container.addView(viewList.get(position));// 添加页卡
			return viewList.get(position);
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		setContentView(R.layout.tab_enlist_activity);
		mReceiver = new MyBroadcast();
		registerReceiver();
		init();
	}

	/**
	 * 查看评论
	 * @param view
	 */
	public void onMore(View view) {
		UITrance.tranceCommentMsgActivity(this);
	}
	
	private void init() {
		pointDrawable = getResources().getDrawable(R.drawable.enlist_point);
		// 这一步必须要做,否则不会显示.
		pointDrawable.setBounds(0, 0,pointDrawable.getIntrinsicWidth(), pointDrawable.getIntrinsicHeight());

		viewList = new ArrayList<View>();
		Intent enlistMeAction = UITrance.getEnlistMeIntent(this);
		Intent meEnlistAction = UITrance.getMeEnlistIntent(this);
		Window enlistMeWind = this.getLocalActivityManager().startActivity("enlistMe", enlistMeAction);
		viewList.add(enlistMeWind.getDecorView());
		Window meEnlistWind = this.getLocalActivityManager().startActivity("meEnlist", meEnlistAction);
		viewList.add(meEnlistWind.getDecorView());

		viewPager = (ViewPager) findViewById(R.id.content_linear);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		meEnlist = (Button) findViewById(R.id.me_enlist_btn);
		enlistMe = (Button) findViewById(R.id.enlist_me_btn);

		noReadText = (TextView) findViewById(R.id.no_read_text);
		messageNoReadText = (TextView) findViewById(R.id.no_read_message_text);
		
		enlistMe.setSelected(true);
		onEnlistMe(enlistMe);

		try {
			IndexTabActivity.getIntance().setEnListNoReadText(noReadText);
			IndexTabActivity.getIntance().showEnlistNum();
		} catch (Exception e) {}
	}
    
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(NoReadBeanManager.ACTION_UPDATE_NO_READ);
		registerReceiver(mReceiver, filter);
	}
	
	private void unregisterReceiver() {
		unregisterReceiver(mReceiver);
	}
	
	public void onMeEnlist(View v) {
		viewPager.setCurrentItem(1);
		// 把底部的选中
		selectMeEnlist();
	}

	private void selectMeEnlist() {
		meEnlist.setCompoundDrawables(null, null, null, pointDrawable);
		enlistMe.setCompoundDrawables(null, null, null, null);
		meEnlist.setSelected(true);
		enlistMe.setSelected(false);
	}
	
	public void onEnlistMe(View v) {
		viewPager.setCurrentItem(0);
		selectEnlistMe();
	}
	
	private void selectEnlistMe() {
		enlistMe.setCompoundDrawables(null, null, null, pointDrawable);
		meEnlist.setCompoundDrawables(null, null, null, null);
		enlistMe.setSelected(true);
		meEnlist.setSelected(false);
	}

	// //////////////// OnPageChangeListener /////////////////////

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		switch (arg0) {
		case 0:
			selectEnlistMe();
			break;
		case 1:
			selectMeEnlist();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitApp() {
		IndexTabActivity tabActivity = IndexTabActivity.getIntance();
		if(tabActivity != null) {
			tabActivity.exitApp();
		}
	}

	private void updateUi() {
		NoReadBeanManager noReadBeanManager = NoReadBeanManager.getInstance(this);
		NoReadBean noReadBean = noReadBeanManager.getNoReadBean();
		boolean isNewMessage = noReadBean.isNewMessage();
		if(isNewMessage) {
			messageNoReadText.setVisibility(View.VISIBLE);
		} else {
			messageNoReadText.setVisibility(View.GONE);
		}
		int num = noReadBean.getEnlistMeNum();
		if(num != -1) {
			noReadText.setVisibility(View.VISIBLE);
			noReadText.setText(num+"");
		} else {
			noReadText.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		self = null;
		super.onDestroy();
		unregisterReceiver();
	}
	
	class MyBroadcast extends BroadcastReceiver {
		private Handler handler = new Handler(Looper.getMainLooper());
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (NoReadBeanManager.ACTION_UPDATE_NO_READ.equals(action)) {
				handler.post(update);
			}
		}
		
		private Runnable update = new Runnable() {
			@Override
			public void run() {
				updateUi();
			}
		};
	}
}
