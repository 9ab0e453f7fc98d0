package cn.zenvomex.taokezhushou.adapter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入框文字变化监听: does nothing itself; screens override the callbacks they need.
 */
public class EditOnKeyListener implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
