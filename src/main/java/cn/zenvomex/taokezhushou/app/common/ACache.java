/*
 * Stores Serializable objects with Java serialization, one file per key, in a subfolder of the
 * app's cache directory. get builds a new instance on every call, and instances share state only
 * through those files. put overwrites an earlier value, getAsObject reads it back, and clear
 * deletes every file in the folder.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存: one file per key under the app's cache folder.
 */
public class ACache {

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		// Creates the folder on first use and does nothing when it already exists.
		cacheDir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		// The file name is the decimal hashCode of the key. Example: key "a" maps to file "97".
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, Serializable value) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
			out.writeObject(value);
			out.close();
		} catch (Exception e) {
			// A failed write is only printed and the caller gets no signal; a later getAsObject
			// for this key returns null or the older value.
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing is cached under the key or it cannot be read.
	 */
	public Object getAsObject(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			// Fails if the stored class no longer matches; any such exception gives null.
			Object value = in.readObject();
			in.close();
			return value;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only files directly in the folder are deleted; the folder itself stays for later
				// puts.
				file.delete();
			}
		}
	}
}
