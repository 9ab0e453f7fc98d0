/*
 * Adapter for Sina invite rows (SinaInviteBean) on BaseSharedAdapter, which supplies isInviteState
 * and bindItemEvents. Each bind runs SharedSinaItem.binderView. That method points the single
 * static holder at the view, clears its invite events, loads avatar_large as a round image, sets
 * screen_name and calls initInvite with the invite state, bean, position and view. The same holder
 * then goes to bindItemEvents. Because one instance serves all rows, its fields only ever refer to
 * the view bound most recently.
 */
package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.SinaInviteBean;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.androidquery.AQuery;

import java.util.List;

/**
 *<p>通过新浪推荐朋友的适配器<br> 
 */
public class SinaSharedAdapter extends BaseSharedAdapter<SinaInviteBean> {
	/**
	 * Supplied by the caller and used for loading avatars.
	 */
	private AQuery mQuery;
	public SinaSharedAdapter(Context context, List<SinaInviteBean> listData,
			int resourceId, AQuery query) {
		super(context, listData, resourceId);
		this.mQuery = query;
	}

	public static class SharedSinaItem extends SharedItem {
		ImageView imgHead;
		TextView textName;

		/**
		 * The one shared holder; each getInstance call repoints its views and calls parse on the
		 * new view.
		 */
		static SharedSinaItem sinaItem;

		private SharedSinaItem() {
		}

		/**
		 * Synchronized on the class, so calls from different threads do not interleave while they
		 * overwrite the shared instance's fields.
		 */
		public static synchronized SharedSinaItem getInstance(View v) {
			if (sinaItem == null)
				sinaItem = new SharedSinaItem();
			sinaItem.imgHead = (ImageView) v.findViewById(R.id.img_head);
			sinaItem.textName = (TextView) v.findViewById(R.id.text_name);
			sinaItem.parse(v);
			return sinaItem;
		}

		public static SharedSinaItem binderView(View v, SinaInviteBean info, AQuery query, boolean isInvite, int index) {
			SharedSinaItem sinaItem = getInstance(v);
			// Cleared before initInvite, so this row's invite setup starts from a cleared state.
			sinaItem.clearInviteEvents();
			try {
				// If the avatar load throws, the stack trace is printed and the row continues with
				// the name and invite state.
				UiUtils.loadImageRound(query, info.getAvatar_large(),
						sinaItem.imgHead);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sinaItem.textName.setText(info.getScreen_name());
			sinaItem.initInvite(isInvite, info, index, v);
			return sinaItem;
		}
	}

	@Override
	protected void binderView(View view, int position) {
		// The position is passed through as the invite index, and the shared holder is then handed
		// to bindItemEvents.
		SharedSinaItem sinaItem = SharedSinaItem.binderView(view,getItem(position),mQuery,isInviteState(),position);
		bindItemEvents(sinaItem);
	}
}
