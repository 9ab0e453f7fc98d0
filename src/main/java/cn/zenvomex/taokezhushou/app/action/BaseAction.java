/*
 * Base for action helpers: keeps the Context passed in and gives subclasses ITag's members.
 */
package cn.zenvomex.taokezhushou.app.action;

import android.content.Context;

import cn.zenvomex.taokezhushou.ITag;

public abstract class BaseAction implements ITag {
	protected Context context;

	public BaseAction(Context ctx) {
		context = ctx;
	}


}
