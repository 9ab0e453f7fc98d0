/*
 * Shows one web page in a WebView under a title passed in the starting intent, with the screen's
 * wait indicator shown during each page load. onCreate reads both extras, sets up the title bar
 * and the loading client, then loads the page; onKeyDown lets BACK step back through the WebView's
 * own history before the activity's usual handling.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zenvomex.taokezhushou.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 网页: shows the page of extra "url" under the title of extra "title"; links open in place and
 * BACK goes back through them first.
 */
public class WebActivity extends BaseActivity {

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";

	@ViewInject(id = R.id.web_view)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		setTitleContent(title == null ? "" : title);
		setVisableBtnBlack(View.VISIBLE);
		setVisableBtnMore(View.GONE);
		// Setting a WebViewClient keeps followed links inside this WebView; its two callbacks show
		// the wait indicator at the start of each load and hide it at the end.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				setWiatVisable(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setWiatVisable(View.GONE);
			}
		});
		String url = getIntent().getStringExtra(EXTRA_URL);
		// With no url extra nothing is loaded and the view stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes BACK, so the screen closes only once there is no earlier page to
		// return to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
