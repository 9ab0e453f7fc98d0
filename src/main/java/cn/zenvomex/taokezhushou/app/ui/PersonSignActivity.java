/*
 * Lets a logged-in user edit a signature text and submit it to the server. The current text
 * arrives in the "data" extra and is shown in contentText. The submit button (onMore) sends the
 * edited value through ApiClient.editSign. On confirmed success the new text goes back to the
 * caller as the "data" extra with RESULT_OK. Without a stored token the screen instead sends the
 * user to login and finishes.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.EditOnKeyListener;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.annotation.view.ViewInject;

public class PersonSignActivity extends BaseActivity {
 
    private TaokeTokenBean taokeTokenBean;
    @ViewInject(id=R.id.content_text) 
    private TextView contentText;
    /**
     * Holds the incoming text at first, then is overwritten in onMore with what was typed, so the
     * success callback returns exactly the submitted value.
     */
    String signature=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_states);
		init();
	        
	}
	
	private void init(){
		taokeTokenBean = TaokeTokenBean.getInstance(PersonSignActivity.this);
		if(taokeTokenBean.isNull()){
			UITrance.tranceLoginActivity(PersonSignActivity.this);
			PersonSignActivity.this.finish();
		}
		setVisableBtnBlack(View.VISIBLE);
		setVisableBtnMore(View.VISIBLE);
		setTitleContent("个性签名");
		setMoreBtnStyle(R.drawable.btn_submit);
		
		Intent data = getIntent();
		// The extra is cast to String, so a caller must put a String, or nothing (giving null),
		// under "data".
		signature = (String) data.getSerializableExtra("data");
		contentText.setText(signature);
		contentText.addTextChangedListener(new EditOnKeyListener());
	    
		
	}
	
	@Override
	public void onMore(View v) {
		super.onMore(v);
		hideSoftKeyboard();
		signature = contentText.getText().toString();
		ApiClient.editSign(taokeTokenBean.getUid(), taokeTokenBean.getSid(), signature, new ApiClient.ClientAjaxCallback() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().cancel();
				try {
					JSONObject json = JSONObject.parseObject(t);
					String error = json.getString("error");
					// Success needs both error "0" and data "1"; any other data value shows a
					// failure toast and keeps the screen open. Error codes other than "0", "1116"
					// and "1118" only close the wait dialog, with no message.
					if("0".equals(error)){
						String data = json.getString("data");
						if("1".equals(data)){
							Intent data1 = new Intent();
							data1.putExtra("data", signature);
							PersonSignActivity.this.setResult(Activity.RESULT_OK, data1);
							PersonSignActivity.this.hideSoftKeyboard();
							PersonSignActivity.this.finish();
						}else{
							System.out.println("data值不可用！");
							showToast("提交失败");
							return;
						}
					}else if("1116".equals(error) || "1118".equals(error)){
						showToast("请重新登陆");
					}
				} catch (Exception e) {
					showToast("提交失败");
					return;
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				// The wait dialog opened here is closed again in both onSuccess and onFailure.
				getWaitDialog().setMessage("提交");
				getWaitDialog().show();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				showToast("提交失败!");
				System.out.println(t.toString());
			}
		});
	}

	

}
