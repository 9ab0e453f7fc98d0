package cn.zenvomex.taokezhushou.app.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class SinaToken extends Token {
    private static SinaToken instance;
    private String sinaId;

    private SinaToken(Context context) {
        super(context);
    }

    public static synchronized SinaToken getInstance(Context context) {
        if (instance == null) {
            instance = new SinaToken(context);
        }
        return instance;
    }

    @Override
    protected String getFileName() {
        return "sina_token";
    }

    @Override
    protected void load(SharedPreferences shared) {
        sinaId = shared.getString("sinaId", null);
    }

    @Override
    protected void store(SharedPreferences.Editor editor) {
        editor.putString("sinaId", sinaId);
    }

    public String getSinaId() {
        return sinaId;
    }

    public void setSinaId(String sinaId) {
        this.sinaId = sinaId;
    }
}
