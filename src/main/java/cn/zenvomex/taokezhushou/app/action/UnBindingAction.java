/*
 * Handles unbinding a linked third-party account for the logged-in user. The constructor reads the
 * stored token and builds two prompt dialogs. One says the account was registered through the main
 * login type and offers to switch users. The other confirms the unbind. onUnbind(String) chooses
 * which dialog to show, or a no-network toast, and confirming calls the private onUnbind(), which
 * sends the request through ApiClient. On a success reply the matching binding field is blanked,
 * that platform's token is cleared, the profile is saved and the callback is notified, with the
 * stored type field linking the request to its reply.
 */
package cn.zenvomex.taokezhushou.app.action;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import cn.zenvomex.taokezhushou.AppManager;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.BindingBean;
import cn.zenvomex.taokezhushou.app.bean.QQToken;
import cn.zenvomex.taokezhushou.app.bean.RenrenToken;
import cn.zenvomex.taokezhushou.app.bean.SinaToken;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.Token;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dialog.DialogFactory;
import cn.zenvomex.taokezhushou.app.dialog.WiatDialog;
import cn.zenvomex.taokezhushou.app.ui.BaseActivity;

import com.alibaba.fastjson.JSONObject;

/**
 * @Description: 解除绑定
 * */
public class UnBindingAction {
    /**
     * Session token read once in the constructor; isMainUser gates the unbind, and uid and sid go
     * with the request.
     */
    private TaokeTokenBean token;
    // 主登录账号的类型名称
    private String mainLoginName;
    private Dialog mDialog;
    private Dialog mBindDialog;
    private BaseActivity mActivity;
    /**
     * Platform of the pending unbind, written by onUnbind(String) and read only when the reply
     * arrives, so a second call before the reply changes which binding gets cleared.
     */
    private String type;
    /**
     * May be null; saveUserInfoBean checks it before notifying.
     */
    private UnBindingCallback callback;
    public interface UnBindingCallback{
        public void unbindingSuccess(UserInfoBean infoBean);
    }

