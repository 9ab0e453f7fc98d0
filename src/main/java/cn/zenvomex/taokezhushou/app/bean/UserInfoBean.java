/*
 * Models the user profile and moves it between fastjson text and objects. The parse methods turn
 * server JSON into beans, and the static save and get pairs keep the own profile and its confirmed
 * copy as JSON strings in TempInfo under two keys. read returns null both when nothing is stored
 * and when the stored text fails to parse, so callers see a missing profile either way. getParams
 * picks the five editable fields, and equalsObject compares only those. clone gives the copy its
 * own department list and BindingBean.
 */
package cn.zenvomex.taokezhushou.app.bean;

import android.content.Context;
import android.text.TextUtils;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.app.api.AnalyzeException;
import cn.zenvomex.taokezhushou.app.common.TempInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息. The own profile is kept as JSON under TempInfo "mInfo"; "mInfoClone" holds the last
 * copy the server confirmed, which UpdateInfoService compares against.
 */
public class UserInfoBean extends BaseEntiy implements Cloneable {
    /**
     * ClearCache.exitAccount removes this same string and KEY_CLONE directly, so the names must
     * stay in step.
     */
    private static final String KEY = "mInfo";
    private static final String KEY_CLONE = "mInfoClone";

    private String uid, name, sex, school, department, grade, sn, phone, signature, flower, cr, atime;
    /**
     * Start as empty strings, so a reply without these keys leaves "" rather than null.
     */
    private String head = "", backlogo = "";
    private String sinaId, sinaToken, qqId, qqToken, rrenId, rrenToken;
    /**
     * Never null: it starts empty and setDep turns a null argument into an empty list, so callers
     * can iterate without a check.
     */
    private List<Department> dep = new ArrayList<Department>();
    private BindingBean binding;

    /**
     * Same path as parse(String), with the same AnalyzeException on bad text.
     */
    public static UserInfoBean parseMyBean(String json) throws AnalyzeException {
        return parse(json);
    }

    public static UserInfoBean parse(String json) throws AnalyzeException {
        try {
            // Any runtime failure inside fastjson is rethrown as AnalyzeException with the cause
            // attached, so callers handle one checked type.
            return parse(JSONObject.parseObject(json));
        } catch (RuntimeException e) {
            throw new AnalyzeException(e.getMessage(), e);
        }
    }

    public static UserInfoBean parse(JSONObject json) {
        // fastjson fills fields through the setters by key name.
        return json.toJavaObject(UserInfoBean.class);
    }

    public static List<UserInfoBean> parses(String json) {
        // Copied into a new ArrayList so the caller gets a list it can change. Unlike parse,
        // failures here are not wrapped and reach the caller as fastjson runtime exceptions.
        return new ArrayList<UserInfoBean>(JSONArray.parseArray(json, UserInfoBean.class));
    }

    /**
     * Keeps the server's own-profile JSON, and drops the copy the application holds so that the
     * next read parses it.
     */
    public static void saveMyInfo(Context context, String json) {
        // The text is stored without parsing; if it cannot be parsed, that only shows when
        // getMyBean later returns null.
        TempInfo.save(context, KEY, json);
        ((ClientApp) context.getApplicationContext()).setUserInfoBean(null);
    }

    /**
     * Unlike saveMyInfo, this writes the bean's current fields and leaves the application's held
     * copy alone.
     */
    public static void saveMyBean(Context context, UserInfoBean bean) throws AnalyzeException {
        if (bean == null) {
            throw new AnalyzeException("bean is null");
        }
        // isNull and getParams are excluded from serialization, so the stored text holds the
        // profile fields only.
        TempInfo.save(context, KEY, JSON.toJSONString(bean));
    }

    public static UserInfoBean getMyBean(Context context) {
        return read(context, KEY);
    }

    public static UserInfoBean getBeanClone(Context context) {
        return read(context, KEY_CLONE);
    }

    public static void saveMyBeanClone(Context context, UserInfoBean bean) {
        TempInfo.save(context, KEY_CLONE, JSON.toJSONString(bean));
    }

