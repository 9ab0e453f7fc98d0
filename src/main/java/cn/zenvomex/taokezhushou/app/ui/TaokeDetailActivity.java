package cn.zenvomex.taokezhushou.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.CommentAdapter;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.AReplyBean;
import cn.zenvomex.taokezhushou.app.bean.PromptViewBean;
import cn.zenvomex.taokezhushou.app.bean.ReplyBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.common.UiUtils;
import cn.zenvomex.taokezhushou.app.dialog.TaokeDetailMenuPopupWindow;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 逃课详情: one plan ("data", TaokeBean) with its comments. Others enlist for it or cancel their
 * enlistment; its publisher deletes it from the more menu. Going back returns the plan ("data")
 * and whether it was deleted ("delete").
 */
public class TaokeDetailActivity extends BaseActivity {

	@ViewInject(id = R.id.head_img)
	private ImageView headImg;

	@ViewInject(id = R.id.name_text)
	private TextView nameText;

	@ViewInject(id = R.id.school_text)
	private TextView schoolText;

	@ViewInject(id = R.id.time_text)
	private TextView timeText;

	@ViewInject(id = R.id.course_text)
	private TextView courseText;

	@ViewInject(id = R.id.class_time_text)
	private TextView classTimeText;

	@ViewInject(id = R.id.address_text)
	private TextView addressText;

	@ViewInject(id = R.id.rep_text)
	private TextView repText;

	@ViewInject(id = R.id.intro_text)
	private TextView introText;

	@ViewInject(id = R.id.enlist_btn)
	private Button enlistBtn;

	@ViewInject(id = R.id.comment_linear)
	private LinearLayout commentLinear;

	@ViewInject(id = R.id.reply_bar_linear)
	private LinearLayout replyBarLinear;

	@ViewInject(id = R.id.reply_name_text)
	private TextView replyNameText;

	@ViewInject(id = R.id.comment_edit)
	private EditText commentEdit;

	private TaokeBean taokeBean;

	private TaokeTokenBean tokenBean;

	private TaokeDetailMenuPopupWindow menuPopupWindow;

	private Dialog deleteDialog;

	private View mFooterView;
	private ProgressBar mFooterBar;
	private TextView mFooterText;

	private int page = 1, pageSize = 20;
	private boolean loading, eof;

	/** the plan was deleted here */
	private boolean delete;

