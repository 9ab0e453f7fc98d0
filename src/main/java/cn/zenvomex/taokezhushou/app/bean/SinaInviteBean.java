package cn.zenvomex.taokezhushou.app.bean;

/**
 * 新浪微博好友 (a user of friendships/friends or followers); invited by screen name.
 */
public class SinaInviteBean extends BaseInviteBean {
    private String id;
    private String screen_name;
    private String avatar_large;

    @Override
    public String getInviteName() {
        return screen_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public void setAvatar_large(String avatar_large) {
        this.avatar_large = avatar_large;
    }
}
