/*
 * Lets the user write a mood text with an optional image and choose social sites to sync, then
 * submits it with ApiClient.sub_add. Picking an image goes through a dialog, then ImageInfoAction
 * for camera or gallery, then onActivityResult, and ends in the getToBitmap callback that stores
 * the bitmap for upload. After the server accepts the post, the image is written into the AQuery
 * cache under the post's URL, and the parsed SignInBean is returned to the caller as the "data"
 * extra with RESULT_OK. MoodListActivity reads that extra and inserts the post at the top of its
 * list.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.EditOnKeyListener;
import cn.zenvomex.taokezhushou.app.action.BindingAction;
import cn.zenvomex.taokezhushou.app.action.ImageInfoAction;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.SignInBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.PhotoUtils;
import cn.zenvomex.taokezhushou.app.dao.SignInDao;
import cn.zenvomex.taokezhushou.app.dialog.DialogFactory;
import cn.zenvomex.taokezhushou.widget.SynchronousSharedView;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.util.AQUtility;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 心情发布
 */
public class MoodPublishActivity extends BaseActivity implements View.OnClickListener, ImageInfoAction.OnBitmapListener {

	/**
	 * The afinal annotation binds this view's click to onBitmap.
	 */
	@ViewInject(id = R.id.iv_camera_cover, click = "onBitmap")
	private View cameraView;
	@ViewInject(id = R.id.mood_text)
	private EditText moodText;
	@ViewInject(id = R.id.mood_img)
	private ImageView moodImage;
	
	// 选择图片
	private Bitmap selectBitmap;
	private ImageInfoAction mImageInfoAction;
	/**
	 * Passed to the share view as its cache key.
	 */
	public static final String SAHRED_CACHE_KEY = "mood_cache_key";
	
	private Dialog modiyHeadDialog;
	private TaokeTokenBean appTokenBean;
	
	
	@ViewInject(id = R.id.synchronous_shejiao)
	private SynchronousSharedView mSharedView;
	
	private String selectPath;
	
	private void initShareView(){
		ClientApp mClientApp = (ClientApp) getApplication();
		UserInfoBean userInfoBean = mClientApp.getUserInfoBean();
		// Without user info the share view gets no binding data.
		if(userInfoBean != null){
			mSharedView.initInfo(this, userInfoBean.getBinding(), SAHRED_CACHE_KEY);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moodpublish1);

		check();
		init();
	}
	
	private void check(){
		appTokenBean = TaokeTokenBean.getInstance(this);
		// finish() only schedules closing, so onCreate still goes on into init().
		if(appTokenBean.isNull()){
			finish();
		}
	}

