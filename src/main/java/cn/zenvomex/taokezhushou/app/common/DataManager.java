/*
 * Holds the Context it is given; onStart has an empty body.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.content.Context;

/**
 * 启动时的数据管理. Nothing in the app names a task for it yet, so onStart does nothing.
 */
public class DataManager {

	private Context context;

	public DataManager(Context context) {
		this.context = context;
	}

	public void onStart() {
	}
}
