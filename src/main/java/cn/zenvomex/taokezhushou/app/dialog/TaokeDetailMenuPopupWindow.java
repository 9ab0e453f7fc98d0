/*
 * A drop-down menu with a single delete item that calls the abstract onDelete. The subclass
 * decides what deleting does and whether to dismiss the window afterwards, since a click does not
 * close it.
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
 * 发布者菜单: 删除, dropped below the title's more button.
 */
public abstract class TaokeDetailMenuPopupWindow extends PopupWindow implements View.OnClickListener {

	public TaokeDetailMenuPopupWindow(Activity activity) {
		super(activity.getLayoutInflater().inflate(R.layout.popup_taoke_menu, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getContentView().findViewById(R.id.menu_delete).setOnClickListener(this);
		// The transparent background lets setOutsideTouchable close the window on a touch outside
		// without changing its look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_delete) {
			onDelete();
		}
	}

	protected abstract void onDelete();
}
