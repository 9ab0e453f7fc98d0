/*
 * Starts the app's screens and background services from one place, so callers build intents the
 * same way and the extra keys stay in step with the screens started with them. Plain starts go
 * through start(), which adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity. Methods
 * that take an Activity and a request code use startActivityForResult, so the answer arrives in
 * that activity's onActivityResult with the same code. Tab switches send no intent; they act on
 * the IndexTabActivity instance directly, which must already exist. Most screens get their
 * argument under the extra key data.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.app.bean.RegisterBean;
import cn.zenvomex.taokezhushou.app.bean.SignInBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean.Department;
import cn.zenvomex.taokezhushou.app.dao.MessageAction;
import cn.zenvomex.taokezhushou.app.service.HeartbeatService;
import cn.zenvomex.taokezhushou.app.service.UpdateInfoService;
import cn.zenvomex.taokezhushou.app.ui.AboutActivity;
import cn.zenvomex.taokezhushou.app.ui.BacklistActivity;
import cn.zenvomex.taokezhushou.app.ui.ChoiceActivity;
import cn.zenvomex.taokezhushou.app.ui.CommentMsgActivity;
import cn.zenvomex.taokezhushou.app.ui.CreditActivity;
import cn.zenvomex.taokezhushou.app.ui.DepSelectActivity;
import cn.zenvomex.taokezhushou.app.ui.DepSelectActivity2;
import cn.zenvomex.taokezhushou.app.ui.EnlistMeActivity;
import cn.zenvomex.taokezhushou.app.ui.EnlistTsActivity;
import cn.zenvomex.taokezhushou.app.ui.GradeSelectActivity;
import cn.zenvomex.taokezhushou.app.ui.GradeSelectActivity2;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.LoginActivity;
import cn.zenvomex.taokezhushou.app.ui.MeEnlistActivity;
import cn.zenvomex.taokezhushou.app.ui.MessageTsActivity;
import cn.zenvomex.taokezhushou.app.ui.ModifyPhoneActivity;
import cn.zenvomex.taokezhushou.app.ui.ModifySchoolActivity;
import cn.zenvomex.taokezhushou.app.ui.ModifyUsernameActivity;
import cn.zenvomex.taokezhushou.app.ui.MoodDetailsActivity;
import cn.zenvomex.taokezhushou.app.ui.MoodListActivity;
import cn.zenvomex.taokezhushou.app.ui.MoodPublishActivity;
import cn.zenvomex.taokezhushou.app.ui.NPublishActivity;
import cn.zenvomex.taokezhushou.app.ui.NewPersonActivity;
import cn.zenvomex.taokezhushou.app.ui.OpsionActivity;
import cn.zenvomex.taokezhushou.app.ui.PersonSignActivity;
import cn.zenvomex.taokezhushou.app.ui.PhotoBrowerActivity;
import cn.zenvomex.taokezhushou.app.ui.PublishTsActivity;
import cn.zenvomex.taokezhushou.app.ui.SchoolSelectActivity;
import cn.zenvomex.taokezhushou.app.ui.SeeUserInfoActivity;
import cn.zenvomex.taokezhushou.app.ui.SetActivity;
import cn.zenvomex.taokezhushou.app.ui.TaokeDetailActivity;
import cn.zenvomex.taokezhushou.app.ui.WebActivity;
import cn.zenvomex.taokezhushou.app.ui.WhellDateActivity;

import com.tencent.tauth.QQWebAuthActivity;
import com.weibo.sdk.android.WeiboWebAuthActivity;

import java.util.ArrayList;

/**
 * 界面跳转
 */
public class UITrance {

	/**
	 * Receivers must register for exactly this action string; sendHideEnlistIncBroadcase sends it
	 * with no extras.
	 */
	public static final String ACTION_HIDE_ENLIST_INC = "com.fs.intent.ACTION_HIDE_ENLIST_INC";

