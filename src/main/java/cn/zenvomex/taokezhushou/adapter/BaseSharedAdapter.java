/*
 * Base list adapter for choosing entries to invite: each row shows either an invite text or a
 * checkbox, and checking the box marks its BaseInviteBean as selected. The adapter-wide
 * inviteState picks which of the two every row shows. It turns true once any bean is selected and
 * false when none is, and the list is redrawn only when it flips. Subclasses bind a row through a
 * SharedItem and then call bindItemEvents. After that the adapter handles text clicks and checkbox
 * changes, and reports the selected count to an optional SharedCallback.
 */
package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.BaseInviteBean;

import java.util.List;

/**
* @ClassName: BaseSharedAdapter
* @Description: 基本的分享邀请适配器
* 
*/
public abstract class BaseSharedAdapter<T extends BaseInviteBean> extends MBaseAdapter<T>
			implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	/**
	 * False shows the invite text in every row; true shows the checkboxes instead.
	 */
	private boolean inviteState = false;
	
	protected SharedCallback callback;

	public BaseSharedAdapter(Context context, List<T> listData,
			int resource) {
		super(context, listData, resource);
	}
	
	protected void bindItemEvents(SharedItem item) {
		item.textInvite.setOnClickListener(this);
		item.checkInvite.setOnCheckedChangeListener(this);
	}
	
	/**
	 * @Description: 得到选中的邀请的数量
	 * @return
	 */
	public int getInviteCount(){
		int count = 0;
		for (BaseInviteBean bean : listData) {
			if(bean.isInviteState()) {
				count++;
			}
		}
		
		return count;
	}
	
	public String getInviteNames() {
		StringBuffer buffer = new StringBuffer(256);
		// Joins the invite names of selected beans in list order, e.g. selected "a" and "b" give
		// "a,b".
		for (BaseInviteBean bean : listData) {
			if(bean.isInviteState()) {
				buffer.append(bean.getInviteName()).append(",");
			}
		}
		
		// This drops the trailing comma; nothing selected gives "".
		if(buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length()-1);
		}
		String names = buffer.toString();
		System.out.println("names:"+names);
		return names;
	}
	
	/**
	 * @Description: 设置邀请的回调接口
	 * @param callback
	 */
	public void setOnInviteCallback(SharedCallback callback) {
		this.callback = callback;
	}

	/**
	 * @Description: 改变邀请状态
	 * @param flag
	 */
	protected void setState(boolean flag) {
		// The list is redrawn only when the state flips, so further checks in the same state
		// trigger no refresh.
		if(inviteState!=flag) {
			notifyDataSetChanged();
		}
		inviteState = flag;
	}
	
	/**
	 * @Description: 得到邀请状态（是否添充选择框）
	 * @return
	 */
	protected boolean isInviteState() {
		return inviteState;
	}
	
	/**
	 * Flips the row's checkbox based on the bean's stored state, not the box's; the checkbox
	 * listener then writes the new state back to the bean.
	 */
	public void onItemClick(View view,int position) {
		BaseInviteBean bean = getItem(position);
		SharedItem item = SharedItem.parseItem(view);
		item.inviteCheck(bean);
	}

	@Override
	public void onClick(View v) {
		// The tag is the row view set by initInvite; checking its box fires onCheckedChanged,
		// which selects the bean and switches every row to checkboxes.
		View contentView = (View) v.getTag();
		if(contentView != null) {
			SharedItem item = SharedItem.parseItem(contentView);
			if(item != null) {
				item.selectedInvite();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the row position set by initInvite; with no tag no bean changes, but the
		// count is still recomputed and reported.
		Integer index = (Integer) buttonView.getTag();
		if(index!=null) {
			BaseInviteBean inviteBean = listData.get(index);
			inviteBean.setInviteState(isChecked);
		}
		
		int count = getInviteCount();
		if(count<=0) {
			setState(false);
		} else {
			setState(true);
		}
		
		if(callback!=null) {
			callback.onInviteCount(count);
		}
	}
	
	public interface SharedCallback {
		/**
		 * @Description: 由于cheeckbox引发的邀请变化
		 * @param count
		 */
		void onInviteCount(int count);
	}
	
	public static class SharedItem {
		TextView textInvite;
		CheckBox checkInvite;
		
		static SharedItem item;
		
		/**
		 * Shares one static instance across all calls and finds its views again each time, so a
		 * returned item is valid only until the next parse.
		 */
		public synchronized static SharedItem parseItem(View view){
			if(item == null) {
				item = new SharedItem();
			}
			item.parse(view);
			return item;
		}
		
		protected void parse(View view) {
			textInvite = (TextView) view.findViewById(R.id.text_invite);
			checkInvite = (CheckBox) view.findViewById(R.id.check_invite);
		}
		
		void clearInviteEvents() {
			textInvite.setOnClickListener(null);
			checkInvite.setOnCheckedChangeListener(null);
		}
		
		void initInvite(boolean inviteState,BaseInviteBean bean,int position,View view) {
			if(inviteState) {
				checkInvite.setVisibility(View.VISIBLE);
				textInvite.setVisibility(View.GONE);
			} else {
				checkInvite.setVisibility(View.GONE);
				textInvite.setVisibility(View.VISIBLE);
			}
			checkInvite.setTag(position);                //用于checkbox区分选中事件（event）
			checkInvite.setChecked(bean.isInviteState());
			textInvite.setTag(view);                   //方便区分邀请的item来update ui
		}
		
		void selectedInvite() {
			checkInvite.setChecked(true);
			checkInvite.setVisibility(View.VISIBLE);
			textInvite.setVisibility(View.GONE);
		}
		
		void inviteCheck(BaseInviteBean bean) {
			if(bean.isInviteState()) {
				checkInvite.setChecked(false);
			} else {
				checkInvite.setChecked(true);
			}
		}
	}

}
