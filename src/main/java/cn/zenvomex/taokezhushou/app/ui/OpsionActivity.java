/*
 * Collects feedback text and submits it for the logged-in user. init reads the token and sends the
 * user to login when it reports null, then styles the title bar's more button as a submit button.
 * Pressing it runs onMore, which posts the text through ApiClient.opsion with the token's uid and
 * sid while a wait dialog shows.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 意见反馈
 */
public class OpsionActivity extends BaseActivity {

	@ViewInject(id = R.id.content_text)
	private TextView contentText;

	private TaokeTokenBean taokeTokenBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opsion_activity);
		init();
	}

	private void init() {
		taokeTokenBean = TaokeTokenBean.getInstance(this);
		if (taokeTokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
			finish();
		}
		setVisableBtnBlack(View.VISIBLE);
		setVisableBtnMore(View.VISIBLE);
		setTitleContent("意见反馈");
		setMoreBtnStyle(R.drawable.btn_submit);
	}

	@Override
	public void onMore(View v) {
		super.onMore(v);
		String content = contentText.getText().toString();
		// Empty text and a missing network are both rejected before any request is made, so
		// neither case reaches the server.
		if (TextUtils.isEmpty(content)) {
			showToast("请输入您的宝贵意见在提交");
		} else if (!NetworkUtils.isConnected(this)) {
			showToast(R.string.not_network);
		} else {
			ApiClient.opsion(taokeTokenBean.getUid(), taokeTokenBean.getSid(),
					content, new ApiClient.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("提交");
							getWaitDialog().show();
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							showToast("提交失败!");
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().cancel();
							try {

								// Counts as success only when the response's data field is the
								// string "1". Any other value, a missing field or unparsable JSON
								// all end in the same failure toast and keep the screen open.
								String data = JSONObject.parseObject(t)
										.getString("data");
								if ("1".equals(data)) {
									showToast("谢谢您的反馈!");
									hideSoftKeyboard();
									finish();
								} else {
									showToast("提交失败!");
								}
							} catch (Exception e) {
								showToast("提交失败!");
							}
						}
					});
		}
	}
}
