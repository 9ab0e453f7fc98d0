/*
 * Fetches a friend list once and hands it to the screen on the main looper. A source calls
 * needsRequest first, which either posts the kept list or a network error and returns false, or
 * returns true. In that last case the source asks its platform and passes the reply to sendReply,
 * which parses it through the source's parse, posts it under the caller's what, and keeps the raw
 * JSON with its time. Parsing runs on the calling thread; only the parsed result crosses to the
 * main looper.
 */
package cn.zenvomex.taokezhushou.app.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.TempInfo;

import java.util.List;

/**
 * 好友来源的基类: holds the context, and keeps a fetched friend list in TempInfo for a while so
 * that reopening an invite screen does not fetch it again. SinaServer and RenrenServer fetch
 * through it too: a list or an error reaches their onList or onError on the main looper, whichever
 * thread sent it. (TencentServer keeps its own handler.)
 */
public class ConstactsServer {

	/** 好友列表缓存一小时 */
	private static final long CACHE_TIME = 60 * 60 * 1000L;

	/** an error's message; a list's carries the what it was fetched under */
	private static final int ERROR_WHAT = -1;

	private Context mContext;

	private Handler mHandler;

	public ConstactsServer(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every what other than -1 is taken as a list, so a source must never post a list
				// under -1.
				if (msg.what == ERROR_WHAT) {
					onError((String) msg.obj);
				} else {
					onList(msg.what, (List<?>) msg.obj);
				}
			}
		};
	}

	protected Context getContext() {
		return mContext;
	}

	/**
	 * The list kept under key, or "" if there is none or it is older than an hour.
	 */
	protected String getCache(String key) {
		// The time is saved beside the value under key + "_time". Because the test is a strict >,
		// a list saved 3,600,000 ms ago is still used, and one saved 3,600,001 ms ago counts as
		// expired.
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

	/**
	 * Sends the list kept under key from the last hour, or "请检查网络" without a connection; true
	 * when it did neither, and the list is to be asked for.
	 */
	protected boolean needsRequest(String key, int what) {
		String json = getCache(key);
		if (!TextUtils.isEmpty(json)) {
			// A kept list that no longer parses still ends the call here. sendList posts an error
			// in its place, and no request is made.
			sendList(json, what);
			return false;
		}
		if (!NetworkUtils.isConnected(mContext)) {
			sendError("请检查网络");
			return false;
		}
		return true;
	}

	/**
	 * A reply that was asked for: its list is sent, and kept under key when it parses.
	 */
	protected void sendReply(String key, String json, int what) {
		if (sendList(json, what)) {
			saveCache(key, json);
		}
	}

	private boolean sendList(String json, int what) {
		try {
			// parse runs here, before posting. Any exception from it, including the base parse's
			// UnsupportedOperationException, becomes an error message, and sendReply then keeps
			// nothing.
			mHandler.sendMessage(mHandler.obtainMessage(what, parse(json)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			sendError("获取好友列表错误");
			return false;
		}
	}

	protected void sendError(String msg) {
		mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, msg));
	}

	/**
	 * 解析json: the friends in a reply or a kept list, of the source that fetches.
	 */
	protected List<?> parse(String json) {
		throw new UnsupportedOperationException();
	}

	/** 界面回调: a list, on the main looper. */
	protected void onList(int what, List<?> list) {
	}

	/** 界面回调: an error, on the main looper. */
	protected void onError(String msg) {
	}
}
