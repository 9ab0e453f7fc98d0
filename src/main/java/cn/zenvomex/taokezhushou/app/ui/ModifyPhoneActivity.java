/*
 * Lets a signed-in user change the phone number on record. init fills the field with the current
 * number, or sends the user to login when the token or the cached user info is missing. The submit
 * button passes the text to the parent's startValidatePhone. phoneRegisering sends the number to
 * the server and, on success, returns it to the caller as the "data" extra with RESULT_OK.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.annotation.view.ViewInject;

public class ModifyPhoneActivity extends PhoneFatherActivity {
	private final static String TAG = "ModifyPhoneActivity"; 
	private UserInfoBean mUserInfoBean;
	private TaokeTokenBean tokenBean;
	@ViewInject(id = R.id.phone_num_edit)
	private EditText mphone;
	@ViewInject(id = R.id.text_toast)
	private TextView textToast;
	 @ViewInject(id = R.id.loading_progress)
	 private ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the parent's onCreate runs with this layout
		// already in place.
		setContentView(R.layout.phone_modify);
		super.onCreate(savedInstanceState);
		init();

	}

	private void init() {
		this.tokenBean = TaokeTokenBean.getInstance(this);
		// Both the token and the cached user info must exist; if either is missing, the user goes
		// to login and the screen closes.
		if (tokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
			this.finish();
			return;
		}
		ClientApp mclientApp = (ClientApp) this.getApplication();
		mUserInfoBean = mclientApp.getUserInfoBean();
		if (mUserInfoBean == null) {
			UITrance.tranceLoginActivity(this);
			this.finish();
		} else {
			setTitleContent("修改手机");
			setVisableBtnBlack(View.VISIBLE);
			setVisableBtnMore(View.VISIBLE);
			setMoreBtnStyle(R.drawable.btn_submit);
			mphone.setText(mUserInfoBean.getPhone());
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBlack(View v) {
		super.onBlack(v);
		this.hideSoftKeyboard();
		this.finish();
	}

	@Override
	public void onMore(View v) {
		super.onMore(v);
		System.out.println(mphone.getText().toString()+"修改的号码");
		// The parent's startValidatePhone takes over from here with the field's raw text.
		this.startValidatePhone(mphone.getText().toString());
	}

	@Override
	public void onNext(View v) {
		
		
	}

	@Override
	protected void phoneRegisering(final String phone) {
		this.hideSoftKeyboard();
		String handType = this.telType();
		ApiClient.editPhoneNum(tokenBean.getUid(), tokenBean.getSid(),
		        handType, phone, new ApiClient.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						ModifyPhoneActivity.this.loading();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						ModifyPhoneActivity.this.loaded();
						try {
							final JSONObject json = JSONObject.parseObject(t);
							final String code = json.getString("error");
							// Error 1106 passes the server's data text to phoneRegisered.
							if ("1106".equals(code)) {
								String desc = json.getString("data");
								ModifyPhoneActivity.this.phoneRegisered(desc);
							} else if ("0".equals(code)) {
								ModifyPhoneActivity.this.successModify(phone);
							}else{
							
								// Other codes are looked up in ErrorCode. A known message is only
								// shown, while an unknown code also re-enables the phone field and
								// hides the progress bar.
								String desc = ErrorCode.getCode(code);
								if(!TextUtils.isEmpty(desc)){
									ModifyPhoneActivity.this.showToast(desc);	
								}else{
								    ModifyPhoneActivity.this.mPhone.setEnabled(true);
							        ModifyPhoneActivity.this.loadingBar
						             .setVisibility(View.GONE);
								    ModifyPhoneActivity.this.showToast("发生未知错误!");
								}
							}
						} catch (Exception e) {
							// A body that cannot be parsed resets the input the same way as an
							// unknown code.
							ModifyPhoneActivity.this.mPhone.setEnabled(true);
							ModifyPhoneActivity.this.loadingBar
									.setVisibility(View.GONE);
							ModifyPhoneActivity.this.showToast("服务器发生异常!");
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						ModifyPhoneActivity.this.mPhone.setEnabled(true);
						ModifyPhoneActivity.this.loadingBar
								.setVisibility(View.GONE);
						ModifyPhoneActivity.this.showToast("服务器出错啦!");
						
					}
				});
		
	
		
	}

	/**
	 * The caller reads the new number from the "data" extra.
	 */
	private void successModify(String phone) {
		Intent intent = new Intent();
		intent.putExtra("data", phone);
		setResult(RESULT_OK, intent);
		finish();
	}

}
