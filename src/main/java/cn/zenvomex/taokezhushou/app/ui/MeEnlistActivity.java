package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.MyList;
import cn.zenvomex.taokezhushou.app.bean.TaokeBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import com.taoke.widget.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我报名的: the plans I enlisted for. A page of EnlistActivity, or a screen of its own.
 */
public class MeEnlistActivity extends APullListActivity<TaokeBean> implements AdapterView.OnItemClickListener {

	private static final String CACHE_KEY = "me_enlist_key";

	private static final int REQUEST_DETAILS_CODE = 17;

	@ViewInject(id = R.id.base_list)
	private PullToRefreshListView mPullList;

	private BaseActivity.MyState currState;
	private MyList<TaokeBean> taokeBeans;
	private TaokeListActivity.TaokeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_enlist_view);
		if (handler == null) {
			// no token: the login screen is already open
			return;
		}
		CommentMsgActivity.setPageTitle(this, "我报名的");
		currState = new BaseActivity.MyState();
		currState.setCurrState(21);
		taokeBeans = new MyList<TaokeBean>();
		adapter = new TaokeListActivity.TaokeAdapter(this, taokeBeans, R.layout.taoke_list_item, getAquery());
		initParams(CACHE_KEY, currState, taokeBeans, adapter, mPullList, 1, 10, ActionBean.MEENLIST_ACTION,
				R.layout.no_me_apply);
		mPullList.setOnItemClickListener(this);
		getCacheData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof TaokeBean) {
			// every plan of this list is one I enlisted for
			((TaokeBean) item).setApply("1");
			UITrance.tranceTaokeDetailActivity(this, (TaokeBean) item, REQUEST_DETAILS_CODE);
		}
	}

	/**
	 * A plan deleted, or no longer enlisted for, leaves the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_DETAILS_CODE || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		TaokeBean bean = (TaokeBean) data.getSerializableExtra("data");
		int index = taokeBeans.indexOf(bean);
		if (index == -1) {
			return;
		}
		if (data.getBooleanExtra("delete", false) || !"1".equals(bean.getApply())) {
			taokeBeans.remove(index);
		} else {
			taokeBeans.set(index, bean);
		}
		adapter.notifyDataSetChanged();
		// a copy: the MyList itself holds its listener and cannot be serialized
		saveCacheData(new ArrayList<TaokeBean>(taokeBeans));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