	private void init() {
		setTitleContent("发布");
		setMoreBtnStyle(R.drawable.btn_submit);
		setVisableBtnMore(View.VISIBLE);
		setVisableBtnBlack(View.VISIBLE);
		mImageInfoAction = new ImageInfoAction(this);
		mImageInfoAction.setOnBitmapListener(this);
		mImageInfoAction.isSelectPhoto = true;
		
		moodText.addTextChangedListener(new EditOnKeyListener());
		
		initShareView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 分享绑定相关的请求交给分享控件处理，其余交给图片选择处理
		switch (requestCode) {
		case BindingAction.REQUEST_CODE_QQWEB:
		case BindingAction.REQUEST_CODE_QQ:
		case BindingAction.REQUEST_CODE_QZONE:
		case BindingAction.REQUEST_CODE_SINA:
		// Also routed to the share view, together with the binding request codes.
		case 32973:
			mSharedView.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			// The camera and gallery results started by ImageInfoAction arrive here and end in
			// getToBitmap.
			mImageInfoAction.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * 摄像头
	 * 
	 * @param v
	 */
	public void onCamera(View v) {
		// Reached from the dialog's buttons through onClick, so modiyHeadDialog has already been
		// built by onBitmap.
		modiyHeadDialog.cancel();
		mImageInfoAction.getCameraPhoto();
	}

	/**
	 * 获取本地图片
	 * 
	 * @param v
	 */
	public void onPicture(View v) {
		modiyHeadDialog.cancel();
		mImageInfoAction.getLocolPhoto();
	}

	public void onCanle(View v) {
		modiyHeadDialog.cancel();
	}

	@Override
	public void onMore(View v) {
		super.onMore(v);
		onPublish();
	}
	


	private void onPublish() {
		String info = moodText.getText().toString();
		
		// TextUtils.isEmpty is true for null or zero length. Whitespace-only text passes, and an
		// image alone is not enough.
		if(TextUtils.isEmpty(info)){
			showToast("请填写内容");
			return;
		}
		if(!NetworkUtils.isConnected(this)){
			// Only warns; the request is still sent.
			showToast("检查网络连接状态");
		}
		
		// selectBitmap is null when no image was picked. The three flags come from the share
		// view's current toggles.
		ApiClient.sub_add(appTokenBean.getUid(), appTokenBean.getSid(), info, selectBitmap, mSharedView.isSynSina(), mSharedView.isSynTenlent(), mSharedView.isSynRenren(), new ApiClient.ClientAjaxCallback(){
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setTitle("提交");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The wait dialog closes before parsing, so it also closes when parsing throws.
				getWaitDialog().cancel();
				try{
					JSONObject json = JSONObject.parseObject(t);
					String error = json.getString("error");
					
					// Error "0" is success, but data "0" still means the post was rejected. Other
					// data is parsed as an object, and a non-object value throws into the catch.
					if("0".equals(error)){
						
						String data = json.getString("data");
						if("0".equals(data)){
							showToast("发表失败!");
						}else{
							SignInBean bean = SignInDao.parse(json.getJSONObject("data"));
							if(bean != null){
								onPublishSuccess(bean);
							}else{
								showToast("提交失败!");
							}
						}
						// Error codes other than the three below end without any toast.
						return;
					}else if("1136".equals(error)){
						showToast("发布心情失败(上传图片失败!)");
					}else if("1123".equals(error)){
						showToast("发布的心情内容不存在!");
					}else if("1118".equals(error)){
						showToast("学校对应信息不对!");
					}
				}catch (Exception e) {
					showToast("（解析失败）");
				}
				
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				showToast("检查网络状态...");
			}
		});
	}

	private void onPublishSuccess(SignInBean bean) {
		if(selectBitmap != null){
			// Storing the bitmap under the post's URL lets an AQuery load of that URL find the
			// image in its cache.
			File file = AQUtility.getCacheFile(AQUtility.getCacheDir(this), bean.getUrl());
			PhotoUtils.savePhotoToSdCard(selectBitmap, file);
		}
		// A new post starts with zero replies and zero praise.
		bean.setRcount("0");
		bean.setPraise("0");
		Intent data = new Intent();
		data.putExtra("data", bean);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * 选择图片
	 * 
	 * @param v
	 */
	public void onBitmap(View v) {
		// Built once and reused. The second argument makes this activity the click listener for
		// its buttons.
		if (modiyHeadDialog == null) {
			modiyHeadDialog = DialogFactory.getHeadDialogInstance(this, this);
			((TextView) (modiyHeadDialog.findViewById(R.id.title))).setText("选择图片");
		}
		modiyHeadDialog.show();
	}

	@Override
	public void getToBitmap(String path, Bitmap bm) {
		// 接收选中的图片
		this.selectPath = path;
		this.selectBitmap = bm;
		// A null bitmap leaves the old preview in place, but selectBitmap is still cleared, so the
		// next publish sends no image.
		if (selectBitmap != null) {
			moodImage.setImageBitmap(selectBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the three buttons of the image dialog.
		switch (v.getId()) {
		case R.id.camera_btn:
			onCamera(v);
			break;
		case R.id.picture_btn:
			onPicture(v);
			break;
		case R.id.canle_btn:
			onCanle(v);
			break;
		}
	}

	
}
