/*
 * Serves as the abstract base for phone-number screens. It holds the number field, progress bar
 * and inline message view, runs the server check of a number, and shows the already-registered
 * message. A subclass supplies onNext to decide when to call startValidatePhone, and
 * phoneRegisering to act on a number the server accepts with code "0". telType and getPhone
 * compare the field with the device's own number or prefill it.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.TelephoneInfoUtils;

import com.alibaba.fastjson.JSONObject;

public abstract class PhoneFatherActivity extends ARegisterActivity {

	public EditText mPhone;
	public ProgressBar loadingBar;
	public TextView textToast;
	/**
	 * "1" when the field held the device's own number at the last telType call, "0" otherwise;
	 * starts as "0" and changes only through telType or setTel_type.
	 */
	public String tel_type = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views are looked up right after the parent's onCreate, so the layout holding these
		// ids must already be set by then; otherwise findViewById returns null and later uses of
		// these fields fail.
		super.onCreate(savedInstanceState);
		mPhone = (EditText) findViewById(R.id.phone_num_edit);
		loadingBar = (ProgressBar) findViewById(R.id.loading_progress);
		textToast = (TextView) findViewById(R.id.text_toast);
	}
	
	public String getTel_type() {
		return tel_type;
	}
	public void setTel_type(String tel_type) {
		this.tel_type = tel_type;
	}
	@Override
	abstract public void onNext(View v);

	  public void startValidatePhone(final String phone) {
	        if (!NetworkUtils.isConnected(this)) {
	            showToast(R.string.not_network);
	        } else {
	            // Reply code "1106" shows phoneRegisered with the reply's data. "0" calls the
	            // subclass's phoneRegisering with the checked number. Other codes show the
	            // ErrorCode text, or a generic message when ErrorCode has none.
	            ApiClient.validatePhone(phone, new ApiClient.ClientAjaxCallback() {
	                @Override
	                public void onStart() {
	                    super.onStart();
	                    loading();
	                }

	                @Override
	                public void onSuccess(String t) {
	                    super.onSuccess(t);
	                    loaded();
	                    try {
	                        JSONObject json = JSONObject.parseObject(t);
	                        String code = json.getString("error");
	                        if ("1106".equals(code)) {
	                        	phoneRegisered(json.getString("data"));
	                        } else if ("0".equals(code)) {
	                        	phoneRegisering(phone);
	                        } else {
	                            String msg = ErrorCode.getCode(code);
	                            if (!TextUtils.isEmpty(msg)) {
	                                showToast(msg);
	                            } else {
	                                mPhone.setEnabled(true);
	                                loadingBar.setVisibility(View.GONE);
	                                showToast("发生未知错误!");
	                            }
	                        }
	                    } catch (Exception ex) {
	                        ex.printStackTrace();
	                        mPhone.setEnabled(true);
	                        loadingBar.setVisibility(View.GONE);
	                        showToast("服务器发生异常!");
	                    }
	                }

	                @Override
	                public void onFailure(Throwable t, String strMsg) {
	                    super.onFailure(t, strMsg);
	                    mPhone.setEnabled(true);
	                    loadingBar.setVisibility(View.GONE);
	                    showToast("服务器出错啦!");
	                }
	            });
	        }

	    }

	    public void loading() {
	        mPhone.setEnabled(false);
	        hideSoftKeyboard();
	        loadingBar.setVisibility(View.VISIBLE);
	    }
	    
	    public String telType(){
	    	String phone = TelephoneInfoUtils.getTelephoneNumberFilter(PhoneFatherActivity.this);
			// When the device gives no number, tel_type keeps its previous value, so the result is
			// whatever was last set.
			if(!TextUtils.isEmpty(phone)){
				// The comparison is an exact string match, so any difference in formatting between
				// the two numbers yields "0".
				if(phone.equals(mPhone.getText().toString())){
					tel_type = "1";
				}else{
					tel_type = "0";
				}
			}
			return tel_type;
	    }
	    
	    public void getPhone(){
	    	String phone = TelephoneInfoUtils.getTelephoneNumberFilter(PhoneFatherActivity.this);
			// Leaves the field untouched when the device gives no number.
			if(!TextUtils.isEmpty(phone)){
				mPhone.setText(phone);
			}
	    }
	    
	    abstract protected void phoneRegisering(String phone);

	    public void loaded() {
	        mPhone.setEnabled(true);
	        loadingBar.setVisibility(View.GONE);
	    }

	    public void phoneRegisered(String data) {
	        String type = data;
	    	// A null or empty type falls back to 第三方; the type appears twice in the message.
	    	if (TextUtils.isEmpty(type)) {
	            type = "第三方";
	        }
	        String text = "这个手机号已经被你的" + type + "登陆注册过了，你可以先返回，再用" + type + "登陆直接登陆。";
	        showTextToast(text);
	    }

	    public void showTextToast(String content) {
	        textToast.setText(content);
	        textToast.setVisibility(View.VISIBLE);
	    }

	    public void hindeTextToast() {
	        textToast.setText("");
	        textToast.setVisibility(View.GONE);
	    }
}
