/*
 * Registration step that lists the departments passed in the intent. A tap writes the chosen
 * department's name and sn into the RegisterBean being built and moves on to grade selection with
 * that bean.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.RegisterBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class DepSelectActivity extends ARegisterActivity implements AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.base_list)
	private ListView listView;
	private ArrayAdapter<UserInfoBean.Department> adapter;
	private List<UserInfoBean.Department> datas;
	private RegisterBean currRegisterBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dep_layout);
		init(null);
	}

	private void init(Void v) {
		setVisableBtnBlack(View.VISIBLE);
		setVisableBtnMore(View.GONE);
		setTitleContent("选择学院");
		// Reads the registration in progress from extra "data" and the department list from extra
		// "datas"; the calling screen must supply both.
		currRegisterBean = (RegisterBean) getIntent().getSerializableExtra("data");
		datas = (List<UserInfoBean.Department>) getIntent().getSerializableExtra("datas");

		// ArrayAdapter shows each Department by its toString() in list_text_item.
		adapter = new ArrayAdapter<UserInfoBean.Department>(this, R.layout.list_text_item, datas);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onNext(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserInfoBean.Department department = adapter.getItem(position);
		// Both the name and the sn come from the tapped item, so the bean passed on to grade
		// selection carries the full department choice.
		currRegisterBean.setDepartment(department.getName());
		currRegisterBean.setSn(department.getSn());
		UITrance.tranceGradeSelectActivity(DepSelectActivity.this, currRegisterBean);
	}
}
