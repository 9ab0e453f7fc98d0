/*
 * Holds a user's credit, name, head and sign as strings, parsed from the text of one JSON object.
 */
package cn.zenvomex.taokezhushou.app.bean;

import com.alibaba.fastjson.JSONObject;

public class CreditBean extends BaseEntiy {
    private String credit;
    private String name;
    private String head;
    private String sign;

    /**
     * Parses the text, then binds it. Returns null when either step throws, for example on
     * malformed JSON, after printing the stack trace.
     */
    public static CreditBean parse(String json) {
        CreditBean creditBean = null;
        try {
            creditBean = JSONObject.toJavaObject(JSONObject.parseObject(json), CreditBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return creditBean;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCredit() {
        return credit;
    }

    public String getName() {
        return name;
    }

    public String getHead() {
        return head;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHead(String head) {
        this.head = head;
    }

}
