/*
 * Lets a registering user pick a school from a local database, then fetches that school's
 * departments and moves on to department selection. While the user types, matching schools are
 * loaded into the list, and a sentinel entry is added for feedback about a missing school.
 * selectSchool, or onNext, resolves the typed name to a SchoolBean and shows a confirm dialog. Its
 * continue button calls startRegister, which uses the per-school department cache or the server.
 * The school list in the database is refreshed from the server in the background at startup.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.EditOnKeyListener;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.RegisterBean;
import cn.zenvomex.taokezhushou.app.bean.SchoolBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.DbManager;
import cn.zenvomex.taokezhushou.app.common.IntentUtils;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.PackageUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.youmi.android.spot.SpotDialogLinstener;
import net.youmi.android.spot.SpotManager;

/** 学校选择页面 **/
public class SchoolSelectActivity extends ARegisterActivity {

	@ViewInject(id = R.id.base_list)
	private ListView schoolList; // 学校列表

	@ViewInject(id = R.id.auto_textview)
	private EditText autoTextView;

	@ViewInject(id = R.id.loading_progress)
	private ProgressBar loadingBar;
	/**
	 * Holds the current query's matches; it is cleared and refilled on every text change.
	 */
	private ArrayAdapter<SchoolBean> autoAdapter; // 自动完成适配器
	private DbManager dbManager; // sqlite数据库管理工具
	private SchoolBean currSchoolBean; // 当前选择中的学校
	/**
	 * Department lists keyed by school sid. A school whose list is already cached skips the
	 * network call in startRegister.
	 */
	private Map<String, List<UserInfoBean.Department>> deps;// 系缓存
	private RegisterBean registerBean;// 注册对象
	/**
	 * Sentinel list entry with sid "-100". Item clicks spot it by reference, not by sid.
	 */
	private SchoolBean noSchoolBean;
	private AlertDialog promptDialog;
	static final String TAG = "SchoolSelectActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_select1);
		// 增加没学校选项
		initSchool();
		init(null);
		init();
	}
	
	private void initSchool(){
		noSchoolBean = new SchoolBean();
		noSchoolBean.setSid("-100");
		noSchoolBean.setSchoolName("没有学校?反馈学校名");
		updateSchool();
	}
	
	/**
	 * On a success reply, replaces the local school table with the server's list. Every other
	 * outcome only shows a failure toast, and the old data stays.
	 */
	private void updateSchool(){
		// 更新学校
		if (!NetworkUtils.isConnected(this)) {
			showToast("更新学校失败!检查网络!");
			return;
		}
		ApiClient.getNewSchool(PackageUtils.getVersionCode(this), new ApiClient.ClientAjaxCallback(){
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = JSONObject.parseObject(t);
					String error = json.getString("error");
					if("0".equals(error)){
						String data = json.getString("data");
						List<SchoolBean> beans = SchoolBean.parses(data);
						boolean updated = dbManager.updateSchool(beans);
						if(updated){
							showToast("更新学校成功!");
						}else{
							showToast("更新学校失败!");
						}
					}else{
						showToast("更新学校失败!");
					}
				}catch (Exception e) {
					showToast("更新学校失败！");
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast("更新学校失败！");
			}
		});
	}

	/**
	 * The Void parameter only separates this overload from init(); it is called with null. It
	 * builds the cache, reads the RegisterBean passed in the "data" extra, and builds the confirm
	 * dialog.
	 */
	private void init(Void v){
		deps = new HashMap<String, List<UserInfoBean.Department>>();
		registerBean = (RegisterBean) getIntent().getSerializableExtra("data");
		setTitleContent(R.string.school_select_title);
		setNextText(R.string.title_next_finish);
		// 初始化dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("填写学校")
				.setNegativeButton("继续", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						startRegister();
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		TextView promptText = (TextView) getLayoutInflater().inflate(
				R.layout.list_text_item, null);
		promptText.setGravity(Gravity.CENTER_HORIZONTAL);
		promptText.setText("学校选择后不能进行更改!");
		promptText.setTextColor(Color.WHITE);
		builder.setView(promptText);
		promptDialog = builder.create();
	}
	
	private void init() {
		// 界面事件监听：按键、文本变化、列表点击
		dbManager = new DbManager(this);
		// Opened here and closed in onDestroy; every list query and name lookup needs it open.
		dbManager.openDatabase(); // 打开数据库，这里会产生耗时高

		// 自动选择列表项目的初始化
		autoAdapter = new ArrayAdapter<SchoolBean>(this,
				R.layout.school_list_text_item);
		schoolList.setAdapter(autoAdapter);
		autoTextView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Selecting a school caps input at the name's exact length, blocking further
				// typing. Delete restores a 50-character cap so the user can edit again. Returning
				// false still lets the key act.
				if (KeyEvent.KEYCODE_DEL == keyCode) {
					autoTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							50) });
				}
				return false;
			}
		});

		autoTextView.addTextChangedListener(new EditOnKeyListener() {
			/**
			 * 当文本发生变化时回调
			 */
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				String school = autoTextView.getText().toString();
				getSchoolList(school);
			}

			private void getSchoolList(String school) {
				// The sentinel is appended only for a non-empty filtered query, so an empty box
				// hides the list, while any query shows at least the feedback entry.
				String where = StringUtils.stringFillter(school);
				// 查询学校信息
				List<SchoolBean> beans = dbManager.getSchoolList(where);
				if(!TextUtils.isEmpty(where)){
					beans.add(noSchoolBean);
				}
				autoAdapter.clear();
				if (!beans.isEmpty()) {
					schoolList.setVisibility(View.VISIBLE);
				} else {
					schoolList.setVisibility(View.GONE);
				}
				for (SchoolBean b : beans) {
					autoAdapter.add(b);
				}
			}
		});

		/**
		 * schoolList的监听
		 */
		schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currSchoolBean = autoAdapter.getItem(position);
				// The feedback entry opens PromptDialog and leaves the text box and list
				// unchanged.
				if(currSchoolBean == noSchoolBean){
					new PromptDialog().show();
				}else{
					System.out.println("当前选择的学校:id "+currSchoolBean.getSid()+" 名字:"+currSchoolBean.getSchoolName());
					autoTextView.setText(currSchoolBean.getSchoolName());
					// Caps input at the chosen name's length; see the delete-key listener above.
					autoTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							currSchoolBean.getSchoolName().length()) });
					hideSoftKeyboard();
					schoolList.setVisibility(View.GONE);
					// set cursor to the end of text
					try {
						autoTextView.setSelection(currSchoolBean.getSchoolName()
								.length());
					} catch (IndexOutOfBoundsException e) {
					}
				}
			}
		});
	}

	private void startRegister() {
		// Needs currSchoolBean set, which selectSchool does before showing the dialog that leads
		// here.
		registerBean.setSid(currSchoolBean.getSid());
		List<UserInfoBean.Department> departments = deps.get(registerBean
				.getSid());
		if (departments == null) {
			ApiClient.depSn(registerBean.getSid(), new ApiClient.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					// loading() disables the text box and shows the progress bar; changeLogin
					// undoes both on every reply path.
					loading();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject json = JSONObject.parseObject(t);
						String error = json.getString("error");
						// This return still runs the finally block, so the screen is re-enabled
						// even when the server reports an error.
						if (!"0".equals(error)) {
							return;
						}
						String data = json.getString("data");
						List<UserInfoBean.Department> tempDepartments = JSONArray
								.parseArray(data, UserInfoBean.Department.class);
						if (tempDepartments != null) {
							selectDep(tempDepartments);
						} else {
							showToast("获取院系失败!");
						}
					} catch (Exception e) {
						Log.d(TAG, t, e);
						showToast("服务器出现异常");
					} finally {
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
		} else {
			selectDep(departments);
		}
	}

	private void selectDep(List<UserInfoBean.Department> departments) {
		// The department screen takes an ArrayList, so only lists of that type are cached and
		// passed on; any other type shows a toast and caches nothing.
		if (departments instanceof ArrayList<?>) {
			deps.put(registerBean.getSid(), departments);
			UITrance.tranceDepSelectActivity(SchoolSelectActivity.this,
					(ArrayList<UserInfoBean.Department>) departments, registerBean);
		} else {
			showToast("转型错误!");
		}
	}

	/**
	 * 选择学校处理
	 * 
	 * @param v
	 */
	public void selectSchool(View v) {
		String selectSchool = autoTextView.getText().toString();
		if (TextUtils.isEmpty(selectSchool)) {
			showToast("请输入学校名称");
		} else {
			// The typed text may not match the last clicked item, for example after editing. In
			// that case the school is looked up again by exact name, and an unknown name stops
			// here.
			if (currSchoolBean == null
					|| !selectSchool.equals(currSchoolBean.getSchoolName())) {
				// 获得当前选择学校的id
				currSchoolBean = dbManager.getBean(selectSchool);
				if (currSchoolBean == null) {
					showToast("该学校不存在");
					return;
				}
			}
			promptDialog.setTitle(currSchoolBean.getSchoolName());
			promptDialog.show();
		}
	}

	private void loading() {
		// 等待登录的时候
		autoTextView.setEnabled(false);
		hideSoftKeyboard();
		loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void changeLogin() {
		autoTextView.setEnabled(true);
		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onNext(View v) {
		selectSchool(v);
	}

	@Override
	protected void onDestroy() {
		// Empties and drops the department cache, then closes the database that init() opened.
		deps.clear();
		deps = null;
		if (dbManager != null) {
			dbManager.closeDatebase();
		}
		super.onDestroy();
	}
	/**
	 * Feedback prompt for a missing school. Back is consumed, so only its confirm button closes
	 * it.
	 */
	class PromptDialog extends Dialog implements View.OnClickListener {
		private Button defineBtn; // 确定按钮
		
		public PromptDialog(){
			super(SchoolSelectActivity.this, R.style.PromptDialog);
			initWidgets();
			initEvents();
		}
		
		private void initWidgets(){
			setContentView(R.layout.dialog_fankui_prompt);
			defineBtn = (Button) findViewById(R.id.define_btn);
		}
		

		private void initEvents(){
			defineBtn.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			dismiss();
			// After the dialog closes, a spot ad is shown. If the ad fails to show or is clicked,
			// the feedback message is sent; a plain successful show only logs.
			SpotManager.getInstance(SchoolSelectActivity.this).showSpotAds(SchoolSelectActivity.this, new SpotDialogLinstener() { 
					
				@Override 
				public void onShowSuccess() { 
					Log.i("SpotAd", "展示成功");
				} 
						
				@Override 
				public void onShowFailed() { 
					Log.i("SpotAd", "展示失败");
					sendEms();
				} 
						
				@Override 
				public void onClicked() { 
					Log.i("SpotAd", "点击");
					sendEms();
				}

				private void sendEms() {
					// The message puts the school name typed in the box between # marks.
					IntentUtils.sendEms(mActivity, "13000000000",
							"我要反馈,学校名为#"+autoTextView.getText().toString()+"#");
				} 
						
			});
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Returning true swallows back presses, so the dialog cannot be closed that way.
			if(KeyEvent.KEYCODE_BACK == keyCode){
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}
}
