/*
 * Comment list parsed from a JSON array, where each element is bound to a CommentBean and,
 * depending on its type field, also to an attachment. Type "1" binds the same object again as a
 * TaokeBean, and type "2" passes it to SignInDao.parse for a SignInBean. parses walks the array
 * and collects results, while parse handles one element.
 */
package cn.zenvomex.taokezhushou.app.bean;

import cn.zenvomex.taokezhushou.app.dao.SignInDao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommentBean extends BaseEntiy {
    private String ctid, content, time, rhead, rname, type;
    private TaokeBean taokeBean;
    private SignInBean signInBean;

    /**
     * Null results from parse are skipped. An exception in the array step stops the loop and
     * returns what was gathered so far; for text that is not a JSON array, that is an empty list.
     */
    public static List<CommentBean> parses(String content) {
        List<CommentBean> list = new ArrayList<CommentBean>();
        try {
            JSONArray array = JSONArray.parseArray(content);
            for (int i = 0; i < array.size(); i++) {
                JSONObject json = array.getJSONObject(i);
                CommentBean bean = parse(json);
                if (bean != null) {
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The comment and its attachment are read from the same JSON object, so they share its keys.
     * Any other type leaves both attachments null. If the attachment step throws, the comment
     * bound so far is still returned without it.
     */
    private static CommentBean parse(JSONObject json) {
        CommentBean bean = null;
        try {
            bean = JSONObject.toJavaObject(json, CommentBean.class);
            if ("1".equals(bean.getType())) {
                bean.setTaokeBean(JSONObject.toJavaObject(json, TaokeBean.class));
            } else if ("2".equals(bean.getType())) {
                bean.setSignInBean(SignInDao.parse(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public String getType() {
        return type;
    }

    public SignInBean getSignInBean() {
        return signInBean;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSignInBean(SignInBean signInBean) {
        this.signInBean = signInBean;
    }

    public String getCtid() {
        return ctid;
    }

    public String getRhead() {
        return rhead;
    }

    public void setRhead(String rhead) {
        this.rhead = rhead;
    }

    public void setCtid(String ctid) {
        this.ctid = ctid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public TaokeBean getTaokeBean() {
        return taokeBean;
    }

    public void setTaokeBean(TaokeBean taokeBean) {
        this.taokeBean = taokeBean;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

}
