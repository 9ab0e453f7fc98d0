/*
 * Shows and edits the logged-in user's profile. init loads the token and the UserInfoBean held by
 * ClientApp, sends the user to login if either is missing, and builds the head-image, binding and
 * unbinding actions; showInfo then fills the fields. Edits happen in other screens started with
 * the request codes below, and onActivityResult writes each returned value into mUserInfoBean and
 * passes it to changeUserInfo, which redraws, saves locally, updates ClientApp and starts the
 * update service. A photo picked for the head arrives in getToBitmap, which uploads it.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.action.BindingAction;
import cn.zenvomex.taokezhushou.app.action.ImageInfoAction;
import cn.zenvomex.taokezhushou.app.action.TaokeBindingAction;
import cn.zenvomex.taokezhushou.app.action.UnBindingAction;
import cn.zenvomex.taokezhushou.app.api.AnalyzeException;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.BindingBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.PackageUtils;
import cn.zenvomex.taokezhushou.app.common.PhotoUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.common.UiUtils;
import cn.zenvomex.taokezhushou.app.dialog.DialogFactory;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.util.AQUtility;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 个人信息页面
 * 
 */
@SuppressWarnings("deprecation")
public class PersonActivity extends AIndexActivity implements
		ImageInfoAction.OnBitmapListener, View.OnClickListener {
	/**
	 * Request codes for the edit screens, matched in onActivityResult's switch; a value equal to
	 * another case label there, including the platform authorization codes, would not compile.
	 */
	public static final int MODIFYUSERNAME_REQUEST = 10;
	public static final int MODIFYCLASS_REQUEST = 11;
	public static final int MODIFYDEP_REQUEST = 12;
	public static final int CREDIT_REQUEST_CODE = 1001;
	public static final int MODIFYUSERPHONE_REQUEST = 1002;
	public static final int MODIFYUSERSCHOOL_REQUEST = 1003;
	public static final int MODIFYPERSONPAGE_REQUEST = 1004;
	public static final int MODIFYSIGN_REQUEST = 1005; // 修改签名请求码

	/**
	 * Label texts shown in each social row for the bound and unbound states.
	 */
	private static String SHEJIAO_BUILD_T = "已绑定";
	private static String SHEJIAO_BUILD_F = "未绑定";
	private TaokeTokenBean tokenBean;
	@ViewInject(id = R.id.img_new)
	private ImageView imgNewVeserion;
	/**
	 * 昵称栏
	 */
	@ViewInject(id = R.id.nickname_text)
	private TextView mNickNameText;
	/**
	 * 性别栏
	 */
	@ViewInject(id = R.id.sex_text)
	private TextView mSexText;
	/**
	 * 系部栏
	 */
	@ViewInject(id = R.id.dep_text)
	private TextView mDepText;
	@ViewInject(id = R.id.class_text)
	private TextView mClassText;
	@ViewInject(id = R.id.school_text)
	private TextView mSchoolText;
	/**
	 * 手机联系栏
	 */
	@ViewInject(id = R.id.phone_text)
	private TextView mPhoneText;

	@ViewInject(id = R.id.person_sign)
	private TextView mSignText;

	@ViewInject(id = R.id.head_img)
	private ImageView mHeadImg;
	/**
	 * 用户信息bean
	 */
	private UserInfoBean mUserInfoBean;
	private ImageInfoAction mHeadAction;

	/**
	 * 新浪 qq 人人 选择栏
	 */
	@ViewInject(id = R.id.btn_sina_shejiao)
	private Button incSinaBuild;

	@ViewInject(id = R.id.btn_tenlent_shejiao)
	private Button incTenlentBuild;

	@ViewInject(id = R.id.btn_renren_shejiao)
	private Button incRenrenBuild;

	/**
	 * 箭头指示器
	 */
	@ViewInject(id = R.id.jiantou_sina)
	private ImageView sinaJianTou;
	@ViewInject(id = R.id.jiantou_tenlent)
	private ImageView tenlentJianTou;
	@ViewInject(id = R.id.jiantou_renren)
	private ImageView renrenJianTou;

	@ViewInject(id = R.id.text_sina_auth_state)
	private TextView sinaAuthState;

	@ViewInject(id = R.id.text_tenlent_auth_state)
	private TextView tenlentAuthState;

	@ViewInject(id = R.id.text_renren_auth_state)
	private TextView renrenAuthState;

	private LinearLayout manLayout;
	private ImageView manCheckBox;
	private LinearLayout womanLayout;
	private ImageView womanCheckBox;
	private Dialog sexDialog;
	private Dialog modiyHeadDialog;
	private BindingAction mBindingAction;
	private UnBindingAction mUnBindingAction;
	/**
	 * Points at the live instance: set in onCreate and cleared in onDestroy. onModifyPhone,
	 * onModifySchool and onModifySign pass it as the starting activity, and it is non-null only
	 * while this screen exists.
	 */
	public static PersonActivity self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person);
		self = this;
		init();
		// init can finish the activity without loading a bean, so showInfo runs only when one was
		// found.
		if (mUserInfoBean != null) {
			showInfo(mUserInfoBean);
		}
	}

	@Override
	protected void onDestroy() {
		self = null;
		super.onDestroy();
	}

	public void showInfo(UserInfoBean mUserInfoBean) {
		// The bean is stored first, so later edits and button handlers act on the same object that
		// is displayed.
		this.mUserInfoBean = mUserInfoBean;
		mNickNameText.setText(mUserInfoBean.getName());
		mSexText.setText(mUserInfoBean.getSex());
		mDepText.setText(mUserInfoBean.getDepartment());
		mClassText.setText(mUserInfoBean.getGrade());
		mSchoolText.setText(mUserInfoBean.getSchool());
		mPhoneText.setText(mUserInfoBean.getPhone());
		mSignText.setText(mUserInfoBean.getSignature());
		// A failure while loading the head image is swallowed so the rest of the profile still
		// displays.
		try {
			UiUtils.loadImageRound(getAquery(), mUserInfoBean.getHead(),
					mHeadImg);
		} catch (Exception e) {
		}
		checkShejiao(mUserInfoBean);
		// MindanActivity's share view is refreshed whenever this screen redraws, but only while
		// that screen is alive.
		if (MindanActivity.self != null) {
			MindanActivity.self.initShareView();
		}
	}

	// 社交应用绑定检测
	private void checkShejiao(UserInfoBean mUserInfoBean) {
		// A missing BindingBean leaves all three rows as laid out. For each platform, "1" or "0"
		// counts as bound and anything else, including null, as unbound; for example qq="0" gives
		// the bound style and qq="" the unbound one.
		BindingBean bBindingBean = mUserInfoBean.getBinding();
		if (bBindingBean != null) {
			// QQ检测
			String isQQ = bBindingBean.getQq();
			if ("1".equals(isQQ) || "0".equals(isQQ)) {
				setTenlentBuildStyle();
			} else {
				setUnTenlentBuildStyle();
			}
			// 新浪微博检测
			String isSina = bBindingBean.getSina();
			if ("1".equals(isSina) || "0".equals(isSina)) {
				setSinaBuildStyle();
			} else {
				setUnSinaBuildStyle();
			}
			// 人人检测
			String isRenren = bBindingBean.getRenren();
			if ("1".equals(isRenren) || "0".equals(isRenren)) {
				setRenrenBuildStyle();
			} else {
				setUnRenrenBuildStyle();
			}
		}

	}

	/**
	 * 已绑定新浪微博的样式
	 */
	private void setSinaBuildStyle() {
		incSinaBuild.setSelected(true);
		sinaAuthState.setText(SHEJIAO_BUILD_T);
		setJaintouVisibility(sinaJianTou, "sinaId");
	}

	private void setUnSinaBuildStyle() {
		incSinaBuild.setSelected(false);
		sinaAuthState.setText(SHEJIAO_BUILD_F);
		sinaJianTou.setVisibility(View.VISIBLE);
	}

	/**
	 * 当绑定的应用与正在登录的应用相同时不显示箭头
	 * 
	 * @param view
	 * @param type
	 */
	private void setJaintouVisibility(View view, String type) {
		// Rereads the token on every call. The type string is the same key used with onUnbind
		// ("sinaId", "QQ", "renren"); the arrow is hidden when isMainUser reports true for that
		// type and shown otherwise.
		TaokeTokenBean tokenBean = TaokeTokenBean.getInstance(this);
		if (tokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
			finish();
		} else if(tokenBean.isMainUser(type)){
			view.setVisibility(View.INVISIBLE);
		}else {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 新浪绑定成功
	 */
	private void sinaBuildSuccess() {
		// After the binding action succeeds, the bean is read back from ClientApp and passed to
		// modifyUserinfo, which saves it and redraws the screen.
		setSinaBuildStyle();// 改变新浪绑定栏的样式
		ClientApp mClientApp = (ClientApp) getApplication();
		mUserInfoBean = mClientApp.getUserInfoBean();// 得到用户的Bean
		modifyUserinfo(mUserInfoBean);
	}

	/**
	 * 重新绑定用户信息
	 * 
	 * @param infoBean
	 */
	private void modifyUserinfo(UserInfoBean infoBean) {
		// Unlike changeUserInfo, this does not start the update service. A failed local save is
		// only logged, and the screen still redraws.
		ClientApp mClientApp = (ClientApp) getApplication();
		mClientApp.setUserInfoBean(infoBean);
		try {
			UserInfoBean.saveMyBean(this, infoBean);
		} catch (AnalyzeException e) {
			e.printStackTrace();
		}
		showInfo(infoBean);
	}

	/**
	 * 已绑定腾讯的样式
	 */
	private void setTenlentBuildStyle() {
		incTenlentBuild.setSelected(true);
		// 判断当前已经绑定的是不是正在登录平台
		setJaintouVisibility(tenlentJianTou, "QQ");
		tenlentAuthState.setText(SHEJIAO_BUILD_T);
	}

	private void setUnTenlentBuildStyle() {
		incTenlentBuild.setSelected(false);
		tenlentJianTou.setVisibility(View.VISIBLE);
		tenlentAuthState.setText(SHEJIAO_BUILD_F);
	}

	/**
	 * 已绑定人人的样式
	 */
	private void setRenrenBuildStyle() {
		incRenrenBuild.setSelected(true);
		setJaintouVisibility(renrenJianTou, "renren");
		renrenAuthState.setText(SHEJIAO_BUILD_T);
	}

	private void setUnRenrenBuildStyle() {
		incRenrenBuild.setSelected(false);
		renrenJianTou.setVisibility(View.VISIBLE);

		setJaintouVisibility(renrenJianTou, "renren");
		renrenAuthState.setText(SHEJIAO_BUILD_F);
	}

	/**
	 * 腾讯*绑定成功
	 */
	private void tenlentBuildSuccess() {
		setTenlentBuildStyle();
		ClientApp mClientApp = (ClientApp) getApplication();
		mUserInfoBean = mClientApp.getUserInfoBean();// 得到用户的Bean
		modifyUserinfo(mUserInfoBean);
	}

	/**
	 * 人人绑定成功
	 */
	private void renrenBuildSuccess() {
		setRenrenBuildStyle();
		ClientApp mClientApp = (ClientApp) getApplication();
		mUserInfoBean = mClientApp.getUserInfoBean();// 得到用户的Bean
		modifyUserinfo(mUserInfoBean);
	}

	private void init() {
		// The new-version marker is shown or hidden on each onCreate, based on PackageUtils.
		if (PackageUtils.isNewVersion(this)) {
			imgNewVeserion.setVisibility(View.VISIBLE);
		} else {
			imgNewVeserion.setVisibility(View.GONE);
		}
		tokenBean = TaokeTokenBean.getInstance(this);
		// Without a token or a cached UserInfoBean, the user is sent to login and this screen
		// finishes.
		if (tokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
			finish();
		} else {
			ClientApp mClientApp = (ClientApp) getApplication();
			mUserInfoBean = mClientApp.getUserInfoBean();// 得到用户的Bean
			if (mUserInfoBean == null) {
				UITrance.tranceLoginActivity(this);
				finish();
			} else {
				setVisableBtnMore(View.GONE);
				setTitleContent("个人信息");
				// 修改头像事务管理器
				mHeadAction = new ImageInfoAction(this);
				mHeadAction.setOnBitmapListener(this);
				// 绑定事务管理器
				mBindingAction = new TaokeBindingAction(this) {
					/**
					 * 新浪检测绑定成功回调
					 */
					@Override
					protected void bindingSinaSuccess(String spuserID,
							String accessToken, String deadTimeLine) {
						super.bindingSinaSuccess(spuserID, accessToken,
								deadTimeLine);
						PersonActivity.this.sinaBuildSuccess();
					}

					/**
					 * QQ 检测绑定成功回调
					 */
					@Override
					protected void bindingQQSuccess(String spuserID,
							String accessToken, String deadTimeLine) {
						super.bindingQQSuccess(spuserID, accessToken,
								deadTimeLine);
						PersonActivity.this.tenlentBuildSuccess();
					}

					/**
					 * 人人检测绑定成功回调
					 */
					@Override
					protected void bindingRRSuccess(String spuserID,
							String accessToken, String deadTimeLine) {
						super.bindingRRSuccess(spuserID, accessToken,
								deadTimeLine);
						PersonActivity.this.renrenBuildSuccess();
					}
				};
				// 解绑事务管理器
				mUnBindingAction = new UnBindingAction(this,
						new UnBindingAction.UnBindingCallback() {
							@Override
							public void unbindingSuccess(
									UserInfoBean myUserInfoBean) {
								showInfo(myUserInfoBean);
							}
						});
			}
		}
	}

	/**
	 * Each head dialog button closes the dialog before opening its photo source. The chosen image
	 * comes back through onActivityResult's default branch and then reaches getToBitmap.
	 */
	public void onCamera(View v) {
		modiyHeadDialog.cancel();
		mHeadAction.getCameraPhoto();
	}

	public void onPicture(View v) {
		modiyHeadDialog.cancel();
		mHeadAction.getLocolPhoto();
	}

	public void onCanle(View v) {
		modiyHeadDialog.cancel();
	}

	public void onModifyHead(View v) {
		// The dialog is built once and reused. This activity is passed as its click listener, so
		// its buttons arrive in onClick.
		if (modiyHeadDialog == null) {
			modiyHeadDialog = DialogFactory.getHeadDialogInstance(this, this);
		}
		modiyHeadDialog.show();
	}

	public void onModifyUsername(View v) {
		UITrance.tranceModifyUsernameActivity(mActivity,
				mUserInfoBean.getName(), PersonActivity.MODIFYUSERNAME_REQUEST);
	}

	public void onCreditActivity(View v) {
		UITrance.tranceCreditActivity(mActivity,
				PersonActivity.CREDIT_REQUEST_CODE);
	}

	public void onModifySex(View v) {
		// Built on first use. All four views, both rows and both check marks, are routed to
		// onClick.
		if (sexDialog == null) {
			sexDialog = new Dialog(this, R.style.PromptDialog);
			sexDialog.setContentView(R.layout.sexchoice_layout);
			manLayout = (LinearLayout) sexDialog.findViewById(R.id.man_layout);
			manCheckBox = (ImageView) sexDialog.findViewById(R.id.man_check);
			womanCheckBox = (ImageView) sexDialog.findViewById(R.id.woman_check);
			womanLayout = (LinearLayout) sexDialog.findViewById(R.id.woman_layout);
			manLayout.setOnClickListener(this);
			manCheckBox.setOnClickListener(this);
			womanCheckBox.setOnClickListener(this);
			womanLayout.setOnClickListener(this);
			sexDialog.setCanceledOnTouchOutside(true);
		}
		// The check marks mirror the stored sex: only "男" marks man, and any other value,
		// including null, marks woman.
		String sex = mUserInfoBean.getSex();
		if ("男".equals(sex)) {
			selectMan();
		} else {
			selectWoman();
		}
		sexDialog.show();
	}

	/**
	 * 新浪绑定
	 * 
	 * @param v
	 */
	public void onSinaBuild(View v) {
		// 判断是否绑定
		BindingBean bBean = mUserInfoBean.getBinding();
		// Tapping a bound platform unbinds it; otherwise binding starts. A null BindingBean is
		// treated as unbound.
		if (bBean != null) {
			if (bBean.isBindingSina()) { // 解绑
				onUnbind("sinaId");
				return;
			}
		}
		mBindingAction.onBindingSina();
	}

	/**
	 * 腾讯绑定
	 * 
	 * @param v
	 */
	public void onTenlnetBuild(View v) {
		// 判断是否绑定
		BindingBean mBean = mUserInfoBean.getBinding();
		if (mBean != null) {
			if (mBean.isBindingQQ()) {
				onUnbind("QQ");
				return;
			}
		}
		mBindingAction.onBindingQQ();
	}

	/**
	 * 人人绑定
	 * 
	 * @param v
	 */
	public void onRenrenBuild(View v) {
		BindingBean mBean = mUserInfoBean.getBinding();
		if (mBean != null) {
			if (mBean.isBindingRenren()) {
				onUnbind("renren");
				return;
			}
		}
		mBindingAction.onBindingRenn();
	}

	/**
	 * 解除绑定
	 * 
	 * @param type
	 */
	private void onUnbind(String type) {
		mUnBindingAction.onUnbind(type);
	}

	private void selectMan() {
		manCheckBox.setSelected(true);
		womanCheckBox.setSelected(false);
	}

	private void selectWoman() {
		womanCheckBox.setSelected(true);
		manCheckBox.setSelected(false);
	}

	public void onModifyPhone(View v) {
		UITrance.tranceModifyPhoneActivity(self,
				PersonActivity.MODIFYUSERPHONE_REQUEST);
	}

	public void onModifySchool(View v) {
		UITrance.tranceModifySchoolActivity(self,
				PersonActivity.MODIFYUSERSCHOOL_REQUEST);
	}

	public void onModifySign(View view) {
		UITrance.trancePersonSignActivity(self, mSignText.getText().toString(),
				PersonActivity.MODIFYSIGN_REQUEST);
	}

	public void onModifyDep(View v) {
		// The department list from the bean is handed to the selection screen as an ArrayList; the
		// chosen Department comes back under MODIFYDEP_REQUEST.
		UITrance.tranceDepSelectActivity2(this,
				(ArrayList<UserInfoBean.Department>) mUserInfoBean.getDep(),
				PersonActivity.MODIFYDEP_REQUEST);
	}

	public void onModifyClass(View v) {
		UITrance.tranceGradeSelectActivity2(this,
				PersonActivity.MODIFYCLASS_REQUEST);
	}

	public void onSet(View v) {
		UITrance.tranceSetActivity(this);
	}

	public void onPersonPage(View v) {
		// null is passed as the third argument. A new background logo returns under
		// MODIFYPERSONPAGE_REQUEST.
		UITrance.tranceOtherInfo(this, mUserInfoBean, null,
				MODIFYPERSONPAGE_REQUEST);
	}

	private void changeUserInfo(UserInfoBean bean) {
		// Order: redraw, keep the bean, start the update service, save locally, then update
		// ClientApp. A failed save is only logged, so the screen and the ClientApp copy can be
		// ahead of the stored copy.
		showInfo(bean);
		mUserInfoBean = bean;
		UITrance.startUpdateInfoService(this);
		try {
			UserInfoBean.saveMyBean(this, bean);
		} catch (AnalyzeException e) {
			e.printStackTrace();
		}
		ClientApp mClientApp = (ClientApp) getApplication();
		mClientApp.setUserInfoBean(bean);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every edit screen returns its value under the "data" extra. A result without RESULT_OK
		// or without data leaves the bean untouched.
		switch (requestCode) {
		case MODIFYUSERNAME_REQUEST:
			if (RESULT_OK == resultCode && data != null) {
				String username = data.getStringExtra("data");
				mUserInfoBean.setName(username);
				changeUserInfo(mUserInfoBean);
			}
			break;
		case CREDIT_REQUEST_CODE:

			break;
		case MODIFYUSERPHONE_REQUEST:
			if (RESULT_OK == resultCode && data != null) {
				String phoneNumeber = data.getStringExtra("data");
				mUserInfoBean.setPhone(phoneNumeber);
				changeUserInfo(mUserInfoBean);
			}
			break;
		case MODIFYUSERSCHOOL_REQUEST:
			if (RESULT_OK == resultCode && data != null) {
				String school = data.getStringExtra("data");
				mUserInfoBean.setSchool(school);
				changeUserInfo(mUserInfoBean);
			}
			break;
		case MODIFYPERSONPAGE_REQUEST:
			System.out.println("修改背景回调");
			System.out.println("resultcode==" + resultCode);
			if (RESULT_OK == resultCode && data != null) {
				String backlogo = data.getStringExtra("data");
				mUserInfoBean.setBacklogo(backlogo);
				changeUserInfo(mUserInfoBean);
				Log.v("backlogo", mUserInfoBean.getBacklogo());
			}
			break;
		case MODIFYSIGN_REQUEST:
			System.out.println("签名回调");
			if (RESULT_OK == resultCode && data != null) {
				System.out.println("签名change");
				String Signature = data.getStringExtra("data");
				mSignText.setText(Signature);
				mUserInfoBean.setSignature(Signature);
				changeUserInfo(mUserInfoBean);
			}
			break;
		case MODIFYCLASS_REQUEST:
			if (RESULT_OK == resultCode && data != null) {
				String clsName = data.getStringExtra("data");
				mUserInfoBean.setGrade(clsName);
				changeUserInfo(mUserInfoBean);
			}
			break;
		case MODIFYDEP_REQUEST:
			if (RESULT_OK == resultCode && data != null) {
				// The department screen returns a serialized Department; both its name and its sn
				// are copied into the bean.
				UserInfoBean.Department bean = (UserInfoBean.Department) data
						.getSerializableExtra("data");
				mUserInfoBean.setDepartment(bean.getName());
				mUserInfoBean.setSn(bean.getSn());
				changeUserInfo(mUserInfoBean);
			}
			break;
		// 社交平台授权回调
		case BindingAction.REQUEST_CODE_QQWEB:
		case BindingAction.REQUEST_CODE_SINA:
		case 32973:
			mBindingAction.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			// Any other code is treated as a head-image result and forwarded only on RESULT_OK.
			if (RESULT_OK == resultCode) {
				mHeadAction.onActivityResult(requestCode, resultCode, data);

			}
			break;
		}
	}

	/**
	 * 保持用户信息到本地
	 */
	public void saveUserInfo(UserInfoBean bean) {

		try {
			UserInfoBean.saveMyBean(this, bean);
		} catch (AnalyzeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getToBitmap(final String path, final Bitmap bm) {
		// A null bitmap means nothing is uploaded and no dialog is shown.
		if (bm != null) {
			ApiClient.uploadHead(tokenBean.getUid(), tokenBean.getSid(), bm,
					new ApiClient.ClientAjaxCallback() {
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
								String error = json.getString("error");
								// An error value of "0" means success, with data.url holding the
								// new head address; any other code is turned into a message by
								// ErrorCode.
								if ("0".equals(error)) {
									JSONObject jsons = json
											.getJSONObject("data");
									String url = jsons.getString("url");
									mHeadImg.setImageBitmap(bm);
									// The uploaded bitmap is written to the AQuery cache file for
									// the returned url, then loaded through that url with the
									// bitmap also passed. Failures here are ignored and do not
									// stop the bean update below.
									try {
										PhotoUtils.savePhotoToSdCard(
												bm,
												AQUtility
														.getCacheFile(
																AQUtility
																		.getCacheDir(PersonActivity.this),
																url));
										UiUtils.loadImageRound(getAquery(),
												url, mHeadImg, bm);
									} catch (Exception e) {
									}
									// Only the head url changes here, in ClientApp and in local
									// storage; the update service is not started on this path.
									mUserInfoBean.setHead(url);
									((ClientApp) getApplication())
											.setUserInfoBean(mUserInfoBean);
									saveUserInfo(mUserInfoBean);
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

	private void selectedMan() {
		// Applies the choice, stores it through changeUserInfo and closes the dialog;
		// selectedWoMan does the same with "女".
		selectMan();
		mUserInfoBean.setSex("男");
		changeUserInfo(mUserInfoBean);
		sexDialog.cancel();
	}

	@Override
	public void onClick(View v) {
		// The head dialog and the sex dialog both use this activity as their listener, so this
		// switch covers the buttons of both.
		int id = v.getId();
		switch (id) {
		case R.id.camera_btn:
			onCamera(v);
			break;
		case R.id.picture_btn:
			onPicture(v);
			break;
		case R.id.canle_btn:
			onCanle(v);
			break;
		case R.id.man_layout:
			selectedMan();
			break;
		case R.id.man_check:
			selectedMan();
			break;
		case R.id.woman_layout:
			selectedWoMan();
			break;
		case R.id.woman_check:
			selectedWoMan();
			break;
		default:
			break;
		}
	}

	private void selectedWoMan() {
		selectWoman();
		mUserInfoBean.setSex("女");
		changeUserInfo(mUserInfoBean);
		sexDialog.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The menu key exits the app; every other key keeps its default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			exitApp();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
