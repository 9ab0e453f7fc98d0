/*
 * Bare BaseActivity whose onTs click handler only finishes the screen.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;
import android.view.View;

public class ATsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void onTs(View v) {
		finish();
	}
}
