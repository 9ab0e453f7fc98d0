/*
 * Shows the "about us" screen. It reads the installed version name from the package manager into
 * the version label, sets the shared title bar to show only a back button, and opens the vendor
 * website in an external viewer when the web button is tapped.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
	
	@ViewInject(id = R.id.vername_text)
	private TextView versionName;
	@ViewInject(id = R.id.web_btn)
	private Button webBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me);
		// init runs after setContentView because it uses the injected views and the title bar
		// views from that layout.
		init();
	}
	
	private void init() {
	    // 获取packagemanager的实例
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
			versionName.setText("版本:"+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		webBtn.getPaint().setShadowLayer(0f, 2.5f, 2.5f, Color.GRAY); //设置阴影
		setVisableBtnMore(View.GONE);
		setTitleContent("关于我们");
		setVisableBtnBlack(View.VISIBLE);
	}
	
	/**
	 * 打开官方网址
	 */
	public void onWeb(View v) {
		Uri uri = Uri.parse("http://www.vendor.example/");  
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        startActivity(intent);
	}
	
}
