/*
 * Lists the user's Sina friends, then their followers, for inviting, once a Sina token is
 * available. onCreate calls checkBinding, which either loads right away, fills the token from the
 * user profile and loads, or shows the binding layout. onBinding starts a bind, and on success it
 * also reaches initDatas. The fetches are chained: getFriends requests friends, the friends
 * callback appends them and requests followers, and the followers callback appends those too.
 * Results from the bind flow come back through onActivityResult.
 */
package cn.zenvomex.taokezhushou.app.ui.shared;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.SinaSharedAdapter;
import cn.zenvomex.taokezhushou.app.action.BindingAction;
import cn.zenvomex.taokezhushou.app.action.TaokeBindingAction;
import cn.zenvomex.taokezhushou.app.bean.BindingBean;
import cn.zenvomex.taokezhushou.app.bean.SinaInviteBean;
import cn.zenvomex.taokezhushou.app.bean.SinaToken;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.server.SinaServer;
import cn.zenvomex.taokezhushou.app.ui.MindanActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新浪好友
 */
public class SinaSharedActivity extends BaseSharedActivity {

    /**
     * Set in onCreate before checkBinding, which reads the user profile through it.
     */
    private ClientApp app;
    private List<SinaInviteBean> listData;
    private SinaSharedAdapter adapter;
    private SinaServer mServer;

    public SinaSharedActivity() {
        super("新浪邀请");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (ClientApp) getApplication();
        checkBinding();
    }

    private void checkBinding() {
        SinaToken sinaToken = SinaToken.getInstance(this);
        // If a token is already stored, friends load right away.
        if (!sinaToken.isNull()) {
            initDatas();
        } else {
            UserInfoBean info = app.getUserInfoBean();
            BindingBean binding = info.getBinding();
            if (binding != null && binding.isBindingSina()) {
                if (!TextUtils.isEmpty(info.getSinaId())
                        && !TextUtils.isEmpty(info.getSinaToken())) {
                    // The profile's id and token are copied into the token before initDatas, so
                    // the friend request that follows can use them. If either is empty, the
                    // binding layout is shown.
                    sinaToken.setSinaId(info.getSinaId());
                    sinaToken.setToken(info.getSinaToken());
                    sinaToken.setExpires_in(0L);
                    initDatas();
                } else {
                    bindingLayout();
                }
            } else {
                bindingLayout();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both REQUEST_CODE_SINA and request code 32973 go to the binding action. Other request
        // codes are ignored here.
        switch (requestCode) {
        case BindingAction.REQUEST_CODE_SINA:
        case 32973:
            // The action exists only after onBinding has run, so a result that arrives earlier is
            // dropped.
            if (mBindingAction != null) {
                mBindingAction.onActivityResult(requestCode, resultCode, data);
            }
            break;
        default:
            break;
        }
    }

    private BindingAction mBindingAction;

    @Override
    protected void onBinding() {
        // 添加绑定
        if (mBindingAction == null) {
            // Created on the first bind attempt only and then reused.
            mBindingAction = new TaokeBindingAction(this) {
                @Override
                protected void bindingSinaSuccess(String id, String token,
                        String time) {
                    // The parent's success handling runs first; after that, bindSuccess loads the
                    // lists with the new binding.
                    super.bindingSinaSuccess(id, token, time);
                    bindSuccess();
                }

            };
        }
        mBindingAction.onBindingSina();
    }

    /**
     * 绑定成功业务
     */
    private void bindSuccess() {
        initDatas();
    }

    private void initDatas() {
        datasLayout();
        // Each call makes a fresh list and adapter, so calling initDatas again drops any rows
        // already loaded.
        listData = new ArrayList<SinaInviteBean>();
        adapter = new SinaSharedAdapter(this, listData,
                R.layout.shared_sina_item, getAquery());
        baseList.setAdapter(adapter);
        mServer = new SinaServer(this);
        mServer.setSinaCallBack(new FriendsCallBack());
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
        getWaitDialog().setMessage("获取好友");
        // Shown here and dismissed only in onFriendsSuccess or onError. The follower fetch that
        // comes after runs without the dialog.
        getWaitDialog().show();

        mServer.getFriends(SinaToken.getInstance(this));
        // Prints the Sina id to standard output.
        System.out.println(SinaToken.getInstance(this).getSinaId() + "新浪");
    }

    private void addFriends(List<SinaInviteBean> infos) {
        // Friends go into the list given to the adapter, and notifyDataSetChanged shows them.
        listData.addAll(infos);
        adapter.notifyDataSetChanged();
        // Followers are requested only after friends arrive, so they always appear below the
        // friends.
        mServer.getFollowers(SinaToken.getInstance(this));
    }

    private void addFollowers(List<SinaInviteBean> infos) {
        // Followers are added after the friends, so one person who is both can appear twice.
        listData.addAll(infos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMore(View v) {
        super.onMore(v);
        // Invites the names returned by the adapter, using this screen's type code.
        invite("1", null, adapter.getInviteNames(), true);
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

    class FriendsCallBack implements SinaServer.SinaCallBack {
        @Override
        public void onFriendsSuccess(List<SinaInviteBean> userInfos) {
            getWaitDialog().dismiss();
            addFriends(userInfos);
        }

        @Override
        public void onError(String errInfo) {
            // An error from either fetch closes the screen, even when friends have already loaded.
            getWaitDialog().dismiss();
            showToast(errInfo);
            SinaSharedActivity.this.finish();
        }

        @Override
        public void onFollowers(List<SinaInviteBean> userInfos) {
            addFollowers(userInfos);
        }
    }

}
