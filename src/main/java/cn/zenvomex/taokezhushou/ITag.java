package cn.zenvomex.taokezhushou;

/**
 * Shared tag values; they are compared as exact strings, including "notifiy".
 */
public interface ITag {
	public final static String TAG_MESSAGE = "msg";
	public final static String TAG_NOTIFION = "notifiy";
}
