package cn.zenvomex.taokezhushou.app.server;

import android.content.Context;

import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.TempInfo;

/**
 * 好友来源的基类: holds the context, and keeps a fetched friend list in TempInfo for a while so
 * that reopening an invite screen does not fetch it again.
 */
public class ConstactsServer {

	/** 好友列表缓存一小时 */
	private static final long CACHE_TIME = 60 * 60 * 1000L;

	private Context mContext;

	public ConstactsServer(Context context) {
		mContext = context;
	}

	protected Context getContext() {
		return mContext;
	}

	/**
	 * The list kept under key, or "" if there is none or it is older than an hour.
	 */
	protected String getCache(String key) {
		long time = StringUtils.toLong(TempInfo.get(mContext, key + "_time"));
		if (System.currentTimeMillis() - time > CACHE_TIME) {
			return "";
		}
		return TempInfo.get(mContext, key);
	}

	protected void saveCache(String key, String value) {
		TempInfo.save(mContext, key, value);
		TempInfo.save(mContext, key + "_time", String.valueOf(System.currentTimeMillis()));
	}
}
