package cn.zenvomex.taokezhushou.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题回复: who replied (uid, name, head), what, when (time in seconds) and, for a reply to
 * someone, that user (ruid, rname; ruid "" or "0" when none).
 */
public class ReplyBean extends BaseEntiy {
    private String uid, name, head, content, ruid, rname, time;

    /**
     * Returns null when the text is no reply object.
     */
    public static ReplyBean parseBean(String content) {
        try {
            ReplyBean bean = JSONObject.parseObject(content, ReplyBean.class);
            return bean == null || bean.getContent() == null ? null : bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Skips entries that cannot be read; text that is no array gives an empty list.
     */
    public static List<ReplyBean> parsesArray(String content) {
        List<ReplyBean> list = new ArrayList<ReplyBean>();
        try {
            JSONArray array = JSONArray.parseArray(content);
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.size(); i++) {
                try {
                    ReplyBean bean = array.getJSONObject(i).toJavaObject(ReplyBean.class);
                    if (bean != null) {
                        list.add(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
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

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRuid() {
        return ruid;
    }

    public void setRuid(String ruid) {
        this.ruid = ruid;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
