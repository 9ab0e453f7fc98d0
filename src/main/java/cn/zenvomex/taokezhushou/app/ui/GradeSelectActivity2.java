/*
 * Grade picker that returns the choice to its caller instead of registering. It lists the current
 * year and the four years before it, each with 级 appended. A tap sends the chosen label back as
 * extra "data" with RESULT_OK and finishes.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.zenvomex.taokezhushou.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择年级 不需要隐式跳转
 *
 */
public class GradeSelectActivity2 extends AIndexActivity implements AdapterView.OnItemClickListener{
	private List<String> datas;
	private ArrayAdapter<String> adapter;
	@ViewInject(id=R.id.base_list)
	private ListView listView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dep_layout);
		setVisableBtnBlack(View.VISIBLE);
		setVisableBtnMore(View.GONE);
		setTitleContent("选择年级");
		datas = new ArrayList<String>();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for(int i = 0;i<5;i++){
			datas.add((year-i)+"级");
		}
		adapter = new ArrayAdapter<String>(this, R.layout.list_text_item, datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String grade = adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("data", grade);
		// The caller receives the label in onActivityResult. Leaving with back instead returns
		// RESULT_CANCELED with no data.
		setResult(RESULT_OK,data);
		finish();
	}
  
}
