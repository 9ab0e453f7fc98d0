/*
 * A reply bar that inflates its own layout and wires the emoticon button, the two emoticon tabs
 * and the input, keeping the keyboard and the emoticon panel from showing together. The grid is
 * fed a list of codes from one of ClientApp's two tables. Picking a code inserts it into the input
 * at the cursor, drawn as a picture by toEmoticons. Callers read the input as plain text with
 * getEmoticonsText and fill it with setEmoticonsText. They show or clear the reply tag with
 * addReply and canelReply.
 */
package cn.zenvomex.taokezhushou.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 回复栏: the input with its emoticon grid and the "回复 name" tag. Emoticons are kept in the text
 * as their codes ("[mr3]", "[zj12]", from ClientApp's tables) and shown as pictures. The send and
 * close buttons call onPublish(View) and onCloseReply(View) of the screen.
 */
public class CommentFooterView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Matches "[", then "mr" or "zj", then digits, then "]"; only codes found in
	 * ClientApp.mEmoticonsId get a picture.
	 */
	private static final Pattern EMOTICON = Pattern.compile("\\[(mr|zj)\\d+\\]");

	private EditText editText;
	private View replyLinear;
	private TextView replyText;
	private View emojiLinear;
	private GridView emojiGrid;
	private Button smileyTab, zemojiTab;
	/**
	 * Holds the code list of the selected tab; selectTab replaces it.
	 */
	private EmoticonsAdapter adapter;

	public CommentFooterView(Context context) {
		super(context);
		init(context);
	}

	public CommentFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.comment_footer_view, this, true);
		editText = (EditText) findViewById(R.id.footer_edit);
		replyLinear = findViewById(R.id.footer_reply_linear);
		replyText = (TextView) findViewById(R.id.footer_reply_text);
		emojiLinear = findViewById(R.id.footer_emoji_linear);
		emojiGrid = (GridView) findViewById(R.id.footer_emoji_grid);
		smileyTab = (Button) findViewById(R.id.footer_tab_smiley);
		zemojiTab = (Button) findViewById(R.id.footer_tab_zemoji);
		findViewById(R.id.footer_emoji_btn).setOnClickListener(this);
		smileyTab.setOnClickListener(this);
		zemojiTab.setOnClickListener(this);
		editText.setOnClickListener(this);
		adapter = new EmoticonsAdapter();
		emojiGrid.setAdapter(adapter);
		emojiGrid.setOnItemClickListener(this);
		// The smiley tab is the one selected when the bar first appears.
		selectTab(ClientApp.mEmoticons_Smiley, smileyTab);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.footer_emoji_btn) {
			// The emoticon button toggles. An open panel closes and focus returns to the input;
			// otherwise the keyboard is hidden before the panel shows, so the two do not share the
			// space.
			if (isEmojiInputViewShows()) {
				hideEmojiGridView();
				editText.requestFocus();
			} else {
				hideKeyboard();
				emojiLinear.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.footer_tab_smiley) {
			selectTab(ClientApp.mEmoticons_Smiley, smileyTab);
		} else if (id == R.id.footer_tab_zemoji) {
			selectTab(ClientApp.mEmoticons_Zemoji, zemojiTab);
		} else if (id == R.id.footer_edit) {
			// Tapping the input closes the emoticon panel, leaving room for the keyboard.
			hideEmojiGridView();
		}
	}

	private void selectTab(List<String> codes, Button tab) {
		adapter.codes = codes;
		// Both tab buttons are set from the same comparison, so exactly one shows as selected.
		adapter.notifyDataSetChanged();
		smileyTab.setSelected(tab == smileyTab);
		zemojiTab.setSelected(tab == zemojiTab);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String code = adapter.getItem(position);
		Editable text = editText.getText();
		// getSelectionStart gives -1 when there is no cursor, which is treated as the start of the
		// text.
		int start = Math.max(editText.getSelectionStart(), 0);
		text.insert(start, toEmoticons(code));
		// The cursor moves past the inserted code; the min keeps it within the text.
		editText.setSelection(Math.min(start + code.length(), text.length()));
	}

	public boolean isEmojiInputViewShows() {
		return emojiLinear.getVisibility() == View.VISIBLE;
	}

	public void hideEmojiGridView() {
		emojiLinear.setVisibility(View.GONE);
	}

	/**
	 * The input as text, emoticons as their codes; blank input gives "".
	 */
	public String getEmoticonsText() {
		// Leading and trailing spaces are cut, so blank input comes back as "".
		return editText.getText().toString().trim();
	}

	public void setEmoticonsText(String text) {
		// Null is shown as an empty input, and the cursor goes to the end.
		editText.setText(toEmoticons(text == null ? "" : text));
		editText.setSelection(editText.getText().length());
	}

	public void addReply(String name) {
		replyText.setText("回复 " + name);
		replyLinear.setVisibility(View.VISIBLE);
		// Focus moves to the input so the reply can be typed at once.
		editText.requestFocus();
	}

	public void canelReply() {
		replyText.setText("");
		replyLinear.setVisibility(View.GONE);
	}

	/**
	 * Shows each known emoticon code of the text as its picture; the text itself is unchanged.
	 */
	private CharSequence toEmoticons(String text) {
		SpannableString spannable = new SpannableString(text);
		if (TextUtils.isEmpty(text)) {
			return spannable;
		}
		// Pictures are drawn at about 1.3 times the text size, so with 20px text each one is 26px
		// square.
		int size = (int) (editText.getTextSize() * 1.3f);
		Matcher matcher = EMOTICON.matcher(text);
		while (matcher.find()) {
			Integer resId = ClientApp.mEmoticonsId.get(matcher.group());
			// Codes missing from the table, or mapped to 0, stay as plain text.
			if (resId == null || resId == 0) {
				continue;
			}
			Drawable drawable = getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			// The span only covers the code's characters, which stay in the text, so reading the
			// text back gives the codes again.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	private class EmoticonsAdapter extends BaseAdapter {
		List<String> codes;

		@Override
		public int getCount() {
			// A null list gives an empty grid rather than an error.
			return codes == null ? 0 : codes.size();
		}

		@Override
		public String getItem(int position) {
			return codes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is; only a new one gets its 32dp square size and its
			// scale type set.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				int size = (int) (32 * getResources().getDisplayMetrics().density);
				imageView = new ImageView(getContext());
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			String code = getItem(position);
			Integer resId = ClientApp.mEmoticonsId.get(code);
			if (resId != null && resId != 0) {
				imageView.setImageResource(resId);
			} else {
				imageView.setImageDrawable(null);
			}
			// The code is the content description, so every cell carries its text form even when
			// it has no picture.
			imageView.setContentDescription(code);
			return imageView;
		}
	}
}