	/**
	 * Starting an activity from a non-Activity context such as a service or the application throws
	 * unless FLAG_ACTIVITY_NEW_TASK is set, so the flag is added only in that case; from an
	 * Activity the new screen joins the caller's task.
	 */
	private static void start(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void tranceLoginActivity(Context context) {
		start(context, LoginActivity.class);
	}

	/**
	 * @param tab the tab to show, -1 for the first
	 */
	public static void tranceIndexTabActivity(Activity activity, int tab) {
		// The tab extra is passed as given, including -1, and IndexTabActivity decides what to
		// show for it.
		activity.startActivity(new Intent(activity, IndexTabActivity.class).putExtra("tab", tab));
	}

	/**
	 * 切换到淘课页
	 */
	public static void tranceTabTaoke() {
		// Index 0 of the host's tabs; getIntance() must return a live host, or this line throws
		// NullPointerException.
		IndexTabActivity.getIntance().setCurrentTab(0);
	}

	/**
	 * 完善个人信息: the me tab opens for editing, and action runs once the profile is saved.
	 */
	public static void tranceModifyInfo(Context context, String action) {
		// The request is stored on the application object before the switch to tab 3, so whatever
		// that switch runs can already read the modify flag and the action to perform once the
		// profile is saved.
		ClientApp.ModifyInfoState state = new ClientApp.ModifyInfoState();
		state.setModify(true);
		state.setAction(action);
		((ClientApp) context.getApplicationContext()).setModifyInfoState(state);
		IndexTabActivity.getIntance().setCurrentTab(3);
	}

	public static void startUpdateInfoService(Context context) {
		// Calling startService on a service that is already running creates no second instance;
		// the running one receives another start command.
		context.startService(new Intent(context, UpdateInfoService.class));
	}

	public static void startHeartbeatService(Context context) {
		context.startService(new Intent(context, HeartbeatService.class));
	}

	public static void stopHeartbeatService(Context context) {
		// stopService ends the service however many times it was started.
		context.stopService(new Intent(context, HeartbeatService.class));
	}

	/**
	 * Keeps the newest plan and topic ids for the heartbeat; null keeps the one stored before.
	 */
	public static void saveHeartbeatParams(Context context, String taokePid, String huatiPid) {
		// The MessageAction singleton writes both ids in a single commit.
		MessageAction.getInstance(context).saveIds(taokePid, huatiPid);
	}

	/**
	 * 隐藏首页报名提示
	 */
	public static void sendHideEnlistIncBroadcase(Context context) {
		context.sendBroadcast(new Intent(ACTION_HIDE_ENLIST_INC));
	}

	/**
	 * The get...Intent methods return an intent without starting it, so the caller chooses how and
	 * when to launch it.
	 */
	public static Intent getCommentMsgIntent(Context context) {
		return new Intent(context, CommentMsgActivity.class);
	}

	public static Intent getEnlistMeIntent(Context context) {
		return new Intent(context, EnlistMeActivity.class);
	}

	public static Intent getMeEnlistIntent(Context context) {
		return new Intent(context, MeEnlistActivity.class);
	}

	public static void tranceCommentMsgActivity(Activity activity) {
		// Same intent as getCommentMsgIntent, started from the given activity with no result
		// expected.
		activity.startActivity(getCommentMsgIntent(activity));
	}

	public static void tranceAboutActivity(Context context) {
		start(context, AboutActivity.class);
	}

	public static void tranceOpsionActivity(Context context) {
		start(context, OpsionActivity.class);
	}

	public static void tranceBacklistActivity(Context context) {
		start(context, BacklistActivity.class);
	}

	public static void tranceSetActivity(Context context) {
		start(context, SetActivity.class);
	}

	public static void tranceMoodListActivity(Context context) {
		start(context, MoodListActivity.class);
	}

	public static void tranceWebActivity(Context context, String url, String title) {
		// The screen is given its address under url and its heading under title.
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/**
	 * Here and in the other methods that take a request code, the result returns to
	 * activity.onActivityResult with requestCode; this intent carries no extras.
	 */
	public static void trancePublishActivity(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, NPublishActivity.class), requestCode);
	}

	public static void tranceTaokeDetailActivity(Activity activity, TaokeBean bean, int requestCode) {
		// The bean goes in under data, which compiles only because TaokeBean is Serializable or
		// Parcelable.
		activity.startActivityForResult(new Intent(activity, TaokeDetailActivity.class).putExtra("data", bean), requestCode);
	}

