package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.EditOnKeyListener;
import cn.zenvomex.taokezhushou.app.action.ImageInfoAction;
import cn.zenvomex.taokezhushou.app.api.AnalyzeException;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.ScreenUtils;
import cn.zenvomex.taokezhushou.app.common.TempInfo;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 点橙我的页面
 */
public class TabMeActivity extends BaseActivity implements View.OnClickListener, 
	IndexTabActivity.OnHandlerListener, ImageInfoAction.OnBitmapListener{
	
	@ViewInject(id = R.id.set_tag)
	private TextView setText;
	@ViewInject(id = R.id.set_linear)
	private LinearLayout setLinear;
	@ViewInject(id = R.id.scrollView)
	private ScrollView scrollView;
	@ViewInject(id = R.id.nickname_edit)
	private TextView mNickNameEdit;
	@ViewInject(id = R.id.nickname_text)
	private TextView mNickNameText;
	@ViewInject(id = R.id.sex_text)
	private TextView mSexText;
	@ViewInject(id = R.id.sex_radiogroup)
	private RadioGroup mSexGroup;
	@ViewInject(id = R.id.sex_man_radio)
	private RadioButton mSexManBtn;
	@ViewInject(id = R.id.sex_woman_radio)
	private RadioButton mSexWomanBtn;
	@ViewInject(id = R.id.dep_text)
	private TextView mDepText;
	@ViewInject(id = R.id.class_text)
	private TextView mClassText;
	@ViewInject(id = R.id.school_text)
	private TextView mSchoolText;
	@ViewInject(id = R.id.phone_text)
	private TextView mPhoneText;
	@ViewInject(id = R.id.upload_head_text)
	private TextView uploadHeadText;
	@ViewInject(id = R.id.head_img)
	private ImageView mHeadImg;
	@ViewInject(id = R.id.auth_logo)
	private ImageView mAuthLogo;
	@ViewInject(id = R.id.autn_name_text)
	private TextView mAuthNameText;
	@ViewInject(id = R.id.autn_state_text)
	private TextView authStateText;
	
	private UserInfoBean mUserInfoBean;
	
	private ImageInfoAction mHeadAction;
	
	private boolean isEdit = false;
	
	private AlertDialog modiyHeadDialog;
	private TaokeTokenBean tokenBean;
	
	private ClientApp.ModifyInfoState modifyInfoState;
	
	public static final int GRADE_COUNT = 5;// 可选择的年级数

	private AlertDialog depDialog, classDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_info_activity);
		IndexTabActivity.tabHander.addListeners("request_modify_info", this);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK == resultCode) {
			mHeadAction.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void init() {
		tokenBean = TaokeTokenBean.getInstance(this);
		if(tokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
			finish();
		} else {
			ClientApp app = (ClientApp) getApplication();
			mUserInfoBean = app.getUserInfoBean();
			if (mUserInfoBean == null) {
				UITrance.tranceLoginActivity(this);
				finish();
			} else {
				mNickNameEdit.addTextChangedListener(new EditOnKeyListener());
				mSchoolText.setMaxWidth(ScreenUtils.getScreenWidth(this)
						- getResources().getDimensionPixelSize(R.dimen.dex_width));
				setTitleContent("个人信息");
				initInfo(mUserInfoBean);
				
				mHeadImg.setOnClickListener(this);
				mHeadAction = new ImageInfoAction(this);
				mHeadAction.setOnBitmapListener(this);
			}
		}
	}
	
	private void initInfo(UserInfoBean userInfoBean) {
		mNickNameText.setText(userInfoBean.getName());
		mSexText.setText(userInfoBean.getSex());
		mDepText.setText(userInfoBean.getDepartment());
		mClassText.setText(userInfoBean.getGrade());
		mSchoolText.setText(userInfoBean.getSchool());
		mPhoneText.setText(userInfoBean.getPhone());
		String loginType = TempInfo.get(this, "loginType");
		if("sinaId".equals(loginType)) {
			mAuthLogo.setImageResource(R.drawable.sina_logo);
			mAuthNameText.setText("新浪微博");
			authStateText.setText("(已绑定)");
		}
		if(TextUtils.isEmpty(userInfoBean.getHead())) {
			uploadHeadText.setVisibility(View.VISIBLE);
			mHeadImg.setImageDrawable(getResources().getDrawable(R.drawable.inc_loding_head));
		} else {
			uploadHeadText.setVisibility(View.GONE);
			try {
				UiUtils.loadImageRound(getAquery(), userInfoBean.getHead(), mHeadImg);
			} catch (Exception e) {}
		}
	}

	// 修改头像
	private void onModifyHead() {
		if(modiyHeadDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.modify_head_view, null);
			builder.setTitle("修改头像").setView(view);
			modiyHeadDialog = builder.create();
		}
		modiyHeadDialog.show();
	}
	
	/**
	 * 照相
	 * @param view
	 */
	public void onCamera(View view) {
		modiyHeadDialog.cancel();
		mHeadAction.getCameraPhoto();
	}

	/**
	 * 选择本地图片
	 * @param view
	 */
	public void onPicture(View view) {
		modiyHeadDialog.cancel();
		mHeadAction.getLocolPhoto();
	}
	
	/**
	 * 取消修改头像
	 * @param view
	 */
	public void onCanle(View view) {
		modiyHeadDialog.cancel();
	}
	
	/**
	 * 查看设置
	 * @param view
	 */
	public void onSet(View view) {
		UITrance.tranceSetActivity(this);
	}
	
	/**
	 * 提交更改
	 * @param v
	 */
	public void onModify(View v) {
		TaokeTokenBean tokenBean = TaokeTokenBean.getInstance(this);
		if(tokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
		} else {
			try {
				final UserInfoBean tempBean = mUserInfoBean.clone();
				String sex = "";
				if(mSexManBtn.isChecked()) {
					sex = "男";
				} else {
					sex = "女";
				}
				String dep = mDepText.getText().toString();
				String mClass = mClassText.getText().toString();
				String nickName = mNickNameEdit.getText().toString();
				String sn = (String) mDepText.getTag();
				if(TextUtils.isEmpty(nickName.trim())) {
					mNickNameEdit.setText("");
					showToast("昵称不能为空");
				} else {
					tempBean.setDepartment(dep);
					tempBean.setGrade(mClass);
					tempBean.setName(nickName);
					tempBean.setSex(sex);
					initInfo(tempBean);
					Map<String, String> params = new HashMap<String, String>();
					params.put("name", nickName);
					params.put("sex", sex);
					params.put("department", dep);
					params.put("grade", mClass);
					params.put("sn", sn);
					ApiClient.modifyInfo(tokenBean.getUid(), tokenBean.getSid(), params, 
							new ApiClient.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							startLogin();
						}
						
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								JSONObject json = JSONObject.parseObject(t);
								String error = json.getString("error");
								if("0".equals(error)) {
									final String data = json.getString("data");
									if("1".equals(data)) {
										showToast("修改成功!");
										modifySuccess(tempBean);
									} else if("0".equals(data)) {
										showToast("修改失败!");
									} else {
										showToast("出现未知错误码!");
									}
								} else {
									showToast(ErrorCode.getCode(error));
								}
							} catch (Exception e) {
								Log.d("API", "修改个人信息失败!", e);
								showToast("服务器出现异常!");
							}
							changeLogin();
						}
						
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							showToast("服务器出错啦!");
							changeLogin();
						}
					});
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				showToast("修改失败!");
				closeEdit();
			}
		}
	}

	@Override
	public void onMore(View v) {
		super.onMore(v);
		if(isEdit) {
			onModify(v);
		} else {
			openEdit();
		}
	}

	/**
	 * 修改年级的点击事件
	 * @param view
	 */
	public void onClass(View view) {
		if(isEdit) {
			if (classDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("选择年级");
				String [] grades = new String[GRADE_COUNT];
				int year = Calendar.getInstance().get(Calendar.YEAR);
				for(int i = 0; i < grades.length; ++i) {
					grades[i] = (year-i) + " 级";
				}
				final ArrayAdapter<String> array = new ArrayAdapter<String>(this, R.layout.list_text_item, grades);
				builder.setAdapter(array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mClassText.setText(array.getItem(which));
					}
				});
				classDialog = builder.create();
			}
			classDialog.show();
		}
	}

	/**
	 * 修改院系的点击事件
	 * @param view
	 */
	public void onDep(View view) {
		if(isEdit) {
			if (depDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("选择院系");
				final ArrayAdapter<UserInfoBean.Department> array = new ArrayAdapter<UserInfoBean.Department>(this, 
						R.layout.list_text_item, mUserInfoBean.getDep());
				builder.setAdapter(array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDepText.setText(array.getItem(which).getName());
						mDepText.setTag(array.getItem(which).getSn());
					}
				});
				depDialog = builder.create();
			}
			depDialog.show();
		}
	}
	
	@Override
	public void onBlack(View v) {
		initInfo(mUserInfoBean);
		closeEdit();
	}
	
	private void modifySuccess(UserInfoBean bean) {
		initInfo(bean);
		closeEdit();
		mUserInfoBean = bean;
		try {
			UserInfoBean.saveMyBean(this, bean);
		} catch (AnalyzeException e) {
			e.printStackTrace();
		}
		ClientApp app = (ClientApp)getApplication();
		app.setUserInfoBean(bean);
	}

	private void openEdit() {
		setMoreBtnStyle(R.drawable.btn_submit);
		setText.setVisibility(View.GONE);
		setLinear.setVisibility(View.GONE);
		setVisableBtnBlack(View.VISIBLE);
		setTitleContent("修改个人信息");
		IndexTabActivity.getIntance().hideTab();
		
		isEdit = true;
		mSexGroup.setVisibility(View.VISIBLE);
		mSexText.setVisibility(View.GONE);
		if("女".equals(mUserInfoBean.getSex())) {
			mSexWomanBtn.setChecked(true);
		} else {
			mSexManBtn.setChecked(true);
		}
		mNickNameEdit.setText(mUserInfoBean.getName());
		mNickNameEdit.setVisibility(View.VISIBLE);
		mNickNameText.setVisibility(View.GONE);
		scrollView.scrollTo(0, 0);
	}

	private void closeEdit() {
		setMoreBtnStyle(R.drawable.button_edit_info);
		setText.setVisibility(View.VISIBLE);
		setLinear.setVisibility(View.VISIBLE);
		setVisableBtnBlack(View.GONE);
		setTitleContent("个人信息");
		IndexTabActivity.getIntance().showTab();
		
		isEdit = false;
		hideSoftKeyboard();
		mSexGroup.setVisibility(View.GONE);
		mSexText.setVisibility(View.VISIBLE);
		mNickNameEdit.setVisibility(View.GONE);
		mNickNameText.setVisibility(View.VISIBLE);
		
		// 再关闭之后执行未完成的操作
		executeModifyAction();
	}

	private void executeModifyAction() {
		if(modifyInfoState !=null && modifyInfoState.getAction().equals("publish_taoke")) {
	         UITrance.tranceTabTaoke();
	         Message msg = new Message();
				msg.what = -1;
				msg.obj = modifyInfoState.getAction();
				IndexTabActivity.tabHander.sendMessage(msg);
	         modifyInfoState = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode && isEdit) {
			onBlack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void getUserInfoSuccess(String info) {
		super.getUserInfoSuccess(info);
		changeLogin();
	}
	
	protected void startLogin() {
		setWiatVisable(View.VISIBLE);
	}
	
	@Override
	protected void changeLogin() {
		setWiatVisable(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v == mHeadImg) {
			onModifyHead();
		}
	}

	@Override
	public void getToBitmap(String path, final Bitmap bm) {
		if(bm != null) {
			ApiClient.uploadHead(tokenBean.getUid(), 
					tokenBean.getSid(), bm, new ApiClient.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("上传头像");
							getWaitDialog().show();
						}
						
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().cancel();
							try {
								JSONObject json = JSONObject.parseObject(t);
								final String error = json.getString("error");
								if("0".equals(error)) {
									JSONObject data = json.getJSONObject("data");
									final String urlString = data.getString("url");
									mHeadImg.setImageBitmap(bm);
									try {
										System.out.println("url:"+urlString);
										getAquery().recycle(mHeadImg).image(urlString, true, true);
									} catch (Exception e) {}
									mUserInfoBean.setHead(urlString);
									ClientApp clientApp = (ClientApp) getApplication();
									clientApp.setUserInfoBean(mUserInfoBean);
									UserInfoBean.saveMyBean(TabMeActivity.this, mUserInfoBean);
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

	@Override
	public void excute(Message msg) {
		modifyInfoState = getClientApp().getModifyInfoState();
		if(modifyInfoState != null && modifyInfoState.isModify()) {
			openEdit();
		}
	}
	
}
