/*
 * Final registration step: the user picks a grade, which is written into the RegisterBean passed
 * in, and the register request is sent. A successful response is parsed into the shared
 * TaokeTokenBean. If a token is present, the user's info is fetched, and once that succeeds the
 * index tab opens and an exit broadcast is sent. Every failure path shows a toast and cancels the
 * wait dialog through changeLogin. A confirmation dialog is also built, and its confirm button
 * starts the same request.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.AnalyzeException;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.PromptViewBean;
import cn.zenvomex.taokezhushou.app.bean.RegisterBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择年级
 * 注册完成后回到主界面
 *
 */
public class GradeSelectActivity extends ARegisterActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	private List<String> datas;
	private ArrayAdapter<String> adapter;
	private RegisterBean registerBean;
	private Dialog promptDialog;
	@ViewInject(id=R.id.base_list)
	private ListView listView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dep_layout);
		init();
	}
	private void init(){
		// Precondition: the launching intent must carry the RegisterBean under "data", because
		// onItemClick writes the grade into it.
		registerBean = (RegisterBean) getIntent().getSerializableExtra("data");
		setVisableBtnBlack(View.VISIBLE);
		setVisableBtnMore(View.GONE);
		setTitleContent("选择年级");
		datas = new ArrayList<String>();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Five labels, newest first: for year Y the list is Y级, Y-1级, Y-2级, Y-3级 and Y-4级.
		for(int i = 0;i<5;i++){
			datas.add((year-i)+"级");
		}
		adapter = new ArrayAdapter<String>(this, R.layout.list_text_item, datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// Both dialog buttons route through onClick.
		promptDialog = new Dialog(this,R.style.PromptDialog);
		View view = PromptViewBean.getPromptView(this);
		PromptViewBean bean = PromptViewBean.getIntance(view);
		promptDialog.setContentView(view);
		bean.titleText.setText("注册");
		bean.defineBtn.setText("确认注册");
		bean.cancelBtn.setText("取消");
		bean.contentText.setText("学校名称和手机号注册后不能进行修改!");
		bean.defineBtn.setOnClickListener(this);
		bean.cancelBtn.setOnClickListener(this);
	}
	@Override
	public void onNext(View v) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String grade = adapter.getItem(position);
		// The label is stored exactly as it appears in the list.
		registerBean.setGrade(grade);
		startRegister();
	}
	/**
	 * 开始注册
	 */
	private void startRegister(){
		// onStart shows the wait dialog. The error branches cancel it, while the success branch
		// leaves it to registerSuccess.
		ApiClient.register(registerBean.getParams(), new ApiClient.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				loading();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				TaokeTokenBean bean = TaokeTokenBean.getInstance(GradeSelectActivity.this);
				try {
					bean.parse(t);
					registerSuccess();
				}catch (AnalyzeException e) {
					// An AnalyzeException carries a server code in its message, which ErrorCode
					// turns into the toast text; any other exception gets a generic message.
					String code = e.getMessage();
					showToast(ErrorCode.getCode(code));
					changeLogin();
					Log.d(TAG, t,e);
				}
				catch (Exception e) {
					Log.d(TAG, t,e);
					showToast("服务器出现异常");
					changeLogin();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast("服务器出错啦");
				changeLogin();
			}
		});
	}
	@Override
	protected void getUserInfoSuccess(String info) {
		// The info argument is not used. Reaching here opens the index tab with -1 and sends the
		// exit broadcast.
		UITrance.tranceIndexTabActivity(mActivity,-1);
		sendBroadcast(new Intent(BROADCASE_EXIT_ACTION));
	}
	/**
	 * 注册成功
	 */
	private void registerSuccess(){
		TaokeTokenBean bean = TaokeTokenBean.getInstance(this);
		// Reads the token that parse just stored; only a non-empty token leads on to fetching user
		// info.
		if(!bean.isNull()){//登陆口令不为空 获取个人信息
			getMyUserInfo(bean);
		}else{//注册成功但登陆口令为空
			showToast("逃课应用发生未知错误!");
			changeLogin();
		}
	}
	private void loading(){
		getWaitDialog().setMessage("注册");
		getWaitDialog().show();
	}
	/**
	 * 取消注册
	 */
	protected void changeLogin(){
		getWaitDialog().cancel();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Confirm closes the dialog before starting the request; any other id is ignored.
		case R.id.define_btn:
			promptDialog.cancel();
			startRegister();
			break;
		case R.id.cancel_btn:
			promptDialog.cancel();
			break;
		default:
			break;
		}
	}
}
