/*
 * Confirms a report before it is made. Either button closes the dialog first; define_btn then
 * calls onJubao when a callback was given.
 */
package cn.zenvomex.taokezhushou.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.PromptViewBean;

/**
 * 举报确认: the define button closes the dialog and calls back onJubao.
 */
public class JubaoDialog extends Dialog implements View.OnClickListener {

	public interface JubaoClack {
		void onJubao();
	}

	private JubaoClack clack;

	public JubaoDialog(Context context, JubaoClack clack) {
		super(context, R.style.DialogPrompt);
		this.clack = clack;
		View view = PromptViewBean.getPromptView(context);
		setContentView(view);
		PromptViewBean bean = PromptViewBean.getIntance(view);
		bean.titleText.setText("举报");
		bean.contentText.setText("确定举报这条内容吗?我们核实后会尽快处理。");
		bean.cancelBtn.setText("取消");
		bean.defineBtn.setText("举报");
		bean.cancelBtn.setOnClickListener(this);
		bean.defineBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// A null callback is allowed; the dialog then only closes.
		if (v.getId() == R.id.define_btn && clack != null) {
			clack.onJubao();
		}
	}
}
