/*
 * Shows comments others left on the user's plans and topics as a pull-to-refresh list driven by
 * APullListActivity. initParams hands the base class the cache key, state, list, adapter and view,
 * and the base class loads pages into commentBeans. A fresh server load clears the new-message
 * flag and the messages badge, so the next opening reads the cache instead. A tap opens the plan
 * or topic that was commented on.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.CommentMsgAdapter;
import cn.zenvomex.taokezhushou.app.bean.CommentBean;
import cn.zenvomex.taokezhushou.app.bean.MyList;
import cn.zenvomex.taokezhushou.app.dao.NoReadBeanManager;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import com.taoke.widget.PullToRefreshListView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 消息: comments on my plans and topics. The first page of EnlistActivity, or a screen of its own.
 * With new messages waiting it loads from the server, else from the cache.
 */
public class CommentMsgActivity extends APullListActivity<CommentBean> implements AdapterView.OnItemClickListener {

	private static final String CACHE_KEY = "comment_msg_key";

	private static final int REQUEST_DETAILS_CODE = 18;

	@ViewInject(id = R.id.base_list)
	private PullToRefreshListView mPullList;

	private BaseActivity.MyState currState;
	private MyList<CommentBean> commentBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_msg_view);
		if (handler == null) {
			// no token: the login screen is already open
			return;
		}
		setPageTitle(this, "评论");
		currState = new BaseActivity.MyState();
		currState.setCurrState(21);
		commentBeans = new MyList<CommentBean>();
		CommentMsgAdapter adapter = new CommentMsgAdapter(this, commentBeans, R.layout.comment_msg_item, getAquery());
		// The base class fills commentBeans and the adapter shows it, so both must be given the
		// same list.
		initParams(CACHE_KEY, currState, commentBeans, adapter, mPullList, 1, 10, ActionBean.COMMENT_REP,
				R.layout.no_comment);
		mPullList.setOnItemClickListener(this);
		// The unread flag picks the source: a refresh when something is new, otherwise the copy
		// kept under CACHE_KEY.
		if (NoReadBeanManager.getInstance(this).getNoReadBean().isNewMessage()) {
			mPullList.onRefresh(null);
		} else {
			getCacheData();
		}
	}

	/**
	 * A page of the messages tab, which has its own title, shows none; a screen of its own shows
	 * title without the more button. MeEnlistActivity's too.
	 */
	static void setPageTitle(BaseActivity activity, String title) {
		// getParent is set when this screen runs embedded in an activity group, as a page of the
		// messages tab does.
		if (activity.getParent() != null) {
			activity.setTitleBarVisiable(View.GONE);
		} else {
			activity.setTitleContent(title);
			activity.setVisableBtnMore(View.GONE);
		}
	}

	@Override
	protected void onRefreshSuccess() {
		super.onRefreshSuccess();
		// read: the message badge goes
		NoReadBeanManager.getInstance(this).setNewMessage(false);
		// The badge is hidden only when EnlistActivity.self is set; the flag is cleared either
		// way.
		if (EnlistActivity.self != null) {
			EnlistActivity.self.hideMsg();
		}
	}

	/**
	 * Opens the plan or the topic the comment was made on.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Only type "1" with a plan, or type "2" with a topic, opens anything; any other row does
		// nothing.
		if (!(item instanceof CommentBean)) {
			return;
		}
		CommentBean bean = (CommentBean) item;
		if ("1".equals(bean.getType()) && bean.getTaokeBean() != null) {
			UITrance.tranceTaokeDetailActivity(this, bean.getTaokeBean(), REQUEST_DETAILS_CODE);
		} else if ("2".equals(bean.getType()) && bean.getSignInBean() != null) {
			UITrance.tranceMoodDetailsActivity(this, bean.getSignInBean(), REQUEST_DETAILS_CODE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu asks to leave the app; every other key goes on to the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
