/*
 * Shows the signed-in user's credit total, a credit ranking list and a daily sign-in action, all
 * fetched through ApiClient callbacks that update the views when they complete. On create it reads
 * the stored Weibo toggle, checks the token and user info (sending the user to login if either is
 * missing), then loads the total. A successful total load shows the profile and starts the ranking
 * load, and a successful sign-in adds the awarded amount locally. The static mCreditTemp and
 * first_load keep the last shown total across instances so that a later change plays the "+N分"
 * animation; onDestroy resets both.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.action.LocationShared;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.CreditBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.SinaUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.TempInfo;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.youmi.android.offers.OffersManager;

public class CreditActivity extends BaseActivity {
	/**
	 * Preference key under which TempInfo stores sharedWeibo.
	 */
	private final static String SHARED_WEIBO_KEY = "shread_weibo_key";

	@ViewInject(id = R.id.head_img)
	private ImageView headimg;
	@ViewInject(id = R.id.name_text)
	private TextView nameView;
	@ViewInject(id = R.id.address_text)
	private TextView address;
	@ViewInject(id = R.id.credit)
	private TextView credit;
	@ViewInject(id = R.id.charts)
	private LinearLayout charts;
	/**
	 * Footer row with a spinner and text, inflated once by loadcharts and reused as the loading
	 * and retry row of the ranking list.
	 */
	private View chartLoad;
	private ProgressBar chartProgressBar;
	private TextView chartText;

	@ViewInject(id = R.id.text_scale)
	private TextView textScalf;
	@ViewInject(id = R.id.content)
	private ScrollView content;

	@ViewInject(id = R.id.login_wait)
	private LinearLayout waitLayout;
	@ViewInject(id = R.id.progressBar1)
	private ProgressBar progressBar;
	@ViewInject(id = R.id.load_text)
	private TextView waitText;

	/**
	 * Last total shown. It is static, so it survives between instances, and setCredit compares
	 * each new total against it to compute the change.
	 */
	private static int mCreditTemp = 0;

	/**
	 * True until the first successful total load after a reset; that load only records the
	 * baseline in mCreditTemp and plays no animation.
	 */
	private static boolean first_load = true;
	private UserInfoBean mUserInfoBean;

	private CreditBean creditBean;
	private TaokeTokenBean tokenBean;
	private LocationShared locationShared;
	/**
	 * Amount requested by the last sign-in, kept so the callback can add it to the shown total.
	 */
	private String creditTemp = "";

	/**
	 * True means Weibo posting is off: sign-in then asks for 5 instead of 10 and sends no Weibo
	 * post.
	 */
	private boolean sharedWeibo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		initShareState();
		intIn();
	}

	private void saveShareState() {
		TempInfo.save(this, SHARED_WEIBO_KEY, sharedWeibo);
	}

	private void initShareState() {
		this.sharedWeibo = TempInfo.getBoolean(this, SHARED_WEIBO_KEY);
		// The toggle shows the remembered state (selected = not posting to Weibo).
		findViewById(R.id.shared_weibo_btn).setSelected(sharedWeibo);
	}

	/**
	 * Flips the stored Weibo setting: a selected button turns posting on (sharedWeibo false) and
	 * an unselected one turns it off. The new value is saved at once so the next instance reads
	 * it.
	 */
	public void onSharedWeibo(View v) {
		System.out.println("微博:" + v.isSelected());
		if (v.isSelected()) {
			showToast("打开微博");
			this.sharedWeibo = false;
			saveShareState();
			v.setSelected(sharedWeibo);
		} else {
			showToast("关闭微博");
			this.sharedWeibo = true;
			saveShareState();
			v.setSelected(sharedWeibo);
		}
	}

	public void onDwanapp(View v) {
		OffersManager.getInstance(this).showOffersWall();
	}

	/**
	 * Sends the sign-in with the current location, and the amount depends on the Weibo setting. It
	 * needs tokenBean and locationShared, which intIn sets before the screen is usable.
	 */
	public void onSinged(View v) {
		String credit = "5";
		if (!sharedWeibo) {
			credit = "10";
		}
		this.creditTemp = credit;
		ApiClient.signed(tokenBean.getUid(), tokenBean.getSid(), "微笑", credit, locationShared.getLocationlat(), locationShared.getLocationlon(), null, null, null, new ApiClient.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("签到");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = JSONObject.parseObject(t);
					String error = json.getString("error");
					// "1144" is handled like success: the sign-in day is saved and the total
					// refreshed, but no amount is added and nothing is posted to Weibo.
					if ("1144".equals(error)) {
						singedSuccess();
						return;
					}
					// Success needs both error "0" and data "1". Anything else, including a parse
					// exception, only shows a failure toast.
					if ("0".equals(error)) {
						String data = json.getString("data");
						if ("1".equals(data)) {
							singedSuccess(creditTemp);
							if (!sharedWeibo) {
								SinaUtils.sendSingedWeibo(CreditActivity.this);
							}
						} else {
							showToast("签到失败!");
						}
					} else {
						showToast("签到失败!");
					}
				} catch (Exception e) {
					showToast("签到失败!");
				} finally {
					// Runs on every outcome of onSuccess, including the early return for "1144",
					// so the wait dialog is always closed.
					getWaitDialog().cancel();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				showToast("签到失败!");
			}
		});
	}

	/**
	 * Shows the loaded total plus the awarded amount, e.g. credit "120" and "10" gives "130 分"; an
	 * empty amount adds 0, and a gain plays "+N分". Without a loaded total the total is loaded
	 * instead.
	 */
	protected void singedSuccess(String creditTemp) {
		// The day is recorded before the total check, so it is saved even when the total is not
		// loaded yet and must be fetched.
		MindanActivity.saveSignInDay(this, tokenBean.getUid());
		if (creditBean == null) {
			loadCredit();
			return;
		}
		int credit = 0;
		if (!TextUtils.isEmpty(creditTemp)) {
			credit = StringUtils.toInt(creditTemp);
		}
		// The sum is stored back into creditBean so a later sign-in starts from it.
		credit += StringUtils.toInt(creditBean.getCredit());
		creditBean.setCredit(credit + "");
		this.credit.setText(credit + " 分");
		// mCreditTemp still holds the old total here, so this plays the gain, e.g. 120 to 130
		// shows "+10分".
		setCredit(credit);
	}

	protected void singedSuccess() {
		singedSuccess("");
	}

	private void intIn() {
		// Both the token and the application's user info are required. Without either, the user is
		// sent to login and this screen finishes, returning early so no request is made with
		// missing data.
		tokenBean = TaokeTokenBean.getInstance(CreditActivity.this);
		if (tokenBean.isNull()) {
			UITrance.tranceLoginActivity(CreditActivity.this);
			finish();
			return;
		}
		ClientApp app = (ClientApp) getApplication();
		mUserInfoBean = app.getUserInfoBean();
		if (null == mUserInfoBean) {
			UITrance.tranceLoginActivity(CreditActivity.this);
			finish();
			return;
		}

		// Must run after the token check because it registers the token's uid with the offers SDK.
		initAd();
		// Set here because onSinged reads the location coordinates from it.
		locationShared = LocationShared.getInstance(this);
		String addrs = locationShared.getLocationaddr();
		if (TextUtils.isEmpty(addrs)) {
			addrs = "未获取到位置信息";
		}
		address.setText(addrs);
		setVisableBtnMore(View.VISIBLE);
		setTitleContent("我的积分");
		setVisableBtnBlack(View.VISIBLE);
		setMoreBtnStyle(R.drawable.button_refresh_style);
		loadCredit();
	}

	@Override
	public void onMore(View v) {
		super.onMore(v);
		loadCredit();
	}

	private void initAd() {
		OffersManager.getInstance(CreditActivity.this).onAppLaunch();
		OffersManager.getInstance(CreditActivity.this).setCustomUserId(tokenBean.getUid());
	}

	private void loadcharts() {
		// The footer is inflated only once; later calls reuse the same view and its child
		// references.
		if (null == chartLoad) {
			chartLoad = getLayoutInflater().inflate(R.layout.listview_footer, null);
			chartProgressBar = (ProgressBar) chartLoad.findViewById(R.id.listview_foot_progress);
			chartText = (TextView) chartLoad.findViewById(R.id.listview_foot_more);
		}

		ApiClient.credit_rank(tokenBean.getUid(), tokenBean.getSid(), new ApiClient.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				// Clears earlier ranking rows so the footer is the only child while loading.
				charts.removeAllViews();
				charts.addView(chartLoad);
				chartLoad.setOnClickListener(null);
				chartLoad.setVisibility(View.VISIBLE);
				chartProgressBar.setVisibility(View.VISIBLE);
				chartText.setText("加载...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = JSONObject.parseObject(t);
					String error = json.getString("error");
					if ("0".equals(error)) {
						String data = json.getString("data");
						List<UserInfoBean> beans = UserInfoBean.parses(data);
						// Hides the footer. loadCharsSuccess then removes all views, including the
						// footer, before adding the rows.
						loadChartEnd();
						loadCharsSuccess(beans);
					} else {
						loadChartErr("加载错误");
					}
				} catch (Exception e) {
					loadChartErr("加载错误");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				loadChartErr("检查网络");
			}

			private void loadChartEnd() {
				chartLoad.setVisibility(View.GONE);
			}

			private void loadChartErr(String err) {
				chartProgressBar.setVisibility(View.GONE);
				// A tap on the footer now calls loadcharts again; onStart clears that listener on
				// the next attempt.
				chartText.setText("加载失败\n点击重新加载");
				chartLoad.setOnClickListener(reLoadCahrts);
			}
		});
	}

	private View.OnClickListener reLoadCahrts = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadcharts();
		}
	};

	/**
	 * Badge images for the first three ranks, indexed by list position.
	 */
	private int[] subjects = { R.drawable.first, R.drawable.second, R.drawable.three };

	private void loadCharsSuccess(List<UserInfoBean> beans) {
		charts.removeAllViews();
		for (int i = 0; i < beans.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.recordlist, null);
			CreditItemView item = CreditItemView.binderData(CreditActivity.this, view, beans.get(i), getAquery());
			// Positions 0 to 2 get the matching badge from subjects, and later rows hide the badge
			// view, e.g. the fourth row (i = 3) shows none.
			switch (i) {
			case 0:
			case 1:
			case 2:
				item.subject_img.setVisibility(View.VISIBLE);
				item.subject_img.setBackgroundResource(subjects[i]);
				break;
			default:
				item.subject_img.setVisibility(View.GONE);
				break;
			}
			charts.addView(view);
		}
	}

	/**
	 * Holder for the views of one ranking row, looked up by id in a recordlist view.
	 */
	public static class CreditItemView {
		public ImageView headImage;
		public TextView name;
		public TextView department;
		public TextView creditTextView;
		public ImageView subject_img;

		public static CreditItemView getInstance(View view) {
			CreditItemView item = new CreditItemView();
			item.headImage = (ImageView) view.findViewById(R.id.head_img);
			item.name = (TextView) view.findViewById(R.id.name_text);
			item.department = (TextView) view.findViewById(R.id.dep_text);
			item.creditTextView = (TextView) view.findViewById(R.id.credit);
			item.subject_img = (ImageView) view.findViewById(R.id.subject_img);
			return item;
		}

		/**
		 * Fills one row: the rounded head image (a tap on it opens that user's info), the
		 * department, the name with a sex icon, and the score as "N 分".
		 */
		public static CreditItemView binderData(final Context context, View view, final UserInfoBean bean, AQuery query) {
			CreditItemView item = getInstance(view);
			// A failure while loading the head image is swallowed so the rest of the row still
			// binds.
			try {
				UiUtils.loadImageRound(query, bean.getHead(), item.headImage);
			} catch (Exception e) {
			}
			item.headImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UITrance.tranceOtherInfo(context, null, bean.getUid());
				}
			});
			item.department.setText(bean.getDepartment());
			item.name.setText(bean.getName() + " ");
			Drawable drawable = null;
			// Only "男" picks the man icon; any other value, including null, gets the woman icon.
			if ("男".equals(bean.getSex())) {
				drawable = context.getResources().getDrawable(R.drawable.inc_man);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.inc_woman);
			}
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// intrinsic size first; without them the icon does not show.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			item.name.setCompoundDrawables(null, null, drawable, null);
			item.creditTextView.setText(bean.getCr() + " 分");
			return item;
		}
	}

	/**
	 * Fetches the user's total. On start the content is hidden behind the wait layout; success
	 * parses the total into creditBean and shows it; any error or failure turns the wait text into
	 * a retry button.
	 */
	private void loadCredit() {
		ApiClient.my_credit(tokenBean.getUid(), tokenBean.getSid(), new ApiClient.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadWait();
				content.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = JSONObject.parseObject(t);
					String error = json.getString("error");
					if ("0".equals(error)) {
						String data = json.getString("data");
						creditBean = CreditBean.parse(data);
						showCreditBean(creditBean);
					} else {
						loadError("加载失败!");
					}
				} catch (Exception e) {
					loadError("加载错误!");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				loadError("检查网络");
			}
		});
	}

	private void showCreditBean(CreditBean bean) {
		try {
			UiUtils.loadImageRound(getAquery(), mUserInfoBean.getHead(), headimg);
		} catch (Exception e) {
		}
		// On the first load the total is only recorded as the baseline. Later loads go through
		// setCredit, which animates any difference from the last shown total.
		if (first_load) {
			mCreditTemp = StringUtils.toInt(bean.getCredit());
			first_load = false;
		} else {
			setCredit(StringUtils.toInt(bean.getCredit()));
		}
		Drawable drawable = null;
		if ("男".equals(mUserInfoBean.getSex())) {
			drawable = getResources().getDrawable(R.drawable.inc_man);
		} else {
			drawable = getResources().getDrawable(R.drawable.inc_woman);
		}
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		nameView.setCompoundDrawables(null, null, drawable, null);
		nameView.setText(mUserInfoBean.getName() + " ");
		credit.setText(bean.getCredit() + " 分");
		hideLoadWait();
		content.setVisibility(View.VISIBLE);
		setCredit(StringUtils.toInt(bean.getCredit()));
		// The ranking is loaded only after a successful total load.
		loadcharts();
	}

	private void showLoadWait() {
		waitLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		waitText.setText("加载...");
		// Clears the retry listener set by loadError so that taps while loading send no extra
		// request.
		waitText.setOnClickListener(null);
	}

	private void hideLoadWait() {
		waitLayout.setVisibility(View.GONE);
	}

	private void loadError(String err) {
		progressBar.setVisibility(View.GONE);
		waitText.setText(err + "\n点击重新加载");
		// reLoad calls loadCredit, whose onStart shows the spinner again.
		waitText.setOnClickListener(reLoad);
	}

	private View.OnClickListener reLoad = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadCredit();
		}
	};

	/**
	 * 初始化用户信息
	 */
	private void intUseInfo(UserInfoBean userInfoBean) {
		credit.setText(userInfoBean.getCr());
		nameView.setText(userInfoBean.getName());
		try {
			UiUtils.loadImageRound(getAquery(), userInfoBean.getHead(), headimg);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key exits the whole app instead of opening a menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.exitApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void setCredit(int credit) {
		// Shows nothing when the total is unchanged. Otherwise it stores the new total first, so
		// repeated calls with the same value animate once.
		if (mCreditTemp != credit) {
			int up = credit - mCreditTemp;
			mCreditTemp = credit;
			onText("+" + up + "分");
			Log.v("cc1", up + "分");
		}
	}

	public void onText(View v) {

	}

	/**
	 * Shows the text and plays textscale. When that ends, textscale2 is attached, and when
	 * textscale2 ends the text is hidden again.
	 */
	public void onText(String string) {
		textScalf.setText(string);
		textScalf.setVisibility(View.VISIBLE);
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.textscale);
		final Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.textscale2);
		textScalf.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				textScalf.setAnimation(animation2);
			}
		});
		animation2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				textScalf.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared static state so the next instance's first load sets a fresh baseline
		// instead of animating against this one's total.
		mCreditTemp = 0;
		first_load = true;
	}

	public void onUrl(View v) {
		// Opens the credit rules page in the in-app web screen.
		UITrance.tranceWebActivity(CreditActivity.this, "http://www.credits.example/ad.html", "积分规则");
	}
}
