/*
 * Reads and writes the current login type through TempInfo under the single key "loginType", so
 * both methods must use that same key.
 */
package cn.zenvomex.taokezhushou.app.bean;

import android.content.Context;

import cn.zenvomex.taokezhushou.app.common.TempInfo;

public class LoginType {
    private static final String TAG = "LoginType";

    public static String getLoginType(Context context) {
        return TempInfo.get(context, "loginType");
    }

    public static void saveLoginType(Context context, String type) {
        TempInfo.save(context, "loginType", type);
    }
}
