/*
 * A ProgressDialog for waits that a touch outside does not close; setMessage passes the text
 * straight on.
 */
package cn.zenvomex.taokezhushou.app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待框
 */
public class WiatDialog extends ProgressDialog {

	public WiatDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		super.setMessage(message);
	}
}
