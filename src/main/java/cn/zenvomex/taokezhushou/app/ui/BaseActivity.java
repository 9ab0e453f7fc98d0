/*
 * Common base for the app's screens. onCreate builds the wait dialog, caches the application
 * object and this activity, and registers with AppManager; onDestroy passes the activity to
 * AppManager again, and onResume and onPause report to MobclickAgent analytics. Other helpers show
 * toasts, hide the keyboard, toggle shared title bar views by id, and fetch the user profile,
 * leaving the changeLogin and getUserInfoSuccess hooks to subclasses. MyState and ListCallBack
 * hold the paging state that list screens share with their request callbacks.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.taokezhushou.AppManager;
import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.AnalyzeException;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.LoginType;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.ACache;
import cn.zenvomex.taokezhushou.app.common.Factory;
import cn.zenvomex.taokezhushou.app.dialog.AppExitDialog;
import cn.zenvomex.taokezhushou.app.dialog.WiatDialog;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.http.AjaxCallBack;

public class BaseActivity extends FinalActivity {

	/**
	 * Set to this in onCreate so inner classes and callbacks can reach the activity without a
	 * qualified this.
	 */
	protected Activity mActivity;

	private WiatDialog waitDialog;
	private AppExitDialog appExitDialog;

	private ClientApp clientApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitDialog = new WiatDialog(this);
		clientApp = (ClientApp) getApplication();
		waitDialog.setTitle("等待");
		mActivity = this;
		AppManager.getAppManager().addActivity(this);
	}
	
	public ClientApp getClientApp() {
		return clientApp;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	public WiatDialog getWaitDialog() {
		return waitDialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public ACache getCache() {
		return Factory.getACache(this);
	}
	
	public AQuery getAquery() {
		return Factory.getAQuery(this);
	}

	/**
	 * 判断登陆方式
	 */
	public boolean checkLoginType(String type) throws NullPointerException {
		String loginTyp = LoginType.getLoginType(mActivity);
		// An empty or missing stored login type throws NullPointerException instead of returning
		// false, so callers must catch it.
		if (TextUtils.isEmpty(loginTyp)) {
			throw new NullPointerException();
		}
		return loginTyp.equals(type);
	}

	public void hideSoftKeyboard() {
		hideSoftKeyboard(getCurrentFocus());
	}

	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when nothing has focus, and in that case nothing is hidden.
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 显示消息
	 * 
	 * @param message
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		try{
			// Unlike the string version, this toast is long. A missing resource id falls back to a
			// generic error toast.
			Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
		}catch(Resources.NotFoundException e){
			showToast("发生错误!");
		}
	}

	public void onBlack(View v) {
		this.finish();
	}

	public void onMore(View v) {

	}

	/**
	 * 退出应用
	 */
	protected void exitApp() {
		IndexTabActivity activity = IndexTabActivity.getIntance();
		// Does nothing when no IndexTabActivity instance is available.
		if (activity != null) {
			activity.exitApp();
		}
	}

	/**
	 * 检测用户身份信息
	 * @param bean
	 */
	protected void getMyUserInfo(TaokeTokenBean bean) {
		ApiClient.getMyUserInfo(bean.getUid(), bean.getSid(),
				new ApiClient.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
			    			JSONObject json = JSONObject.parseObject(t);
			    			String error = json.getString("error");
			    			// Only error "0" counts as valid. The profile JSON in data is saved
			    			// locally before the hook runs, so getUserInfoSuccess sees stored
			    			// data; any other code shows its message and calls changeLogin.
			    			if("0".equals(error)){
			    				//更新本地文件
			    				String info = json.getString("data");
			    				UserInfoBean.saveMyInfo(mActivity, info);
			    				getUserInfoSuccess(info);
			    			}else {
			    				showToast(ErrorCode.getCode(error));
			    				changeLogin();
			    			}
						} catch (Exception e) {
							Log.d("个人信息", t, e);
							showToast("服务器出错啦!");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// A network or server failure also goes to the changeLogin hook.
						changeLogin();
						showToast("服务器出错啦!");
					}
				});
	}

	/**
	 * 检测失败,下线处理
	 */
	protected void changeLogin() {
		
	}
	
	/**
	 * 获取用户信息成功后回调方法
	 */
	protected void getUserInfoSuccess(String info) {
		
	}

	public UserInfoBean getMyUserInfoBean() {
		return getClientApp().getUserInfoBean();
	}

	/**
	 * 保存UserInfoBean
	 * @param bean
	 */
	public void saveMyUserInfoBean(UserInfoBean bean) {
		// Memory is updated first, so if saving fails with AnalyzeException the app still holds
		// the new bean while the stored copy may not match it.
		getClientApp().setUserInfoBean(bean);
		try {
			UserInfoBean.saveMyBean(mActivity, bean);
		} catch (AnalyzeException e) {
			e.printStackTrace();
		}
	}

	protected void setVisableBtnBlack (int visable){
		// These helpers look up shared title bar views by id, so they work only after
		// setContentView and only with layouts that contain those views.
		Button btn = (Button) findViewById(R.id.btn_black);
		btn.setVisibility(visable);
	}
	
	protected void setVisableBtnMore(int visable) {
		findViewById(R.id.more_linear).setVisibility(visable);
	}
	
	protected Button getBtnMore() {
		return (Button) findViewById(R.id.more_btn);
	}
	
	protected void setWiatVisable(int visable) {
		findViewById(R.id.loading_progress).setVisibility(visable);	
	}
	
	protected void setVIsableTitle(int visable){
		findViewById(R.id.title_relative).setVisibility(visable);
	}
	
	protected void setTitleContent(String title){
		((TextView)findViewById(R.id.title_text)).setText(title);
	}
	
	protected void setTitleContent(int resId){
		((TextView)findViewById(R.id.title_text)).setText(resId);
	}
	
	protected void setTitleBarVisiable(int visiable){
		findViewById(R.id.title_relative).setVisibility(visiable);
	}
	
	protected void setMoreBtnStyle(int resid) { 
		((Button)findViewById(R.id.more_btn)).setBackgroundResource(resid);;
	}
	protected void setSchoolText(String text) { 
		((TextView)findViewById(R.id.school_text)).setText(text);;
	}
	
	/**
	 * Mutable paging state shared between a list screen and its ListCallBack. ListCallBack reads
	 * 19 as loading more and writes 21 when a request ends in failure or cancel.
	 */
	class MyState {
		private int currState;
		/**当前查询的关键词是否已经搜索完毕 */
		private boolean eof;
		public boolean isEof() {
			return eof;
		}
		public void setEof(boolean eof) {
			this.eof = eof;
		}
		public int getCurrState() {
			return currState;
		}
		public void setCurrState(int currState) {
			this.currState = currState;
		}
	}
	
	abstract class ListCallBack extends AjaxCallBack<String>{

		private ProgressBar footerBar;
		private TextView footerText;
		private MyState currState;
		
		public ListCallBack (ProgressBar footerBar,TextView footerText,MyState currState){
			this.currState = currState;
			this.footerBar = footerBar;
			this.footerText = footerText;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			// 19: 加载更多状态
			if(currState.getCurrState() == 19){
				footerBar.setVisibility(View.VISIBLE);
				footerText.setText(R.string.load_ing);
			}
		}
		
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// A failure always resets the state to 21 and shows the service exception text in the
			// footer.
			currState.setCurrState(21);
			canel(R.string.service_exception);
		}

		/** 根据id取消 */
		protected void canel(int strId) {
			footerText.setText(strId);
			canel();
		}
		
		protected void canel(String str) {
			footerText.setText(str);
			canel();
		}
		
		/**
		 * Every canel overload ends here. It restores state 21 and hides the footer progress bar,
		 * while the footer text stays as set.
		 */
		private void canel() {
			currState.setCurrState(21);
			footerBar.setVisibility(View.GONE);
		}

		/**
		 * Subclasses handle the response body themselves, and the canel overloads are how they
		 * reset the footer.
		 */
		@Override
		public abstract void onSuccess(String t);
	}
}
