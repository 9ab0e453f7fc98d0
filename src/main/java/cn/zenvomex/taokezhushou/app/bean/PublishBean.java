/*
 * Collects the fields of a course post (uid, sid, course, classdate, classtime, add, intro, rep).
 * getParms turns them into request parameters whose keys match the field names.
 */
package cn.zenvomex.taokezhushou.app.bean;

import java.util.HashMap;
import java.util.Map;

public class PublishBean extends BaseEntiy {
    private String uid;
    private String sid;
    /**
     * Values are stored exactly as given, with no trimming or validation, so checks on these
     * fields must happen before getParms is called.
     */
    private String course, classdate, classtime, add, intro, rep;

    /**
     * Builds a fresh map on each call holding all eight keys. Unset fields are stored as null
     * values, so the receiver sees every key even when a setter was never called.
     */
    public Map<String, String> getParms() {
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("rep", rep);
        parms.put("intro", intro);
        parms.put("add", add);
        parms.put("classtime", classtime);
        parms.put("classdate", classdate);
        parms.put("course", course);
        parms.put("sid", sid);
        parms.put("uid", uid);
        return parms;
    }

    public String getUid() {
        return uid;
    }

    public String getSid() {
        return sid;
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

    public String getIntro() {
        return intro;
    }

    public String getRep() {
        return rep;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSid(String sid) {
        this.sid = sid;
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

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setRep(String rep) {
        this.rep = rep;
    }

}
