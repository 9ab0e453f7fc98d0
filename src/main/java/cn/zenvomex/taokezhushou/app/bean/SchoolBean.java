package cn.zenvomex.taokezhushou.app.bean;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * 学校: school id (sid) and name, as get_n_school lists them ([{"sid":"1","schoolName":"..."}]).
 */
public class SchoolBean extends BaseEntiy {
    private String sid;
    private String schoolName;

    public static List<SchoolBean> parses(String json) {
        return JSONArray.parseArray(json, SchoolBean.class);
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * The name: list rows and the completion text show it.
     */
    @Override
    public String toString() {
        return schoolName;
    }
}
