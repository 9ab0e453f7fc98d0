/*
 * Turns topic posts from JSON into SignInBean objects, each with its author attached as a
 * UserInfoBean. Because a post's fields and its author's fields sit side by side in one object,
 * parse converts that same object twice, once per bean type, with fields matched by name. parses
 * runs parse over an array and drops the entries it rejects.
 */
package cn.zenvomex.taokezhushou.app.dao;

import cn.zenvomex.taokezhushou.app.bean.SignInBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题解析. A post comes flat: its own fields (pid, intro, url, createtime, rcount, praise, pr)
 * beside its author's (uid, name, head, sex, department, grade).
 */
public class SignInDao {

    /**
     * Skips entries that cannot be read. Text that is no JSON array gives an empty list.
     */
    public static List<SignInBean> parses(String content) {
        ArrayList<SignInBean> list = new ArrayList<SignInBean>();
        try {
            // A null content or a parse failure ends here: null returns the empty list, and an
            // exception goes to the catch below.
            JSONArray array = JSONArray.parseArray(content);
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.size(); i++) {
                // parse catches its own failures, so a bad entry is skipped; an element that is
                // not an object throws here instead, and the list keeps the entries added before
                // it.
                SignInBean bean = parse(array.getJSONObject(i));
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
     * Returns null when the object has no pid or cannot be converted; otherwise the author is
     * always set.
     */
    public static SignInBean parse(JSONObject json) {
        try {
            // A null json throws NullPointerException, which the catch turns into a null result.
            SignInBean bean = json.toJavaObject(SignInBean.class);
            if (bean == null || bean.getPid() == null) {
                return null;
            }
            // The same flat object is read again as a UserInfoBean, so uid, name and the other
            // author fields fill the author.
            UserInfoBean user = json.toJavaObject(UserInfoBean.class);
            bean.setUserInfo(user == null ? new UserInfoBean() : user);
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
