/*
 * Collects the fields of a course plan, checks them and posts them to the server, closing with the
 * result handed back to the caller. init runs first and, with no stored token, sends the user to
 * login and closes at once. onProfit and onTime fill the two read-only fields: the first from a
 * string-array dialog, the second through a selection screen whose answer arrives in
 * onActivityResult. onPublish then validates every field, copies them into mPublishBean with the
 * token's sid and uid, and sends the request. On a success reply, publishSuccess returns the
 * created item to the caller.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.EditOnKeyListener;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.LoginType;
import cn.zenvomex.taokezhushou.app.bean.PublishBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.SinaUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.annotation.view.ViewInject;

public class PublishActivity extends BaseActivity {

	@ViewInject(id = R.id.class_name_edit)
	private EditText mClassNameEdit;

	@ViewInject(id = R.id.profit_text)
	private TextView mProfitText;

	@ViewInject(id = R.id.time_text)
	private TextView mTimeText;

	@ViewInject(id = R.id.address_edit)
	private EditText mAddressEdit;

	@ViewInject(id = R.id.rep_edit)
	private EditText mRepEdit;
	/**
	 * Built on the first onProfit call and reused afterwards, so the adapter and listener are
	 * created only once.
	 */
	private AlertDialog mProfitDialog;
	/**
	 * A single bean per screen; every onPublish overwrites all eight fields before sending, so
	 * values from an earlier failed attempt do not linger.
	 */
	private PublishBean mPublishBean;
	private EditOnKeyListener textChangeListener;
	/**
	 * Supplies the sid and uid that onPublish puts into the request.
	 */
	private TaokeTokenBean tokenBean;
	/**
	 * Sent with the time selection request and matched in onActivityResult to tell that reply from
	 * others.
	 */
	private static final int REQUEST_CODE = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_activity);
		init();
	}

	/**
	 * Without a stored token the user is sent to login and this form closes.
	 */
	private void init() {
		tokenBean = TaokeTokenBean.getInstance(this);
		if (tokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
			finish();
		} else {
			setTitleContent("发布");
			setVisableBtnBlack(View.VISIBLE);
			setVisableBtnMore(View.GONE);
			mPublishBean = new PublishBean();
			textChangeListener = new EditOnKeyListener();
			mAddressEdit.addTextChangedListener(textChangeListener);
			mRepEdit.addTextChangedListener(textChangeListener);
			mClassNameEdit.addTextChangedListener(textChangeListener);
		}
	}

	/**
	 * Parses the server's data string into a TaokeBean. If parsing gives null, the caller still
	 * gets RESULT_OK, but with a null Intent and no "data" extra.
	 */
	private void publishSuccess(String bean_json) {
		TaokeBean bean = TaokeBean.parsesBean(bean_json);
		Intent data = null;
		if (bean != null) {
			data = new Intent();
			data.putExtra("data", bean);
		}
		// 新浪分享
		String type = LoginType.getLoginType(getBaseContext());
		// A Weibo post is sent only when the stored login type is "sinaId"; other login types go
		// straight to returning the result.
		if ("sinaId".equals(type)) {
			SinaUtils.sendPublishWeibo(this);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 选择回报事件
	 * 
	 * @param v
	 */
	public void onProfit(View v) {
		if (mProfitDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String[] profits = getResources()
					.getStringArray(R.array.profits);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_text_item, profits);
			builder.setTitle("选择回报").setAdapter(adapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 选中那个
							mProfitText.setText(adapter.getItem(which));
						}
					});
			mProfitDialog = builder.create();
		}
		mProfitDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			if (REQUEST_CODE == requestCode && data != null) {
				String selectDate = data.getStringExtra("selectDate");
				String className = data.getStringExtra("className");
				// The label is stored as "date className". For example, selectDate "D" and
				// className "C" give "D C", which onPublish splits back into date "D" and class
				// time "C".
				mTimeText.setText(selectDate + " " + className);
			}
		}
	}

	/**
	 * 选择时间
	 * 
	 * @param v
	 */
	public void onTime(View v) {
		UITrance.tranceTaokeTimeSelectActivity(this, REQUEST_CODE);
	}

	/**
	 * 发布
	 * 
	 * @param v
	 */
	public void onPublish(View v) {
		// The network check comes before field validation, so an offline user sees only the
		// network toast.
		if (!NetworkUtils.isConnected(this)) {
			showToast(R.string.not_network);
			return;
		}
		String className = mClassNameEdit.getText().toString().trim();
		String profit = mProfitText.getText().toString().trim();
		String time = mTimeText.getText().toString().trim();
		String address = mAddressEdit.getText().toString().trim();
		String rep = mRepEdit.getText().toString().trim();
		// Fields are checked in screen order. The first empty one shows its own message and stops,
		// so only one toast appears per attempt.
		if (TextUtils.isEmpty(className)) {
			showToast("请填写课程名!");
			return;
		} else if (TextUtils.isEmpty(profit)) {
			showToast("请选择回报!");
			return;
		} else if (TextUtils.isEmpty(time)) {
			showToast("请选择上课的时间!");
			return;
		} else if (TextUtils.isEmpty(address)) {
			showToast("请输入地点!");
			return;
		} else if (TextUtils.isEmpty(rep)) {
			showToast("请输入补充内容!");
			return;
		}
		// Relies on the "date className" label written by onActivityResult: index 0 is the class
		// date and index 1 the class time.
		String[] times = time.split(" ");
		String classdate = times[0];
		String classTime = times[1];
		mPublishBean.setAdd(address);
		mPublishBean.setClassdate(classdate);
		mPublishBean.setClasstime(classTime);
		mPublishBean.setCourse(className);
		mPublishBean.setSid(tokenBean.getSid());
		mPublishBean.setUid(tokenBean.getUid());
		// The chosen profit is sent as rep, and the supplement text from mRepEdit is sent as
		// intro.
		mPublishBean.setRep(profit);
		mPublishBean.setIntro(rep);

		// The wait dialog opens in onStart and is cancelled first in both onSuccess and onFailure,
		// so it closes whatever the reply.
		ApiClient.publishPlan(mPublishBean, null, null, null,
				new ApiClient.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("发布");
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();
						try {
							JSONObject json = JSONObject.parseObject(t);
							String error = json.getString("error");
							// Error "0" means the call was accepted. Even then, data "0" means the
							// plan was not published; any other data is the created item's JSON.
							if ("0".equals(error)) {
								String data = json.getString("data");
								if ("0".equals(data)) {
									showToast("发布失败!");
								} else {
									showToast("发布成功!");
									publishSuccess(data);
								}
							} else {
								showToast(ErrorCode.getCode(error));
							}
						} catch (Exception e) {
							showToast(R.string.service_exception);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						showToast(R.string.service_error);
					}
				});
	}
}
