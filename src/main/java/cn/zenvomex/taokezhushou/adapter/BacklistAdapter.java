/*
 * Shows a list of BacklistBean entries in R.layout.backlist_item rows, each with a round head
 * image, a name and a cancel text view. binderView passes each row and its bean to
 * BacklistItem.bindingInfo. That method finds the views, fills them and hooks every cancel view to
 * the one listener given to the constructor.
 */
package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.BacklistBean;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.androidquery.AQuery;

import java.util.List;

public class BacklistAdapter extends MBaseAdapter<BacklistBean> {
	private View.OnClickListener cancelListener;
	private AQuery mQuery;

	public BacklistAdapter(Context context,List<BacklistBean> listData,AQuery query,View.OnClickListener cancelListener) {
		super(context, listData, R.layout.backlist_item);
		this.cancelListener = cancelListener;
		this.mQuery = query;
	}

	@Override
	protected void binderView(View convertView, int position) {
		BacklistItem.bindingInfo(convertView, getItem(position),mQuery,cancelListener);
	}
	
	public static class BacklistItem{
		TextView textCancel;
		TextView textName;
		ImageView imgHead;
		
		static BacklistItem self;
		
		/**
		 * Keeps one static holder and finds the three views again on each call, so the returned
		 * object only points at the row passed in most recently.
		 */
		public static BacklistItem getInstance(View v){
			if(self == null) {
				self = new BacklistItem();
			}
			self.textCancel = (TextView) v.findViewById(R.id.text_cancel_lahei);
			self.textName = (TextView) v.findViewById(R.id.text_name);
			self.imgHead = (ImageView) v.findViewById(R.id.img_head);
			return self;
		}
		
		public static BacklistItem bindingInfo(View v,BacklistBean bean,AQuery query,View.OnClickListener listener) {
			BacklistItem item = BacklistItem.getInstance(v);
			UiUtils.loadImageRound(query, bean.getHead(), item.imgHead);
			item.textName.setText(bean.getName());
			// The bean is stored as the tag so the shared cancel listener can tell which entry's
			// cancel view was clicked.
			item.textCancel.setTag(bean);
			item.textCancel.setOnClickListener(listener);
			return item;
		}
	}
}
