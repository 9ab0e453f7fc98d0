/*
 * Base for the per-platform authorization tokens. The constructor reads the shared token and
 * expiry from the file named by getFileName, then lets the subclass read its own fields through
 * load; save and clear use the same file and call store and load in turn. getFileName and load run
 * from this constructor, before any subclass field initializers. A subclass value set in load can
 * therefore be overwritten by such an initializer.
 */
package cn.zenvomex.taokezhushou.app.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 第三方授权口令: one process-wide instance per platform, kept in its own preferences file.
 */
public abstract class Token extends BaseEntiy {
    private transient Context context;
    private String token;
    /**
     * 0 when nothing is stored.
     */
    private long expires_in;

    protected Token(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences shared = getShared();
        token = shared.getString("token", null);
        expires_in = shared.getLong("expires_in", 0);
        load(shared);
    }

    protected abstract String getFileName();

    /** Reads the platform's own fields. */
    protected abstract void load(SharedPreferences shared);

    /** Writes the platform's own fields. */
    protected abstract void store(SharedPreferences.Editor editor);

    private SharedPreferences getShared() {
        return context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
    }

    public boolean isNull() {
        return TextUtils.isEmpty(token);
    }

    public boolean save(Context context) {
        SharedPreferences.Editor editor = getShared().edit();
        // Token and expiry go on the same editor that store then fills, so the single commit below
        // saves all fields together.
        editor.putString("token", token).putLong("expires_in", expires_in);
        store(editor);
        return editor.commit();
    }

    /**
     * Wipes the stored and the in-memory token.
     */
    public void clear() {
        getShared().edit().clear().commit();
        token = null;
        expires_in = 0;
        // Reading back the now empty file lets the subclass reset its own fields to the defaults
        // its load uses.
        load(getShared());
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }
}
