/*
 * A row of three invite buttons inflated from a layout; each click picks the matching invite
 * screen class and starts it. The starting context is the activity given to initActivity, else the
 * view's own context. A context that is not an activity gets the new-task flag, which Android
 * requires when starting an activity from outside one.
 */
package cn.zenvomex.taokezhushou.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.ui.shared.RenrenSharedActivity;
import cn.zenvomex.taokezhushou.app.ui.shared.SinaSharedActivity;
import cn.zenvomex.taokezhushou.app.ui.shared.TencentSharedActivity;

/**
 * 邀请好友: one button each for the Sina, Tencent and Renren invite screens, started from the
 * activity given to initActivity (the tab host when there is one).
 */
public class SynchronousShareButton extends LinearLayout implements View.OnClickListener {

	private Activity activity;

	public SynchronousShareButton(Context context) {
		super(context);
		init(context);
	}

	public SynchronousShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.synchronous_share_button, this, true);
		findViewById(R.id.invite_sina_btn).setOnClickListener(this);
		findViewById(R.id.invite_tencent_btn).setOnClickListener(this);
		findViewById(R.id.invite_renren_btn).setOnClickListener(this);
		// Inside an activity the view works without initActivity; a later call to it replaces this
		// value.
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
	}

	public void initActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Class<?> screen;
		switch (v.getId()) {
		case R.id.invite_sina_btn:
			screen = SinaSharedActivity.class;
			break;
		case R.id.invite_tencent_btn:
			screen = TencentSharedActivity.class;
			break;
		case R.id.invite_renren_btn:
			screen = RenrenSharedActivity.class;
			break;
		default:
			// Clicks from any other view start nothing.
			return;
		}
		Context context = activity != null ? activity : getContext();
		Intent intent = new Intent(context, screen);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
