package cn.zenvomex.taokezhushou.app.bean;

/**
 * 通讯录好友: name and phone number; invited by name.
 */
public class ConstactsBean extends BaseInviteBean {
    private String name;
    private String phone;

    @Override
    public String getInviteName() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
