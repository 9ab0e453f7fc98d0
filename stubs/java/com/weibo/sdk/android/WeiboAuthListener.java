/*
 * Stand-in for the old Sina Weibo SDK's authorize listener (a sign-in service, not rebuilt).
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onWeiboException(WeiboException e);

	void onCancel();
}
