package cn.zenvomex.taokezhushou.app.bean;

import java.util.Map;

/**
 * 注册信息: the account identifiers of AUserBean, the platform profile and the school, department
 * and grade the registration screens add. getParams is what reg takes.
 */
public class RegisterBean extends AUserBean {
    private String regType, head, name, sex, weibo, sid, department, sn, grade;

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parmas = super.getParams();
        parmas.put("type", regType);
        parmas.put("head", head);
        parmas.put("name", name);
        parmas.put("sex", sex);
        parmas.put("weibo", weibo);
        parmas.put("sid", sid);
        parmas.put("department", department);
        parmas.put("sn", sn);
        parmas.put("grade", grade);
        return parmas;
    }

    @Override
    public String toString() {
        return getParams().toString();
    }

    public String getRegType() {
        return regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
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

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
