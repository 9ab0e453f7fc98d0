/*
 * Launch screen that shows the welcome layout with the version name, fades it in, then decides
 * where the user goes next. In onCreate it starts location, makes sure the home shortcut exists,
 * starts the info update service and DataManager. After the 2-second fade, checkUpdate either
 * skips the server (while UpdateService.downState is set) or asks the server about versionCode; an
 * offered update opens UpdateDialog, and cancelling it leads back to startCheck. startCheck sends
 * the user to the login screen or the index tab and closes this activity.
 */
package cn.zenvomex.taokezhushou;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ApiClient.ClientAjaxCallback;
import cn.zenvomex.taokezhushou.app.bean.SinaToken;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.ClearCache;
import cn.zenvomex.taokezhushou.app.common.DataManager;
import cn.zenvomex.taokezhushou.app.common.PackageUtils;
import cn.zenvomex.taokezhushou.app.common.TempInfo;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dialog.UpdateDialog;
import cn.zenvomex.taokezhushou.app.service.UpdateService;
import cn.zenvomex.taokezhushou.app.ui.BaseActivity;
import cn.zenvomex.taokezhushou.app.ui.PhoneActivity;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.annotation.view.ViewInject;

public class Main extends BaseActivity implements OnCancelListener  {
	/**
	 * Preference key for the first-run flag; while it is false, the next startCheck wipes the
	 * account and forces a login.
	 */
	private final static String R_LOGIN="r_login1_5_3";
	
	private UpdateDialog updateDialog;
	
	@ViewInject(id=R.id.version_text)
	private TextView versionText;
	/**
	 * Stays 0 if the package lookup fails, so "0" is then sent to the update check.
	 */
	private int versionCode=0;
	private String versionName="";
	
	private SharedPreferences mPreferences;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("Main onCreate()");
		super.onCreate(savedInstanceState);
		ClientApp app=(ClientApp)getApplication();
		app.onLocation();
		final View view = getLayoutInflater().inflate(R.layout.welcome, null);
		setContentView(view);
		ShortCutManager shortManager=new ShortCutManager(this);
		shortManager.checkShortCut();
		UITrance.startUpdateInfoService(this);
		DataManager dataManager=new DataManager(this);
		dataManager.onStart();
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode=packageInfo.versionCode;
			versionName=packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Preferences private to this activity, separate from the "short_cut" file used by
		// ShortCutManager.
		mPreferences=getPreferences(Context.MODE_PRIVATE);
		versionText.setText("当前版本号:"+versionName);
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);
		// The listener is set right after startAnimation on the same thread, before any frame
		// runs, so onAnimationEnd still fires.
		aa.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				checkUpdate();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}

		});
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

	protected void checkUpdate() {
		// While downState is set, the server check is skipped and routing happens at once.
		if(UpdateService.downState){
			startCheck();
		}else{
			ApiClient.checkUpdate(String.valueOf(versionCode),
					new ClientAjaxCallback(){
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								JSONObject json=JSONObject.parseObject(t);
								String error=json.getString("error");
								// Only "error" equal to "0" counts as success; any other value, a
								// parse error or a network failure falls back to startCheck.
								if("0".equals(error)){
									String data=json.getString("data");
									// Example: {"error":"0","data":"1"} means no update; any other
									// "data" is read as an object with version, url and
									// discription.
									if("1".equals(data)){
										startCheck();
									}else{
										JSONObject update=json.getJSONObject("data");
										// Stores the offered version and the whole update object
										// through PackageUtils before the dialog is shown.
										PackageUtils.saveCode(getBaseContext(),update.getString("version"),update.toJSONString());
										String url=update.getString("url");
										String discription=update.getString("discription");
										updateDialog=new UpdateDialog(Main.this, url,discription,true);
										// Cancelling the dialog calls onCancel, which resumes
										// routing through startCheck.
										updateDialog.setOnCancelListener(Main.this);
										updateDialog.show();
									}
								}else{
									startCheck();
								}
							} catch (Exception e) {
								startCheck();
							}
						}
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							startCheck();
						}
					});
		}
	}
	
	/**
	 * Routes by checking in order: first-run flag, taoke token, stored "loginType", then the
	 * application's user info. The first one missing sends the user to login; only when all exist
	 * does it call getMyUserInfo and open the index tab with -1. Every branch finishes this
	 * activity.
	 */
	private void startCheck() {
		boolean flag=mPreferences.getBoolean(R_LOGIN, false);
		if(!flag){
			ClearCache.exitAccount(this, getCache());
			// The flag is committed before going to login, so the wipe happens once per install
			// for this key.
			mPreferences.edit().putBoolean(R_LOGIN, true).commit();
			try {
				ClearCache.exitAccount(this, getCache());
			} catch (Exception e) {
			}
			UITrance.tranceLoginActivity(this);
			finish();
		}else{
			TaokeTokenBean taokeTokenBean=TaokeTokenBean.getInstance(this);
			if(taokeTokenBean.isNull()){
				UITrance.tranceLoginActivity(this);
				finish();
			}else{//有授权信息的时候
			    String type=TempInfo.get(this, "loginType");
			    if(TextUtils.isEmpty(type)){
			    	UITrance.tranceLoginActivity(this);
			    	finish();
			    }else{
			    	ClientApp app=(ClientApp)getApplication();
			    	UserInfoBean info=app.getUserInfoBean();
			    	// getUserInfoBean may return null when no info is stored, so null is checked
			    	// before isNull.
			    	if(info == null || info.isNull()){
				    	UITrance.tranceLoginActivity(this);
				    	finish();
			    	}else{
			    		/***
			    		 * 调用用户后台接口
			    		 */
			    		getMyUserInfo(taokeTokenBean);
			    		/***
			    		 * 启动首页
			    		 */
			    		UITrance.tranceIndexTabActivity(this,-1);
			    		finish();
			    		
			    	}
			    }
			}
		}
	}

	private void sinaLoginSuccess(SinaToken sinaToken) {
		showToast("新浪登录成功!");
		Intent intent = new Intent(this, PhoneActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		// Called when the update dialog is cancelled; continues the same routing as when no update
		// is offered.
		startCheck();
	}

	@Override
	protected void onDestroy() {
		System.out.println("Main  -：  onDestroy()");
		super.onDestroy();
	}
	
}
