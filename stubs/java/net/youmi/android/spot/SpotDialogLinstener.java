/*
 * Stand-in for the Youmi spot-ad listener (an ad service, not rebuilt).
 */
package net.youmi.android.spot;

public interface SpotDialogLinstener {
	void onShowSuccess();

	void onShowFailed();

	void onClicked();
}
