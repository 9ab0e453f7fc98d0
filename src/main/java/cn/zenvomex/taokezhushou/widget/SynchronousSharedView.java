/*
 * A sharing-toggle panel built in code: a tip line above a row of three text toggles, each
 * labelled from its tag and coloured by its state. initInfo must come first, because it supplies
 * the activity, the user's binding flags and the preference file; until then taps do nothing. A
 * tap either flips and stores a bound toggle or starts binding through a TaokeBindingAction made
 * on first need. A successful binding refreshes the flags from ClientApp's user. updateViews
 * redraws all three toggles after every change.
 */
package cn.zenvomex.taokezhushou.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.app.action.TaokeBindingAction;
import cn.zenvomex.taokezhushou.app.bean.BindingBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.ui.BaseActivity;

/**
 * 同步到社交平台: one toggle each for Sina, QQ and Renren. A toggle is on only while its account
 * is bound; the choice is kept per screen under the cache key. Tapping the toggle of an unbound
 * account starts binding it (the screen hands the auth results to onActivityResult), and on
 * success the toggle turns on. isSynSina/isSynTenlent/isSynRenren give "1" for an on toggle and
 * null otherwise, so the matching request parameter is left out.
 */
public class SynchronousSharedView extends LinearLayout implements View.OnClickListener {

	/**
	 * Preference keys for the three toggles; bound also uses them to tell which account was just
	 * bound.
	 */
	private static final String SINA = "sina";
	private static final String QQ = "QQ";
	private static final String RENREN = "renren";

	private static final int COLOR_ON = 0xFF1E6FD9;
	private static final int COLOR_OFF = 0xFF888888;
	private static final int COLOR_UNBOUND = 0xFFBBBBBB;

	private TextView tipText;
	private TextView sinaText;
	private TextView qqText;
	private TextView renrenText;

	private Activity activity;
	private BindingBean binding;
	private SharedPreferences preferences;
	/**
	 * The stored choices; they count only while the matching account is bound, since isSyn* and
	 * updateToggle check both.
	 */
	private boolean sinaOn, qqOn, renrenOn;

	private TaokeBindingAction bindingAction;

	public SynchronousSharedView(Context context) {
		super(context);
		init(context);
	}

	public SynchronousSharedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		tipText = new TextView(context);
		tipText.setText("同步到:");
		tipText.setTextColor(COLOR_OFF);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		addView(tipText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		sinaText = newToggle(context, row, "新浪微博");
		qqText = newToggle(context, row, "QQ空间");
		renrenText = newToggle(context, row, "人人网");
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Before initInfo no account counts as bound, so all three toggles show as unbound.
		updateViews();
	}

	private TextView newToggle(Context context, LinearLayout row, String name) {
		TextView view = new TextView(context);
		// The tag holds the bare name, which updateToggle decorates for each state.
		view.setTag(name);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		view.setPadding(pad, pad, pad, pad);
		view.setClickable(true);
		view.setOnClickListener(this);
		// Zero width with weight 1 splits the row into three equal parts.
		row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return view;
	}

	public void initInfo(Activity activity, BindingBean binding, String cacheKey) {
		initInfo(activity, binding, cacheKey, null);
	}

	/**
	 * @param binding the user's bound accounts (may be null: none bound)
	 * @param cacheKey where this screen keeps the toggles
	 * @param tip text shown above the toggles (null for the default)
	 */
	public void initInfo(Activity activity, BindingBean binding, String cacheKey, String tip) {
		this.activity = activity;
		this.binding = binding;
		// Each cacheKey is its own preference file, so different screens keep separate choices.
		this.preferences = activity.getSharedPreferences(cacheKey, Context.MODE_PRIVATE);
		if (!TextUtils.isEmpty(tip)) {
			tipText.setText(tip);
		}
		// A toggle never set on this screen starts on.
		sinaOn = preferences.getBoolean(SINA, true);
		qqOn = preferences.getBoolean(QQ, true);
		renrenOn = preferences.getBoolean(RENREN, true);
		updateViews();
	}

	private boolean isBoundSina() {
		return binding != null && binding.isBindingSina();
	}

	private boolean isBoundQQ() {
		return binding != null && binding.isBindingQQ();
	}

