/*
 * Downloads a new app package from the url given in the start intent on a background thread, then
 * asks the system to install it. The static downState flag makes a second start do nothing until
 * the first download ends, whether it succeeded or failed. After that the service stops itself.
 */
package cn.zenvomex.taokezhushou.app.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本: fetches the url it is started with into the cache folder, then opens the package
 * installer on it. downState is true while a download runs.
 */
public class UpdateService extends Service {

	public static boolean downState = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null || downState) {
			return START_NOT_STICKY;
		}
		downState = true;
		// The external cache folder is used when there is one. The file name is fixed, so each
		// download overwrites the last.
		final File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "taoke.apk");
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					// FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from a
					// service, not from an activity.
					startActivity(new Intent(Intent.ACTION_VIEW)
							.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (Exception e) {
					e.printStackTrace();
				}
				downState = false;
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}
}
