/*
 * Shows the topic wall as a pull-to-refresh list of SignInBean posts, with paging, caching and
 * loading delegated to APullListActivity through initParams. Cached posts are shown first, and
 * each successful load marks topic messages as read. Tapping a post opens its details screen. The
 * top-right button opens the publish screen only when the user's profile passes checkInfo();
 * otherwise a prompt offers the profile editor. Results from both screens come back in
 * onActivityResult, which inserts, removes or updates posts in the shared sinInBeans list the
 * adapter displays.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.MoodListAdpter;
import cn.zenvomex.taokezhushou.app.bean.MyList;
import cn.zenvomex.taokezhushou.app.bean.SignInBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dao.MessageAction;

import com.taoke.widget.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The list, adapter, cache key and paging values are handed to the base class, which fills
 * sinInBeans and refreshes the adapter.
 */
public class MoodListActivity extends APullListActivity<SignInBean> implements AdapterView.OnItemClickListener, View.OnClickListener, 
			IndexTabActivity.OnHandlerListener {

	/**
	 * Public so other code can start the details screen with the code this activity checks on
	 * return.
	 */
	public static final int REQUEST_DETAILS_CODE = 12;
	private static final int REQUEST_PUBLISH_CODE = 15;
	
	private static final String CACHE_KEY = "mood_list";
	
	@ViewInject(id = R.id.base_list)
	private PullToRefreshListView mPullList;

	private UserInfoBean userInfoBean;
	private Dialog promptDialog;
	private BaseActivity.MyState currState;

	private TextView titleText;
	private TextView contentText;
	private Button cancelBtn, defineBtn;
	private MyList<SignInBean> sinInBeans;
	private MoodListAdpter moodListAdpter;
	
	/**
	 * First page and page size handed to initParams; loading starts at page 1 with 10 posts per
	 * page.
	 */
	private Integer page = 1;
	private Integer pageSize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login APullListActivity has opened the login screen and is finishing.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_signin);
		
		// Registers under the "publish_mood" key with the tab host's handler; messages for that
		// key arrive in excute, which ignores them.
		IndexTabActivity.tabHander.addListeners("publish_mood", this);
		
		init();
		
		initListView();
		
	}
	
	private void initListView(){
		sinInBeans = new MyList<SignInBean>();
		moodListAdpter = new MoodListAdpter(this, sinInBeans, R.layout.message_board_list);
		// Must run after init(), which creates currState; the adapter and the base class share the
		// same sinInBeans instance.
		initParams(CACHE_KEY, currState, sinInBeans, moodListAdpter, mPullList, page, pageSize, ActionBean.MOOD_ACTION);
		mPullList.setOnItemClickListener(this);
		// Shows cached posts before any network load.
		getCacheData();
	}
	
	private void init() {
		ClientApp app = (ClientApp) getApplication();
		userInfoBean = app.getUserInfoBean();

		currState = new BaseActivity.MyState();
		currState.setCurrState(21);
		setMoreBtnStyle(R.drawable.button_fubu);
		setTitleContent("话题墙");
		setVisableBtnBlack(View.VISIBLE);
	}

	@Override
	public void excute(Message msg) {

	}
	
	@Override
	public void onClick(View v) {
		if(v == defineBtn) {
			promptDialog.cancel();
			// Opens the profile editor tagged "publish_mood", then tells the tab host with what -1
			// and the "request_modify_info" tag.
			UITrance.tranceModifyInfo(this, "publish_mood");
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "request_modify_info";
			IndexTabActivity.tabHander.sendMessage(msg);
			// The profile editor is a tab of the tab host, under this screen.
			finish();
		} else if(v == cancelBtn) {
			promptDialog.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		SignInBean bean = null;
		try{
			// The click position is shifted back by one before lookup. An out-of-range index
			// throws, the exception is swallowed, bean stays null and nothing opens.
			bean = moodListAdpter.getItem(position - 1);
		}catch (Exception e) {
		}
		if(bean != null){
			UITrance.tranceMoodDetailsActivity(this, bean, REQUEST_DETAILS_CODE);
		}
	}

	@Override
	public void onMore(View v) {
		super.onMore(v);
		// Publishing needs complete profile info. Otherwise a prompt dialog is built on first use
		// and reused after that.
		// Read afresh: the profile may have been completed (or loaded) since onCreate.
		userInfoBean = getMyUserInfoBean();
		if (userInfoBean != null && userInfoBean.checkInfo()) {
			// The new post comes back through onActivityResult under REQUEST_PUBLISH_CODE.
			UITrance.tranceMPublishAcitvity(this, REQUEST_PUBLISH_CODE);
		} else {
			// onClick compares against the buttons created here, so they exist whenever the dialog
			// has been shown.
			if(promptDialog == null) {
				promptDialog = new Dialog(this, R.style.DialogPrompt);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
				View view = getLayoutInflater().inflate(R.layout.dialog_prompt, null);
				view.setLayoutParams(params);
				promptDialog.setContentView(view);
				
				titleText = (TextView) view.findViewById(R.id.title_text);
				contentText = (TextView) view.findViewById(R.id.content_text);
				cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
				defineBtn = (Button) view.findViewById(R.id.define_btn);
				
				titleText.setText("发布逃课主题须知");
				contentText.setText("需要完善院系、年级、性别信息后才能发布!");
				cancelBtn.setText("稍等");
				defineBtn.setText("完善信息");
				
				cancelBtn.setOnClickListener(this);
				defineBtn.setOnClickListener(this);
			}
			promptDialog.show();
		}
	}
	
	@Override
	protected void onLoadSuccess() {
		super.onLoadSuccess();
		// Runs after each successful list load.
		MessageAction.getInstance(this).readHuatiMessage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(REQUEST_PUBLISH_CODE == requestCode && resultCode == Activity.RESULT_OK && data != null){
			 SignInBean bean = (SignInBean)data.getSerializableExtra("data");
			// Index 0 puts the newest post first.
			sinInBeans.add(0, bean);
			Log.v("cc", bean.getRcount() + "+" +bean.getPraise());
			// Set before saving, so the cached copy holds the same bean with pr "0".
			bean.setPr("0");
			// A copy: the MyList itself holds its listener and cannot be serialized.
			saveCacheData(new ArrayList<SignInBean>(sinInBeans));
			handler.sendEmptyMessage(18);
			UITrance.saveHeartbeatParams(this, null, bean.getPid());
		}else if(REQUEST_DETAILS_CODE == requestCode &&  resultCode == Activity.RESULT_OK && data != null){
			SignInBean beanTemp = (SignInBean)data.getSerializableExtra("data");
			// The returned bean is a deserialized copy, so the lookup depends on
			// SignInBean.equals. With no match, nothing changes.
			if(sinInBeans.contains(beanTemp)){
			    int index = sinInBeans.indexOf(beanTemp);
			    Boolean delete = data.getBooleanExtra("delete", false);
			    if(delete){
			    	// A deleted post is removed and the cache rewritten so it does not reappear
			    	// from the cache.
			    	sinInBeans.remove(index);
			    	saveCacheData(new ArrayList<SignInBean>(sinInBeans));
			    	moodListAdpter.notifyDataSetChanged();
			    }else{
			    	// Only counts and pr are copied into the existing item. The cache is not
			    	// rewritten here, so it keeps the older values until the next save.
			    	SignInBean bean = sinInBeans.get(index);
				    bean.setRcount(beanTemp.getRcount());
				    bean.setPraise(beanTemp.getPraise());
				    bean.setPr(beanTemp.getPr());
				   moodListAdpter.notifyDataSetChanged(); 
			    }
			}
		}
	}
	
}
