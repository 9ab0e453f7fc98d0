/*
 * Blacklist entry with uid, head and name, bound by fastjson either as a list from a JSON array
 * string or singly from an already parsed object.
 */
package cn.zenvomex.taokezhushou.app.bean;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单bean
 */
public class BacklistBean extends BaseEntiy {
    private static final String TAG = "BacklistBean";
    private String uid;
    private String head;
    /**
     * Defaults to the empty string, so an entry whose JSON has no name field yields "" from
     * getName instead of null.
     */
    private String name = "";

    /**
     * Starts from an empty list, so a parse exception returns that empty list and the error is
     * swallowed without any logging.
     */
    public static List<BacklistBean> parses(String array) {
        List<BacklistBean> beans = new ArrayList<BacklistBean>();
        try {
            beans = JSONArray.parseArray(array, BacklistBean.class);
        } catch (Exception e) {

        }
        return beans;
    }

    /**
     * When binding throws, returns null after printing and logging the exception.
     */
    public static BacklistBean parse(JSONObject json) {
        BacklistBean backlistBean = null;
        try {
            backlistBean = JSONObject.toJavaObject(json, BacklistBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "parse error:", e);
        }
        return backlistBean;
    }

    public String getUid() {
        return uid;
    }

    public String getHead() {
        return head;
    }

    public String getName() {
        return name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setName(String name) {
        this.name = name;
    }

}
