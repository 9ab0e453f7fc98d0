package cn.zenvomex.taokezhushou.app.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class RenrenToken extends Token {
    private static RenrenToken instance;
    private long renrenId;

    private RenrenToken(Context context) {
        super(context);
    }

    public static synchronized RenrenToken getInstance(Context context) {
        if (instance == null) {
            instance = new RenrenToken(context);
        }
        return instance;
    }

    @Override
    protected String getFileName() {
        return "renren_token";
    }

    @Override
    protected void load(SharedPreferences shared) {
        renrenId = shared.getLong("renrenId", 0);
    }

    @Override
    protected void store(SharedPreferences.Editor editor) {
        editor.putLong("renrenId", renrenId);
    }

    public long getRenrenId() {
        return renrenId;
    }

    public void setRenrenId(long renrenId) {
        this.renrenId = renrenId;
    }
}
