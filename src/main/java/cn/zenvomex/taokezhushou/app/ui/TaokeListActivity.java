package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.MBaseAdapter;
import cn.zenvomex.taokezhushou.app.bean.MyList;
import cn.zenvomex.taokezhushou.app.bean.PromptViewBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.androidquery.AQuery;
import com.taoke.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 逃课计划 tab: the plans near the user, newest first. The more button (and the tab host's
 * "publish_taoke" message) opens the publish form; a plan it returns goes to the top.
 */
public class TaokeListActivity extends APullListActivity<TaokeBean> implements AdapterView.OnItemClickListener,
		IndexTabActivity.OnHandlerListener, View.OnClickListener {

	public static final int REQUEST_PUBLISH_CODE = 16;
	public static final int REQUEST_DETAILS_CODE = 17;

	private static final String CACHE_KEY = "taoke_list";

	@ViewInject(id = R.id.base_list)
	private PullToRefreshListView mPullList;

	private BaseActivity.MyState currState;
	private MyList<TaokeBean> taokeBeans;
	private TaokeAdapter taokeAdapter;
	private Dialog promptDialog;
	private PromptViewBean promptBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taoke_list_activity);
		if (handler == null) {
			// no token: the login screen is already open
			return;
		}
		IndexTabActivity.tabHander.addListeners("publish_taoke", this);
		init();
		initListView();
		new ACheckTs(this, "publishts").check();
	}

	private void init() {
		currState = new BaseActivity.MyState();
		currState.setCurrState(21);
		setTitleContent("逃课计划");
		setVisableBtnBlack(View.GONE);
		setVisableBtnMore(View.VISIBLE);
		UserInfoBean userInfoBean = getMyUserInfoBean();
		if (userInfoBean != null && !TextUtils.isEmpty(userInfoBean.getSchool())) {
			setSchoolText(userInfoBean.getSchool());
		}
	}

	private void initListView() {
		taokeBeans = new MyList<TaokeBean>();
		taokeAdapter = new TaokeAdapter(this, taokeBeans, R.layout.taoke_list_item, getAquery());
		initParams(CACHE_KEY, currState, taokeBeans, taokeAdapter, mPullList, 1, 10, ActionBean.TAOKE_ACTION,
				R.layout.no_taoke);
		mPullList.setOnItemClickListener(this);
		getCacheData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the pull header and the footer carry no plan
		Object item = parent.getItemAtPosition(position);
		if (item instanceof TaokeBean) {
			UITrance.tranceTaokeDetailActivity(this, (TaokeBean) item, REQUEST_DETAILS_CODE);
		}
	}

	/**
	 * 发布
	 */
	@Override
	public void onMore(View v) {
		onPublish();
	}

	/**
	 * Publishing needs the department, grade and sex; without them the user is offered the
	 * profile editor, which comes back through "publish_taoke".
	 */
	private void onPublish() {
		UserInfoBean userInfoBean = getMyUserInfoBean();
		if (userInfoBean != null && userInfoBean.checkInfo()) {
			UITrance.trancePublishActivity(this, REQUEST_PUBLISH_CODE);
			return;
		}
		if (promptDialog == null) {
			promptDialog = new Dialog(this, R.style.DialogPrompt);
			View view = PromptViewBean.getPromptView(this);
			promptDialog.setContentView(view);
			promptBean = PromptViewBean.getIntance(view);
			promptBean.titleText.setText("发布逃课主题须知");
			promptBean.contentText.setText("需要完善院系、年级、性别信息后才能发布!");
			promptBean.cancelBtn.setText("稍等");
			promptBean.defineBtn.setText("完善信息");
			promptBean.cancelBtn.setOnClickListener(this);
			promptBean.defineBtn.setOnClickListener(this);
		}
		promptDialog.show();
	}

	@Override
	public void onClick(View v) {
		promptDialog.cancel();
		if (v == promptBean.defineBtn) {
			UITrance.tranceModifyInfo(this, "publish_taoke");
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "request_modify_info";
			IndexTabActivity.tabHander.sendMessage(msg);
		}
	}

	/**
	 * "publish_taoke": the profile editor is done; it sends this also when it was cancelled, so
	 * the profile is checked again.
	 */
	@Override
	public void excute(Message msg) {
		UserInfoBean userInfoBean = getMyUserInfoBean();
		if (userInfoBean != null && userInfoBean.checkInfo()) {
			UITrance.trancePublishActivity(this, REQUEST_PUBLISH_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		TaokeBean bean = (TaokeBean) data.getSerializableExtra("data");
		if (bean == null) {
			return;
		}
		if (requestCode == REQUEST_PUBLISH_CODE) {
			// also keeps its pid for the heartbeat, through the list listener
			taokeBeans.add(0, bean);
			if (taokeBeans.size() == 1) {
				canel(R.string.load_full);
			}
		} else if (requestCode == REQUEST_DETAILS_CODE) {
			int index = taokeBeans.indexOf(bean);
			if (index == -1) {
				return;
			}
			if (data.getBooleanExtra("delete", false)) {
				taokeBeans.remove(index);
			} else {
				taokeBeans.set(index, bean);
			}
		} else {
			return;
		}
		taokeAdapter.notifyDataSetChanged();
		// a copy: the MyList itself holds its listener and cannot be serialized
		saveCacheData(new ArrayList<TaokeBean>(taokeBeans));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One plan a row: publisher, course (struck through once the class is past), class time,
	 * place, reward and intro. Also used by MeEnlistActivity.
	 */
	public static class TaokeAdapter extends MBaseAdapter<TaokeBean> {

		private AQuery query;

		public TaokeAdapter(Context context, List<TaokeBean> listData, int resource, AQuery query) {
			super(context, listData, resource);
			this.query = query;
		}

		@Override
		protected void binderView(View convertView, int position) {
			TaokeItemView holder = (TaokeItemView) convertView.getTag();
			if (holder == null) {
				holder = TaokeItemView.getInstance(convertView);
				convertView.setTag(holder);
			}
			TaokeItemView.binderView(holder, getItem(position), query);
		}
	}

	public static class TaokeItemView {
		public ImageView headImg;
		public TextView nameText, schoolText, timeText, courseText, classTimeText, addressText, repText, introText,
				applyText;

		public static TaokeItemView getInstance(View view) {
			TaokeItemView item = new TaokeItemView();
			item.headImg = (ImageView) view.findViewById(R.id.head_img);
			item.nameText = (TextView) view.findViewById(R.id.name_text);
			item.schoolText = (TextView) view.findViewById(R.id.school_text);
			item.timeText = (TextView) view.findViewById(R.id.time_text);
			item.courseText = (TextView) view.findViewById(R.id.course_text);
			item.classTimeText = (TextView) view.findViewById(R.id.class_time_text);
			item.addressText = (TextView) view.findViewById(R.id.address_text);
			item.repText = (TextView) view.findViewById(R.id.rep_text);
			item.introText = (TextView) view.findViewById(R.id.intro_text);
			item.applyText = (TextView) view.findViewById(R.id.apply_text);
			return item;
		}

		public static void binderView(TaokeItemView item, TaokeBean bean, AQuery query) {
			item.headImg.setImageDrawable(null);
			UiUtils.loadImageRound(query, bean.getHead(), item.headImg);
			item.nameText.setText(bean.getName());
			setSexIcon(item.nameText, bean.getSex());
			item.schoolText.setText(joinText(bean.getGrade(), bean.getDepartment()));
			item.timeText.setText(StringUtils.friendly_time(StringUtils.fromatDate(
					StringUtils.toLong(bean.getAtime() + "000"), 1)));
			item.courseText.setText(bean.getCourse());
			UiUtils.setStrikeThruText(item.courseText, bean.getClassdate());
			item.classTimeText.setText(joinText(bean.getClassdate(), bean.getClasstime()));
			item.addressText.setText(bean.getAdd());
			item.repText.setText(bean.getRep());
			item.introText.setText(bean.getIntro());
			item.introText.setVisibility(TextUtils.isEmpty(bean.getIntro()) ? View.GONE : View.VISIBLE);
			item.applyText.setVisibility("1".equals(bean.getApply()) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * inc_man for "男", inc_woman for any other value, as on the other screens.
	 */
	static void setSexIcon(TextView textView, String sex) {
		Drawable drawable;
		if ("男".equals(sex)) {
			drawable = textView.getResources().getDrawable(R.drawable.inc_man);
		} else {
			drawable = textView.getResources().getDrawable(R.drawable.inc_woman);
		}
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		textView.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * The non-empty parts joined by a space.
	 */
	static String joinText(String first, String second) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(first)) {
			sb.append(first);
		}
		if (!TextUtils.isEmpty(second)) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(second);
		}
		return sb.toString();
	}
}
