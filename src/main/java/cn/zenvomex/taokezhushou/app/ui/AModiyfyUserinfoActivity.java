/*
 * Base for screens that edit user info. onModifyUserInfo sends the bean's params with the token's
 * uid and sid through ApiClient.modifyInfo and shows the wait dialog when the request starts. A
 * reply succeeds only when its JSON has error "0" and data "1"; then onModifySuccess runs, which
 * by default returns the bean under "data" with RESULT_OK and finishes. Any other reply, a parse
 * error or a network failure shows a toast instead.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;

import com.alibaba.fastjson.JSONObject;

public abstract class AModiyfyUserinfoActivity extends AIndexActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	protected void onModifyUserInfo(final UserInfoBean bean ){
		ApiClient.modifyInfo(taokeTokenBean.getUid(), taokeTokenBean.getSid(), bean.getParams(), new ApiClient.ClientAjaxCallback(){

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在修改...");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = JSONObject.parseObject(t);
					String error = json.getString("error");
					if("0".equals(error))
					{
						String data = json.getString("data");
						if("1".equals(data))
						{
							onModifySuccess(bean);
						}else{
							showToast("修改失败!");
						}
					}else{
						showToast("修改失败( "+error+" )");
					}
				} catch (Exception e) {
					showToast("修改失败(- 未知错误! -)");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast(t.getMessage());
			}
			
		});
	}
	
	
	/**
	 * Returns the changed bean under "data" with RESULT_OK.
	 */
	protected void onModifySuccess(UserInfoBean bean)
	{
		Intent intent  = new Intent();
		intent.putExtra("data", bean);
		setResult(RESULT_OK, intent);
		finish();
	}
	

}
