/*
 * Holds one Tencent Weibo friend read from a server list. getInviteName overrides the base class
 * to return name, so invites use the account name rather than the shown nick; nick and head are
 * only display data.
 */
package cn.zenvomex.taokezhushou.app.bean;

/**
 * 腾讯微博好友 (an item of get_idollist / get_fanslist data.info): name is the account, used for
 * the invite, nick the shown name, head the picture without its size.
 */
public class TencentInviteBean extends BaseInviteBean {
    /**
     * The account name, which is also the invite key returned by getInviteName.
     */
    private String name;
    private String nick;
    private String head;
    private String openid;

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

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
