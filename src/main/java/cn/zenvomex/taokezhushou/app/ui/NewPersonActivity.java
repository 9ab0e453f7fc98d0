/*
 * Shows a user's profile page, either the signed-in user's own or another user's, chosen by
 * comparing the token's uid with the profile's uid. initParams gets the profile from the "bean"
 * extra, from the stored own profile, or from ApiClient.getUserInfo, and then initUis hands it to
 * showInfo to fill the views. On the own page, tapping the background opens a camera-or-gallery
 * dialog; the picked bitmap comes back through ImageInfoAction to getToBitmap, which uploads it
 * and updates both the shown and the stored profile. On another user's page, the "more" menu
 * offers report and block requests, and each sends the token's uid and sid with the shown user's
 * uid. Leaving the page through onBlack returns the current background URL to the caller.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.action.ImageInfoAction;
import cn.zenvomex.taokezhushou.app.api.AnalyzeException;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.PhotoUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.common.UiUtils;
import cn.zenvomex.taokezhushou.app.dialog.DialogFactory;
import cn.zenvomex.taokezhushou.app.dialog.JubaoDialog;
import cn.zenvomex.taokezhushou.widget.OtherInfoScrollView;
import cn.zenvomex.taokezhushou.widget.RotateAnimation;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.util.AQUtility;

import net.tsz.afinal.annotation.view.ViewInject;

public class NewPersonActivity extends BaseActivity implements ImageInfoAction.OnBitmapListener,
		View.OnClickListener, OtherInfoScrollView.onTurnListener {
	/**
	 * Request code for the flower-exchange screen; onActivityResult handles it on its own and
	 * sends every other request code to the background picker.
	 */
	private final static int BUYFLOWER_REQUEST = 13;
	public final static int MODIFYUSERNAME_REQUEST = 10;
	public final static int MODIFYCLASS_REQUEST = 11;
	public final static int MODIFYDEP_REQUEST = 12;
	private final static String LAHEI_TISHI = "拉黑后将不再看到他所发表的任何话题";
	private final static String GIVE_FLOWER = "鲜花不足，是否兑换鲜花";
	@ViewInject(id = R.id.photo_wall)
	private LinearLayout layout;
	@ViewInject(id = R.id.dep_text)
	private TextView mDepText;
	@ViewInject(id = R.id.class_text)
	private TextView mClassText;
	@ViewInject(id = R.id.school_text)
	private TextView mSchoolText;
	@ViewInject(id = R.id.head_img)
	private ImageView mHeadImg;
	@ViewInject(id = R.id.person_sign)
	private TextView mSign_text;
	@ViewInject(id = R.id.name_text)
	private TextView name_text;
	@ViewInject(id = R.id.personinfo)
	private View personInfo;
	@ViewInject(id = R.id.l)
	private LinearLayout L;

	@ViewInject(id = R.id.btn_layout)
	private LinearLayout btnLayout;
	@ViewInject(id = R.id.person_bglayout)
	private RelativeLayout personbgLayout;
	private LinearLayout flower;

	@ViewInject(id = R.id.f1)
	private FrameLayout frameLayout;

	@ViewInject(id = R.id.sex_text)
	private TextView mSexText;

	@ViewInject(id = R.id.changeInfo_btn)
	private Button changebutton;

	@ViewInject(id = R.id.flower_tx)
	private TextView flowerTextView;

	private Button jubaoButton;
	private Button laheiButton;
	private Button cancelButton;
	@ViewInject(id = R.id.iv_personal_bg)
	private ImageView imageView;
	private ImageInfoAction mBackGAction;
	private View line_up;
	private Dialog modiyBackgroudDialog;
	/**
	 * Profile on display; it stays null until the intent or the network supplies it, and onBlack,
	 * onLaheiWork, onJubaoAction and onHeadImg all read it.
	 */
	private UserInfoBean mUserInfoBean;
	/**
	 * Set in onCreate and cleared in onDestroy; the touch handlers and onHeadImg pass it as the
	 * context for UITrance.
	 */
	public static NewPersonActivity self;
	private OtherInfoScrollView scrollView;
	private Dialog moreDialog;
	private Dialog laheiPrompt;
	private Dialog jubaoDialog;
	private Dialog buyFlower;
	/**
	 * Only set when the intent carries no "bean" extra.
	 */
	private String uid;
	public final static int CREDIT_REQUEST_CODE = 1001;
	/**
	 * Login token loaded in initParams; its uid decides own versus other profile, and its uid and
	 * sid go with every API request here.
	 */
	private TaokeTokenBean taokeTokenBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newperson);
		self = this;
		// init reads injected views such as personInfo, so it must run after setContentView.
		init();

	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference stops it from pointing at a destroyed activity.
		self = null;
		super.onDestroy();
	}

	// 显示个人信息
	private void showInfo(final UserInfoBean mUserInfoBean) {
		line_up = findViewById(R.id.line_up);
		scrollView = (OtherInfoScrollView) findViewById(R.id.personalScrollView);
		// The scroll view gets the background image and the divider line, and calls back onTurn
		// through the turn listener.
		scrollView.setImageView(imageView);
		scrollView.setLine_up(line_up);
		scrollView.setTurnListener(this);

		// A fresh picker with this as its bitmap listener, so camera and gallery results end up in
		// getToBitmap.
		mBackGAction = new ImageInfoAction(this);
		mBackGAction.setOnBitmapListener(this);
		mBackGAction.isSelectPhoto = true;
		// Equal uids mean the page shows the signed-in user: background taps open the
		// change-background dialog, the button row is hidden and the change button is shown.
		if (taokeTokenBean.getUid().equals(mUserInfoBean.getUid())) {
			personbgLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int eventaction = event.getAction();
					int distan;
					switch (eventaction) {
					case MotionEvent.ACTION_DOWN:
						System.out.println("运行到Action_down");
						distan = (int) event.getY();
						System.out.println("down" + distan);
						// Returning true below consumes the gesture, so the down event is passed
						// to the scroll view by hand to let it see where the gesture starts.
						scrollView.onTouchEvent(event);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						System.out.println("运行到Action_up");
						distan = (int) event.getY();
						// The release counts as a tap only when Y lies strictly between the view's
						// top and bottom; with top 0 and bottom 400, a release at Y 150 opens the
						// dialog and one at 400 does not.
						if (event.getY() < v.getBottom()
								&& distan > v.getTop()) {
							System.out.println("distan" + distan);
							System.out.println("运行到Action_up");
							onModifyHead(imageView);
						}
						break;
					}
					// True for every action keeps the rest of the gesture coming to this listener.
					return true;
				}
			});
			btnLayout.setVisibility(View.GONE);
			changebutton.setVisibility(View.VISIBLE);
		} else {
			personbgLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int eventaction = event.getAction();
					int distan;
					switch (eventaction) {
					case MotionEvent.ACTION_DOWN:
						System.out.println("运行到Action_down");
						distan = (int) event.getY();
						System.out.println("down" + distan);
						scrollView.onTouchEvent(event);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						System.out.println("运行到Action_up");
						distan = (int) event.getY();
						if (event.getY() < v.getBottom()
								&& distan > v.getTop()) {
							System.out.println("distan" + distan);
							System.out.println("运行到Action_up");
							// Without a background URL, the photo browser receives the literal key
							// "backlogo" instead of a URL.
							if (TextUtils.isEmpty(mUserInfoBean.getBacklogo())) {
								UITrance.trancePhotoBrowerActivity(self,
										"backlogo");
							} else {
								UITrance.trancePhotoBrowerActivity(self,
										mUserInfoBean.getBacklogo());
							}
						}
						break;
					}
					return true;
				}
			});
		}

		// 数据初始化
		this.mUserInfoBean = mUserInfoBean;
		name_text.setText(mUserInfoBean.getName());
		setTitleContent(mUserInfoBean.getName());
		mSexText.setText(mUserInfoBean.getSex());
		Drawable drawable = null;
		// Only the exact string "男" (male) picks the man icon; any other value, null included,
		// gets the woman icon.
		if ("男".equals(mUserInfoBean.getSex())) {
			drawable = self.getResources().getDrawable(R.drawable.inc_man);
		} else {
			drawable = self.getResources().getDrawable(R.drawable.inc_woman);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
		// would have zero size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		name_text.setCompoundDrawables(null, null, drawable, null);
		// 获取鲜花个数
		showFlower(mUserInfoBean.getFlower());
		mDepText.setText(mUserInfoBean.getDepartment());
		mClassText.setText(mUserInfoBean.getGrade());
		mSchoolText.setText(mUserInfoBean.getSchool());
		mSign_text.setText(mUserInfoBean.getSignature());
		// Image-loading errors are swallowed; the background is only loaded when a URL exists,
		// otherwise the layout's default stays.
		try {
			UiUtils.loadImageRound(getAquery(), mUserInfoBean.getHead(),
					mHeadImg, 0);
			if (!TextUtils.isEmpty(mUserInfoBean.getBacklogo())) {
				UiUtils.loadImageRound(getAquery(), mUserInfoBean.getBacklogo(), imageView, 0);// 显示背景图片
			}
		} catch (Exception e) {
		}
		// Shown last; init hid it so that a half-filled page is never visible.
		personInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the button label, for example "3" gives "送花(3)"; a null count gives "送花(null)".
	 */
	private void showFlower(String flowers) {
		StringBuffer buffer = new StringBuffer(32);
		buffer.append("送花").append("(").append(flowers).append(")");
		flowerTextView.setText(buffer.toString());
	}

	// 赠送鲜花
	public void giveFlower(View view) {
		// An expired token only shows a toast; otherwise the count comes from the stored own
		// profile, and a count of zero or below opens the exchange prompt.
		if (taokeTokenBean.isNull()) {
			showToast(R.string.token_time_out);
		} else {
			UserInfoBean userInfoBean = getMyUserInfoBean();
			String flower = userInfoBean.getFlower();
			if (StringUtils.toInt(flower) <= 0) {
				onBuyFlower();
			}
		}
	}

	private void init() {
		// Stays hidden until showInfo has filled in the data.
		personInfo.setVisibility(View.GONE);
		initTitleBar();
		initParams();
	}

	private void initTitleBar() {
		setVisableBtnBlack(View.VISIBLE);
		// Placeholder title; showInfo replaces it with the user's name.
		setTitleContent("个人主页");
		setVisableBtnMore(View.GONE);
	}

	/**
	 * 判断个人还是他人
	 */

	private void initParams() {
		taokeTokenBean = TaokeTokenBean.getInstance(this);
		// Without a token the login screen opens and this page finishes before any profile is
		// loaded.
		if (taokeTokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
			finish();
		} else {
			// The "bean" extra wins over "uid"; when both are missing or the uid is empty, the
			// thrown NullPointerException ends onCreate.
			mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra(
					"bean");
			if (mUserInfoBean == null) {
				uid = (String) getIntent().getSerializableExtra("uid");
				if (TextUtils.isEmpty(uid)) {
					throw new NullPointerException("提供参数为null");
				} else {
					// The user's own uid is served from the stored profile without a network
					// request.
					if (uid.equals(taokeTokenBean.getUid())) {
						mUserInfoBean = getMyUserInfoBean();
						initUis();
					} else {
						getOtherInfo(uid);
					}

				}
			} else {
				initUis();
			}
		}
	}

	/**
	 * 获取他人信息
	 * 
	 * @param user2
	 *            someOne的uid
	 */
	private void getOtherInfo(String user2) {
		if (taokeTokenBean.isNull()) {
			showToast(R.string.token_time_out);
		} else {
			String user1 = taokeTokenBean.getUid();
			String sid = taokeTokenBean.getSid();
			// Argument order is session id, target uid, then own uid.
			ApiClient.getUserInfo(sid, user2, user1,
					new ApiClient.ClientAjaxCallback() {

						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("获取详情信息");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// If the activity is already closing when the reply arrives, the UI is
							// left alone.
							if (!isFinishing()) {
								getWaitDialog().dismiss();
								try {
									JSONObject json = JSONObject.parseObject(t);
									String error = json.getString("error");
									// Error "0" means success and "data" holds the profile; any
									// other code, a parse failure or a network failure shows a
									// toast and finishes, so the page never stays open without a
									// profile.
									if ("0".equals(error)) {
										JSONObject data = json
												.getJSONObject("data");
										mUserInfoBean = UserInfoBean
												.parse(data);
										System.out.println("获取的个人信息"
												+ mUserInfoBean.toString());
										initUis();
									} else {
										showToast(ErrorCode.getCode(error));
										finishOnError();
									}
								} catch (Exception e) {
									showToast(R.string.parse_err);
									finishOnError();
								}

							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (!isFinishing()) {
								getWaitDialog().dismiss();
								showToast(R.string.not_network);
								finishOnError();
							}
						}

						private void finishOnError() {
							finish();
						}
					});
		}
	}

	/**
	 * 初始化个人信息界面
	 */
	private void initUis() {
		// Guards against a null profile from the stored bean or from parsing.
		if (mUserInfoBean == null) {
			showToast("出现异常");
			finish();
		} else {
			showInfo(mUserInfoBean);
		}
	}

	@Override
	public void onClick(View v) {

		// Handles the buttons of the background dialog, which onModifyHead builds with this
		// activity as its click listener.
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

	@Override
	public void getToBitmap(String string, final Bitmap bm) {
		// A null bitmap is ignored; otherwise it is uploaded with the own uid and sid.
		if (bm != null) {
			ApiClient.editBackLogo(taokeTokenBean.getUid(),
					taokeTokenBean.getSid(), bm, new ApiClient.ClientAjaxCallback() {

						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("上传图片中");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().cancel();
							try {
								JSONObject json = JSONObject.parseObject(t);
								String error = json.getString("error"); // 是否有错误
								// On error "0", "data" is the new background URL: the bitmap is
								// shown at once and saved to the AQuery cache file for that URL
								// and through UiUtils, with save errors ignored.
								if ("0".equals(error)) {
									String url = json.getString("data");
									imageView.setImageBitmap(bm);
									try {
										PhotoUtils.savePhotoToSdCard(
												bm,
												AQUtility.getCacheFile(
														AQUtility
																.getCacheDir(NewPersonActivity.this),
														url));
										UiUtils.saveBitmapToSD(NewPersonActivity.this, bm, url);
									} catch (Exception e) {
									}
									// Updating the shown bean makes onBlack return the new URL.
									mUserInfoBean.setBacklogo(url);
									// The shown bean may be a partial one from a list: the change
									// goes into the saved own profile instead.
									UserInfoBean myBean = getMyUserInfoBean();
									if (myBean != null) {
										myBean.setBacklogo(url);
										saveMyUserInfoBean(myBean);
									}
								}
							} catch (Exception e) {
								showToast(R.string.service_exception);
							}
						}

						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							showToast(R.string.service_error);
						}
					});
		}
	}

	/**
	 * Persists the profile; an AnalyzeException is only printed.
	 */
	public void saveUserInfo(UserInfoBean userInfoBean) {
		try {
			UserInfoBean.saveMyBean(this, userInfoBean);
		} catch (AnalyzeException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Button getBtnMore() {
		return super.getBtnMore();
	}

	private void loadImg(String[] img) {
	}

	private void loadSigns(String[] string) {
	}

	@Override
	public void onMore(View view) {
		super.onMore(view);
	}

	/**
	 * Leaves the page the same way the back button does, returning the background URL.
	 */
	public void onChangeInfo(View view) {
		onBlack(null);
	}

	/**
	 * Called from the scroll view through the turn listener; attaches a RotateAnimation to the
	 * head image.
	 */
	@Override
	public void onTurn() {
		RotateAnimation rotateAnimation = new RotateAnimation();
		mHeadImg.setAnimation(rotateAnimation);
	}

	/**
	 * Each dialog button closes the dialog first, then starts its action: camera here, gallery
	 * below.
	 */
	public void onCamera(View v) {
		modiyBackgroudDialog.cancel();
		mBackGAction.getCameraPhoto();
	}

	public void onPicture(View v) {
		modiyBackgroudDialog.cancel();
		mBackGAction.getLocolPhoto();
	}

	public void onCanle(View v) {
		modiyBackgroudDialog.cancel();
	}

	/**
	 * The dialog is built once with the title changed to "修改背景" (change background), then reused.
	 */
	public void onModifyHead(View v) {
		if (modiyBackgroudDialog == null) {
			modiyBackgroudDialog = DialogFactory.getHeadDialogInstance(this,
					this);
			((TextView) modiyBackgroudDialog.findViewById(R.id.title))
					.setText("修改背景");
		}
		modiyBackgroudDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// This result expects a non-null intent whose "data" extra is a UserInfoBean, which is
		// then persisted through saveUserInfo.
		case BUYFLOWER_REQUEST:
			UserInfoBean infoBean = (UserInfoBean) data
					.getSerializableExtra("data");
			((ClientApp) getApplication()).setUserInfoBean(mUserInfoBean);
			saveUserInfo(infoBean);
			break;
		default:
			// Only successful camera or gallery results reach the background picker.
			if (resultCode == RESULT_OK) {
				mBackGAction.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	@Override
	public void onBlack(View view) {
		// Returns the current background URL with RESULT_OK so the caller can refresh its own
		// copy (nothing while another user's info is still loading).
		if (mUserInfoBean != null) {
			Intent mIntent = new Intent();
			mIntent.putExtra("data", mUserInfoBean.getBacklogo());
			setResult(RESULT_OK, mIntent);
		}
		finish();
	}

	public void onImore(View v) {
		// 更多: report, block or cancel, built once.
		if (moreDialog == null) {
			moreDialog = new Dialog(this, R.style.PromptDialog);
			moreDialog.setContentView(R.layout.person_more);
			moreDialog.setCanceledOnTouchOutside(true);
			jubaoButton = (Button) moreDialog.findViewById(R.id.jubao_btn);
			laheiButton = (Button) moreDialog.findViewById(R.id.lahei_btn);
			cancelButton = (Button) moreDialog.findViewById(R.id.cancel_btn);
			// Buttons are matched by identity; any view other than report or block, the cancel
			// button included, just closes the menu.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == jubaoButton) {
						onJubao(v);
					} else if (v == laheiButton) {
						onLahei(v);
					} else {
						onCancle(v);
					}
				}
			};
			jubaoButton.setOnClickListener(listener);
			laheiButton.setOnClickListener(listener);
			cancelButton.setOnClickListener(listener);
		}
		moreDialog.show();
	}

	/**
	 * Opens the report dialog, then closes the menu.
	 */
	public void onJubao(View v) {
		onJubao();
		moreDialog.cancel();
	}

	/**
	 * Opens the block confirmation, then closes the menu.
	 */
	public void onLahei(View v) {
		onLahei();
		moreDialog.cancel();
	}

	public void onCancle(View v) {
		moreDialog.cancel();
	}

	public void onLahei() {
		// Built once; the update_btn button is the confirm action and runs the block request after
		// dismissing.
		if (laheiPrompt == null) {
			laheiPrompt = DialogFactory.getPromptDialogInstance(this, "拉黑",
					LAHEI_TISHI, "取消", "拉黑", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.cancel_btn:
								laheiPrompt.dismiss();
								break;
							case R.id.update_btn:
								laheiPrompt.dismiss();
								onLaheiWork();
								break;

							}

						}
					});
		}
		laheiPrompt.show();
	}

	private void onBuyFlower() {
		// Built once; both buttons only dismiss the prompt.
		if (buyFlower == null) {
			buyFlower = DialogFactory.getPromptDialogInstance(this, "兑换爱心",
					GIVE_FLOWER, "取消", "前往", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.cancel_btn:
								buyFlower.dismiss();
								break;
							case R.id.update_btn:
								buyFlower.dismiss();
								break;

							}

						}
					});

		}
		buyFlower.show();
	}

	// 拉黑操作
	private void onLaheiWork() {
		// No connection shows the network toast and sends nothing; bid is the uid of the user
		// being blocked.
		if (!NetworkUtils.isConnected(this)) {
			NetworkUtils.notWorkToast(this);
		} else {
			String bid = mUserInfoBean.getUid();
			Log.v("cc", bid);
			String uid = taokeTokenBean.getUid();
			Log.v("uid", uid);
			String sid = taokeTokenBean.getSid();

			ApiClient.into_belist(uid, sid, bid, new ApiClient.ClientAjaxCallback() {

				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("拉黑");
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					getWaitDialog().dismiss();
					try {
						JSONObject json = JSONObject.parseObject(t);
						String error = json.getString("error");
						// 是否有错误
						if ("0".equals(error)) {
							String data = json.getString("data");
							// 返回1时拉黑成功
							if ("1".equals(data)) {
								showToast("拉黑成功!");
							} else {
								showToast("拉黑失败!");
							}
						} else if ("1116".equals(error) || "1108".equals(error)
								|| "1118".equals(error)) {
							showToast("尝试重新登录!");
						}
					} catch (Exception e) {
						showToast("拉黑错误!");
					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().dismiss();
					showToast("检查网络!");

				}

			});
		}
	}

	public void onJubao() {
		// Built once; its confirm callback calls onJubaoAction with a null argument, which that
		// method does not read.
		if (jubaoDialog == null) {
			jubaoDialog = new JubaoDialog(this, new JubaoDialog.JubaoClack() {
				@Override
				public void onJubao() {
					onJubaoAction(null);
				}
			});
		}
		jubaoDialog.show();
	}

	/**
	 * 举报: report takes the reported user's uid in place of a topic id.
	 */
	private void onJubaoAction(String string) {
		if (!NetworkUtils.isConnected(this)) {
			NetworkUtils.notWorkToast(this);
		} else {
			String user1 = taokeTokenBean.getUid();
			String sid = taokeTokenBean.getSid();
			String user2 = mUserInfoBean.getUid();
			ApiClient.report(user1, sid, user2, new ApiClient.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("举报");
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					getWaitDialog().dismiss();
					try {
						JSONObject json = JSONObject.parseObject(t);
						String error = json.getString("error");
						// Parsed the same way as blocking, except that other error codes are
						// mapped through ErrorCode.getCode, with "举报失败!" shown when there is no
						// mapping.
						if ("0".equals(error)) {
							showToast("1".equals(json.getString("data")) ? "举报成功!" : "举报失败!");
						} else if ("1116".equals(error) || "1108".equals(error)
								|| "1118".equals(error)) {
							showToast("尝试重新登录!");
						} else {
							String msg = ErrorCode.getCode(error);
							showToast(msg == null ? "举报失败!" : msg);
						}
					} catch (Exception e) {
						showToast("举报错误!");
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().dismiss();
					showToast("检查网络!");
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back runs onBlack to set the result and finish, then the key still goes on to super.
		case KeyEvent.KEYCODE_BACK:
			onBlack(null);
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads mUserInfoBean, so it only works once the profile is loaded; an empty head URL sends
	 * the literal key "headimg" instead.
	 */
	public void onHeadImg(View v) {
		if (TextUtils.isEmpty(mUserInfoBean.getHead())) {
			UITrance.trancePhotoBrowerActivity(self, "headimg");
		} else {
			UITrance.trancePhotoBrowerActivity(self, mUserInfoBean.getHead());
		}
	}
}
