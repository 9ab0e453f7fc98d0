package cn.zenvomex.taokezhushou.app.bean;

import java.util.List;

/**
 * 报名我的: one applicant to one of my plans, the applicant's fields beside the plan's.
 */
public class NMineBean extends BaseEntiy {
    private String pid, course, classdate, classtime, add, rep;
    private String uid, name, head, sex, grade, department, phone, atime;

    public static List<NMineBean> parses(String array) {
        return parses(array, NMineBean.class);
    }

    /**
     * The class date and time as one line, e.g. "2025-03-04 上午2-4节".
     */
    public String getClassDateFormater() {
        StringBuilder sb = new StringBuilder();
        if (classdate != null) {
            sb.append(classdate);
        }
        if (classtime != null) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(classtime);
        }
        return sb.toString();
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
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

    public String getRep() {
        return rep;
    }

    public void setRep(String rep) {
        this.rep = rep;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAtime() {
        return atime;
    }

    public void setAtime(String atime) {
        this.atime = atime;
    }
}
