/*
 * Adapter for comment messages: binderView hands each row and its CommentBean to
 * CommentMsgItemView.bindViewContent. That method builds a fresh holder for the row and fills the
 * head image, name, content, relative time and a line naming what was commented on. The AQuery
 * given to the constructor is used for every head image load.
 */
package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.CommentBean;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.androidquery.AQuery;

import java.util.List;

/**
 * @ClassName: CommentMsgAdapter
 * 
 */
public class CommentMsgAdapter extends MBaseAdapter<CommentBean> {

	private AQuery query;
	
	public CommentMsgAdapter(Context context, List<CommentBean> listData,
			int resource,AQuery query) {
		super(context, listData, resource);
		this.query = query;
	}

	@Override
	protected void binderView(View convertView, int position) {
		CommentMsgItemView.bindViewContent(getContext(), convertView, getItem(position),query);
	}
	
	public static class CommentMsgItemView{
		public ImageView head;
		public TextView name;
		public TextView content;
		public TextView time;
		public TextView comment_form;
		
		public static CommentMsgItemView getInstence(View v){
			CommentMsgItemView holder = new CommentMsgItemView();
			holder.head = (ImageView) v.findViewById(R.id.head_img);
			holder.name = (TextView) v.findViewById(R.id.username_text);
			holder.content = (TextView) v.findViewById(R.id.content_text);
			holder.time = (TextView) v.findViewById(R.id.time_text);
			holder.comment_form = (TextView) v.findViewById(R.id.comment_form);
			return holder;
		}
		
		public static CommentMsgItemView bindViewContent(Context context,View v,CommentBean comment,AQuery query){
			CommentMsgItemView holde = CommentMsgItemView.getInstence(v);
			// Clears any image left in the view before a new one is loaded; errors from loading
			// are caught and ignored.
			holde.head.setImageDrawable(null);
			try {
				UiUtils.loadImageRound(query, comment.getRhead(), holde.head);
			} catch (Exception e) {

			}
			// Made visible on every bind because an earlier bind of the same view may have hidden
			// it. Type "1" shows the course of the TaokeBean, "2" shows the intro of the
			// SignInBean, and any other type hides the line.
			holde.comment_form.setVisibility(View.VISIBLE);
			if("1".equals(comment.getType())){
				holde.comment_form.setText("逃课主题"+":"+comment.getTaokeBean().getCourse());
			}else if("2".equals(comment.getType())){
				holde.comment_form.setText("话题"+":"+comment.getSignInBean().getIntro());
			}else{
				holde.comment_form.setVisibility(View.GONE);
			}
			// The time string gets "000" appended, multiplying it by 1000 before it is formatted.
			holde.time.setText(StringUtils.friendly_time(StringUtils.fromatDate(StringUtils.toLong(comment.getTime() + "000"), 1)));
			holde.content.setText(comment.getContent());
			holde.name.setText(comment.getRname());
			return holde;
		}
	}

}
