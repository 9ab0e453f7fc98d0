/*
 * Builds the app's two plain dialogs from layouts and wires every button to the caller's listener.
 * The dialogs do not close themselves on a button press, so the listener must tell the buttons
 * apart by their ids and dismiss the dialog itself.
 */
package cn.zenvomex.taokezhushou.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;

/**
 * 对话框工厂. The buttons only report to the listener; the caller closes the dialog.
 */
public class DialogFactory {

	/**
	 * 提示框: title, message, cancel_btn (cancelText) and update_btn (okText).
	 */
	public static Dialog getPromptDialogInstance(Context context, String title, String message,
			String cancelText, String okText, View.OnClickListener listener) {
		// The listener receives the pressed button, so it tells cancel_btn from update_btn by id.
		Dialog dialog = new Dialog(context, R.style.PromptDialog);
		dialog.setContentView(R.layout.dialog_factory_prompt);
		((TextView) dialog.findViewById(R.id.title_text)).setText(title);
		((TextView) dialog.findViewById(R.id.content_text)).setText(message);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		cancelBtn.setText(cancelText);
		cancelBtn.setOnClickListener(listener);
		Button updateBtn = (Button) dialog.findViewById(R.id.update_btn);
		updateBtn.setText(okText);
		updateBtn.setOnClickListener(listener);
		return dialog;
	}

	/**
	 * 修改头像 (title "修改头像", callers may change R.id.title): camera_btn, picture_btn, canle_btn.
	 */
	public static Dialog getHeadDialogInstance(Activity activity, View.OnClickListener listener) {
		Dialog dialog = new Dialog(activity, R.style.PromptDialog);
		dialog.setContentView(R.layout.dialog_head);
		// A tap outside closes the dialog without calling the listener, so the caller never hears
		// of that choice.
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.camera_btn).setOnClickListener(listener);
		dialog.findViewById(R.id.picture_btn).setOnClickListener(listener);
		dialog.findViewById(R.id.canle_btn).setOnClickListener(listener);
		return dialog;
	}
}
