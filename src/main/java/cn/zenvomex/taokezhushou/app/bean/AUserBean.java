/*
 * Abstract holder of a user's identifiers (phone, sinaId, QQ, renren, IMEI) and token data, which
 * getParams turns into a flat string map of request parameters. Setters fill the fields and
 * getParams reads them when it is called, so it reflects whatever was set last. The tel_type entry
 * comes from getPhoneT, which compares phone with numerPhone.
 */
package cn.zenvomex.taokezhushou.app.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AUserBean extends BaseEntiy {
    /**
     * These constants also serve as map keys in getParams, so renaming one changes the parameter
     * name that is sent.
     */
    public static final String TYPE_RENREN = "renren";
    public static final String TYPE_QQ = "QQ";
    public static final String TYPE_SINAID = "sinaId";
    public static final String TYPE_PHONE = "phone";
    private String phone;
    private String numerPhone;
    private String sinaId;
    private String QQ;
    private String renren;
    private String imei;
    private String tokenTime;
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public String getSinaId() {
        return sinaId;
    }

    public String getQQ() {
        return QQ;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSinaId(String sinaId) {
        this.sinaId = sinaId;
    }

    public void setQQ(String qQ) {
        QQ = qQ;
    }

    public String getNumerPhone() {
        return numerPhone;
    }

    public String getImei() {
        return imei;
    }

    public String getTokenTime() {
        return tokenTime;
    }

    public void setNumerPhone(String numerPhone) {
        this.numerPhone = numerPhone;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setTokenTime(String tokenTime) {
        this.tokenTime = tokenTime;
    }

    /**
     * Returns null when phone is null or empty, "1" when phone equals numerPhone exactly, and "0"
     * otherwise. For example, phone "123" gives "1" with numerPhone "123" and "0" with numerPhone
     * null.
     */
    public String getPhoneT() {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        return phone.equals(numerPhone) ? "1" : "0";
    }

    /**
     * Builds a new HashMap on each call. Unset fields go in as null values rather than being left
     * out, so the map always holds all nine keys and the consumer must tolerate nulls.
     */
    public Map<String, String> getParams() {
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put(TYPE_PHONE, phone);
        parmas.put(TYPE_SINAID, sinaId);
        parmas.put(TYPE_QQ, QQ);
        parmas.put(TYPE_RENREN, renren);
        parmas.put("IMEI", imei);
        parmas.put("tel_type", getPhoneT());
        parmas.put("token", token);
        parmas.put("t_time", getTokenTime());
        parmas.put("phone_type", "Android");
        return parmas;
    }

    public String getRenren() {
        return renren;
    }

    public void setRenren(String renren) {
        this.renren = renren;
    }
}
