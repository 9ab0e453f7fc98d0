/*
 * Encodes a Bitmap as JPEG, either into an in-memory stream for upload or into a file.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoUtils {

	/**
	 * The picture as JPEG bytes.
	 */
	public static InputStream getBitmapInputStream(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 73 of 100 trades detail for size; the whole encoded image is held in memory
		// before the stream is returned.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 73, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	public static void savePhotoToSdCard(Bitmap bitmap, File file) {
		try {
			// Creates missing parent folders first; any failure is only printed.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Full quality for the saved copy.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
