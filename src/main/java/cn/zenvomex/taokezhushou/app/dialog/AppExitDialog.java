/*
 * Asks the user to confirm leaving the app, on the shared prompt layout from PromptViewBean.
 * Either button closes the dialog first; only define_btn then calls AppManager.AppExit with the
 * context kept here.
 */
package cn.zenvomex.taokezhushou.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.zenvomex.taokezhushou.AppManager;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.PromptViewBean;

/**
 * 退出确认: define closes every screen.
 */
public class AppExitDialog extends Dialog implements View.OnClickListener {

	/**
	 * Kept because AppExit needs it after the dialog has been dismissed.
	 */
	private Context context;

	public AppExitDialog(Context context) {
		super(context, R.style.PromptDialog);
		this.context = context;
		View view = PromptViewBean.getPromptView(context);
		setContentView(view);
		PromptViewBean bean = PromptViewBean.getIntance(view);
		bean.titleText.setText("退出");
		bean.contentText.setText("确定要退出淘课助手吗?");
		bean.cancelBtn.setOnClickListener(this);
		bean.defineBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.define_btn) {
			AppManager.getAppManager().AppExit(context);
		}
	}
}
