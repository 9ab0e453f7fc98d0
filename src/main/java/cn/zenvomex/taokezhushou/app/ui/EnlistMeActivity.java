/*
 * Shows the list of people who enlisted for the user, built on APullListActivity's pull-to-refresh
 * and cache machinery. onCreate sets up the state and list parameters, then dispose chooses
 * between a network refresh and cached data from the shared unread state. A successful refresh
 * resets that unread state and clears the badge on the parent EnlistActivity. Row buttons dial a
 * phone number or open a user's profile, read from the tapped view's tag.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.NEnlistMeAdapter;
import cn.zenvomex.taokezhushou.app.bean.MyList;
import cn.zenvomex.taokezhushou.app.bean.NMineBean;
import cn.zenvomex.taokezhushou.app.bean.NoReadBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dao.NoReadBeanManager;

import com.taoke.widget.PullToRefreshListView;

import net.tsz.afinal.annotation.view.ViewInject;

public class EnlistMeActivity extends APullListActivity<NMineBean> {
	public static EnlistMeActivity activity = null;
	@ViewInject(id=R.id.base_list)
	private PullToRefreshListView mPullList;
	protected static final String CACHE_KEY = "en_list_me_key";
	private BaseActivity.MyState currState;
	private NEnlistMeAdapter mEnlistMeAdapter;
	private MyList<NMineBean> mineLists;
	private int page = 1;
	private int pageSize = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enlist_me_view);
		activity = this;
		init();
		
		initListView();
		dispose();
	}
	private void dispose(){
		// If the count is not -1, it is mirrored on the parent's badge (only when the parent
		// instance is set) and a pull refresh is forced. If it is -1, the cached list is used.
		NoReadBean bean = NoReadBeanManager.getInstance(this).getNoReadBean();
		if(bean.getEnlistMeNum()!=-1){//未读数量不为-1 走刷新数据
			if(EnlistActivity.self!=null) EnlistActivity.self.showEnlistMe(bean.getEnlistMeNum()+"");
			onLoad();
		}else{
			getData();
		}
	}
	private void init(){
		currState = new BaseActivity.MyState();
		currState.setCurrState(21);
	}
	private void initListView(){
		mineLists = new MyList<NMineBean>();
		mEnlistMeAdapter = new NEnlistMeAdapter(this, mineLists, R.layout.partake, getAquery(), mPullList);
		// Wires the cache key, adapter, list widget, paging (page 1, 10 per page), the enlist-me
		// action and the empty-list layout into the base class. The adapter and this call share
		// the same mineLists instance.
		initParams(CACHE_KEY, currState, mineLists, mEnlistMeAdapter, mPullList, page, pageSize, ActionBean.ENLISTME_ACTION, R.layout.no_me_enlist);
	}
	/**
	 * 第一次进入页面走缓存
	 */
	private void getData(){
		getCacheData();
	}
	/**
	 * 拨打电话
	 * @param v
	 */
	public void onPhone(View v){
		String phone = (String) v.getTag();
		// The tag carries the number, and a null or empty tag does nothing. ACTION_DIAL only opens
		// the dialer with the number filled in; it does not place the call.
		if(!TextUtils.isEmpty(phone)){
			Uri uri = Uri.parse("tel:"+phone);
			Intent intent = new Intent(Intent.ACTION_DIAL,uri);
			startActivity(intent);
		}
	}
	public void onLoad() {
		mPullList.onRefresh(null);
	}
	@Override
	public void onMore(View v) {
		
	}
	public void onMeInfo(View v){
		String uid = (String) v.getTag();
		if(!TextUtils.isEmpty(uid)){
			UITrance.tranceSeeInfoActivity(this,uid);
		}
	}
	@Override
	protected void onRefreshSuccess() {
		super.onRefreshSuccess();
		// The unread count goes back to -1 and a broadcast announces it. The parent badge is also
		// hidden directly when the parent instance exists.
		NoReadBeanManager.getInstance(this).setEnlistMeNum(-1);
		UITrance.sendHideEnlistIncBroadcase(this);
		if(EnlistActivity.self!=null) EnlistActivity.self.hideEnlistMe();
		modifyHeartAid();
		
	}
	@Override
	protected void onLoadSuccess() {
		super.onLoadSuccess();
		modifyHeartAid();
	}
	private void modifyHeartAid() {
	}
	@Override
	protected void onDestroy() {
		activity = null;
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key is consumed even when no EnlistActivity instance exists to exit
			// through.
			if(EnlistActivity.self!=null)
				EnlistActivity.self.exitApp();
			isHandle = true;
			break;

		default:
			isHandle = super.onKeyDown(keyCode, event);
			break;
		}
		return isHandle;
	}
}
