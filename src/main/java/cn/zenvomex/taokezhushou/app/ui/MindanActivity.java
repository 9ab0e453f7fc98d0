/*
 * Shows the sign-in button, credit view, share options and unread topic badge, and sends the daily
 * sign-in request. onCreate runs init, which sends a user with no token to login. Otherwise init
 * prepares sharing and the preferences, then restores today's sign-in state. Both a new sign-in
 * and an already-done one go through singedSuccess, which disables the button, tags it "1" and
 * stores the time per user id; checkSignInDay reads that time back. The static self holds the live
 * instance from onCreate until onDestroy.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.action.BindingAction;
import cn.zenvomex.taokezhushou.app.action.LocationShared;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.MessageInfoBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dao.MessageAction;
import cn.zenvomex.taokezhushou.widget.CreditView;
import cn.zenvomex.taokezhushou.widget.SynchronousShareButton;
import cn.zenvomex.taokezhushou.widget.SynchronousSharedView;

import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;

public class MindanActivity extends BaseActivity {
    /**
     * Prefix of the preference key; the user id is appended to it, so each account on the device
     * has its own sign-in entry.
     */
    public final static String SINGIN_LOG_KEY = "sign_in";
    /**
     * Name of the preferences file that holds sign-in times; the shared view also receives it as
     * its cache key.
     */
    public final static String SAHRED_CACHE_KEY = "mindan_cache_key";
    private SharedPreferences mPreferences;
    private TaokeTokenBean tokenBean;
    private LocationShared mLocationShared;

    @ViewInject(id = R.id.synchronous_shejiao)
    private SynchronousSharedView mSharedView;
    @ViewInject(id = R.id.synchronous_sharebutton)
    private SynchronousShareButton mShareButton;
    @ViewInject(id = R.id.text_jifen)
    private CreditView creditView;

    @ViewInject(id = R.id.btn_signin)
    private TextView signInState;

    @ViewInject(id = R.id.text_noread)
    private TextView textHuaitNoread;



    /**
     * Request code used to open the credit screen; onActivityResult uses it to refresh credit and
     * sign-in state on return.
     */
    public final static int REQUEST_CODE = 1001;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
     */
    public static MindanActivity self;



    /**
     * The share view is set up only when cached user info exists. The share button is bound to
     * IndexTabActivity's instance when there is one, otherwise to this activity.
     */
    public void initShareView() {
        ClientApp clientApp = (ClientApp) getApplication();
        UserInfoBean infoBean = clientApp.getUserInfoBean();
        if (infoBean != null) {
            mSharedView.initInfo(this, infoBean.getBinding(), SAHRED_CACHE_KEY
                    , "签到同步到社交平台会赠送额外的积分哦！");
        }
        Activity activity = this;
        if (IndexTabActivity.getIntance() != null) {
            activity = IndexTabActivity.getIntance();
        }
        mShareButton.initActivity(activity);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maidan);
        self = this;
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so the badge picks up counts that changed while another
        // screen was in front.
        initHuatiMsg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // request codes used by the social platform share SDKs
            case BindingAction.REQUEST_CODE_QQWEB:
            case BindingAction.REQUEST_CODE_QQ:
            case BindingAction.REQUEST_CODE_QZONE:
            case BindingAction.REQUEST_CODE_SINA:
            case 32973:
                // All these request codes are passed on unchanged to the share view.
                mSharedView.onActivityResult(requestCode, resultCode, data);
                break;
            case REQUEST_CODE:
                // The credit screen may have signed the user in, so both the credit and the stored
                // sign-in day are read again.
                creditView.loadCredit();
                checkSignInDay();
                break;
        }
    }

    private void init() {
        this.tokenBean = TaokeTokenBean.getInstance(this);
        // With no token the user is sent to login and this screen closes; mPreferences and the
        // other fields are set only in the else branch.
        if (tokenBean.isNull()) {
            UITrance.tranceLoginActivity(this);
            this.finish();
        } else {
            this.mLocationShared = LocationShared.getInstance(this);
            setTitleContent("广场");
            setVisableBtnMore(View.GONE);
            initShareView();
            this.mPreferences = getSharedPreferences(SAHRED_CACHE_KEY, Context.MODE_PRIVATE);
            // Disables the button right away when a sign-in time from today is already stored.
            checkSignInDay();
        }
    }

    /**
     * The sign-in day is kept per user, so another account on the same device starts unsigned.
     */
    private void checkSignInDay() {
        // 0 is the default when nothing is stored for this uid, and it is treated as never signed
        // in.
        final long time = this.mPreferences.getLong(SINGIN_LOG_KEY + tokenBean.getUid(), 0);
        if (time != 0) {
            final Calendar curr = Calendar.getInstance();
            curr.setTimeInMillis(System.currentTimeMillis());
            final Calendar in = Calendar.getInstance();
            in.setTimeInMillis(time);

            // The user counts as signed only if the stored time is not later than now and falls on
            // the same year and day of year. For example, a time stored at 08:00 and checked at
            // 20:00 the same day gives signed, while a time from yesterday leaves the button
            // enabled.
            if (curr.getTimeInMillis() >= in.getTimeInMillis() && curr.get(Calendar.YEAR) == in.get(Calendar.YEAR)
                    && curr.get(Calendar.DAY_OF_YEAR) == in.get(Calendar.DAY_OF_YEAR)) {
                // singedSuccess stores the current time again, which still falls on the same day.
                singedSuccess();
            }
        }
    }

    /**
     * Records today's sign-in of this user; CreditActivity signs in too.
     */
    public static void saveSignInDay(Context context, String uid) {
        // commit writes synchronously, so the new time is stored before the caller goes on.
        context.getSharedPreferences(SAHRED_CACHE_KEY, Context.MODE_PRIVATE).edit()
                .putLong(SINGIN_LOG_KEY + uid, System.currentTimeMillis()).commit();
    }

    public void onHuati(View view) {
        UITrance.tranceMoodListActivity(this);
    }

    public void onJifen(View view) {
        UITrance.tranceCreditActivity(this,REQUEST_CODE);
    }

    public void onSignIn(View view) {
        // The tag becomes "1" only through singedSuccess, so a repeated tap shows a toast and
        // sends no request.
        final Object obj = signInState.getTag();
        if (obj!=null&&"1".equals(obj)) {
            showToast("已经签到!");
        } else {
            // With no network, only a toast is shown and nothing is sent.
            if (!NetworkUtils.isConnected(this)) {
                showToast(R.string.not_network);
                 return;
            }
            // Sends uid, sid, two fixed strings, the cached location and the platforms the share
            // view has selected for syncing.
            ApiClient.signed(tokenBean.getUid(), tokenBean.getSid(), "微笑", "5",
                    mLocationShared.getLocationlat(),
                    mLocationShared.getLocationlon(),
                    mSharedView.isSynSina(), mSharedView.isSynTenlent(),
                    mSharedView.isSynRenren(),
                    new ApiClient.ClientAjaxCallback() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            MindanActivity.this.getWaitDialog().setMessage("签到");
                            MindanActivity.this.getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                final JSONObject json = JSONObject
                                        .parseObject(t);
                                final String code = json.getString("error");
                                // The server answers 1144 for a user who has already signed in,
                                // and the button is then disabled just as on success.
                                if ("1144".equals(code)) {
                                    singedSuccess();
                                    MindanActivity.this.showToast("已经签到!");
                                } else if ("0".equals(code)) {
                                    final String data = json.getString("data");
                                    if ("1".equals(data)) {
                                        singedSuccess();
                                        creditView.loadCredit();
                                    } else
                                        MindanActivity.this
                                                .showToast("签到失败!");
                                } else {
                                    MindanActivity.this.showToast("签到失败!");
                                }
                            } catch (Exception e) {
                                MindanActivity.this.showToast("签到失败!");
                            } finally {
                                // finally closes the wait dialog on every outcome, including a
                                // body that is not valid JSON.
                                MindanActivity.this.getWaitDialog().cancel();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            MindanActivity.this.getWaitDialog().cancel();
                            MindanActivity.this.showToast("签到失败!");

                        }

                    });
        }

    }

    /**
     * Besides updating the button, stores the current time for this uid, so every call overwrites
     * the stored time with now.
     */
    protected void singedSuccess() {
        signInState.setText("已签到");
        signInState.setEnabled(false);
        signInState
                .setBackgroundResource(R.color.transparent);
        signInState.setTextColor(Color.GRAY);
        signInState.setTag("1");
        saveSignInDay(this, tokenBean.getUid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The menu key exits the whole app; all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            exitApp();
            handled = true;
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    private void initHuatiMsg(){
        MessageAction msgAction = MessageAction.getInstance(this);
        onUpdateHuati(msgAction.getHuatiMessage());
    }

    /**
     * Public so a new count can be pushed in from outside. A null bean, or a bean with no unread
     * messages, hides the badge.
     */
    public void onUpdateHuati(MessageInfoBean bean) {
       if(bean!=null){
           if(bean.isNoRead()){
               String text;
               // Counts above 99 show as "99+": for example, 150 gives "99+" and 7 gives "7".
               if(bean.getNum()>99){
                   text = "99+";
               }else{
                   text = bean.getNum()+"";
               }
               textHuaitNoread.setText(text);
               textHuaitNoread.setVisibility(View.VISIBLE);
           }else{
               textHuaitNoread.setVisibility(View.GONE);
           }
       }else{
           textHuaitNoread.setVisibility(View.GONE);
       }
    }

    @Override
    protected void onDestroy() {
        self = null;
        super.onDestroy();
    }
}
