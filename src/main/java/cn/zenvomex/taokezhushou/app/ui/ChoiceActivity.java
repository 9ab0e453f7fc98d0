/*
 * A one-tap picker: a list of reward strings whose tap ends the screen with the choice.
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

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择回报: lists the rewards of R.array.profits; the picked one goes back as the String extra
 * "data" with RESULT_OK. Leaving with back sends no result.
 */
public class ChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.base_list)
	private ListView listView;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_activity);
		setTitleContent("选择回报");
		setVisableBtnBlack(View.VISIBLE);
		setVisableBtnMore(View.GONE);
		adapter = new ArrayAdapter<String>(this, R.layout.list_text_item, getResources().getStringArray(R.array.profits));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The adapter's item is the reward text itself, so the caller reads it with
		// getStringExtra("data").
		data.putExtra("data", adapter.getItem(position));
		// The result is set before finish so that it reaches the caller.
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