	public static void tranceChoiceActivity(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, ChoiceActivity.class), requestCode);
	}

	public static void tranceTaokeTimeSelectActivity(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, WhellDateActivity.class), requestCode);
	}

	public static void tranceCreditActivity(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, CreditActivity.class), requestCode);
	}

	public static void tranceModifyUsernameActivity(Activity activity, String name, int requestCode) {
		// The current name travels under data, so the screen can start from it.
		activity.startActivityForResult(new Intent(activity, ModifyUsernameActivity.class).putExtra("data", name), requestCode);
	}

	public static void tranceModifyPhoneActivity(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, ModifyPhoneActivity.class), requestCode);
	}

	public static void tranceModifySchoolActivity(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, ModifySchoolActivity.class), requestCode);
	}

	public static void trancePersonSignActivity(Activity activity, String sign, int requestCode) {
		// The current sign travels under data.
		activity.startActivityForResult(new Intent(activity, PersonSignActivity.class).putExtra("data", sign), requestCode);
	}

	public static void tranceDepSelectActivity2(Activity activity, ArrayList<Department> deps, int requestCode) {
		// An ArrayList matches the Serializable overload of putExtra, so the Department list is
		// serialized into the intent under data.
		activity.startActivityForResult(new Intent(activity, DepSelectActivity2.class).putExtra("data", deps), requestCode);
	}

	public static void tranceGradeSelectActivity2(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, GradeSelectActivity2.class), requestCode);
	}

	private static Intent getOtherInfoIntent(Context context, UserInfoBean bean, String uid) {
		// Both extras are always put in, even when one is null, so a caller can pass a bean it
		// already holds or only a uid.
		Intent intent = new Intent(context, NewPersonActivity.class);
		intent.putExtra("bean", bean);
		intent.putExtra("uid", uid);
		return intent;
	}

	/**
	 * 用户主页, from a bean the list already holds or from a uid.
	 */
	public static void tranceOtherInfo(Context context, UserInfoBean bean, String uid) {
		context.startActivity(getOtherInfoIntent(context, bean, uid));
	}

	public static void tranceOtherInfo(Activity activity, UserInfoBean bean, String uid, int requestCode) {
		// Same extras as the variant above; the answer comes back under requestCode.
		activity.startActivityForResult(getOtherInfoIntent(activity, bean, uid), requestCode);
	}

	public static void trancePhotoBrowerActivity(Context context, String url) {
		// The picture's address goes under data.
		context.startActivity(new Intent(context, PhotoBrowerActivity.class).putExtra("data", url));
	}

	public static void tranceMoodDetailsActivity(Activity activity, SignInBean bean, int requestCode) {
		activity.startActivityForResult(new Intent(activity, MoodDetailsActivity.class).putExtra("data", bean), requestCode);
	}

	public static void tranceMPublishAcitvity(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, MoodPublishActivity.class), requestCode);
	}

	public static void tranceSchoolActivity(Activity activity, RegisterBean bean) {
		// Each of the school, department and grade screens gets the RegisterBean under data and is
		// started without a result.
		activity.startActivity(new Intent(activity, SchoolSelectActivity.class).putExtra("data", bean));
	}

	public static void tranceDepSelectActivity(Activity activity, ArrayList<Department> deps, RegisterBean bean) {
		Intent intent = new Intent(activity, DepSelectActivity.class);
		// The department list goes under datas and the RegisterBean under data; swapping the keys
		// would give each value to the wrong reader.
		intent.putExtra("datas", deps);
		intent.putExtra("data", bean);
		activity.startActivity(intent);
	}

	public static void tranceGradeSelectActivity(Activity activity, RegisterBean bean) {
		activity.startActivity(new Intent(activity, GradeSelectActivity.class).putExtra("data", bean));
	}

	/**
	 * 新浪网页授权: the result carries access_token, uid and expires_in.
	 */
	public static void tranceSinaAuth(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, WeiboWebAuthActivity.class), requestCode);
	}

	/**
	 * QQ网页授权: the result carries access_token, openid and expires_in.
	 */
	public static void tranceQQAuth(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, QQWebAuthActivity.class), requestCode);
	}

	public static void tranceSeeInfoActivity(Context context, String uid) {
		// Only the user id is passed, under uid.
		context.startActivity(new Intent(context, SeeUserInfoActivity.class).putExtra("uid", uid));
	}

	public static void trancePublishTsActivity(Activity activity) {
		// The Ts screens take no extras and return no result.
		activity.startActivity(new Intent(activity, PublishTsActivity.class));
	}

	public static void tranceEnlistTsActivity(Activity activity) {
		activity.startActivity(new Intent(activity, EnlistTsActivity.class));
	}

	public static void tranceMessageTsActivity(Activity activity) {
		activity.startActivity(new Intent(activity, MessageTsActivity.class));
	}
}
