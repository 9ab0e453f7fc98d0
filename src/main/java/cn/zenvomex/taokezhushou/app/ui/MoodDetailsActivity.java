/*
 * Shows one posted topic, passed in as the "data" extra, with its replies loaded page by page
 * beneath it, and lets the user reply, report the topic, block its author or delete their own
 * topic. onCreate runs init first; init either sends a user who is not logged in to the login
 * screen and finishes, or binds the topic header and creates the paging state. Only after that do
 * initListView and getData run. A touch listener on the scroll view drives paging: once the footer
 * row is scrolled into view, the state is idle (21) and the end has not been reached, it raises
 * page, marks the state 19 and fetches. Every getData outcome puts the state back to 21, and
 * fetched rows pass through onBeansSuccess. Leaving through onBlack returns the topic and a
 * deleted flag to the caller.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.CommentAdapter;
import cn.zenvomex.taokezhushou.adapter.MoodListAdpter;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.AReplyBean;
import cn.zenvomex.taokezhushou.app.bean.ReplyBean;
import cn.zenvomex.taokezhushou.app.bean.SignInBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dialog.DialogFactory;
import cn.zenvomex.taokezhushou.app.dialog.JubaoDialog;
import cn.zenvomex.taokezhushou.app.dialog.MessageBroadMenuPopupWindow;
import cn.zenvomex.taokezhushou.app.dialog.TaokeDetailMenuPopupWindow;
import cn.zenvomex.taokezhushou.view.CommentFooterView;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 话题详情界面
 */
public class MoodDetailsActivity extends BaseActivity {

	/**
	 * Header view showing the topic itself. bindViews fills it again after a reply so the reply
	 * count it shows stays current.
	 */
	@ViewInject(id = R.id.mood_view)
	private View moodDetailView;

	/**
	 * Topic being shown. Its pid identifies the topic in every request, its rcount is raised
	 * locally after each reply, and it is handed back to the caller in onBlack.
	 */
	private SignInBean signInBean;

	@ViewInject(id = R.id.scrollView)
	private ScrollView scrollView;

	@ViewInject(id = R.id.comment_footer)
	private CommentFooterView mCommentFooterView;

	@ViewInject(id = R.id.linear_list)
	private LinearLayout linearListView;

	/**
	 * Login uid and sid sent with each request. The uid is also compared with the topic author's
	 * uid to choose which menu onMore shows.
	 */
	private TaokeTokenBean tokenBean;

	/**
	 * Block/report menu for topics written by other users. It is created on the first onMore and
	 * reused after that.
	 */
	private MessageBroadMenuPopupWindow menuPopupWindow;

	/**
	 * Placeholder row shown when the first load returns nothing and the list has no rows. It is
	 * removed as soon as a reply is published.
	 */
	private View noCommentView;

	/**
	 * page is 1-based and is raised before each scroll-triggered fetch. page_size * page is the
	 * row count that onBeansSuccess expects if more pages remain.
	 */
	private int page = 1, page_size = 20;

	private ProgressBar mFooterBar;

	@ViewInject(id = R.id.lin1)
	private LinearLayout linearLayout;

	private Dialog jubaoDialog;

	private static final String LAHEI_TISHI = "拉黑后将不再看到他所发表的任何话题";

	private static final String DELETE_TISH = "删除后将不再显示";

	private TaokeDetailMenuPopupWindow deletePopupWindow;

	private Dialog laheiPrompt;

	private Dialog deleteDialog;

	private TextView mFooterText;

	private View mFooterView;

	/**
	 * Paging state as used here: 21 means idle and 19 means a fetch is running. eof stops further
	 * scroll-triggered fetches.
	 */
	private MyState state;

	/**
	 * rUid and rName hold the reply target chosen in onReply and are cleared by onCloseReply. When
	 * they are null, a published reply is sent without a target user.
	 */
	private String rUid;

	private String rName;


