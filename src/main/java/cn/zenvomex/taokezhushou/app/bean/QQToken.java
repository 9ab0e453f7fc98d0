package cn.zenvomex.taokezhushou.app.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class QQToken extends Token {
    private static QQToken instance;
    private String qqId;

    private QQToken(Context context) {
        super(context);
    }

    public static synchronized QQToken getInstance(Context context) {
        if (instance == null) {
            instance = new QQToken(context);
        }
        return instance;
    }

    @Override
    protected String getFileName() {
        return "qq_token";
    }

    @Override
    protected void load(SharedPreferences shared) {
        qqId = shared.getString("qqId", null);
    }

    @Override
    protected void store(SharedPreferences.Editor editor) {
        editor.putString("qqId", qqId);
    }

    public String getQqId() {
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }
}