    /**
     * Shared by getMyBean and getBeanClone; an empty stored value and one that fails to parse both
     * give null.
     */
    private static UserInfoBean read(Context context, String key) {
        String json = TempInfo.get(context, key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return parse(json);
        } catch (AnalyzeException e) {
            return null;
        }
    }

    /**
     * Without this, fastjson would treat isNull as a boolean property and write a "null" key.
     */
    @JSONField(serialize = false)
    public boolean isNull() {
        // A bean without a uid counts as no profile, whatever else it holds.
        return TextUtils.isEmpty(uid);
    }

    /**
     * 院系、年级、性别是否完善
     */
    public boolean checkInfo() {
        // Example: department set, grade "" and sex set gives false, because an empty string
        // counts as missing just like null.
        return !TextUtils.isEmpty(department) && !TextUtils.isEmpty(grade) && !TextUtils.isEmpty(sex);
    }

    /**
     * The fields edit_infor takes.
     */
    @JSONField(serialize = false)
    public Map<String, String> getParams() {
        // A null field goes into the map as a null value; the annotation above keeps fastjson from
        // writing a "params" key.
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("name", name);
        parms.put("sex", sex);
        parms.put("department", department);
        parms.put("sn", sn);
        parms.put("grade", grade);
        return parms;
    }

    public boolean equalsObject(UserInfoBean other) {
        // HashMap equality matches the five entries, null to null included. Example: two beans
        // that differ only in signature or phone compare equal.
        return other != null && getParams().equals(other.getParams());
    }

    @Override
    public UserInfoBean clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference; the strings can be shared, but binding and
        // dep are replaced below so changes to the copy stay in the copy.
        UserInfoBean bean = (UserInfoBean) super.clone();
        if (binding != null) {
            bean.binding = new BindingBean();
            bean.binding.setBean(binding);
        }
        // A new list holding the same Department objects; the departments themselves are still
        // shared with the original.
        bean.dep = new ArrayList<Department>(dep);
        return bean;
    }

    @Override
    public String toString() {
        // The same JSON form saveMyBean stores.
        return JSON.toJSONString(this);
    }

    public List<Department> getDep() {
        // Returns the live list, so changes made through it change this bean.
        return dep;
    }

    public void setDep(List<Department> dep) {
        // Copies the given list, so later changes to the caller's list do not reach this bean.
        this.dep = dep == null ? new ArrayList<Department>() : new ArrayList<Department>(dep);
    }

    public BindingBean getBinding() {
        return binding;
    }

    public void setBinding(BindingBean binding) {
        // Kept by reference, unlike setDep.
        this.binding = binding;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBacklogo() {
        return backlogo;
    }

    public void setBacklogo(String backlogo) {
        this.backlogo = backlogo;
    }

    public String getFlower() {
        return flower;
    }

    public void setFlower(String flower) {
        this.flower = flower;
    }

    public String getCr() {
        return cr;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    public String getAtime() {
        return atime;
    }

    public void setAtime(String atime) {
        this.atime = atime;
    }

    public String getSinaId() {
        return sinaId;
    }

    public void setSinaId(String sinaId) {
        this.sinaId = sinaId;
    }

    public String getSinaToken() {
        return sinaToken;
    }

    public void setSinaToken(String sinaToken) {
        this.sinaToken = sinaToken;
    }

    public String getQqId() {
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getQqToken() {
        return qqToken;
    }

    public void setQqToken(String qqToken) {
        this.qqToken = qqToken;
    }

    public String getRrenId() {
        return rrenId;
    }

    public void setRrenId(String rrenId) {
        this.rrenId = rrenId;
    }

    public String getRrenToken() {
        return rrenToken;
    }

    public void setRrenToken(String rrenToken) {
        this.rrenToken = rrenToken;
    }

    /**
     * 院系: name and code (sn).
     */
    public static class Department extends BaseEntiy {
        private String name;
        private String sn;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        @Override
        public String toString() {
            // Returns the name alone, so anything that shows the object through toString, such as
            // Android's ArrayAdapter, shows the department name; null when no name was set.
            return name;
        }
    }
}
