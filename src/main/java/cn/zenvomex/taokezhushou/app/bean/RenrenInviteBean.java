package cn.zenvomex.taokezhushou.app.bean;

/**
 * 人人好友; invited by name.
 */
public class RenrenInviteBean extends BaseInviteBean {
    private String id;
    private String name;
    private String head;

    @Override
    public String getInviteName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}
