/*
 * Course entry with course, classdate, classtime, add and pid, plus its applicants in apply,
 * parsed in bulk from a JSON array string.
 */
package cn.zenvomex.taokezhushou.app.bean;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class MineBean extends BaseEntiy {
    private String course;
    private String classdate, classtime, add;
    private List<UserInfoBean> apply;

    private String pid;

    /**
     * Prints the raw text to standard output, then binds the array with fastjson, with nested
     * apply entries bound as UserInfoBean. On an exception it returns a new empty list; otherwise
     * the parse result is returned as it is.
     */
    public static List<MineBean> parses(String info) {
        List<MineBean> list;
        System.out.println(info);
        try {
            list = JSONArray.parseArray(info,
                    MineBean.class);
        } catch (Exception e) {
            list = new ArrayList<MineBean>();
        }
        return list;
    }

    public String getPid() {
        return pid;
    }

    public String getCourse() {
        return course;
    }

    public String getClassdate() {
        return classdate;
    }

    public String getClasstime() {
        return classtime;
    }

    public String getAdd() {
        return add;
    }

    public List<UserInfoBean> getApply() {
        return apply;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setClassdate(String classdate) {
        this.classdate = classdate;
    }

    public void setClasstime(String classtime) {
        this.classtime = classtime;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public void setApply(List<UserInfoBean> apply) {
        this.apply = apply;
    }

}
