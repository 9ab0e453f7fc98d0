/*
 * Abstract base for invitable items: it holds an invitation flag and leaves each subclass to
 * supply the name shown for the invite.
 */
package cn.zenvomex.taokezhushou.app.bean;

/**邀请的Bean
 *
 *
 */
public abstract class BaseInviteBean extends BaseEntiy{
    //false 是没有邀请的
    private boolean inviteState;

    public boolean isInviteState() {
        return inviteState;
    }

    public void setInviteState(boolean inviteState) {
        this.inviteState = inviteState;
    }

    public abstract String getInviteName();
}
