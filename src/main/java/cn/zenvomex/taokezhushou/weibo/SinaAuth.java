/*
 * Runs Sina Weibo login through the Weibo SDK and reports the result to one registered callback on
 * the main thread. getInstance hands out a shared instance, rebinding it to the given context and
 * its stored SinaToken. onStartAuth then opens the SDK authorize flow with this object as
 * listener. The SDK listener methods fill and save the token and post success or error messages to
 * a main-looper Handler, which calls the callback.
 */
package cn.zenvomex.taokezhushou.weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.zenvomex.taokezhushou.app.bean.SinaToken;
import cn.zenvomex.taokezhushou.app.common.StringUtils;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.Set;

public class SinaAuth implements WeiboAuthListener {
    private static final int AUTHSUCCESS = 1;
    private static final int AUTHERROR = 2;
    private static SinaAuth sinaAuth;
    private static final String CONSUMER_KEY = "YOUR_APP_KEY";
    private static final String REDIRECT_URL = "http://auth.example/WeiboSDK/callback.php";

    private Weibo weibo;
    private Context context;
    private SinaToken sinaToken;
    private SinaAuthCallback authCallback;
    /**
     * Bound to the main looper so callback methods run on the UI thread whichever thread the SDK
     * reports on; messages that arrive while no callback is set are dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (authCallback != null) {
                switch (msg.what) {
                    case AUTHSUCCESS:
                        authCallback.authSuccess(sinaToken);
                        break;

                    case AUTHERROR:
                        // The text is null for errors from onWeiboException, which posts no text,
                        // so the fixed default message is used.
                        String obj = (String) msg.obj;
                        if (obj != null) {
                            authCallback.authError(obj);
                        } else {
                            authCallback.authError("使用新浪weibo登录出现错误!");
                        }
                        break;
                }
            }
        }

    };

    private void init(Context context) {
        this.context = context;
        this.sinaToken = SinaToken.getInstance(context);
        init();
    }

    private void init() {
        this.weibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
    }

    public static synchronized SinaAuth getInstance(Context context) {
        if (sinaAuth == null) {
            sinaAuth = new SinaAuth();
        }
        // Runs on every call, not only on creation, so the latest context and its reloaded token
        // replace earlier ones.
        sinaAuth.init(context);
        return sinaAuth;
    }

    public void setOnSinaAuthCallback(SinaAuthCallback callback) {
        this.authCallback = callback;
    }

    // 发起认证
    public void onStartAuth() {
        // The context last passed to getInstance must be an Activity, or this cast throws
        // ClassCastException.
        weibo.authorize((Activity) context, this);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete(Bundle data) {
        final String token = data.getString("access_token");
        String uid = data.getString("uid");
        Set<String> sets = data.keySet();
        for (String key : sets) {
            // only the key names are logged, values may hold tokens
            System.out.println(key);
        }
        sinaToken.setToken(token);
        sinaToken.setSinaId(uid);
        sinaToken.setExpires_in(StringUtils.toLong(data.getString("expires_in")));
        // Success is posted only when the token was saved.
        if (sinaToken.save(context)) {
            handler.sendMessage(handler.obtainMessage(AUTHSUCCESS));
        }
    }

    @Override
    public void onError(WeiboDialogError error) {
        handler.sendMessage(handler.obtainMessage(AUTHERROR, error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        e.printStackTrace();
        // No text is attached, so the handler reports its default message.
        handler.sendMessage(handler.obtainMessage(AUTHERROR));
    }

    public interface SinaAuthCallback {
        // 认证成功
        void authSuccess(SinaToken sinaToken);

        // 认证错误
        void authError(String msg);
    }

}
