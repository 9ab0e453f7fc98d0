/*
 * Polls the server for an in-app notice and shows it in an ImTextDialog over the index tab
 * activity. onCreate schedules a poll 3 seconds later; a missing connection, request failure,
 * non-zero error or parse exception schedules another. A successful reply stores the parsed
 * ImTextBean and shows it by state: once, again 3 seconds after each dismissal, or with no cancel
 * button and Back exiting the app. runState, mBean and mDialog are shared by the handler callbacks
 * and gate polling, and onDestory stops the cycle.
 */
package cn.zenvomex.taokezhushou.app.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.zenvomex.taokezhushou.AppManager;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.ImTextBean;
import cn.zenvomex.taokezhushou.app.common.LogoutUtils;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.PackageUtils;
import cn.zenvomex.taokezhushou.app.common.UiUtils;
import cn.zenvomex.taokezhushou.app.dialog.ImTextDialog;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;

public class ImTextAction extends BaseAction {
	/**
	 * Created in onRemue on first show and reused after that.
	 */
	private ImTextDialog mDialog;
	private Activity mActivity;
	private ImTextBean mBean;
	private Handler mHandler;
	/**
	 * True only between onCreate and onDestory; checked before polling, showing and re-showing.
	 */
	private boolean runState;

	public ImTextAction(IndexTabActivity ctivity) {
		super(ctivity);
		mActivity = ctivity;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Sets runState before the first poll, otherwise onCheckNotifion would do nothing.
	 */
	public void onCreate() {
		LogoutUtils.v(TAG_NOTIFION, "onCreate()", null);
		runState = true;
		onStart();
	}
	
	/**
	 * Closes a shown notice and drops the queued poll and re-show. After this, onStart returns
	 * early because mHandler is null.
	 */
	public void onDestory() {
		LogoutUtils.v(TAG_NOTIFION, "onDestory()", null);
		runState = false;
		if (mDialog != null)
			mDialog.dismiss();
		mHandler.removeCallbacksAndMessages(null);
		mDialog = null;
		mBean = null;
		mHandler = null;
		run = null;
		looper = null;
	}

	/**
	 * Back only dismisses. It is used for states 1 and 2, and in state 2 the dismissal schedules a
	 * re-show.
	 */
	private ImTextDialog.KeyDownLisener keyDownLisener = new ImTextDialog.KeyDownLisener() {

		@Override
		public void onKeyDown(int keyCode, KeyEvent event) {
			if (KeyEvent.KEYCODE_BACK == keyCode && mDialog != null) {
				mDialog.dismiss();
			}
		}
	};

	/**
	 * Fills the dialog with the bean's text, link and banner image, then picks the display mode by
	 * state. Any other state, such as the -1 placeholder, shows nothing.
	 */
	private void onRemue() {
		LogoutUtils.v(TAG_NOTIFION, "onRemue()", null);
		if (runState && mBean != null) {
			if (mDialog == null)
				mDialog = new ImTextDialog(mActivity);

			mDialog.setContent(mBean.getContent());
			mDialog.setImgUrl(mBean.getUrl());
			
			UiUtils.loadImImage(new AQuery(mActivity), mBean.getImgurl(), mDialog.getBinnerImg());
			
			switch (mBean.getState()) {

			case 1:// 足显一次
				onOneShow();
				break;
			case 2:// 无限循环
				onLoopShow();
				break;
			case 3:// 不可退出
				onNoExitShow();
				break;
			}
		}
	}

	private void onOneShow() {
		LogoutUtils.v(TAG_NOTIFION, "onOneShow()", null);
		mDialog.setOnKeyDownLisener(keyDownLisener);
		mDialog.show();
	}

	private void onLoopShow() {
		LogoutUtils.v(TAG_NOTIFION, "onLoopShow()", null);
		mDialog.setOnKeyDownLisener(keyDownLisener);
		// While running, each dismissal posts looper after 3 seconds, so the notice keeps coming
		// back until onDestory.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (runState)
					mHandler.postDelayed(looper, 3 * 1000);
			}
		});

		mDialog.show();
	}

	private void onNoExitShow() {
		LogoutUtils.v(TAG_NOTIFION, "onNoExitShow()", null);
		// State 3: Back dismisses and exits the whole app through AppManager, and the cancel
		// button is hidden.
		mDialog.setOnKeyDownLisener(new ImTextDialog.KeyDownLisener() {

			@Override
			public void onKeyDown(int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					mDialog.dismiss();
					AppManager.getAppManager().AppExit(mActivity);
				}
			}
		});

		mDialog.setVisibleBtnCancel(View.GONE);
		mDialog.show();
	}

	/**
	 * Re-shows the existing dialog; nothing happens once onDestory has cleared mDialog.
	 */
	Runnable looper = new Runnable() {
		@Override
		public void run() {
			if (mDialog != null)
				mDialog.show();
		}
	};

	/**
	 * Schedules the next poll 3 seconds later on the main looper.
	 */
	private void onStart() {
		LogoutUtils.v(TAG_NOTIFION, "onStart()", null);
		// the request callback may arrive after onDestory()
		if (mHandler == null)
			return;
		mHandler.postDelayed(run, 3 * 1000);
	}

	Runnable run = new Runnable() {

		@Override
		public void run() {
			onCheckNotifion();
		}
	};

	private void onCheckNotifion() {
		LogoutUtils.v(TAG_NOTIFION, "onCheckNotifion()", null);
		// Polls only while running and while no notice has been loaded. When offline it
		// reschedules without making a request.
		if(runState && (mDialog == null || mBean == null)){
			if (!NetworkUtils.isConnected(mActivity)) {
				onStart();
				return;
			}
			
			onRequestNotifion();				
		}
	}

	private void onRequestNotifion() {
		LogoutUtils.v(TAG_NOTIFION, "onRequestNotifion()", null);

		// The request carries the app's version code.
		String versionCode = PackageUtils.getVersionCode(mActivity);
		ApiClient.ClientAjaxCallback callback = new ApiClient.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = JSONObject.parseObject(t);
					String error = json.getString("error");
					if ("0".equals(error)) {
						String data = json.getString("data");
						// Empty data or an unparsable bean leaves a placeholder with state -1.
						// onRemue then shows nothing, and because mBean is set, no further poll
						// follows.
						if (!TextUtils.isEmpty(data))
							mBean = ImTextBean.parse(data);

						if (mBean == null) {
							mBean = new ImTextBean();
							mBean.setState(-1);
						}

						onRemue();
					} else {
						// A non-zero error code retries 3 seconds later, as do parse exceptions
						// and network failures.
						onStart();
					}
				} catch (Exception e) {
					onStart();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				onStart();
			};
		};

		ApiClient.imtext(versionCode, callback);
	}
}
