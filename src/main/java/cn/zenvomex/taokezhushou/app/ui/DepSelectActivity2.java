/*
 * Lists the departments passed in extra "data", returns the tapped one to the calling screen as a
 * result, then closes.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class DepSelectActivity2 extends AIndexActivity implements AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.base_list)
	private ListView listView;
	private ArrayAdapter<UserInfoBean.Department> adapter;
	private List<UserInfoBean.Department> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dep_layout);
		setVisableBtnBlack(View.VISIBLE);
		setVisableBtnMore(View.GONE);
		setTitleContent("选择系院");
		// The same key "data" carries the department list in and the chosen department back out.
		datas = (List<UserInfoBean.Department>) getIntent().getSerializableExtra("data");
		adapter = new ArrayAdapter<UserInfoBean.Department>(this, R.layout.list_text_item, datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserInfoBean.Department department = adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("data", department);
		// RESULT_OK with the Department under "data" lets the caller read the choice in
		// onActivityResult. Leaving with back returns RESULT_CANCELED and no data.
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
