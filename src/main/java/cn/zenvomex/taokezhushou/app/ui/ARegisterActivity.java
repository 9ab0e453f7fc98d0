/*
 * Abstract base for multi-step registration screens. Each instance listens for the exit broadcast
 * from creation until destruction and finishes itself when it arrives, so one broadcast can close
 * every open step at once. It also lets subclasses set the title and the next button text, looking
 * the two views up lazily on first use.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;

public abstract class ARegisterActivity extends BaseActivity {

	static final String TAG = "ARegisterActivity";
	public static final String BROADCASE_EXIT_ACTION = "com.intent.BROADCASE_EXIT_ACTION";
	private Button mNext;
	private TextView mTitleContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here pairs with the unregister in onDestroy. mReceiver is already set
		// because field initializers run before onCreate.
		init();
	}

	private void init() {
		registerReceiver();
	}

	private void registerReceiver() {
		registerReceiver(mReceiver, new IntentFilter(BROADCASE_EXIT_ACTION));
	}
	
	private void unregisterReceiver(){
		unregisterReceiver(mReceiver);
	}
	
	
	/**
	 * 启动下一步或提交信息
	 * @param v
	 */
	public abstract void onNext(View v);
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Comparing on the constant means a null action is ignored instead of throwing.
			if(BROADCASE_EXIT_ACTION.equals(action)){
				finish();
			}
		}
	};
	
	@Override
	protected void setTitleContent(String title) {
		initTitleContent();
		mTitleContent.setText(title);
	}
	
	@Override
	protected void setTitleContent(int id) {
		initTitleContent();
		mTitleContent.setText(id);
	}

	protected void setNextText(String text) {
		initTitleContent();
		mNext.setText(text);
	}

	protected void setNextText(int id) {
		initTitleContent();
		mNext.setText(id);
	}

	/**
	 * Each setter calls this first. findViewById runs only while a field is still null, so the
	 * current layout must hold both views by then.
	 */
	protected void initTitleContent() {
		if (mTitleContent == null)
			mTitleContent = (TextView) findViewById(R.id.title_text);
		if (mNext == null)
			mNext = (Button) findViewById(R.id.next_btn);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}
}
