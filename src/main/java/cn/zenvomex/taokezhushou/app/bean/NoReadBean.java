/*
 * Summary of unread counts and flags, where -1 marks an unset count.
 */
package cn.zenvomex.taokezhushou.app.bean;

public class NoReadBean extends BaseEntiy {

    private boolean newMessage;
    private int newMessageNum;
    private int enlistMeNum = -1;
    private boolean newTheme;

    /**
     * Reports a stored -1 as 0; any other value passes through unchanged.
     */
    public int getNewMessageNum() {
        return newMessageNum == -1 ? 0 : newMessageNum;
    }

    public void setNewMessageNum(int newMessageNum) {
        this.newMessageNum = newMessageNum;
    }

    public boolean isNewTheme() {
        return newTheme;
    }

    public int getEnlistMeNum() {
        return enlistMeNum;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewTheme(boolean newTheme) {
        this.newTheme = newTheme;
    }

    public void setEnlistMeNum(int enlistMeNum) {
        this.enlistMeNum = enlistMeNum;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    /**
     * True for any value other than the -1 default, 0 included, while getEnlistMeNum returns the
     * raw value, -1 included.
     */
    public boolean newEnlist() {
        return enlistMeNum != -1;
    }

}
