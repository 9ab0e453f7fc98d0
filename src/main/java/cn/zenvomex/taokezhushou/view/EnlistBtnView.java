/*
 * A tab-like button for the message page that inflates its own layout and drives three parts from
 * outside calls: setText sets the label, showNoRead and hideNoRead set the badge, and setSelected
 * sets the bar and the label colour.
 */
package cn.zenvomex.taokezhushou.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;

/**
 * 消息页的选项按钮: a label, an unread badge (a number, or a dot when there is no number) and a
 * bar under the label while the button is selected.
 */
public class EnlistBtnView extends RelativeLayout {

	private TextView textView;
	private TextView numText;
	private View dotView;
	private View lineView;

	public EnlistBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.enlist_btn_view, this, true);
		textView = (TextView) findViewById(R.id.enlist_btn_text);
		numText = (TextView) findViewById(R.id.enlist_btn_num);
		dotView = findViewById(R.id.enlist_btn_dot);
		lineView = findViewById(R.id.enlist_btn_line);
		// the label follows the selected state, which a ViewGroup passes on to its children
		textView.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { 0xFF1E6FD9, 0xFF666666 }));
		// Made clickable so the view as a whole takes taps and its click listener fires for the
		// entire button.
		setClickable(true);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * @param num the count to show, or null for a dot without a number
	 */
	public void showNoRead(String num) {
		// The number and the dot are never shown at the same time.
		if (num == null) {
			numText.setVisibility(View.GONE);
			dotView.setVisibility(View.VISIBLE);
		} else {
			dotView.setVisibility(View.GONE);
			numText.setText(num);
			numText.setVisibility(View.VISIBLE);
		}
	}

	public void hideNoRead() {
		dotView.setVisibility(View.GONE);
		numText.setVisibility(View.GONE);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift when the
		// selection changes.
		lineView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}
}
