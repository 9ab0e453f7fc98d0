/*
 * Stand-in for the Youmi spot ads (an ad service, not rebuilt): no ad is shown, so every request
 * reports that it failed to show and the caller's fallback runs.
 */
package net.youmi.android.spot;

import android.content.Context;

public class SpotManager {

	private static final SpotManager INSTANCE = new SpotManager();

	public static SpotManager getInstance(Context context) {
		return INSTANCE;
	}

	public void showSpotAds(Context context, SpotDialogLinstener listener) {
		listener.onShowFailed();
	}
}
