/*
 * Lets the user pick a school during registration. Creation refreshes the local school table from
 * the server, and each edit of the text box queries that table to refill the suggestion list.
 * Pressing next turns the typed text into a school, reusing the picked entry while its name still
 * matches, and shows a confirmation dialog. Confirming loads that school's departments, caches
 * them by school id in deps, and opens department selection with the registration data. Listeners
 * and callbacks share currSchoolBean and dbManager; init() opens the database and onDestroy closes
 * it.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ApiClient.ClientAjaxCallback;
import cn.zenvomex.taokezhushou.app.bean.RegisterBean;
import cn.zenvomex.taokezhushou.app.bean.SchoolBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean.Department;
import cn.zenvomex.taokezhushou.app.common.DbManager;
import cn.zenvomex.taokezhushou.app.common.IntentUtils;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class SchoolSelectActivity1 extends ARegisterActivity {

	/**
	 * Log tag used when a department reply cannot be parsed.
	 */
	static final String TAG = "SchoolSelectActivity";

	/**
	 * School chosen from the list or found by selectSchool; null means none yet, and startRegister
	 * copies its sid into the registration data.
	 */
	private SchoolBean currSchoolBean = null;

	/**
	 * Backs the suggestion dropdown; each text change clears it and fills it again.
	 */
	private ArrayAdapter<SchoolBean> autoAdapter = null;

	private DbManager dbManager;

	@ViewInject(id = R.id.auto_textview)
	private AutoCompleteTextView autoTextView;

	@ViewInject(id = R.id.loading_progress)
	private ProgressBar loadingBar;

	/**
	 * Built once in init(Void); selectSchool sets its title to the school name before showing it.
	 */
	private AlertDialog promptDialog;

	/**
	 * Registration data from the previous screen's "data" extra; it collects the sid and travels
	 * on to department selection.
	 */
	private RegisterBean registerBean;

	/**
	 * Department lists keyed by school id, so confirming the same school again skips the network
	 * call.
	 */
	private Map<String, List<Department>> deps;

	/**
	 * Placeholder entry with sid "-100"; the code recognises it by reference, not by sid.
	 */
	private SchoolBean noSchoolBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_select);
		initSchool();
		init(null);
		init();
	}

	private void initSchool() {
		noSchoolBean = new SchoolBean();
		noSchoolBean.setSid("-100");
		noSchoolBean.setSchoolName("没有学校?反馈学校名");

		updateSchool();
	}

	private void updateSchool() {
		if (!NetworkUtils.isConnected(this)) {
			showToast("更新学校失败!检查网络!");
		} else {
			// Only a reply whose error is "0" replaces the stored schools with the parsed data
			// list; any other error, a parse exception or a network failure gives the same failure
			// toast.
			ApiClient.getNewSchool("0", new ClientAjaxCallback() {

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
						if ("0".equals(error)) {
							List<SchoolBean> beans = SchoolBean.parses(json
									.getString("data"));
							// The toast reflects whether DbManager reports that the table was
							// updated.
							boolean updated = dbManager.updateSchool(beans);
							if (updated) {
								showToast("更新学校成功!");
							} else {
								showToast("更新学校失败!");
							}
						} else {
							showToast("更新学校失败!");
						}
					} catch (Exception e) {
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
	}

	/**
	 * 得到上个界面的数据 封装后面数据
	 */
	private void init(Void v) {
		// The Void parameter only gives this overload its own signature; onCreate passes null.
		deps = new HashMap<String, List<Department>>();
		registerBean = (RegisterBean) getIntent().getSerializableExtra("data");

		setTitleContent(R.string.school_select_title);
		setNextText(R.string.title_next_finish);

		Builder builder = new AlertDialog.Builder(this);

		// "继续" closes the dialog and then starts registration with currSchoolBean; "取消" only
		// closes it.
		builder.setTitle("填写学校")
				.setNegativeButton("继续", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						startRegister();
					}
				})
				.setNeutralButton("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// The dialog body is a single centred white text item that warns the school cannot be
		// changed later.
		TextView view = (TextView) getLayoutInflater().inflate(
				R.layout.list_text_item, null);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setText("学校选择后不能进行更改!");
		view.setTextColor(Color.WHITE);
		builder.setView(view);

		promptDialog = builder.create();
	}

	/**
	 * 初始化学校
	 */
	private void init() {
		// The text watcher, item click handler and selectSchool all query this database.
		dbManager = new DbManager(this);
		dbManager.openDatabase();

		autoAdapter = new ArrayAdapter<SchoolBean>(this,
				R.layout.list_text_item);

		autoTextView.setAdapter(autoAdapter);
		// Delete resets the length cap to 50, lifting the limit that picking an item sets to the
		// name's length so the text can be edited again; returning false keeps normal key
		// handling.
		autoTextView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_DEL == keyCode) {
					autoTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							50) });
				}
				return false;
			}
		});
		autoTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String school = autoTextView.getText().toString();
				// The filtered text is the query key, and when it is non-empty the placeholder is
				// appended so it always comes after the real matches.
				String where = StringUtils.stringFillter(school);

				List<SchoolBean> beans = dbManager.getSchoolList(where);

				System.out.println("1.beans  size : " + beans.size());

				if (!TextUtils.isEmpty(where)) {
					beans.add(noSchoolBean);

					System.out.println("2.beans  size : " + beans.size());
				}
				autoAdapter.clear();
				for (SchoolBean b : beans) {
					if (b == noSchoolBean) {
						showToast("没有学校选择!" + b.getSchoolName());
					}
					autoAdapter.add(b);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		autoTextView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read back from the adapter by position, so it is the same object
				// that was added, which is what makes the placeholder's reference check work.
				currSchoolBean = autoAdapter.getItem(position);

				// The placeholder is no school: it opens the feedback SMS, and next looks the text
				// up again.
				if (currSchoolBean == noSchoolBean) {
					IntentUtils.sendEms(mActivity, "13800000000", "");
					currSchoolBean = null;
					return;
				}

				System.out.println("当前选择的学校:id " + currSchoolBean.getSid()
						+ " 名字:" + currSchoolBean.getSchoolName());

				// Caps the text at its current length, so a picked name cannot be extended until
				// delete lifts the cap.
				autoTextView
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								autoTextView.getText().toString().length()) });
				hideSoftKeyboard();
			}
		});

	}

	/**
	 * Runs from the dialog's continue button after selectSchool has set currSchoolBean. Cached
	 * departments go straight to selectDep; otherwise they are requested, and loading() disables
	 * input until changeLogin() re-enables it.
	 */
	private void startRegister() {

		registerBean.setSid(currSchoolBean.getSid());

		List<Department> departments = deps.get(registerBean.getSid());

		if (departments == null) {

			ApiClient.depSn(registerBean.getSid(), new ClientAjaxCallback() {

				@Override
				public void onStart() {
					super.onStart();
					loading();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject json = JSONObject.parseObject(t);
						String error = json.getString("error");
						// A non-"0" error returns without a toast, but the finally block still
						// restores the input.
						if (!"0".equals(error)) {
							return;
						}
						String data = json.getString("data");
						List<Department> tempDepartments = JSONArray.parseArray(
								data, Department.class);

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

	/**
	 * Only an ArrayList is cached and passed on, since the next screen takes an ArrayList; any
	 * other list type gets a toast and is not stored.
	 */
	private void selectDep(List<Department> departments) {
		if (departments instanceof ArrayList) {
			deps.put(registerBean.getSid(), departments);
			UITrance.tranceDepSelectActivity(this,
					(ArrayList<Department>) departments, registerBean);
		} else {
			showToast("转型错误!");
		}
	}

	/**
	 * If the user picks "A" and then edits the text to "B", the names differ, so the school is
	 * looked up again by the typed text; a null result means no stored school matches.
	 */
	public void selectSchool(View v) {
		String selectSchool = autoTextView.getText().toString();

		if (TextUtils.isEmpty(selectSchool)) {
			showToast("请输入学校名称");
		} else {
			if (currSchoolBean == null
					|| !selectSchool.equals(currSchoolBean.getSchoolName()))
				currSchoolBean = dbManager.getBean(selectSchool);

			if (currSchoolBean == null) {
				showToast("该学校不存在");
			} else {
				promptDialog.setTitle(currSchoolBean.getSchoolName());
				promptDialog.show();
			}
		}
	}

	/**
	 * Disables the text box and shows the progress bar while departments load.
	 */
	private void loading() {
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
		// Drops the department cache and closes the database opened in init().
		deps.clear();
		deps = null;

		if (dbManager != null) {
			dbManager.closeDatebase();
		}
		super.onDestroy();
	}
}
