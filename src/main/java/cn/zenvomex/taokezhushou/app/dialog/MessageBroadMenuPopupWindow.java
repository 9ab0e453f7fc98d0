/*
 * A drop-down menu with two items, 拉黑 and 举报, whose clicks go to the abstract onLahei and onJubao.
 * Subclasses supply both actions; the window does not close itself after a click, so they must
 * dismiss it when needed.
 */
package cn.zenvomex.taokezhushou.app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.zenvomex.taokezhushou.R;

/**
 * 话题菜单 for a post of someone else: 拉黑 (block its author) and 举报 (report it), dropped
 * below the title's more button.
 */
public abstract class MessageBroadMenuPopupWindow extends PopupWindow implements View.OnClickListener {

	public MessageBroadMenuPopupWindow(Activity activity) {
		// The layout is inflated with no parent, and the window wraps its content in both
		// directions.
		super(activity.getLayoutInflater().inflate(R.layout.popup_message_menu, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = getContentView();
		view.findViewById(R.id.menu_lahei).setOnClickListener(this);
		view.findViewById(R.id.menu_jubao).setOnClickListener(this);
		// A background drawable must be set for setOutsideTouchable to close the window on a touch
		// outside; transparent keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	/**
	 * The menu drops below the anchor, aligned to its left edge.
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_lahei) {
			onLahei();
		} else if (v.getId() == R.id.menu_jubao) {
			onJubao();
		}
	}

	protected abstract void onLahei();

	protected abstract void onJubao();
}
