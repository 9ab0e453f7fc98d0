/*
 * Android form that collects a course name, a class time, a place, a reward and extra text, checks
 * them, and sends them to the server through ApiClient.publishPlan. It needs a stored token;
 * without one it opens the login screen and closes. onProfit and onTime start other screens, and
 * their results are written into text views that onPublish reads back later. The address editor
 * copies each change into addressText. On success the parsed bean is returned to the caller as the
 * extra "data" and the form finishes. Results from the sharing logins are passed on to the shared
 * view.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.EditOnKeyListener;
import cn.zenvomex.taokezhushou.app.action.BindingAction;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.LoginType;
import cn.zenvomex.taokezhushou.app.bean.PublishBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.SinaUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.widget.SynchronousSharedView;

import com.alibaba.fastjson.JSONObject;
import com.taoke.widget.CustomerScrollView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.annotation.view.ViewInject;

public class NPublishActivity extends BaseActivity implements CustomerScrollView.ShoftListener {

	@ViewInject(id = R.id.class_name_edit)
	private EditText mClassNameEdit;

	@ViewInject(id = R.id.profit_text)
	private TextView mProfitText;

	@ViewInject(id = R.id.time_text)
	private TextView mTimeText;

	@ViewInject(id = R.id.address_edit)
	private EditText mAddressEdit;

	@ViewInject(id = R.id.rep_edit)
	private EditText mRepEdit;

	@ViewInject(id = R.id.synchronous_shejiao)
	private SynchronousSharedView mSharedView;

	@ViewInject(id = R.id.address_text)
	private TextView addressText;

	private PublishBean mPublishBean;

	@ViewInject(id = R.id.scroll_view)
	private CustomerScrollView scrollView;

	/**
	 * Main-thread handler, used only to run the delayed scroll runnable.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * True while mRepEdit has focus; onSizeChanged scrolls only when it is set.
	 */
	private boolean repState;

	private TaokeTokenBean tokenBean;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_activity2);
		init();
	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Scrolls down by the view height minus the height of the extra-text field, minus 10
			// pixels. For example, a height of 800 and a field of 200 scroll 590 pixels.
			scrollView.scrollBy(0, scrollView.getHeight() - mRepEdit.getHeight() - 10);
		}
	};

	/**
	 * One listener instance is attached to all three edit fields.
	 */
	private EditOnKeyListener textChangeListener;

	private void init() {
		tokenBean = TaokeTokenBean.getInstance(this);
		// Without a token the login screen opens and this form closes.
		if (tokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
			finish();
		} else {
			setTitleContent("发布");
			setVisableBtnBlack(View.VISIBLE);
			setVisableBtnMore(View.GONE);
			mPublishBean = new PublishBean();

			// The address editor is visible only while it has focus; addressText keeps the value
			// after the editor is hidden.
			mAddressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mAddressEdit.setVisibility(View.VISIBLE);
					} else {
						mAddressEdit.setVisibility(View.GONE);
						mAddressEdit.clearFocus();
					}
				}
			});

			mAddressEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// addressText, not the editor, is what onPublish reads as the address.
					addressText.setText(s);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			scrollView.setOnShoftListener(this);

			textChangeListener = new EditOnKeyListener();
			mAddressEdit.addTextChangedListener(textChangeListener);
			mClassNameEdit.addTextChangedListener(textChangeListener);
			mRepEdit.addTextChangedListener(textChangeListener);

			mRepEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					repState = hasFocus;
				}
			});
			initShareView();
		}
	}

	private void initShareView() {
		ClientApp app = (ClientApp) getApplication();
		UserInfoBean userInfoBean = app.getUserInfoBean();
		if (userInfoBean != null) {
			// Without user info the shared view is left uninitialised.
			mSharedView.initInfo(this, userInfoBean.getBinding(), SAHRED_CACHE_KEY);
		}
	}

	/**
	 * Cache key handed to the shared view.
	 */
	public static final String SAHRED_CACHE_KEY = "shared_cache_taoke";

	private void publishSuccess(String beanJson) {
		// If parsing gives null, the result is still RESULT_OK but carries no intent.
		TaokeBean bean = TaokeBean.parsesBean(beanJson);
		Intent intent = null;
		if (bean != null) {
			intent = new Intent();
			intent.putExtra("data", bean);
		}
		String loginType = LoginType.getLoginType(getBaseContext());
		// Posts to Weibo only for the "sinaId" login type, and does so before the form finishes.
		if ("sinaId".equals(loginType)) {
			SinaUtils.sendPublishWeibo(this);
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Each click handler calls this first, so the address editor is closed before any other
	 * action.
	 */
	public void onHide(View v) {
		mAddressEdit.setVisibility(View.GONE);
	}

	public void onProfit(View v) {
		onHide(v);
		UITrance.tranceChoiceActivity(this, REQUEST_CODE_CHOICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two extras are joined with a space, and onPublish later splits them on spaces. For
		// example, "d" and "t" become "d t", which gives classdate "d" and classTime "t".
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_DATE && data != null) {
			String time = data.getStringExtra("selectDate");
			String className = data.getStringExtra("className");
			mTimeText.setText(time + " " + className);
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOICE && data != null) {
			mProfitText.setText(data.getStringExtra("data"));
		} else {
			// Results of the social-sharing logins are handed to the shared view
			switch (requestCode) {
			case BindingAction.REQUEST_CODE_QQWEB:
			case BindingAction.REQUEST_CODE_QQ:
			case BindingAction.REQUEST_CODE_QZONE:
			case BindingAction.REQUEST_CODE_SINA:
			case 32973:
				mSharedView.onActivityResult(requestCode, resultCode, data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the editor filled with the current address. Setting the text fires the watcher, which
	 * writes the same value back into addressText.
	 */
	public void onAddress(View v) {
		onHide(v);
		mAddressEdit.setVisibility(View.VISIBLE);
		mAddressEdit.requestFocus();
		mAddressEdit.setText(addressText.getText().toString());
	}

	/**
	 * Request codes that tell onActivityResult which screen returned.
	 */
	private static final int REQUEST_CODE_CHOICE = 14;

	private static final int REQUEST_CODE_DATE = 15;

	public void onTime(View v) {
		onHide(v);
		UITrance.tranceTaokeTimeSelectActivity(this, REQUEST_CODE_DATE);
	}

	public void onPublish(View v) {
		onHide(v);
		// The network check runs before any field is read or checked.
		if (!NetworkUtils.isConnected(this)) {
			showToast(R.string.not_network);
			return;
		}
		String className = mClassNameEdit.getText().toString().trim();
		String profit = mProfitText.getText().toString().trim();
		String time = mTimeText.getText().toString().trim();
		String address = addressText.getText().toString().trim();
		String rep = mRepEdit.getText().toString().trim();

		// Fields are checked in the order course, time, address, reward, extra text; the first
		// empty one shows its message and stops the publish.
		if (TextUtils.isEmpty(className)) {
			showToast("请填写课程名!");
			return;
		}
		if (TextUtils.isEmpty(time)) {
			showToast("请选择上课的时间!");
			return;
		}
		if (TextUtils.isEmpty(address)) {
			showToast("请输入地点!");
			return;
		}
		if (TextUtils.isEmpty(profit)) {
			showToast("请选择回报!");
			return;
		}
		if (TextUtils.isEmpty(rep)) {
			showToast("请输入补充内容!");
			return;
		}
		// The first space-separated part is taken as the date and the second as the time.
		String[] times = time.split(" ");
		String classdate = times[0];
		String classTime = times[1];
		
		mPublishBean.setAdd(address);
		mPublishBean.setClassdate(classdate);
		mPublishBean.setClasstime(classTime);
		mPublishBean.setCourse(className);
		mPublishBean.setSid(tokenBean.getSid());
		mPublishBean.setUid(tokenBean.getUid());
		// The reward text is stored as rep and the extra-text field as intro.
		mPublishBean.setRep(profit);
		mPublishBean.setIntro(rep);

		// The three flags from the shared view choose which social networks the post is synced to.
		ApiClient.publishPlan(mPublishBean, mSharedView.isSynSina(), mSharedView.isSynTenlent(), mSharedView.isSynRenren(),
				new ApiClient.ClientAjaxCallback() {
					// The wait dialog opens here and is cancelled in both onSuccess and onFailure.
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("发布");
						getWaitDialog().show();
					}

					public void onSuccess(String result) {
						super.onSuccess(result);
						getWaitDialog().cancel();
						System.out.println("发布:" + result);
						try {
							JSONObject json = JSONObject.parseObject(result);
							String error = json.getString("error");
							// An error value of "0" means the request was accepted. A data value
							// of "0" still means the publish failed; any other data is bean JSON
							// passed to publishSuccess. A non-zero error is shown through
							// ErrorCode, and a parsing exception shows the service-exception
							// message.
							if ("0".equals(error)) {
								String data = json.getString("data");
								if ("0".equals(data)) {
									showToast("发布失败!");
								} else {
									showToast("发布成功!");
									publishSuccess(data);
								}
							} else {
								showToast(ErrorCode.getCode(error));
							}
						} catch (Exception e) {
							showToast(R.string.service_exception);
						}
					}

					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						showToast(R.string.service_error);
					};

				});
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only while the extra-text field has focus does a size change trigger the scroll, 200 ms
		// later.
		if (repState) {
			handler.postDelayed(runnable, 200);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
