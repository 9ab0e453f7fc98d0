package cn.zenvomex.taokezhushou.app.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 回复请求: the fields add_comment and add_sub_comment send. Unset fields go in as null values and
 * are not sent.
 */
public class AReplyBean extends BaseEntiy {
    private String content, rname, ruid, pid, sid, uid, tosid;

    public Map<String, String> getParams() {
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("content", content);
        parms.put("rname", rname);
        parms.put("ruid", ruid);
        parms.put("pid", pid);
        parms.put("sid", sid);
        parms.put("uid", uid);
        parms.put("tosid", tosid);
        return parms;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public void setRuid(String ruid) {
        this.ruid = ruid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTosid(String tosid) {
        this.tosid = tosid;
    }
}
