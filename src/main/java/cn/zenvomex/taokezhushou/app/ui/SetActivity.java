/*
 * Settings screen whose public View-taking methods open other screens or run actions. The update
 * check sends the installed versionCode and shows a progress dialog while the request runs. A data
 * value of "1", an error value or a failure replaces the progress with a message, and a posted
 * runnable closes the dialog two seconds later. Any other data is read as an object whose url and
 * description open an UpdateDialog. onDestroy removes the pending close so it cannot run after the
 * screen is gone.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.AppManager;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ApiClient.ClientAjaxCallback;
import cn.zenvomex.taokezhushou.app.common.PackageUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dialog.UpdateDialog;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.util.AQUtility;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 设置
 * 
 */
public class SetActivity extends BaseActivity {

	/**
	 * A badge shown only when PackageUtils.isNewVersion reports a newer version.
	 */
	@ViewInject(id = R.id.img_new)
	private ImageView imgNewVeserion;

	/**
	 * Created once in init() and reused for every update check.
	 */
	private Dialog checkDialog;

	private ProgressBar updateBar;

	private TextView contentDialogText;

	private UpdateDialog updateDialog;

	/**
	 * Created with the activity, and it posts the delayed close used by canelDialog.
	 */
	private Handler handler = new Handler();

	/**
	 * Cancels only if the dialog is still open, so closing it before the two seconds are up does
	 * no harm.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (checkDialog.isShowing())
				checkDialog.cancel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_activity);

		// 初始化基本信息
		init();
	}

	/**
	 * 初始化基本信息
	 */
	private void init() {
		if (PackageUtils.isNewVersion(this)) {
			imgNewVeserion.setVisibility(View.VISIBLE);
		} else {
			imgNewVeserion.setVisibility(View.GONE);
		}
		setVisableBtnBlack(View.VISIBLE);
		setVisableBtnMore(View.GONE);
		setTitleContent("设置");

		checkDialog = new Dialog(this, R.style.PromptDialog);
		checkDialog.setContentView(R.layout.dialog_update);

		// The progress bar and message view live inside the dialog, so the callbacks switch its
		// content between progress and result.
		updateBar = (ProgressBar) checkDialog
				.findViewById(R.id.loading_progress);
		contentDialogText = (TextView) checkDialog
				.findViewById(R.id.content_text);
	}

	/**
	 * 检查更新
	 * 
	 * @param v
	 */
	public void onUpdate(View v) {
		// The version stays "1" if the package lookup fails.
		String version = "1";
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionCode + "";
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		ApiClient.checkUpdate(version, new ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();

				updateBar.setVisibility(View.VISIBLE);
				contentDialogText.setText("检查更新");
				checkDialog.show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				try {
					JSONObject json = JSONObject.parseObject(t);
					String error = json.getString("error");

					if ("0".equals(error)) {
						String data = json.getString("data");
						// "1" means already up to date; any other value is read as an object with
						// url and discription.
						if ("1".equals(data)) {
							canelDialog("当前为最新版本");
						} else {
							// The check dialog is closed at once here rather than after the delay,
							// since the update dialog takes over.
							checkDialog.cancel();
							json = json.getJSONObject("data");

							String url = json.getString("url");
							String discription = json.getString("discription");

							updateDialog = new UpdateDialog(SetActivity.this,
									url, discription, false);
							updateDialog.show();
						}
					} else {
						canelDialog("检查更新失败:" + error);
					}
				} catch (Exception e) {
					canelDialog("检查更新失败!");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				canelDialog("检查更新失败!");
			}

			// Hides the progress, shows the message and closes the dialog after 2000 ms; a network
			// failure, for example, shows "检查更新失败!" for two seconds.
			private void canelDialog(String str) {
				updateBar.setVisibility(View.GONE);
				contentDialogText.setText(str);
				handler.postDelayed(runnable, 2000);
			}
		});

	}

	/**
	 * 关于
	 * 
	 * @param v
	 */
	public void onAbout(View v) {
		UITrance.tranceAboutActivity(this);
	}

	/**
	 * 意见反馈
	 * 
	 * @param v
	 */
	public void onOpsion(View v) {
		UITrance.tranceOpsionActivity(this);
	}

	public void onWrite(View v) {

	}

	/**
	 * 清除缓存
	 * 
	 * @param v
	 */
	public void onClear(View v) {

		// The cache is cleared asynchronously, so the success toast appears without waiting for it
		// to finish.
		AQUtility.cleanCacheAsync(this, 0, 0);
		showToast("清除成功!");
	}

	/**
	 * 用户协议
	 * 
	 * @param v
	 */
	public void onProtocol(View v) {
		// Opens the user agreement from a page bundled in the app's assets.
		UITrance.tranceWebActivity(this, "file:///android_asset/falv.html",
				"用户协议");
	}

	/**
	 * 黑名单
	 * 
	 * @param v
	 */
	public void onBacklist(View v) {
		UITrance.tranceBacklistActivity(this);
	}

	public void onChangeAccount(View v) {
		// Switching account is handled by AppManager with this activity.
		AppManager.getAppManager().onChangeAccount(this);
	}

	@Override
	protected void onDestroy() {
		// the delayed close must not reach a dialog whose screen is gone
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
