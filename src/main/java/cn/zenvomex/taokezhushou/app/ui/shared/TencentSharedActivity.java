/*
 * Lists the user's Tencent QQ friends, then their followers, for inviting, once a QQ token is
 * available. onCreate calls checkBinding, which loads right away, fills the token from the user
 * profile and loads, or shows the binding layout. A successful bind from onBinding also reaches
 * initDatas. initDatas connects a TencentSharedAdapter over listData to a TencentServer. Fetching
 * is chained: the friends callback appends friends and requests followers, and the followers
 * callback appends those. Results for the three QQ request codes are passed to the binding action
 * through onActivityResult.
 */
package cn.zenvomex.taokezhushou.app.ui.shared;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.TencentSharedAdapter;
import cn.zenvomex.taokezhushou.app.action.BindingAction;
import cn.zenvomex.taokezhushou.app.action.TaokeBindingAction;
import cn.zenvomex.taokezhushou.app.bean.BindingBean;
import cn.zenvomex.taokezhushou.app.bean.QQToken;
import cn.zenvomex.taokezhushou.app.bean.TencentInviteBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.server.TencentServer;
import cn.zenvomex.taokezhushou.app.ui.MindanActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 腾讯好友
 */
public class TencentSharedActivity extends BaseSharedActivity {

    /**
     * Set in onCreate before checkBinding, which reads the user profile through it.
     */
    private ClientApp app;
    /**
     * Filled by the afinal ViewInject annotation from R.id.base_list. initDatas calls setAdapter
     * on this field, so it must be injected before initDatas runs.
     */
    @ViewInject(id = R.id.base_list)
    private ListView baseList;
    private List<TencentInviteBean> listData;
    private TencentSharedAdapter adapter;
    private TencentServer mServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (ClientApp) getApplication();
        checkBinding();
    }

    public TencentSharedActivity() {
        super("腾讯邀请");
    }

    private void initDatas() {
        datasLayout();
        // Each call makes a fresh list and adapter, so calling initDatas again drops any rows
        // already loaded.
        listData = new ArrayList<TencentInviteBean>();
        adapter = new TencentSharedAdapter(this, listData,
                R.layout.shared_sina_item, getAquery());
        // Uses the injected list declared in this class.
        baseList.setAdapter(adapter);
        mServer = new TencentServer(this);
        mServer.setTencenCallback(new FriendsCallBack());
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

    @Override
    public void onMore(View v) {
        super.onMore(v);
        // Invites the names returned by the adapter, using this screen's type code, which differs
        // from the Sina and Renren screens.
        invite("2", null, adapter.getInviteNames(), true);
    }

    private void getFriends() {
        getWaitDialog().setMessage("获取好友");
        // Dismissed only in onFriendsSuccess or onError. The follower fetch that comes after runs
        // without the dialog.
        getWaitDialog().show();

        mServer.getFriends(QQToken.getInstance(this));
    }

    private void addFriends(List<TencentInviteBean> infos) {
        // Friends go into the list given to the adapter, and notifyDataSetChanged shows them.
        listData.addAll(infos);
        adapter.notifyDataSetChanged();
        // Followers are requested only after friends arrive, so they are appended below the
        // friends.
        mServer.getFollowers(QQToken.getInstance(this));
    }

    private void addFollowers(List<TencentInviteBean> infos) {
        listData.addAll(infos);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBinding() {
        if (mBindingAction == null) {
            // Created on the first bind attempt only and then reused.
            mBindingAction = new TaokeBindingAction(this) {
                @Override
                protected void bindingQQSuccess(String id, String token,
                        String time) {
                    // The parent's success handling runs first; after that, bindSuccess loads the
                    // lists.
                    super.bindingQQSuccess(id, token, time);
                    bindSuccess();
                }

            };
        }
        mBindingAction.onBindingQQ();
    }

    /**
     * 绑定成功业务
     */
    private void bindSuccess() {
        initDatas();
    }

    private void checkBinding() {
        QQToken qqToken = QQToken.getInstance(this);
        // Prints whether the token is empty, and the line below prints the binding flag, both to
        // standard output.
        System.out.println(qqToken.isNull() + "");
        if (!qqToken.isNull()) {
            initDatas();
        } else {
            UserInfoBean info = app.getUserInfoBean();
            BindingBean binding = info.getBinding();
            System.out.println("是否绑定" + (binding != null && binding.isBindingQQ()));
            if (binding != null && binding.isBindingQQ()) {
                if (!TextUtils.isEmpty(info.getQqId())
                        && !TextUtils.isEmpty(info.getQqToken())) {
                    // The profile's QQ id and token are copied into the token before initDatas so
                    // the friend request can use them. If either is empty, the binding layout is
                    // shown instead.
                    qqToken.setQqId(info.getQqId());
                    qqToken.setToken(info.getQqToken());
                    qqToken.setExpires_in(0L);
                    initDatas();
                } else {
                    bindingLayout();
                }
            } else {
                // No QQ binding in the profile, or no binding record at all, so the user is asked
                // to bind.
                bindingLayout();
            }
        }
    }

    private BindingAction mBindingAction;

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // The web, QQ and QZone request codes all go to the binding action. If onBinding has not
        // yet created it, the result is dropped.
        case BindingAction.REQUEST_CODE_QQWEB:
        case BindingAction.REQUEST_CODE_QQ:
        case BindingAction.REQUEST_CODE_QZONE:
            if (mBindingAction != null) {
                mBindingAction.onActivityResult(requestCode, resultCode, data);
            }
            break;
        default:
            break;
        }
    }

    class FriendsCallBack implements TencentServer.TencenCallback {
        @Override
        public void onFriendsSuccess(List<TencentInviteBean> userInfos) {
            getWaitDialog().dismiss();
            addFriends(userInfos);
        }

        @Override
        public void onFollowers(List<TencentInviteBean> userInfos) {
            addFollowers(userInfos);

        }

        @Override
        public void onError(String errInfo) {
            // An error from either fetch dismisses the dialog, shows the message and closes the
            // screen.
            getWaitDialog().dismiss();
            showToast(errInfo);
            TencentSharedActivity.this.finish();
        }
    }

}
