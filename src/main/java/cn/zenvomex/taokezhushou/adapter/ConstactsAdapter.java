/*
 * Invite-list adapter for ConstactsBean entries that shows each contact's name and phone in
 * R.layout.shared_constacts_item rows. binderView fills a row through SharedConstactsItem.bindView
 * and then attaches the invite listeners from BaseSharedAdapter again.
 */
package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.ConstactsBean;

import java.util.List;

/**
 * @ClassName: ConstactsAdapter
 * @Description: 通讯录好友展示adapter
 */
public class ConstactsAdapter extends BaseSharedAdapter<ConstactsBean> {

	public ConstactsAdapter(Context context, List<ConstactsBean> listData) {
		super(context, listData, R.layout.shared_constacts_item);
	}

	@Override
	protected void binderView(View convertView, int position) {
		SharedConstactsItem item = SharedConstactsItem.bindView(convertView, getItem(position), isInviteState(), position);
		super.bindItemEvents(item);
	}
	
	public static class SharedConstactsItem extends SharedItem{
		TextView textName;
		TextView textPhone;
		
		static SharedConstactsItem item;
		
		/**
		 * Uses its own static instance, separate from the one in SharedItem, and refreshes all its
		 * views from the given row on each call.
		 */
		public static SharedConstactsItem getInstance(View view) {
			if(item == null) {
				item = new SharedConstactsItem();
			}
			item.parse(view);
			item.textName = (TextView) view.findViewById(R.id.text_name);
			item.textPhone = (TextView) view.findViewById(R.id.text_phone);
			return item;
		}
		
		/**
		*设置信息对应的视图ui
		* @param convertView
		* @param bean
		* @param inviteState
		* @param position
		*/
		public static SharedConstactsItem bindView(View convertView,ConstactsBean bean,boolean inviteState,int position){
			SharedConstactsItem item = SharedConstactsItem.getInstance(convertView);
			// Listeners are removed before initInvite calls setChecked, so filling the row does
			// not fire onCheckedChanged; binderView attaches them again afterwards.
			item.clearInviteEvents();
			
			item.textName.setText(bean.getName());
			item.textPhone.setText(bean.getPhone());
			
			item.initInvite(inviteState, bean,position,convertView);
			
			return item;
		}
	}

}