	/** the comment being answered, null for a plain comment */
	private String rUid, rName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taoke_detail_activity);
		tokenBean = TaokeTokenBean.getInstance(this);
		if (tokenBean.isNull()) {
			UITrance.tranceLoginActivity(this);
			finish();
			return;
		}
		taokeBean = (TaokeBean) getIntent().getSerializableExtra("data");
		if (taokeBean == null) {
			finish();
			return;
		}
		setTitleContent("逃课详情");
		setVisableBtnBlack(View.VISIBLE);
		boolean mine = tokenBean.getUid().equals(taokeBean.getUid());
		// the publisher gets the delete menu instead of the enlist button
		setVisableBtnMore(mine ? View.VISIBLE : View.GONE);
		enlistBtn.setVisibility(mine ? View.GONE : View.VISIBLE);
		bindViews();
		initCommentList();
		getComments();
	}

	private void bindViews() {
		UiUtils.loadImageRound(getAquery(), taokeBean.getHead(), headImg);
		nameText.setText(taokeBean.getName());
		TaokeListActivity.setSexIcon(nameText, taokeBean.getSex());
		schoolText.setText(TaokeListActivity.joinText(taokeBean.getGrade(), taokeBean.getDepartment()));
		timeText.setText(StringUtils.friendly_time(StringUtils.fromatDate(
				StringUtils.toLong(taokeBean.getAtime() + "000"), 1)));
		courseText.setText(taokeBean.getCourse());
		UiUtils.setStrikeThruText(courseText, taokeBean.getClassdate());
		classTimeText.setText(TaokeListActivity.joinText(taokeBean.getClassdate(), taokeBean.getClasstime()));
		addressText.setText(taokeBean.getAdd());
		repText.setText(taokeBean.getRep());
		introText.setText(taokeBean.getIntro());
		showApplyState();
	}

	private void showApplyState() {
		enlistBtn.setText("1".equals(taokeBean.getApply()) ? "取消报名" : "我要报名");
	}

	/**
	 * 发布者头像
	 */
	public void onPublisher(View v) {
		UITrance.tranceOtherInfo(this, null, taokeBean.getUid());
	}

	/**
	 * 报名 or, once enlisted, 取消报名
	 */
	public void onEnlist(View v) {
		if (!NetworkUtils.isConnected(this)) {
			showToast(R.string.not_network);
			return;
		}
		if ("1".equals(taokeBean.getApply())) {
			cancelEnlist();
			return;
		}
		ApiClient.applyClass(tokenBean.getUid(), tokenBean.getSid(), taokeBean.getPid(), taokeBean.getUid(),
				taokeBean.getSid(), new ActionCallback("报名", "报名失败") {
					@Override
					protected void onDone() {
						taokeBean.setApply("1");
						showApplyState();
						showToast("报名成功!");
						new ACheckTs(TaokeDetailActivity.this, "enlistts").check();
					}

					@Override
					protected void onError(String error) {
						if ("1137".equals(error)) {
							// already enlisted: the button follows the server
							taokeBean.setApply("1");
							showApplyState();
							showToast(ErrorCode.getCode(error));
						} else {
							super.onError(error);
						}
					}
				});
	}

	private void cancelEnlist() {
		ApiClient.cancelAppley(tokenBean.getUid(), tokenBean.getSid(), taokeBean.getPid(),
				new ActionCallback("取消报名", "取消报名失败") {
					@Override
					protected void onDone() {
						taokeBean.setApply("0");
						showApplyState();
						showToast("已取消报名!");
					}
				});
	}

	@Override
	public void onMore(View v) {
		if (menuPopupWindow == null) {
			menuPopupWindow = new TaokeDetailMenuPopupWindow(this) {
				@Override
				protected void onDelete() {
					menuPopupWindow.dismiss();
					onDeletePlan();
				}
			};
		}
		if (menuPopupWindow.isShowing()) {
			menuPopupWindow.dismiss();
		} else {
			menuPopupWindow.show(v);
		}
	}

	private void onDeletePlan() {
		if (deleteDialog == null) {
			deleteDialog = new Dialog(this, R.style.PromptDialog);
			View view = PromptViewBean.getPromptView(this);
			deleteDialog.setContentView(view);
			final PromptViewBean bean = PromptViewBean.getIntance(view);
			bean.titleText.setText("删除");
			bean.contentText.setText("删除后报名的同学将看不到这个计划");
			bean.cancelBtn.setText("取消");
			bean.defineBtn.setText("删除");
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();
					if (v == bean.defineBtn) {
						deleteWork();
					}
				}
			};
			bean.cancelBtn.setOnClickListener(listener);
			bean.defineBtn.setOnClickListener(listener);
		}
		deleteDialog.show();
	}

	private void deleteWork() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(R.string.not_network);
			return;
		}
		ApiClient.Delplan(tokenBean.getSid(), tokenBean.getUid(), taokeBean.getPid(),
				new ActionCallback("删除", "删除失败") {
					@Override
					protected void onDone() {
						showToast("删除成功!");
						delete = true;
						onBlack(null);
					}
				});
	}

	private void initCommentList() {
		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		mFooterBar = (ProgressBar) mFooterView.findViewById(R.id.listview_foot_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.listview_foot_more);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading && !eof) {
					page++;
					getComments();
				}
			}
		});
		commentLinear.addView(mFooterView);
	}

	private void getComments() {
		if (!NetworkUtils.isConnected(this)) {
			mFooterText.setText(R.string.not_network);
			pageBack();
			return;
		}
		loading = true;
		ApiClient.getCommentList(tokenBean.getUid(), tokenBean.getSid(), taokeBean.getPid(), taokeBean.getSid(),
				page + "", pageSize + "", new ApiClient.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						mFooterBar.setVisibility(View.VISIBLE);
						mFooterText.setText(R.string.load_ing);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						loading = false;
						mFooterBar.setVisibility(View.GONE);
						try {
							JSONObject json = JSONObject.parseObject(t);
							String error = json.getString("error");
							if ("0".equals(error)) {
								String data = json.getString("data");
								if (TextUtils.isEmpty(data)) {
									data = "[]";
								}
								onCommentsSuccess(ReplyBean.parsesArray(data));
							} else if ("1125".equals(error)) {
								onCommentsSuccess(null);
							} else {
								pageBack();
								mFooterText.setText(errorText(error, "加载失败"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							pageBack();
							mFooterText.setText(R.string.service_exception);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						loading = false;
						pageBack();
						mFooterBar.setVisibility(View.GONE);
						mFooterText.setText(R.string.load_error);
					}
				});
	}

	/**
	 * A page that did not load is asked for again by the next tap on the footer.
	 */
	private void pageBack() {
		if (page > 1) {
			page--;
		}
	}

	/**
	 * Appends a page of comments above the footer; null or fewer than a page ends the list.
	 */
	private void onCommentsSuccess(List<ReplyBean> beans) {
		int count = beans == null ? 0 : beans.size();
		int index = commentLinear.indexOfChild(mFooterView);
		for (int i = 0; i < count; i++) {
			commentLinear.addView(commentView(beans.get(i)), index + i);
		}
		eof = count < pageSize;
		if (!eof) {
			mFooterText.setText(R.string.load_more);
		} else if (commentLinear.getChildCount() > 1) {
			mFooterText.setText(R.string.load_full);
		} else {
			mFooterText.setText("还没有评论,快来说两句吧");
		}
	}

	private View commentView(ReplyBean bean) {
		View view = CommentAdapter.CommentItemView.binderView(this, R.layout.comment_item, bean, getAquery());
		ImageView head = (ImageView) view.findViewById(R.id.head_img);
		head.setTag(bean.getUid());
		head.setOnClickListener(headClickListener);
		view.findViewById(R.id.reply_linear).setOnClickListener(replyClickListener);
		return view;
	}

	private View.OnClickListener headClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UITrance.tranceOtherInfo(TaokeDetailActivity.this, null, (String) v.getTag());
		}
	};

	private View.OnClickListener replyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onReply(v);
		}
	};

	/**
	 * Answers the comment whose ReplyBean is the view's tag.
	 */
	public void onReply(View v) {
		ReplyBean bean = (ReplyBean) v.getTag();
		if (bean == null) {
			return;
		}
		rUid = bean.getUid();
		rName = bean.getName();
		replyNameText.setText("回复 " + rName + ":");
		replyBarLinear.setVisibility(View.VISIBLE);
		commentEdit.requestFocus();
	}

	public void onCloseReply(View v) {
		rUid = null;
		rName = null;
		replyBarLinear.setVisibility(View.GONE);
	}

	/**
	 * 发表评论
	 */
	public void onPublish(View v) {
		if (!NetworkUtils.isConnected(this)) {
			showToast(R.string.not_network);
			return;
		}
		String content = commentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast("请输入评论内容");
			return;
		}
		AReplyBean replyBean = new AReplyBean();
		replyBean.setContent(content);
		replyBean.setRname(rName);
		replyBean.setRuid(rUid);
		replyBean.setPid(taokeBean.getPid());
		replyBean.setSid(tokenBean.getSid());
		replyBean.setUid(tokenBean.getUid());
		replyBean.setTosid(taokeBean.getSid());
		ApiClient.addComment(replyBean, new ActionCallback("评论", "评论失败") {
			@Override
			protected void onData(String data) {
				ReplyBean bean = "0".equals(data) ? null : ReplyBean.parseBean(data);
				if (bean == null) {
					onFailed();
				} else {
					publishCommentSuccess(bean);
				}
			}
		});
	}

	private void publishCommentSuccess(ReplyBean bean) {
		commentLinear.addView(commentView(bean), 0);
		if (eof) {
			mFooterText.setText(R.string.load_full);
		}
		commentEdit.setText("");
		onCloseReply(null);
		hideSoftKeyboard();
		showToast("评论成功!");
	}

	/**
	 * The code's message, or the fallback with the code when it has none.
	 */
	private String errorText(String error, String fallback) {
		String msg = ErrorCode.getCode(error);
		return msg == null ? fallback + "(" + error + ")" : msg;
	}

	/**
	 * A plan action behind the wait dialog. With error "0" the reply's data goes to onData, where
	 * "1" means done; otherwise the toast is the code's message, or the fallback with the code.
	 */
	private abstract class ActionCallback extends ApiClient.ClientAjaxCallback {
		private final String message, fallback;

		ActionCallback(String message, String fallback) {
			this.message = message;
			this.fallback = fallback;
		}

		@Override
		public void onStart() {
			super.onStart();
			getWaitDialog().setMessage(message);
			getWaitDialog().show();
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			getWaitDialog().cancel();
			try {
				JSONObject json = JSONObject.parseObject(t);
				String error = json.getString("error");
				if ("0".equals(error)) {
					onData(json.getString("data"));
				} else {
					onError(error);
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
		}

		protected void onData(String data) {
			if ("1".equals(data)) {
				onDone();
			} else {
				onFailed();
			}
		}

		protected void onDone() {
		}

		protected void onFailed() {
			showToast(fallback + "!");
		}

		protected void onError(String error) {
			showToast(errorText(error, fallback));
		}
	}

	@Override
	public void onBlack(View v) {
		Intent intent = new Intent();
		intent.putExtra("data", taokeBean);
		intent.putExtra("delete", delete);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && taokeBean != null) {
			if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
				menuPopupWindow.dismiss();
			} else {
				onBlack(null);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