    /**
     * With a null token the activity is sent to login and finished, and no dialogs or activity
     * references are set up.
     */
    public UnBindingAction(BaseActivity activity,UnBindingCallback _callback){
        token =TaokeTokenBean.getInstance(activity);
        if(token.isNull()){
            UITrance.tranceLoginActivity(activity);
            activity.finish();
        }else{
            mActivity=activity;
            callback=_callback;
            String loginType = token.getReg_type();
            if (TextUtils.isEmpty(loginType)) {
                mainLoginName = "";
            }
            // Any login type other than "QQ", including an empty one, names Sina in the prompt.
            mainLoginName = "QQ".equals(loginType) ? "QQ" : "新浪";

            // Shown when the chosen type is the login type: cancel only dismisses, the other
            // button dismisses and switches account through AppManager.
            mBindDialog = DialogFactory.getPromptDialogInstance(activity,
                    "解除绑定!", "该帐号是使用[" + mainLoginName + "]注册的,要使用解除绑定请使用" + "["
                            + mainLoginName + "] 进行解除绑定!", "取消", "马上切换用户",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.cancel_btn:
                                    mBindDialog.dismiss();
                                    break;
                                case R.id.update_btn:
                                    mBindDialog.dismiss();
                                    AppManager.getAppManager().onChangeAccount(mActivity);
                                    break;
                            }
                        }
                    });
            // Confirmation dialog; only its confirm button starts the network request.
            mDialog = DialogFactory.getPromptDialogInstance(activity,
                    "解除绑定", "是否要解除绑定?", "不解除", "残忍的解除",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.cancel_btn:
                                    mDialog.dismiss();
                                    break;
                                case R.id.update_btn:
                                    mDialog.dismiss();
                                    onUnbind();
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * @Description: 解除绑定
     * @param type 新浪或qq
     * */

    public void onUnbind(String type){
        // Stored before the checks so the reply handler knows which binding to clear.
        this.type=type;

        // Any NullPointerException in these checks sends the user to login and finishes the
        // activity; for the main account type nothing is shown at all.
        try{
            boolean main=token.isMainUser(type);
            if(!main) {
                // The login-type prompt is checked before the network, so the switch-user prompt
                // still appears offline.
                if (chekLoginType(type) && !main) {
                    mBindDialog.show();
                } else if (!NetworkUtils.isConnected(mActivity)) {
                    mActivity.showToast(R.string.not_network);
                } else {
                    mDialog.show();
                }
            }
        }catch(NullPointerException ex){
            UITrance.tranceLoginActivity(mActivity);
            mActivity.finish();
        }


    }

    /**
     * @Description: 直接解除
     * */
    private void onUnbind(){
        // The wait dialog opens in onStart and is dismissed in both onSuccess and onFailure.
        ApiClient.ClientAjaxCallback callback = new ApiClient.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getWaitDialog().setMessage("解除绑定");
                getWaitDialog().show();
            }
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getWaitDialog().dismiss();
                try{
                    // The reply carries string fields: error "0" means the server handled it, then
                    // data "1" means unbound, so {"error":"0","data":"0"} gives the failure toast.
                    JSONObject json = JSONObject.parseObject(t);
                    String error = json.getString("error");
                    if ("0".equals(error)) {
                        String data = json.getString("data");//1解绑成功,0解绑失败
                        if("1".equals(data)){
                            unbindSuccess(type);
                        }else{

                            showTaost("解绑失败!");
                        }
                    }else{
                        // Codes with no mapped text show the raw code, so error "7" with no
                        // mapping gives 错误(7).
                        String errinfo = ErrorCode.getCode(error);
                        if (TextUtils.isEmpty(errinfo)) {
                            errinfo = "错误" + "(" + error + ")";
                        }
                        showTaost(errinfo);

                    }
                }catch (Exception e){
                    // Any exception while parsing or handling, such as a reply that is not JSON,
                    // ends in this generic toast.
                    showTaost(">8< 错误(5)");
                }

            }
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getWaitDialog().dismiss();
                showTaost("请检查网络!");
            }
        };
        // uid and sid identify the session; type names the platform to detach.
        ApiClient.unbind(token.getUid(), token.getSid(), type, callback);
    }

    private boolean chekLoginType(String type){
        return mActivity.checkLoginType(type);
    }

    /**
     * Compares exact strings; a type other than "QQ", "renren" or "sinaId" clears nothing and
     * shows no message.
     */
    private void unbindSuccess(String type){
        if ("QQ".equals(type)) {
            unbindQQSuccess();
        } else if ("renren".equals(type)) {
            unbindRenrenSuccess();
        } else if ("sinaId".equals(type)) {
            unbindSinaSuccess();

        }
    }
    /**
     * A profile without binding data gets a fresh BindingBean, so the blanked field is still
     * saved.
     */
    private void unbindQQSuccess(){
        UserInfoBean infoBean=getUserInfoBean();
        BindingBean bb=infoBean.getBinding();
        if(bb==null){bb=new BindingBean();}
        bb.setQq("");
        clearToken(QQToken.getInstance(mActivity));
        saveUserInfoBean(infoBean, bb);
    }

    private void unbindRenrenSuccess(){
        UserInfoBean infoBean=getUserInfoBean();
        BindingBean bb=infoBean.getBinding();
        if(bb==null){bb=new BindingBean();}
        bb.setRenren("");
        clearToken(RenrenToken.getInstance(mActivity));
        saveUserInfoBean(infoBean,bb);
    }

    private void unbindSinaSuccess(){
        UserInfoBean infoBean=getUserInfoBean();
        BindingBean bb=infoBean.getBinding();
        if(bb==null){bb=new BindingBean();}
        bb.setSina("");
        clearToken(SinaToken.getInstance(mActivity));
        saveUserInfoBean(infoBean, bb);
    }
    private void clearToken(Token token){
        token.clear();
    }
    private UserInfoBean getUserInfoBean(){
        return mActivity.getMyUserInfoBean();
    }

    /**
     * bindingBean is the profile's own binding (or a new one) with the flag cleared; setBean would
     * skip the empty flag, so it is set as it is.
     */
    private void saveUserInfoBean(UserInfoBean infoBean,BindingBean bindingBean){
        // The profile is saved before the toast and the callback, so the callback receives the
        // stored state.
        infoBean.setBinding(bindingBean);

        mActivity.saveMyUserInfoBean(infoBean);
        showTaost("解除绑定成功!");
        if(callback!=null)
            callback.unbindingSuccess(infoBean);
    }
    /**
     * Every message in this flow comes through here, on the main thread.
     */
    private void showTaost(final String str){
        // Posting through runOnUiThread lets onSuccess, onFailure and the catch blocks call this
        // without regard to their thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showToast(str);
            }
        });
    }

    private WiatDialog getWaitDialog(){
        return mActivity.getWaitDialog();
    }


}
