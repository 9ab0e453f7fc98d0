/*
 * Each call builds a fresh ACache or AQuery for the context; all ACache instances share one
 * folder.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.content.Context;

import com.androidquery.AQuery;

public class Factory {

	public static ACache getACache(Context context) {
		return ACache.get(context);
	}

	public static AQuery getAQuery(Context context) {
		return new AQuery(context);
	}
}
