/*
 * Shows a user's profile page. Creation checks the stored token: without one it opens login and
 * finishes, otherwise it reads the target "uid" from the intent and requests that user's info with
 * the session sid and the signed-in uid. On an error value of "0" the data is parsed, using the
 * own-profile parser when the target is the signed-in user, and fills the content view, which
 * stays hidden until then. Other error values become a toast through ErrorCode, and the wait
 * indicator is cleared on every outcome.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.AnalyzeException;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ApiClient.ClientAjaxCallback;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 查看用户信息
 *
 */
public class SeeUserInfoActivity extends BaseActivity {

	@ViewInject(id = R.id.head_img)
	private ImageView mHeadImg;

	@ViewInject(id = R.id.username_btn)
	private Button mNameText;

	@ViewInject(id = R.id.dep_text)
	private TextView mDepText;

	@ViewInject(id = R.id.class_text)
	private TextView mClassText;

	@ViewInject(id = R.id.school_text)
	private TextView mSchoolText;

	@ViewInject(id = R.id.content)
	private View mContentView;

	private TaokeTokenBean tokenBean;

	/**
	 * Id of the user being shown, from the "uid" extra; loadSuccess compares it with the signed-in
	 * uid.
	 */
	private String toUid = "";

	private void showView(UserInfoBean bean) {
		// The content is made visible before the fields are filled.
		mContentView.setVisibility(View.VISIBLE);

		// A failed avatar load is ignored, so the name and text fields still fill.
		try {
			UiUtils.loadImageRound(getAquery(), bean.getHead(), mHeadImg);
		} catch (Exception e) {
		}

		mNameText.setText(bean.getName());
		Drawable drawable;
		// "女" selects the woman icon; any other value, including null, selects the man icon.
		if ("女".equals(bean.getSex())) {
			drawable = getResources().getDrawable(R.drawable.inc_woman);
		} else {
			drawable = getResources().getDrawable(R.drawable.inc_man);
		}

		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());

		// The sex icon is drawn to the right of the name.
		mNameText.setCompoundDrawables(null, null, drawable, null);

		mDepText.setText(bean.getDepartment());
		mClassText.setText(bean.getGrade());
		mSchoolText.setText(bean.getSchool());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);

		init();
	}

	private void init() {
		tokenBean = TaokeTokenBean.getInstance(this);

		if (tokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
			this.finish();
		} else {

			setTitleContent("个人主页");
			setMoreBtnStyle(R.drawable.button_fubu);
			setVisableBtnBlack(View.VISIBLE);
			setVisableBtnMore(View.GONE);
			// Hidden until loadSuccess gets data.
			mContentView.setVisibility(View.GONE);
			toUid = getIntent().getStringExtra("uid");
			getData();
		}
	}

	private void getData() {
		// The token is read again here, so an expired session still sends the user to login.
		tokenBean = TaokeTokenBean.getInstance(this);
		if (tokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
			this.finish();
		} else {
			ApiClient.getUserInfo(tokenBean.getSid(), toUid, tokenBean.getUid(),
					new ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							onLoading();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								JSONObject json = JSONObject.parseObject(t);
								String error = json.getString("error");

								if ("0".equals(error)) {
									// The indicator is cleared before parsing, so a parse failure
									// in loadSuccess does not leave it showing.
									onLoaded();
									String data = json.getString("data");
									loadSuccess(data);
								} else {
									onLoaded();

									showToast(ErrorCode.getCode(error));

								}
							} catch (Exception e) {
								Log.d("API", t, e);
								onLoaded();
								showToast("服务器出现异常!");
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							onLoaded();
							showToast("服务器出错啦!");
						}
					});
		}
	}

	private void loadSuccess(String info) {
		try {
			UserInfoBean bean;
			System.out.println(info);
			// The signed-in user's own page is parsed with parseMyBean, anyone else's with parse.
			if (toUid.equals(tokenBean.getUid())) {
				bean = UserInfoBean.parseMyBean(info);
			} else {
				bean = UserInfoBean.parse(info);
			}

			showView(bean);

		} catch (AnalyzeException e) {
			// When parsing throws AnalyzeException, showView is skipped and the content stays
			// hidden.
			Log.d("API", info, e);
			showToast("服务器错误!");
		}
	}

	private void onLoading() {
		setWiatVisable(View.VISIBLE);
	}

	private void onLoaded() {
		setWiatVisable(View.GONE);
	}
}
