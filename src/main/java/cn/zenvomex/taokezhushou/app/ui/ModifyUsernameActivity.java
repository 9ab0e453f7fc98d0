/*
 * Edits the nickname passed in as the "data" extra and returns the new one to the caller the same
 * way, with RESULT_OK.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.EditOnKeyListener;

import net.tsz.afinal.annotation.view.ViewInject;

public class ModifyUsernameActivity extends AModiyfyUserinfoActivity {
	@ViewInject(id = R.id.username_edit)
	private EditText userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personname);
		init();
	}

	private void init() {
		String name = this.getIntent().getStringExtra("data");
		userName.setText(name);
		userName.addTextChangedListener(new EditOnKeyListener());
		setMoreBtnStyle(R.drawable.btn_submit);
		setTitleContent("修改昵称");
		setVisableBtnBlack(View.VISIBLE);
	}

	@Override
	public void onMore(View v) {
		super.onMore(v);
		this.hideSoftKeyboard();
		String username = userName.getText().toString();
		// An empty nickname is rejected and the screen stays open; no other check is made here
		// before returning the result.
		if (TextUtils.isEmpty(username)) {
			this.showToast("昵称不能为空");
		} else {
			Intent intent = new Intent();
			intent.putExtra("data", username);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
