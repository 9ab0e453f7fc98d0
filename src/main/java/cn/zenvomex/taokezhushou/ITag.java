package cn.zenvomex.taokezhushou;

/**
 * Log tags shared by the classes that implement it.
 */
public interface ITag {
	public final static String TAG_MESSAGE = "msg";
	public final static String TAG_NOTIFION = "notifiy";
}
