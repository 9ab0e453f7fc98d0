/*
 * Adapter for RenrenInviteBean invite rows built on BaseSharedAdapter, which supplies
 * isInviteState and bindItemEvents. Each bind goes through SharedRennItem.binderView. That method
 * points the holder at the current view, clears its invite events, loads the round head image,
 * sets the name and calls initInvite with the invite state, bean, position and view. The adapter
 * then passes the holder to bindItemEvents. A single static SharedRennItem serves every row, so
 * its fields always refer to the row bound most recently.
 */
package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.RenrenInviteBean;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.androidquery.AQuery;

import java.util.List;

public class RenrenAdapter extends BaseSharedAdapter<RenrenInviteBean> {

	/**
	 * Supplied by the caller and used for loading head images.
	 */
	private AQuery mQuery;
	
	public RenrenAdapter(Context context, List<RenrenInviteBean> listData,
			int resourceId,AQuery aQuery) {
		super(context, listData, resourceId);
		this.mQuery = aQuery;
	}

	public static class SharedRennItem extends SharedItem {
		ImageView imgHead;
		TextView textName;
		
		/**
		 * The only instance. Every getInstance call overwrites its fields, so a holder returned
		 * earlier now points at the latest view.
		 */
		static SharedRennItem rennItem;
		private SharedRennItem(){}
		/**
		 * Synchronized on the class, so calls from different threads take turns when they repoint
		 * the one shared instance.
		 */
		public static synchronized SharedRennItem getInstance(View v) {
			if(rennItem==null)
				rennItem = new SharedRennItem();
			rennItem.imgHead = (ImageView) v.findViewById(R.id.img_head);
			rennItem.textName = (TextView) v.findViewById(R.id.text_name);
			rennItem.parse(v);
			return rennItem;
		}
		
		public static SharedRennItem binderView(View v,RenrenInviteBean info,AQuery query,boolean isInvite,int index){
			SharedRennItem rennItem = getInstance(v);
			// Runs before initInvite, so this row's invite setup starts from a cleared state.
			rennItem.clearInviteEvents();
			try{
				// A failed image load is printed, and the name and invite state still bind.
				UiUtils.loadImageRound(query, info.getHead(), rennItem.imgHead);
			}catch(Exception e){
				e.printStackTrace();
			}
			rennItem.textName.setText(info.getName());
			rennItem.initInvite(isInvite, info, index, v);
			return rennItem;
			
		}
	}
	
	@Override
	protected void binderView(View view, int position) {
		// bindItemEvents receives the shared holder right after it was pointed at this view.
		SharedRennItem rennItem = SharedRennItem.binderView(view, getItem(position), mQuery, isInviteState(), position);
		bindItemEvents(rennItem);
	}

}
