/*
 * Stand-in for the QQ web sign-in screen (UITrance.tranceQQAuth; a sign-in service, not rebuilt):
 * it finishes at once with RESULT_OK and the extras BindingAction reads, access_token, openid and
 * expires_in, taken from StandInQQAccount.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class QQWebAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("access_token", StandInQQAccount.token);
		data.putExtra("openid", StandInQQAccount.openid);
		data.putExtra("expires_in", StandInQQAccount.expiresIn);
		setResult(RESULT_OK, data);
		finish();
	}
}
