/*
 * Base of the invite-friends screens. A subclass passes its title to the constructor, chooses
 * between the bind panel and the friend list, and implements onBinding for the panel's button. It
 * then calls invite with the checked friends. The title's "more" button shows how many friends are
 * checked, through onInviteCount, which the adapter calls back. invite checks the input, then the
 * login, then the network, and only then posts the invitation and reports the server's answer as a
 * toast.
 */
package cn.zenvomex.taokezhushou.app.ui.shared;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.BaseSharedAdapter;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.ui.BaseActivity;

import com.alibaba.fastjson.JSONObject;

/**
 * 邀请好友的基类: a bind panel while the network account is not bound, else the friend list; the
 * title button invites the checked friends.
 */
public abstract class BaseSharedActivity extends BaseActivity implements BaseSharedAdapter.SharedCallback {

    /**
     * Fixed by the subclass's constructor and applied to the title bar in onCreate.
     */
    private String title;

    /** Found by id here, since afinal fills only the fields of the screen's own class. */
    protected ListView baseList;

    private View bindingLinear;

    public BaseSharedActivity(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_activity);
        // These lookups must follow setContentView; before it, findViewById finds nothing and the
        // layout methods would fail on null views.
        baseList = (ListView) findViewById(R.id.base_list);
        bindingLinear = findViewById(R.id.binding_linear);
        setTitleContent(title);
        // Starts the invite button at the plain label, with no count.
        onInviteCount(0);
    }

    /**
     * 显示绑定界面
     */
    protected void bindingLayout() {
        bindingLinear.setVisibility(View.VISIBLE);
        baseList.setVisibility(View.GONE);
        // The invite button is hidden while binding, since there is no list to invite from.
        setVisableBtnMore(View.GONE);
    }

    /**
     * 显示好友列表
     */
    protected void datasLayout() {
        bindingLinear.setVisibility(View.GONE);
        baseList.setVisibility(View.VISIBLE);
        setVisableBtnMore(View.VISIBLE);
        // The list is shown fresh, so the count drops back to zero.
        onInviteCount(0);
    }

    /**
     * 绑定帐号 (the bind panel's button)
     */
    public void onBindingClick(View v) {
        onBinding();
    }

    protected abstract void onBinding();

    @Override
    public void onInviteCount(int count) {
        // For example a count of 3 gives "邀请(3)"; zero or less gives just "邀请".
        getBtnMore().setText(count > 0 ? "邀请(" + count + ")" : "邀请");
    }

    /**
     * 邀请好友
     * 
     * @param intype 1 新浪, 2 腾讯, 3 人人
     * @param innum  phone numbers, if any
     * @param inname the names, "a,b"
     * @param close  close the screen once the invitation is recorded
     */
    protected void invite(String intype, String innum, String inname, final boolean close) {
        // Either names or numbers suffice; only when both are empty does the request stop here.
        if (TextUtils.isEmpty(inname) && TextUtils.isEmpty(innum)) {
            showToast("请选择要邀请的好友");
            return;
        }
        TaokeTokenBean token = TaokeTokenBean.getInstance(this);
        // Without a stored login token the user is sent to log in and this screen closes rather
        // than staying behind the login screen.
        if (token.isNull()) {
            UITrance.tranceLoginActivity(this);
            finish();
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            showToast(R.string.not_network);
            return;
        }
        ApiClient.invite(token.getSid(), token.getUid(), innum, intype, inname, new ApiClient.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getWaitDialog().setMessage("邀请");
                getWaitDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getWaitDialog().dismiss();
                try {
                    // The reply is JSON whose "error" field is "0" on success. Any other value is
                    // looked up in ErrorCode for a message, with a generic failure text when it
                    // gives none. A reply that cannot be read lands in the catch.
                    String error = JSONObject.parseObject(t).getString("error");
                    if ("0".equals(error)) {
                        showToast("邀请成功!");
                        if (close) {
                            finish();
                        }
                    } else {
                        String msg = ErrorCode.getCode(error);
                        showToast(TextUtils.isEmpty(msg) ? "邀请失败!" : msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("服务器出现异常");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // The wait dialog shown in onStart is dismissed on both outcomes.
                getWaitDialog().dismiss();
                showToast("服务器出错啦!");
            }
        });
    }
}
