/*
 * Checks for an active, connected network and shows the standard no-network toast.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.zenvomex.taokezhushou.R;

public class NetworkUtils {

	/**
	 * 网络是否连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, for example in airplane
		// mode, and that counts as not connected.
		return info != null && info.isConnected();
	}

	public static void notWorkToast(Context context) {
		Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
	}
}
