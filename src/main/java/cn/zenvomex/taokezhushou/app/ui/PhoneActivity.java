/*
 * Handles the first step of registering through a third-party account: it collects a phone number
 * and builds a RegisterBean from the intent extras, device identifiers and the third-party
 * profile. init fills the bean. onNext checks the typed number locally, and startValidatePhone
 * asks the server about it. Only a "0" reply stores the number and passes the bean on through
 * UITrance.tranceSchoolActivity. The "type" extra picks which profile format is parsed: "sinaId",
 * "QQ" or "renren".
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.AnalyzeException;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.QQToken;
import cn.zenvomex.taokezhushou.app.bean.RegisterBean;
import cn.zenvomex.taokezhushou.app.bean.RenrenToken;
import cn.zenvomex.taokezhushou.app.bean.SinaToken;
import cn.zenvomex.taokezhushou.app.bean.SinaUserInfo;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.TelephoneInfoUtils;
import cn.zenvomex.taokezhushou.app.common.TempInfo;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.annotation.view.ViewInject;

public class PhoneActivity extends ARegisterActivity {
    
    private static final String TAG = "PhoneActivity";

    @ViewInject(id = R.id.phone_num_edit)
    private EditText mPhone;

    @ViewInject(id = R.id.loading_progress)
    private ProgressBar loadingBar;

    @ViewInject(id = R.id.text_toast)
    private TextView textToast;

    /**
     * Built once in init and filled by the profile parsing; the same instance is handed on by
     * phoneRegisering when the number is accepted.
     */
    private RegisterBean registerBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_activity);
        init();
    }

    private void init() {
        // Prefills the field with the device's number when one is available; a null or empty
        // result becomes "", so the bean gets "" rather than null as its device number.
        String phone = TelephoneInfoUtils.getTelephoneNumberFilter(PhoneActivity.this);
        if (!TextUtils.isEmpty(phone)) {
            mPhone.setText(phone);
        } else {
            phone = "";
        }
        setTitleContent(R.string.phone_title);
        setNextText(R.string.title_next);
        registerBean = new RegisterBean();
        registerBean.setNumerPhone(phone);
        registerBean.setImei(TelephoneInfoUtils.getIMEI(PhoneActivity.this));
        // The social ids and the type come straight from the extras and are null when the caller
        // did not supply them.
        registerBean.setQQ(getIntent().getStringExtra("qq"));
        registerBean.setSinaId(getIntent().getStringExtra("sinaId"));
        registerBean.setRenren(getIntent().getStringExtra("renren"));
        registerBean.setRegType(getIntent().getStringExtra("type"));
        Log.d(TAG, "type:" + getIntent().getStringExtra("type"));
        Log.d(TAG, "renren:" + getIntent().getStringExtra("renren"));

        ClientApp app = ((ClientApp) getApplication());
        // The profile text comes from the application object first and, when that is empty, from
        // TempInfo keyed by the registration type; if both are empty, init returns after the toast
        // and the bean gets no profile fields.
        String tempInfo = app.getTempTokenInfo();
        if (TextUtils.isEmpty(tempInfo)) {
            tempInfo = TempInfo.get(PhoneActivity.this, registerBean.getRegType());
            if (TextUtils.isEmpty(tempInfo)) {
                showToast("逃课应用出现错误!");
                return;
            }
        }

        // Only these three type strings are parsed; for any other type the name, head, sex and
        // token are not set here.
        if ("sinaId".equals(registerBean.getRegType())) {
            SinaUserInfo info = new SinaUserInfo();
            try {
                info.parse(tempInfo);
            } catch (AnalyzeException e) {
                e.printStackTrace();
                showToast("逃课应用出现错误!");
                return;
            }
            registerBean.setHead(info.getAvatar_large());
            registerBean.setName(info.getScreen_name());
            // Sina gives "m"/"f"; registration takes 男/女 like the other platforms.
            registerBean.setSex("m".equals(info.getGender()) ? "男" : "女");
            registerBean.setWeibo(info.getProfile_url());
            // Each branch stores the token expiry as the decimal string of getExpires_in and the
            // token from that platform's singleton.
            registerBean.setTokenTime(String.valueOf(SinaToken.getInstance(PhoneActivity.this)
                    .getExpires_in()));
            registerBean.setToken(SinaToken.getInstance(PhoneActivity.this).getToken());
        } else if ("QQ".equals(registerBean.getRegType())) {
            JSONObject object = JSONObject.parseObject(tempInfo);
            registerBean.setHead(object.getString("figureurl_qq_2"));
            registerBean.setName(object.getString("nickname"));
            // QQ gender is copied as delivered, without the mapping applied for the other two
            // platforms.
            registerBean.setSex(object.getString("gender"));
            registerBean.setTokenTime(String.valueOf(QQToken.getInstance(PhoneActivity.this)
                    .getExpires_in()));
            registerBean.setToken(QQToken.getInstance(PhoneActivity.this).getToken());
        } else if ("renren".equals(registerBean.getRegType())) {
            Log.v(TAG, "TYPE_RENREN");
            // The Renren value is expected as one key=value pair; only the first '=' splits, so
            // an '=' inside the JSON stays. Without any '=' parsing is skipped.
            String[] RRInfos = tempInfo.split("=", 2);
            if (RRInfos.length == 2) {
                tempInfo = RRInfos[1];
                StringBuffer sb = new StringBuffer(tempInfo);
                // The value after the first '=' loses its last character before parsing; for
                // "x=ABC" RRInfos is ["x", "ABC"] and the text parsed is "AB".
                sb.deleteCharAt(sb.length() - 1);
                tempInfo = sb.toString();
                Log.v(TAG, "RR:" + tempInfo);
                JSONObject json = JSONObject.parseObject(tempInfo);
                JSONObject response_json = json.getJSONObject("response");
                registerBean.setName(response_json.getString("name"));
                JSONObject basicInformation = response_json.getJSONObject("basicInformation");
                // Any sex value other than "MALE", including a missing one, becomes 女.
                registerBean.setSex("MALE".equals(basicInformation.getString("sex")) ? "男" : "女");
                JSONArray photosArray = response_json.getJSONArray("avatar");
                // Each avatar entry with size "HEAD" overwrites the head, so the last such entry
                // wins; with none, the head is not set here.
                for (int i = 0; i < photosArray.size(); i++) {
                    JSONObject photo_json = photosArray.getJSONObject(i);
                    if ("HEAD".equals(photo_json.getString("size"))) {
                        registerBean.setHead(photo_json.getString("url"));
                    }
                }
                registerBean.setTokenTime(String.valueOf(RenrenToken
                        .getInstance(PhoneActivity.this).getExpires_in()));
                registerBean.setToken(RenrenToken.getInstance(PhoneActivity.this).getToken());
                Log.v(TAG, registerBean.toString());
            } else {
                Log.v(TAG, "人人个人信息解析错误!");
            }

        }

    }

    @Override
    public void onNext(View v) {
        // Clears the inline message left by an earlier already-registered reply before each new
        // check.
        hindeTextToast();
        String phone = mPhone.getText().toString();
        // Checks run in order: empty input, then StringUtils.validatePhone. Only a number that
        // passes both reaches the server.
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.phone_null);
        } else if (!StringUtils.validatePhone(phone)) {
            showToast(R.string.phone_error);
        } else {
            startValidatePhone(phone);
            return;
        }
    }

    /**
     * phone is final so the callbacks can pass exactly the checked number on to phoneRegisering.
     */
    private void startValidatePhone(final String phone) {
        if (!NetworkUtils.isConnected(this)) {
            showToast(R.string.not_network);
        } else {
            ApiClient.validatePhone(phone, new ApiClient.ClientAjaxCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    // loading disables the field and shows the progress bar while the request
                    // runs; loaded in onSuccess, or the resets in onFailure, undo that.
                    loading();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    loaded();
                    try {
                        JSONObject json = JSONObject.parseObject(t);
                        String code = json.getString("error");
                        // Reply code "1106" is shown as an already-registered number, with the
                        // reply's data as the login type. "0" continues registration. Other codes
                        // show the ErrorCode text, or a generic message when ErrorCode has none.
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

    private void loading() {
        mPhone.setEnabled(false);
        hideSoftKeyboard();
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void loaded() {
        mPhone.setEnabled(true);
        loadingBar.setVisibility(View.GONE);
    }

    private void phoneRegisering(String phone) {
        // The typed number goes into setPhone, separate from the device number stored by
        // setNumerPhone in init.
        registerBean.setPhone(phone);
        UITrance.tranceSchoolActivity(PhoneActivity.this, registerBean);
    }

    private void phoneRegisered(String type) {
        // A null or empty type falls back to 第三方 so the sentence still reads; the type appears
        // twice in the message.
        if (TextUtils.isEmpty(type)) {
            type = "第三方";
        }
        String text = "这个手机号已经被你的" + type + "登陆注册过了，你可以先返回，再用" + type + "登陆直接登陆。";
        showTextToast(text);
    }

    /**
     * The message goes into an inline TextView rather than a toast, so it stays visible until
     * hindeTextToast runs on the next submit.
     */
    private void showTextToast(String content) {
        textToast.setText(content);
        textToast.setVisibility(View.VISIBLE);
    }

    private void hindeTextToast() {
        textToast.setText("");
        textToast.setVisibility(View.GONE);
    }

}
