/*
 * Shows one image in a PhotoView, chosen by the "data" extra. The keys "backlogo" and "headimg"
 * select bundled drawables. Any other value is loaded as an image URL through UiUtils.loadImage.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;
import android.text.TextUtils;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.common.UiUtils;
import cn.zenvomex.taokezhushou.photoview.PhotoView;

import net.tsz.afinal.annotation.view.ViewInject;

public class PhotoBrowerActivity extends BaseActivity {
	
	@ViewInject(id=R.id.photo_view)
	private PhotoView photoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photobrower);
		init();
	}
	
	private void init(){
		String url = getIntent().getStringExtra("data");
		// A missing or empty extra closes the screen without showing anything.
		if (url== null) {
			finish();
			return;
		}else if(TextUtils.isEmpty(url)){
			finish();
			return;
		}
		if(url.equals("backlogo")){
			photoView.setImageResource(R.drawable.person_bg6);
		}else if(url.equals("headimg")){
			photoView.setImageResource(R.drawable.pic);
		}else{
			UiUtils.loadImage(getAquery(), url, photoView);
		}
	}
	
	

}
