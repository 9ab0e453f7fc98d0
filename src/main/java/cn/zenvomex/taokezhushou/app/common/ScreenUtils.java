/*
 * Returns the display width in pixels from the context's resources, which follows the current
 * orientation.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.content.Context;

/**
 * 屏幕尺寸 (pixels)
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
