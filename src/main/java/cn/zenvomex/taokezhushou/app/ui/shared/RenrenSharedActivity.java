/*
 * Shows the user's Renren friends so they can be invited, once a Renren token is available.
 * onCreate calls checkBinding, and checkBinding does one of three things: it loads friends with
 * the stored token, copies an id and token from the user profile into the token and then loads, or
 * shows the binding layout. A successful bind started from onBinding also ends in initDatas.
 * initDatas connects a RenrenAdapter over listData to a RenrenServer whose FriendsCallBack appends
 * the results or closes the screen. onMore sends the invite for the names the adapter returns.
 */
package cn.zenvomex.taokezhushou.app.ui.shared;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.RenrenAdapter;
import cn.zenvomex.taokezhushou.app.action.BindingAction;
import cn.zenvomex.taokezhushou.app.action.TaokeBindingAction;
import cn.zenvomex.taokezhushou.app.bean.BindingBean;
import cn.zenvomex.taokezhushou.app.bean.RenrenInviteBean;
import cn.zenvomex.taokezhushou.app.bean.RenrenToken;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.server.RenrenServer;
import cn.zenvomex.taokezhushou.app.ui.MindanActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 人人邀请
 *
 */

public class RenrenSharedActivity extends BaseSharedActivity {

    /**
     * Set in onCreate before checkBinding, which needs it to read the user profile.
     */
    private ClientApp app;
    private List<RenrenInviteBean> listData;
    private RenrenAdapter adapter;
    private RenrenServer mServer;

    public RenrenSharedActivity() {
        super("人人邀请");
    }

    @Override
    protected void onBinding() {
        if (mBindingAction == null) {
            // Created on the first bind attempt only, so later attempts reuse the same action.
            mBindingAction = new TaokeBindingAction(this) {
                @Override
                protected void bindingRRSuccess(String id, String token,
                        String time) {
                    // The parent's success handling runs first; after that, bindSuccess builds the
                    // list and starts fetching friends.
                    super.bindingRRSuccess(id, token, time);
                    bindSuccess();
                }
            };
        }
        mBindingAction.onBindingRenn();
    }

    /**
     * 绑定成功业务
     */
    private void bindSuccess() {
        initDatas();
    }

    private BindingAction mBindingAction;

    private void initDatas() {
        datasLayout();
        // Each call makes a fresh list and adapter, so calling initDatas again drops any rows
        // already loaded.
        listData = new ArrayList<RenrenInviteBean>();
        adapter = new RenrenAdapter(this, listData, R.layout.shared_sina_item,
                getAquery());
        baseList.setAdapter(adapter);
        mServer = new RenrenServer(this);
        mServer.setRenrenCallBack(new FriendsCallBack());
        baseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                adapter.onItemClick(view, position);
            }
        });
        adapter.setOnInviteCallback(this);
        getFriends();
    }

    private void getFriends() {
        // The dialog stays up until FriendsCallBack reports success or an error.
        getWaitDialog().setMessage("获取好友");
        getWaitDialog().show();
        mServer.getFriends(RenrenToken.getInstance(this));
    }

    private void addFriends(List<RenrenInviteBean> infos) {
        // New friends are added to the end of the list given to the adapter, and
        // notifyDataSetChanged makes the list view show them.
        listData.addAll(infos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMore(View v) {
        super.onMore(v);
        // Invites the names returned by the adapter, using this screen's type code, which differs
        // from the Sina and Tencent screens.
        invite("3", null, adapter.getInviteNames(), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference may be null, so the share view is refreshed only if that screen
        // exists.
        if (MindanActivity.self != null) {
            MindanActivity.self.initShareView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = getClientApp();
        checkBinding();
    }

    private void checkBinding() {
        RenrenToken renrenToken = RenrenToken.getInstance(this);
        // If a token is already stored, friends load right away without touching the profile.
        if (!renrenToken.isNull()) {
            initDatas();
        } else {
            UserInfoBean info = app.getUserInfoBean();
            BindingBean binding = info.getBinding();
            if (binding != null && binding.isBindingRenren()) {
                if (!TextUtils.isEmpty(info.getRrenId())
                        && !TextUtils.isEmpty(info.getRrenToken())) {
                    // The profile id is parsed as a long, so a non-numeric id throws
                    // NumberFormatException here. For example, id "123" with a non-empty token is
                    // copied in and friends load, while an empty token falls through to
                    // bindingLayout.
                    renrenToken.setRenrenId(Long.parseLong(info.getRrenId()));
                    renrenToken.setToken(info.getRrenToken());
                    renrenToken.setExpires_in(0L);
                    initDatas();
                } else {
                    bindingLayout();
                }
            } else {
                bindingLayout();
            }
        }
    }

    class FriendsCallBack implements RenrenServer.RenrenCallBack {

        @Override
        public void onError(String errInfo) {
            // Any error dismisses the dialog, shows the message and closes the screen.
            getWaitDialog().dismiss();
            showToast(errInfo);
            RenrenSharedActivity.this.finish();
        }

        @Override
        public void onFriendsSuccess(List<RenrenInviteBean> userInfos) {
            getWaitDialog().dismiss();
            addFriends(userInfos);
        }
    }

}
