/*
 * Lets the user find their school by typing. Each text change queries DbManager for matching
 * schools and shows them under the field; picking one fills in its name and limits the field's
 * length to it. On creation the local database is opened and, when online, newer schools are asked
 * for from the server and stored; the database is closed in onDestroy. Subclasses read the result
 * through getSchoolSid or getCurrSchoolBean, and lock and unlock the field around their own
 * requests with loading and changeLogin.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.EditOnKeyListener;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.SchoolBean;
import cn.zenvomex.taokezhushou.app.common.DbManager;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.PackageUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 学校搜索: the typed name (auto_textview) is looked up in the local school database and the
 * matches are listed in base_list; a tap fills the name in. The subclass sets its layout before
 * calling super.onCreate, since the views are found here (afinal fills only the subclass's own
 * fields).
 */
public abstract class BaseSchoolActivity extends BaseActivity {

	private EditText autoTextView;
	private ListView schoolList;
	private ProgressBar loadingBar;
	private ArrayAdapter<SchoolBean> autoAdapter;
	private DbManager dbManager;
	private SchoolBean currSchoolBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		autoTextView = (EditText) findViewById(R.id.auto_textview);
		schoolList = (ListView) findViewById(R.id.base_list);
		loadingBar = (ProgressBar) findViewById(R.id.loading_progress);
		dbManager = new DbManager(this);
		// The database must be open before the first text change queries it, and it stays open
		// until onDestroy.
		dbManager.openDatabase();
		initSchoolSearch();
		updateSchool();
	}

	private void initSchoolSearch() {
		autoAdapter = new ArrayAdapter<SchoolBean>(this, R.layout.school_list_text_item);
		schoolList.setAdapter(autoAdapter);
		schoolList.setVisibility(View.GONE);
		autoTextView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_DEL == keyCode) {
					// Picking a school limits the field to that name's length. A delete key lifts
					// the limit back to 50, so the name can be edited and retyped.
					autoTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
				}
				return false;
			}
		});
		autoTextView.addTextChangedListener(new EditOnKeyListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getSchoolList(autoTextView.getText().toString());
			}
		});
		schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currSchoolBean = autoAdapter.getItem(position);
				String name = currSchoolBean.getSchoolName();
				// setText fires onTextChanged, which searches again. That search finds the one
				// school with this exact name and so keeps the list hidden.
				autoTextView.setText(name);
				autoTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(name.length()) });
				try {
					autoTextView.setSelection(name.length());
				} catch (IndexOutOfBoundsException e) {
				}
				hideSoftKeyboard();
				schoolList.setVisibility(View.GONE);
			}
		});
	}

	private void getSchoolList(String school) {
		// The typed text goes through StringUtils.stringFillter before querying. If nothing is
		// left, the list is cleared and hidden.
		String where = StringUtils.stringFillter(school);
		autoAdapter.clear();
		if (TextUtils.isEmpty(where)) {
			schoolList.setVisibility(View.GONE);
			return;
		}
		List<SchoolBean> beans = dbManager.getSchoolList(where);
		// the name already chosen needs no list
		boolean chosen = beans.size() == 1 && school.equals(beans.get(0).getSchoolName());
		// For example, a full name with one match hides the list, while a partial name with three
		// matches shows all three.
		schoolList.setVisibility(beans.isEmpty() || chosen ? View.GONE : View.VISIBLE);
		for (SchoolBean b : beans) {
			autoAdapter.add(b);
		}
	}

	/**
	 * Brings the local school list up to date, quietly.
	 */
	private void updateSchool() {
		if (!NetworkUtils.isConnected(this)) {
			return;
		}
		// The app's version code is sent with the request. Only a reply whose error is "0" updates
		// the database, and any parse failure is ignored.
		ApiClient.getNewSchool(PackageUtils.getVersionCode(this), new ApiClient.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = JSONObject.parseObject(t);
					// dbManager is checked because the reply can arrive after onDestroy has closed
					// and cleared it.
					if ("0".equals(json.getString("error")) && dbManager != null) {
						dbManager.updateSchool(SchoolBean.parses(json.getString("data")));
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * The school picked from the list, or null.
	 */
	public SchoolBean getCurrSchoolBean() {
		return currSchoolBean;
	}

	public DbManager getDbManager() {
		return dbManager;
	}

	/**
	 * The id of the school whose name is typed: the picked one, else the one of that name in the
	 * database; null for an unknown name.
	 */
	public String getSchoolSid() {
		String name = autoTextView.getText().toString();
		// The picked school counts only while its name is still the typed text. Once the text is
		// edited, the name is looked up afresh.
		if (currSchoolBean != null && name.equals(currSchoolBean.getSchoolName())) {
			return currSchoolBean.getSid();
		}
		SchoolBean bean = dbManager.getBean(name);
		return bean == null ? null : bean.getSid();
	}

	/**
	 * Input locked while a request runs; changeLogin unlocks it.
	 */
	public void loading() {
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
	protected void onDestroy() {
		if (dbManager != null) {
			dbManager.closeDatebase();
			dbManager = null;
		}
		super.onDestroy();
	}
}
