package cn.zenvomex.taokezhushou.app.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;

/**
 * 图片选择: a picture from the camera or the gallery, handed to the listener as its path and a
 * Bitmap. Avatars (isSelectPhoto false) come back as a square; chosen photos keep their shape.
 */
public class ImageInfoAction extends BaseAction {

	/**
	 * Apart from the codes the screens using this action handle themselves (10-13, 1001-1005,
	 * 5657, 5658, 10901, 32973).
	 */
	public static final int REQUEST_CAMERA = 3021;
	public static final int REQUEST_PICTURE = 3022;

	private static final int HEAD_SIZE = 200;
	private static final int PHOTO_SIZE = 800;

	/** true: keep the whole photo (background, mood picture); false: square avatar */
	public boolean isSelectPhoto = false;

	private Activity activity;
	private OnBitmapListener onBitmapListener;
	private File cameraFile;

	public interface OnBitmapListener {
		void getToBitmap(String path, Bitmap bm);
	}

	public ImageInfoAction(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void setOnBitmapListener(OnBitmapListener onBitmapListener) {
		this.onBitmapListener = onBitmapListener;
	}

	/**
	 * 拍照
	 */
	public void getCameraPhoto() {
		File dir = activity.getExternalCacheDir();
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		dir.mkdirs();
		cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		start(intent, REQUEST_CAMERA, "没有找到相机");
	}

	/**
	 * 从相册选择
	 */
	public void getLocolPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		start(intent, REQUEST_PICTURE, "没有找到相册");
	}

	private void start(Intent intent, int requestCode, String notFound) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, notFound, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Foreign request codes and results other than RESULT_OK are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path = null;
		Uri uri = null;
		if (requestCode == REQUEST_CAMERA) {
			if (cameraFile != null) {
				path = cameraFile.getAbsolutePath();
			} else if (data != null) {
				uri = data.getData();
			}
		} else if (requestCode == REQUEST_PICTURE) {
			if (data == null || data.getData() == null) {
				return;
			}
			uri = data.getData();
			path = getPath(uri);
		} else {
			return;
		}
		Bitmap bm = decode(path, uri);
		if (bm == null && requestCode == REQUEST_CAMERA && data != null) {
			// some cameras only return a thumbnail
			Object thumb = data.getExtras() == null ? null : data.getExtras().get("data");
			if (thumb instanceof Bitmap) {
				bm = (Bitmap) thumb;
			}
		}
		if (bm != null) {
			bm = isSelectPhoto ? scale(bm, PHOTO_SIZE) : square(bm, HEAD_SIZE);
		}
		if (path == null && uri != null) {
			path = uri.toString();
		}
		if (onBitmapListener != null) {
			onBitmapListener.getToBitmap(path, bm);
		}
	}

	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Decodes a sample small enough for the wanted size, from the file if it can be read, else
	 * from the content uri.
	 */
	private Bitmap decode(String path, Uri uri) {
		int max = isSelectPhoto ? PHOTO_SIZE : HEAD_SIZE;
		try {
			if (path != null && new File(path).canRead()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = sampleSize(options, max);
				options.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(path, options);
			}
			if (uri != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream in = activity.getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(in, null, options);
				close(in);
				options.inSampleSize = sampleSize(options, max);
				options.inJustDecodeBounds = false;
				in = activity.getContentResolver().openInputStream(uri);
				Bitmap bm = BitmapFactory.decodeStream(in, null, options);
				close(in);
				return bm;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
		return null;
	}

	private static int sampleSize(BitmapFactory.Options options, int max) {
		int sample = 1;
		int side = Math.min(options.outWidth, options.outHeight);
		while (side > 0 && side / (sample * 2) >= max) {
			sample *= 2;
		}
		return sample;
	}

	private static void close(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		}
	}

	/** The longer side at most max. */
	private static Bitmap scale(Bitmap bm, int max) {
		int w = bm.getWidth(), h = bm.getHeight();
		if (w <= max && h <= max) {
			return bm;
		}
		float f = (float) max / Math.max(w, h);
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(w * f)), Math.max(1, Math.round(h * f)), true);
	}

	/** The centre square, at most size across. */
	private static Bitmap square(Bitmap bm, int size) {
		int w = bm.getWidth(), h = bm.getHeight();
		int side = Math.min(w, h);
		if (side <= 0) {
			return bm;
		}
		Bitmap crop = (w == h) ? bm : Bitmap.createBitmap(bm, (w - side) / 2, (h - side) / 2, side, side);
		return side > size ? Bitmap.createScaledBitmap(crop, size, size, true) : crop;
	}
}
