/*
 * Shows a notice with a clickable banner picture and a close button that the caller can hide. The
 * dialog cannot be cancelled and consumes every key press, so apart from cancel_btn it closes only
 * when code dismisses it. A KeyDownLisener set by the caller sees each key first; the banner opens
 * imgUrl in any app that handles ACTION_VIEW.
 */
package cn.zenvomex.taokezhushou.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;

/**
 * 公告: a banner picture that opens its link, the notice text and a close button. Keys go to the
 * KeyDownLisener, so back does not close it by itself.
 */
public class ImTextDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private String imgUrl;
	private KeyDownLisener keyDownLisener;

	public ImTextDialog(Activity activity) {
		super(activity, R.style.PromptDialog);
		this.activity = activity;
		setContentView(R.layout.dialog_imtext);
		// Back and a touch outside do not cancel the dialog.
		setCancelable(false);
		getBinnerImg().setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	public void setContent(String content) {
		((TextView) findViewById(R.id.content_text)).setText(content);
	}

	public void setImgUrl(String url) {
		imgUrl = url;
	}

	public ImageView getBinnerImg() {
		return (ImageView) findViewById(R.id.binner_img);
	}

	/**
	 * Takes a View visibility constant; with the button gone and keys consumed, only code can
	 * close the dialog.
	 */
	public void setVisibleBtnCancel(int visibility) {
		findViewById(R.id.cancel_btn).setVisibility(visibility);
	}

	public void setOnKeyDownLisener(KeyDownLisener keyDownLisener) {
		this.keyDownLisener = keyDownLisener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyDownLisener != null) {
			keyDownLisener.onKeyDown(keyCode, event);
		}
		// True is returned for every key, with or without a listener, so Dialog never runs its own
		// back handling.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			dismiss();
		} else if (!TextUtils.isEmpty(imgUrl)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imgUrl)));
		}
	}

	public interface KeyDownLisener {
		void onKeyDown(int keyCode, KeyEvent event);
	}
}