	/**
	 * Set only after the server confirms the topic was deleted. It is returned as the "delete"
	 * extra.
	 */
	private boolean Delete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board);
		init();
		// init found no login: the screen is finishing.
		if (state == null) {
			return;
		}
		initListView();
		getData();

	}

	/**
	 * Used both by the back key and after a successful delete. It finishes with RESULT_OK, the
	 * possibly updated topic (for example its raised rcount) and the deleted flag.
	 */
	@Override
	public void onBlack(View v) {
		Intent intent = new Intent();
		intent.putExtra("data", signInBean);
		intent.putExtra("delete", Delete);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onMore(View v) {

		super.onMore(v);
		// The topic's author is the logged-in user, so the menu offers delete; any other author
		// gets the block/report menu.
		if (signInBean.getUserInfo().getUid().equals(tokenBean.getUid())) {
			if (deletePopupWindow == null) {
				deletePopupWindow = new TaokeDetailMenuPopupWindow(
						MoodDetailsActivity.this) {

					@Override
					protected void onDelete() {
						deletePopupWindow.dismiss();
						onDeleteV();
					}
				};
			}
			// Pressing the more button while the menu is open closes it instead.
			if (!deletePopupWindow.isShowing()) {
				deletePopupWindow.show(v);
			} else {
				deletePopupWindow.dismiss();
			}

		} else {
			if (menuPopupWindow == null) {
				menuPopupWindow = new MessageBroadMenuPopupWindow(
						MoodDetailsActivity.this) {

					@Override
					protected void onLahei() {
						menuPopupWindow.dismiss();
						MoodDetailsActivity.this.onLahei();
					}

					@Override
					protected void onJubao() {
						menuPopupWindow.dismiss();
						MoodDetailsActivity.this.onJubao();
					}
				};
			}
			if (!menuPopupWindow.isShowing()) {
				menuPopupWindow.show(v);
			} else {
				menuPopupWindow.dismiss();
			}

		}
	}

	/**
	 * The login check comes first because every later step reads tokenBean. When the user is not
	 * logged in, state stays null, which onCreate checks before loading.
	 */
	private void init() {
		tokenBean = TaokeTokenBean.getInstance(this);
		if (tokenBean.isNull()) {
			// 还未登陆去登陆界面去登陆
			UITrance.tranceLoginActivity(this);
			finish();
		} else {
			signInBean = (SignInBean) getIntent().getSerializableExtra("data");
			bindViews();
			setTitleContent("话题详情");
			setVisableBtnBlack(View.VISIBLE);
			setVisableBtnMore(View.VISIBLE);
			setMoreBtnStyle(R.drawable.btn_menu_message);
			state = new MyState();
			// Starts idle with eof false, so the first scroll to the footer may trigger a fetch.
			state.setCurrState(21);
			state.setEof(false);
		}
	}

	@SuppressWarnings("deprecation")
	private void bindViews() {
		// Fills the header view from signInBean. It runs again after each reply so the header
		// reflects the new count.
		MoodListAdpter.MessageBoard.binderData(this, moodDetailView, signInBean,
				getAquery());
	}

	private void initListView() {
		// The footer is inflated once and reused. onBeansSuccess removes it and adds it back so it
		// always stays the last child.
		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		mFooterBar = (ProgressBar) mFooterView
				.findViewById(R.id.listview_foot_progress);
		mFooterText = (TextView) mFooterView
				.findViewById(R.id.listview_foot_more);
		linearListView.addView(mFooterView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the content closes an open popup menu.
				if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
					menuPopupWindow.dismiss();
				}
				if (deletePopupWindow != null && deletePopupWindow.isShowing()) {
					deletePopupWindow.dismiss();
				}
				int scrollY = scrollView.getScrollY();
				int height = scrollView.getHeight();
				int[] location = new int[2];
				mFooterView.getLocationInWindow(location);
				// A footer y of 0 is skipped. Otherwise the scroll offset plus the view height is
				// compared with the footer's window y plus its height: for example scrollY 600 and
				// height 1000 give 1600, and a footer at y 1400 with height 100 gives 1500, so a
				// fetch starts.
				if (location[1] != 0
						&& scrollY + height >= (location[1] + mFooterView
								.getHeight())) {
					if (!state.isEof()) {
						// Requiring idle state means the many touch events of one gesture start at
						// most one fetch, because the state is set to 19 before getData.
						if (21 == state.getCurrState()) {
							++page;
							state.setCurrState(19);
							getData();
						}
					}
				}
				// Returning false leaves the touch to the scroll view, so scrolling still works.
				return false;
			}
		});
	}

	public void onJubao() {
		// The report dialog is built once, and its confirm callback runs onJubaoAction.
		if (jubaoDialog == null) {
			jubaoDialog = new JubaoDialog(this, new JubaoDialog.JubaoClack() {
				@Override
				public void onJubao() {
					onJubaoAction();
				}
			});
		}
		jubaoDialog.show();
	}

	/**
	 * Reports the topic by sending its pid as bid along with the user's uid and sid.
	 */
	private void onJubaoAction() {
		if (!NetworkUtils.isConnected(this)) {
			NetworkUtils.notWorkToast(this);
		} else {
			String bid = signInBean.getPid();
			String uid = tokenBean.getUid();
			String sid = tokenBean.getSid();
			ApiClient.report(uid, sid, bid,
					new ApiClient.ClientAjaxCallback() {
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
								// Success requires error "0" and data "1". Error codes 1116, 1108
								// and 1118 show a re-login hint, other error codes show nothing,
								// and unparsable text shows the error toast.
								if ("0".equals(error)) {
									String data = json.getString("data");
									if ("1".equals(data)) {
										showToast("举报成功!");
									} else {
										showToast("举报失败!");
									}
								} else {
									if ("1116".equals(error)
											|| "1108".equals(error)
											|| "1118".equals(error)) {
										showToast("尝试重新登录!");
									}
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
						};

					});
		}
	}

	public void onLahei() {
		if (laheiPrompt == null) {
			// update_btn is the confirm button of the prompt dialog, and cancel_btn only closes
			// it.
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
							default:
								break;
							}
						}
					});
		}
		laheiPrompt.show();
	}

	/**
	 * Blocks the topic's author: bid here is the author's uid, not the topic pid. The response is
	 * handled the same way as a report.
	 */
	private void onLaheiWork() {
		if (!NetworkUtils.isConnected(this)) {
			NetworkUtils.notWorkToast(this);
		} else {
			UserInfoBean userInfoBean = signInBean.getUserInfo();
			String bid = userInfoBean.getUid();
			Log.v("cc", bid);
			String uid = tokenBean.getUid();
			Log.v("uid", uid);
			String sid = tokenBean.getSid();
			ApiClient.into_belist(uid, sid, bid,
					new ApiClient.ClientAjaxCallback() {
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
								if ("0".equals(error)) {
									String data = json.getString("data");
									if ("1".equals(data)) {
										showToast("拉黑成功!");
									} else {
										showToast("拉黑失败!");
									}
								} else {
									if ("1116".equals(error)
											|| "1108".equals(error)
											|| "1118".equals(error)) {
										showToast("尝试重新登录!");
									}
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
						};

					});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup and then the emoji panel. Only if neither is open does
		// it call onBlack, which sets the result and finishes. The back key is always reported as
		// handled.
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
				menuPopupWindow.dismiss();
				return result;
			} else if (deletePopupWindow != null
					&& deletePopupWindow.isShowing()) {
				deletePopupWindow.dismiss();
				return result;
			} else if (mCommentFooterView.isEmojiInputViewShows()) {
				mCommentFooterView.hideEmojiGridView();
				return result;
			}
			onBlack(null);
			return result;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * 回复
	 * 
	 * @param v
	 */
	public void onPublish(View v) {
		// Builds the reply from the footer text, the current reply target and the topic pid. Empty
		// text is refused before any request is sent.
		if (!NetworkUtils.isConnected(this)) {
			showToast(R.string.not_network);
		} else {
			String content = mCommentFooterView.getEmoticonsText();
			if (TextUtils.isEmpty(content)) {
				showToast("请输入要回复的内容");
			} else {
				AReplyBean replyBean = new AReplyBean();
				replyBean.setContent(content);
				replyBean.setRname(rName);
				replyBean.setRuid(rUid);
				replyBean.setPid(signInBean.getPid());
				replyBean.setSid(tokenBean.getSid());
				replyBean.setUid(tokenBean.getUid());
				ApiClient.add_sub_comment(replyBean,
						new ApiClient.ClientAjaxCallback() {
							@Override
							public void onStart() {
								super.onStart();
								getWaitDialog().setMessage("回复");
								getWaitDialog().show();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out.println(t);
								getWaitDialog().cancel();
								try {
									JSONObject json = JSONObject
											.parseObject(t);
									String error = json.getString("error");
									if ("0".equals(error)) {
										String data = json.getString("data");
										// data "0" means the reply was rejected. Any other data is
										// the new reply's JSON and is passed on to be shown.
										if ("0".equals(data)) {
											showToast("回复失败");
										} else {
											publishCommentSuccess(data);
										}
									} else {
										// ErrorCode supplies a message for known codes. When it
										// returns null, a generic failure text is shown.
										String msg = ErrorCode.getCode(error);
										showToast(msg != null ? msg : "回复失败!");
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast(R.string.service_exception);
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								getWaitDialog().cancel();
								showToast(R.string.service_error);
							};

						});
			}
		}
	}

	/**
	 * 回复成功
	 * 
	 * @param data
	 */
	private void publishCommentSuccess(String data) {
		// Parses the returned reply; a null bean counts as a server exception. Otherwise the row
		// is built and its avatar opens that user's profile.
		ReplyBean bean = ReplyBean.parseBean(data);
		if (bean == null) {
			showToast(R.string.service_exception);
		} else {
			View child = CommentAdapter.CommentItemView.binderView(this, R.layout.comment_item,
					bean, getAquery());
			View head = child.findViewById(R.id.head_img);
			head.setTag(bean.getUid());
			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UITrance.tranceOtherInfo(MoodDetailsActivity.this, null, (String) v.getTag());
				}
			});
			// The "no comments" placeholder must go before the first real row appears.
			if (noCommentView != null) {
				linearListView.removeView(noCommentView);
				noCommentView = null;
			}
			// The new reply is inserted at index 0 above the older rows. It also counts toward the
			// child count that later page loads compare with page_size * page.
			linearListView.addView(child, 0);
			// Resets the reply target and the input so the next reply starts fresh.
			onCloseReply(null);
			mCommentFooterView.setEmoticonsText("");
			mCommentFooterView.hideEmojiGridView();
			hideSoftKeyboard();
			// rcount is kept as a string, for example "4" becomes 4 + 1 and is stored as "5", and
			// bindViews then shows it.
			signInBean.setRcount(StringUtils.toInt(signInBean.getRcount()) + 1
					+ "");
			linearListView.computeScroll();
			// Scrolls to the top so the inserted row and the updated header are visible.
			scrollView.scrollTo(0, 0);
			bindViews();
		}
	}

	/**
	 * Clears the footer's reply hint and the target fields. The view argument is not read, so
	 * callers pass null.
	 */
	public void onCloseReply(View v) {
		mCommentFooterView.canelReply();
		rName = null;
		rUid = null;
	}

	public void onReply(View v) {
		// Rows carry their ReplyBean as the view tag. A view without one is ignored.
		ReplyBean bean = (ReplyBean) v.getTag();
		if (bean != null) {
			mCommentFooterView.addReply(bean.getName());
			rName = bean.getName();
			rUid = bean.getUid();
		}
	}

	/**
	 * When offline, the state returns to idle so a later scroll can retry. The page number already
	 * raised is not lowered.
	 */
	private void getData() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(R.string.not_network);
			state.setCurrState(21);
		} else {
			ApiClient.get_sub_comment(tokenBean.getUid(), tokenBean.getSid(),
					signInBean.getPid(), page + "", page_size + "",
					new ApiClient.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							mFooterBar.setVisibility(View.VISIBLE);
							mFooterText.setText(R.string.load_ing);
						}

						@Override
						public void onSuccess(String t) {
							mFooterBar.setVisibility(View.GONE);
							super.onSuccess(t);
							try {
								JSONObject json = JSONObject.parseObject(t);
								String error = json.getString("error");
								if ("0".equals(error)) {
									String data = json.getString("data");
									// Empty data is treated as an empty array, so onBeansSuccess
									// can still show the placeholder.
									if (TextUtils.isEmpty(data)) {
										data = "[]";
									}
									List<ReplyBean> replyBeans = ReplyBean
											.parsesArray(data);
									onBeansSuccess(replyBeans);
								} else {
									// Error 1125 ends paging. For any error the footer shows the
									// ErrorCode text.
									if ("1125".equals(error)) {
										state.setEof(true);
									}
									mFooterText
											.setText(ErrorCode.getCode(error));
								}
							} catch (Exception e) {
								e.printStackTrace();
								mFooterText.setText(R.string.service_exception);
							}

							// Reached after both parsed success and caught exceptions, so a failed
							// parse still frees the next fetch.
							state.setCurrState(21);
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							mFooterBar.setVisibility(View.GONE);
							mFooterText.setText(R.string.service_error);
							state.setCurrState(21);
						};

					});
		}
	}

	private void onBeansSuccess(List<ReplyBean> beans) {
		// The footer is taken out first so that the child count below counts only content rows.
		linearListView.removeView(mFooterView);
		// Only an empty first result on an empty list gets the placeholder. The footer is not
		// added back in that case.
		if (beans.isEmpty() && linearListView.getChildCount() == 0) {
			if (noCommentView == null) {
				noCommentView = getLayoutInflater().inflate(
						R.layout.no_comment, null);
			}
			linearListView.addView(noCommentView);
			return;
		}
		for (ReplyBean replyBean : beans) {
			// Inflated with the activity, so that the row's android:onClick="onReply" reaches it.
			linearListView.addView(CommentAdapter.CommentItemView.binderView(this,
					R.layout.comment_item, replyBean, getAquery()));
		}
		View.OnClickListener headClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = (String) v.getTag();
				UITrance.tranceOtherInfo(MoodDetailsActivity.this, null, uid);
			}
		};
		// the views of this page were appended after the earlier pages' views
		int start = linearListView.getChildCount() - beans.size();
		// For example, 20 earlier rows plus 20 new rows give 40 children, so start is 20 and the
		// avatars of rows 20 to 39 get their uid tags.
		for (int i = 0; i < beans.size(); i++) {
			ImageView imageView = (ImageView) linearListView.getChildAt(start + i)
					.findViewById(R.id.head_img);
			String uid = beans.get(i).getUid();
			imageView.setTag(uid);
			imageView.setOnClickListener(headClickListener);
		}
		System.out.println("count:" + linearListView.getChildCount());
		// Fewer rows than page_size * page means the server ran out. For example, on page 2 with
		// size 20 the threshold is 40, so 35 rows set eof and show "loaded all", while 40 rows
		// allow another page.
		if (linearListView.getChildCount() < page_size * page) {
			mFooterText.setText(R.string.load_full);
			state.setEof(true);
		} else {
			mFooterText.setText(R.string.load_more);
			state.setEof(false);
		}
		// Adding the footer back as the last child keeps it as the scroll trigger for the next
		// page.
		linearListView.addView(mFooterView);
	}

	public void onDeleteV() {
		// The delete prompt is built once. Confirming it runs DeleteWork.
		if (deleteDialog == null) {
			deleteDialog = DialogFactory.getPromptDialogInstance(this, "删除",
					DELETE_TISH, "取消", "删除", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.cancel_btn:
								deleteDialog.dismiss();
								break;
							case R.id.update_btn:
								deleteDialog.dismiss();
								DeleteWork();
								break;
							default:
								break;
							}
						}
					});
		}
		deleteDialog.show();
	}

	/**
	 * Deletes the topic by pid. After data "1" it sets Delete and calls onBlack, so the caller
	 * learns the topic is gone while this screen closes.
	 */
	public void DeleteWork() {
		if (!NetworkUtils.isConnected(this)) {
			NetworkUtils.notWorkToast(this);
		} else {

			String uid = tokenBean.getUid();
			String sid = tokenBean.getSid();
			String pid = signInBean.getPid();

			ApiClient.delSub(sid, uid, pid,
					new ApiClient.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("删除");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);

							getWaitDialog().dismiss();
							try {
								JSONObject json = JSONObject.parseObject(t);
								String error = json.getString("error");
								if ("0".equals(error)) {
									String data = json.getString("data");
									if ("1".equals(data)) {
										showToast("删除成功!");
										Delete = true;
										onBlack(null);
									} else {
										showToast("删除失败!");
									}
								} else {
									if ("1116".equals(error)
											|| "1108".equals(error)
											|| "1118".equals(error)) {
										showToast("尝试重新登录!");
									}
								}
							} catch (Exception e) {
								showToast("删除错误!");
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().dismiss();
							showToast("检查网络!");
						};

					});
		}
	}
}
