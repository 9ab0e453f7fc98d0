/*
 * Shows the enlist-only prompt layout, with all other behaviour inherited from ATsActivity.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;

import cn.zenvomex.taokezhushou.R;

/**
 * 只针对报名的提示
 *
 */
public class EnlistTsActivity extends ATsActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enlis_ts);
	}
}
