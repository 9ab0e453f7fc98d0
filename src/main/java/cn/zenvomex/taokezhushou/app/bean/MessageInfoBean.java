/*
 * Unread state of one message, mapped by afinal's annotations to the message_info table with id as
 * its key.
 */
package cn.zenvomex.taokezhushou.app.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "message_info")
public class MessageInfoBean extends BaseEntiy {

    @Id
    private String id;
    private String state;
    private int num = -1;

    /**
     * True only when state is the string "1" and num is no longer at its -1 default. State "1"
     * with num -1 gives false.
     */
    public boolean isNoRead() {
        return "1".equals(state) && num != -1;
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public int getNum() {
        return num;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setNum(int num) {
        this.num = num;
    }

}
