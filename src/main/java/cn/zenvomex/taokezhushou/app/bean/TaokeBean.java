package cn.zenvomex.taokezhushou.app.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 逃课计划: one plan with its publisher. sid is the publisher's school, sent as tosid when
 * enlisting or commenting across schools; apply is "1" once the current user has enlisted.
 */
public class TaokeBean extends BaseEntiy {
    private String pid, uid, sid;
    private String course, classdate, classtime, add, intro, rep, atime;
    private String name, head, sex, department, grade;
    private String apply;

    public static List<TaokeBean> parses(String array) {
        return parses(array, TaokeBean.class);
    }

    /**
     * Returns null when the text is not a plan object.
     */
    public static TaokeBean parsesBean(String json) {
        try {
            return JSONObject.parseObject(json, TaokeBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plans are the same plan when their pids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaokeBean) || pid == null) {
            return false;
        }
        return pid.equals(((TaokeBean) o).pid);
    }

    @Override
    public int hashCode() {
        return pid == null ? 0 : pid.hashCode();
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getClassdate() {
        return classdate;
    }

    public void setClassdate(String classdate) {
        this.classdate = classdate;
    }

    public String getClasstime() {
        return classtime;
    }

    public void setClasstime(String classtime) {
        this.classtime = classtime;
    }

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getRep() {
        return rep;
    }

    public void setRep(String rep) {
        this.rep = rep;
    }

    public String getAtime() {
        return atime;
    }

    public void setAtime(String atime) {
        this.atime = atime;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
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

    public String getApply() {
        return apply;
    }

    public void setApply(String apply) {
        this.apply = apply;
    }
}
