/*
 * Keeps the app's own login identity in a private preferences file and in one shared in-memory
 * instance. The constructor loads uid, sid and type once, parse takes them from a server reply and
 * writes them through save, and clear empties both memory and file. The constructor is private, so
 * getInstance is the only way in, and the first caller's Context only supplies the application
 * context. isNull reports a login as present only when both uid and sid are set.
 */
package cn.zenvomex.taokezhushou.app.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.zenvomex.taokezhushou.app.api.AnalyzeException;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录口令: uid, school id (sid) and the registration type, kept in preferences. One instance per
 * process.
 */
public class TaokeTokenBean extends BaseEntiy {
    /**
     * Created lazily by getInstance and kept for the life of the process; clear empties its fields
     * but leaves this instance in place.
     */
    private static TaokeTokenBean instance;
    private transient Context context;
    private String uid;
    private String sid;
    private String type;

    private TaokeTokenBean(Context context) {
        // The application context is kept so the process-wide instance does not hold on to the
        // Activity that first asked for it.
        this.context = context.getApplicationContext();
        SharedPreferences shared = getShared();
        uid = shared.getString("uid", null);
        sid = shared.getString("sid", null);
        type = shared.getString("type", null);
    }

    /**
     * Synchronized so two threads asking at once cannot build two instances that read and write
     * the same file separately.
     */
    public static synchronized TaokeTokenBean getInstance(Context context) {
        if (instance == null) {
            instance = new TaokeTokenBean(context);
        }
        return instance;
    }

    private SharedPreferences getShared() {
        return context.getSharedPreferences("taoke_token", Context.MODE_PRIVATE);
    }

    /**
     * Reads a login or register reply. An error other than "0" is thrown with the error code as
     * the message; otherwise data.uid, data.sid and data.type are kept and saved.
     */
    public void parse(String reply) throws AnalyzeException {
        JSONObject json = JSONObject.parseObject(reply);
        // The error check runs before data is read, so a rejected reply leaves the previous uid,
        // sid and type untouched and unsaved.
        String error = json.getString("error");
        if (!"0".equals(error)) {
            throw new AnalyzeException(error);
        }
        JSONObject data = json.getJSONObject("data");
        uid = data.getString("uid");
        sid = data.getString("sid");
        type = data.getString("type");
        save();
    }

    public void save() {
        // commit writes synchronously, so the values are on disk when save returns.
        getShared().edit().putString("uid", uid).putString("sid", sid).putString("type", type).commit();
    }

    public void clear() {
        uid = null;
        sid = null;
        type = null;
        // Clearing the whole file drops every key in "taoke_token", not only these three.
        getShared().edit().clear().commit();
    }

    public boolean isNull() {
        // type is not checked, so a login with uid and sid but no type still counts as present.
        return TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid);
    }

    /**
     * The account was registered with this login type, so it cannot be unbound.
     */
    public boolean isMainUser(String type) {
        // Example: stored type "qq" and argument "qq" gives true; a null stored type gives false
        // for any argument, null included.
        return this.type != null && this.type.equals(type);
    }

    public String getUid() {
        return uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }


    public String getReg_type() {
        return type;
    }
}
