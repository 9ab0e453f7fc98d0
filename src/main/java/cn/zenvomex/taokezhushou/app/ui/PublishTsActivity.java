/*
 * Sets the layout of the prompt-style publish screen; all other behaviour comes from ATsActivity.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;

import cn.zenvomex.taokezhushou.R;

/**
 * 
 * @Description 主动提示的发布
 *
 */
public class PublishTsActivity extends ATsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taoke_publish_ts);
		
	}
}
