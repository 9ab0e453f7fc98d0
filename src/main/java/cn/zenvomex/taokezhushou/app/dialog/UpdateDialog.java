/*
 * Offers a new version with its description; pressing update starts UpdateService with the
 * download url. How the dialog closes depends on fromSplash: dismiss() calls no cancel listener,
 * cancel() does.
 */
package cn.zenvomex.taokezhushou.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.service.UpdateService;

/**
 * 更新提示: shows the new version's description; update starts UpdateService on the url.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private String url;
	private boolean fromSplash;

	/**
	 * @param fromSplash from the splash screen, which goes on when the dialog is cancelled:
	 *                   update then cancels it too, so the start goes on while the file downloads.
	 */
	public UpdateDialog(Activity activity, String url, String discription, boolean fromSplash) {
		super(activity, R.style.PromptDialog);
		this.activity = activity;
		this.url = url;
		this.fromSplash = fromSplash;
		setContentView(R.layout.dialog_update);
		// The progress view is hidden and the buttons are shown, so the dialog opens ready for a
		// choice.
		findViewById(R.id.loading_progress).setVisibility(View.GONE);
		findViewById(R.id.button_linear).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.content_text)).setText(discription);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.update_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trace: update with fromSplash false starts the service and dismisses; update with
		// fromSplash true starts the service and falls through to cancel(); the cancel button
		// always reaches cancel().
		if (v.getId() == R.id.update_btn) {
			activity.startService(new Intent(activity, UpdateService.class).putExtra("url", url));
			if (!fromSplash) {
				dismiss();
				return;
			}
		}
		cancel();
	}
}
