/*
 * Stand-in for the Sina Weibo web sign-in screen (UITrance.tranceSinaAuth; a sign-in service, not
 * rebuilt): it finishes at once with RESULT_OK and the extras BindingAction reads, access_token,
 * uid and expires_in, taken from StandInWeiboAccount.
 */
package com.weibo.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WeiboWebAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("access_token", StandInWeiboAccount.token);
		data.putExtra("uid", StandInWeiboAccount.uid);
		data.putExtra("expires_in", StandInWeiboAccount.expiresIn);
		setResult(RESULT_OK, data);
		finish();
	}
}
