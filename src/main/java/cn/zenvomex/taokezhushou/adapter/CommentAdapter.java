/*
 * Builds one comment row from a ReplyBean. CommentItemView.binderView inflates a fresh view from
 * the given layout, finds its parts through getInstance, and fills in the head image, name, text,
 * an @-mention and a relative time. The reply area carries the bean as its tag for whatever
 * handles its clicks.
 */
package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.ReplyBean;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.androidquery.AQuery;

/**
 * @ClassName: CommentAdapter
 * @Description: 评论表
 * 
 */
public class CommentAdapter{
	public static class CommentItemView {
		public ImageView head;
		public TextView nameText;
		public TextView commentContentText;
		public TextView atText;
		public TextView timeText;
		public LinearLayout replyLinear; //回复按钮

		public static View binderView(Context context, int res,
				ReplyBean bean, AQuery query) {
			View view = LayoutInflater.from(context)
					.inflate(res, null);
			CommentItemView holde = CommentItemView.getInstance(view);

			// Any exception while loading the head image is caught, so the text fields are still
			// filled.
			try {
				UiUtils.loadImage(query,bean.getHead(), holde.head);
			} catch (Exception e) {

			}
			holde.nameText.setText(bean.getName() + ":");
			holde.commentContentText.setText(bean.getContent());

			// A ruid that is empty or "0" hides the mention; otherwise the text becomes "@" plus
			// the rname, e.g. "x" gives "@x".
			if (TextUtils.isEmpty(bean.getRuid())||"0".equals(bean.getRuid())) {
				holde.atText.setVisibility(View.GONE);
			} else {
				holde.atText.setText("@"+bean.getRname());
			}

			// Appending "000" scales the time by 1000, e.g. "12" becomes 12000, before it is
			// formatted and turned into friendly text.
			holde.timeText.setText(StringUtils.friendly_time(StringUtils
					.fromatDate(StringUtils.toLong(bean.getTime() + "000"), 1)));
			
			holde.replyLinear.setTag(bean);

			return view;
		}

		public static CommentItemView getInstance(View contentView) {
			CommentItemView holder = new CommentItemView();
			holder.head = (ImageView) contentView.findViewById(R.id.head_img);
			holder.nameText = (TextView) contentView
					.findViewById(R.id.name_text);
			holder.commentContentText = (TextView) contentView
					.findViewById(R.id.comment_content_text);
			holder.atText = (TextView) contentView.findViewById(R.id.at_text);
			holder.timeText = (TextView) contentView
					.findViewById(R.id.publish_time_text);
			holder.replyLinear = (LinearLayout) contentView.findViewById(R.id.reply_linear);
			return holder;
		}
	}
}
