/*
 * Loads the shared token bean when created; if the bean reports it is null, opens the login screen
 * and finishes this one.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;

import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;

public class AIndexActivity extends BaseActivity {

	protected TaokeTokenBean taokeTokenBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taokeTokenBean = TaokeTokenBean.getInstance(this);
		if(taokeTokenBean.isNull())
		{
			UITrance.tranceLoginActivity(this);
			finish();
		}
	
	}
}
