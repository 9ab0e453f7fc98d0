/*
 * Replacement for afinal's BitmapCommonUtils (net.tsz.afinal, not served by a registry): the cache
 * folder the app gives to AQuery.
 */
package net.tsz.afinal.bitmap.core;

import android.content.Context;

import java.io.File;

public class BitmapCommonUtils {

	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}
}
