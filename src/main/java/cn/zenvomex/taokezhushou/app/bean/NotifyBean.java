/*
 * Notification id paired with an int type; the class constants give that type as 1, 2 or 3, but
 * the setter accepts any int.
 */
package cn.zenvomex.taokezhushou.app.bean;

public class NotifyBean extends BaseEntiy {
    public static final int MESSAGETYPE = 1;
    public static final int ENLISTTYPE = 2;
    public static final int HUATIWALLTYPE = 3;
    private long notifyId;
    private int type;

    public long getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(long notifyId) {
        this.notifyId = notifyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
