/*
 * Opens the system SMS composer with the number and text filled in, and shows a toast instead of
 * crashing when no app can handle it.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 调用系统界面
 */
public class IntentUtils {

	/**
	 * 打开短信编辑: the number and the text are filled in, the user sends it.
	 */
	public static void sendEms(Activity activity, String number, String body) {
		// The smsto: scheme carries the recipient, and messaging apps read the text from the
		// sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以发短信的应用!", Toast.LENGTH_SHORT).show();
		}
	}
}
