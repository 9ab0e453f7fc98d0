/*
 * A text view that fetches the logged-in user's credit by itself and shows it after a fixed
 * prefix. The first attach triggers loadCredit unless a total is already known. Each reply, good
 * or bad, ends in showCredit, which prints the kept total, or "--" when none has arrived yet.
 */
package cn.zenvomex.taokezhushou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.CreditBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;

import com.alibaba.fastjson.JSONObject;

/**
 * 我的积分: shows the signed-in user's credit total (my_credit). It loads once when shown, and
 * again on each loadCredit; a failed load keeps the last total.
 */
public class CreditView extends TextView {

	private static final String PREFIX = "我的积分: ";

	/**
	 * The last total received; null until a reply carries one, and only ever replaced by a
	 * non-null value.
	 */
	private String credit;

	public CreditView(Context context) {
		super(context);
	}

	public CreditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (credit == null) {
			loadCredit();
		}
	}

	public String getCredit() {
		return credit;
	}

	public void loadCredit() {
		TaokeTokenBean tokenBean = TaokeTokenBean.getInstance(getContext());
		// With no stored login token nothing is requested and the text is left as it was.
		if (tokenBean.isNull()) {
			return;
		}
		if (credit == null) {
			// The placeholder appears only before the first total, so a reload keeps the old
			// figure on screen while it waits.
			setText(PREFIX + "...");
		}
		ApiClient.my_credit(tokenBean.getUid(), tokenBean.getSid(), new ApiClient.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = JSONObject.parseObject(t);
					// Only a reply whose "error" is "0" is read; any other reply, or one that
					// cannot be parsed, keeps the old total.
					if ("0".equals(json.getString("error"))) {
						CreditBean bean = CreditBean.parse(json.getString("data"));
						if (bean != null && bean.getCredit() != null) {
							credit = bean.getCredit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				showCredit();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showCredit();
			}
		});
	}

	private void showCredit() {
		// For example, a total of "120" shows as "我的积分: 120 分".
		setText(PREFIX + (credit == null ? "--" : credit + " 分"));
	}
}
