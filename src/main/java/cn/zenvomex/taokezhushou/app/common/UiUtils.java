/*
 * Loads remote pictures into ImageViews through AQuery, and marks class dates that have passed by
 * striking their text through. Every loader builds an ImageOptions and hands it to load(), which
 * skips empty urls and always switches on memory and file caching.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片加载 (AQuery, memory and file cache) and small view helpers.
 */
public class UiUtils {

	/**
	 * Corner value handed to ImageOptions.round by the rounded loaders; loadImage passes 0
	 * instead.
	 */
	private static final int ROUND = 10;

	public static void loadImage(AQuery query, String url, ImageView imageView) {
		loadImageRound(query, url, imageView, 0);
	}

	public static void loadImageRound(AQuery query, String url, ImageView imageView) {
		loadImageRound(query, url, imageView, ROUND);
	}

	public static void loadImageRound(AQuery query, String url, ImageView imageView, int round) {
		ImageOptions options = new ImageOptions();
		options.round = round;
		load(query, url, imageView, options);
	}

	/**
	 * preset shows until the picture has loaded.
	 */
	public static void loadImageRound(AQuery query, String url, ImageView imageView, Bitmap preset) {
		ImageOptions options = new ImageOptions();
		options.round = ROUND;
		options.preset = preset;
		load(query, url, imageView, options);
	}

	/**
	 * 公告图片: full width, unrounded.
	 */
	public static void loadImImage(AQuery query, String url, ImageView imageView) {
		load(query, url, imageView, new ImageOptions());
	}

	private static void load(AQuery query, String url, ImageView imageView, ImageOptions options) {
		// A null or empty url returns before the view is touched, so the ImageView keeps whatever
		// it already shows.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		options.memCache = true;
		options.fileCache = true;
		query.id(imageView).image(url, options);
	}

	/**
	 * Saves the picture on the SD card (the app's pictures folder), named after the last part of
	 * its url.
	 */
	public static void saveBitmapToSD(Context context, Bitmap bitmap, String url) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The file name is everything after the last '/': a url ending in a/b/c.jpg gives c.jpg.
		// With no '/', lastIndexOf gives -1 and the whole url becomes the name.
		PhotoUtils.savePhotoToSdCard(bitmap, new File(dir, url.substring(url.lastIndexOf('/') + 1)));
	}

	/**
	 * Strikes the text through once its class date (yyyy-MM-dd) has passed.
	 */
	public static void setStrikeThruText(TextView textView, String classdate) {
		boolean passed = false;
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(classdate);
			// The date parses to the start of its day, so adding DAY_IN_MILLIS strikes the text
			// only once that whole day is over. A bad or null date leaves passed false, and the
			// text is shown without the strike.
			passed = date.getTime() + DateUtils.DAY_IN_MILLIS < System.currentTimeMillis();
		} catch (ParseException e) {
		} catch (NullPointerException e) {
		}
		if (passed) {
			textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			// The flag must be cleared explicitly because it stays set on the view until removed;
			// the mask keeps every other paint flag.
			textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}
}
