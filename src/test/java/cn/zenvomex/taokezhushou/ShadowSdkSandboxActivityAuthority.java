/*
 * Robolectric shadow whose isSdkSandboxActivityIntent answers false for every context and intent,
 * so starting an activity never takes the SDK sandbox path.
 */
package cn.zenvomex.taokezhushou;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: under Robolectric on SDK 35 the sandbox check fails inside
 * LocalActivityManager.startActivity, so child activities of an ActivityGroup never start.
 * No intent here is an SDK sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(android.content.Context context, Intent intent) {
		return false;
	}
}
