package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;

import cn.zenvomex.taokezhushou.R;

/**
 * 消息页的提示, shown once on the first visit to the messages tab.
 */
public class MessageTsActivity extends ATsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_ts);
	}
}