	private boolean isBoundRenren() {
		return binding != null && binding.isBindingRenren();
	}

	public String isSynSina() {
		// For example, a bound Sina account with its toggle on gives "1"; turning the toggle off,
		// or having no binding, gives null.
		return isBoundSina() && sinaOn ? "1" : null;
	}

	public String isSynTenlent() {
		return isBoundQQ() && qqOn ? "1" : null;
	}

	public String isSynRenren() {
		return isBoundRenren() && renrenOn ? "1" : null;
	}

	@Override
	public void onClick(View v) {
		if (activity == null) {
			return;
		}
		if (v == sinaText) {
			if (isBoundSina()) {
				sinaOn = !sinaOn;
				save(SINA, sinaOn);
			} else if (getBindingAction() != null) {
				bindingAction.onBindingSina();
			}
		} else if (v == qqText) {
			if (isBoundQQ()) {
				qqOn = !qqOn;
				save(QQ, qqOn);
			} else if (getBindingAction() != null) {
				bindingAction.onBindingQQ();
			}
		} else if (v == renrenText) {
			if (isBoundRenren()) {
				renrenOn = !renrenOn;
				save(RENREN, renrenOn);
			} else if (getBindingAction() != null) {
				bindingAction.onBindingRenn();
			}
		}
		// Redrawn after every tap, even when binding was only started; a new binding shows later,
		// through bound.
		updateViews();
	}

	/**
	 * Auth results of a binding started here (Sina 10901, QQ 13/5657/5658).
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (bindingAction != null) {
			// Without an action created here no binding was started from this view, so the results
			// are dropped.
			bindingAction.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Created on first use; binding needs one of the app's screens.
	 */
	private TaokeBindingAction getBindingAction() {
		if (bindingAction == null && activity instanceof BaseActivity) {
			bindingAction = new TaokeBindingAction((BaseActivity) activity) {
				@Override
				protected void bindingSinaSuccess(String sinaId, String token, String time) {
					// Each success first runs the base handling, then records the binding and
					// turns the matching toggle on.
					super.bindingSinaSuccess(sinaId, token, time);
					bound(SINA);
				}

				@Override
				protected void bindingQQSuccess(String openId, String token, String time) {
					super.bindingQQSuccess(openId, token, time);
					bound(QQ);
				}

				@Override
				protected void bindingRRSuccess(String rennId, String token, String time) {
					super.bindingRRSuccess(rennId, token, time);
					bound(RENREN);
				}
			};
		}
		return bindingAction;
	}

	/**
	 * After a binding: takes the user's new binding flags and turns that toggle on.
	 */
	private void bound(String key) {
		UserInfoBean user = ((ClientApp) activity.getApplication()).getUserInfoBean();
		// The new flags are taken only when the app has a user with binding info; otherwise the
		// old flags stay.
		if (user != null && user.getBinding() != null) {
			binding = user.getBinding();
		}
		if (SINA.equals(key)) {
			sinaOn = true;
		} else if (QQ.equals(key)) {
			qqOn = true;
		} else {
			// Any key other than SINA or QQ is taken as Renren.
			renrenOn = true;
		}
		save(key, true);
		updateViews();
	}

	private void save(String key, boolean on) {
		if (preferences != null) {
			// commit writes synchronously, so the choice is stored by the time this returns.
			preferences.edit().putBoolean(key, on).commit();
		}
	}

	private void updateViews() {
		updateToggle(sinaText, isBoundSina(), sinaOn);
		updateToggle(qqText, isBoundQQ(), qqOn);
		updateToggle(renrenText, isBoundRenren(), renrenOn);
	}

	private void updateToggle(TextView view, boolean bound, boolean on) {
		String name = (String) view.getTag();
		// Unbound wins over the stored choice: the label gets "(未绑定)" and the toggle shows as off,
		// whatever was saved.
		if (!bound) {
			view.setText(name + "(未绑定)");
			view.setTextColor(COLOR_UNBOUND);
			view.setSelected(false);
		} else if (on) {
			view.setText("√ " + name);
			view.setTextColor(COLOR_ON);
			view.setSelected(true);
		} else {
			view.setText(name);
			view.setTextColor(COLOR_OFF);
			view.setSelected(false);
		}
	}
}
