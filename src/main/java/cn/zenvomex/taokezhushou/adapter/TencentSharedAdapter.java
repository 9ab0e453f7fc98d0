package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.TencentInviteBean;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.androidquery.AQuery;

import java.util.List;

/**
 *<p>通过腾讯微博推荐朋友的适配器<br> 
 */
public class TencentSharedAdapter extends BaseSharedAdapter<TencentInviteBean> {
	/** 腾讯微博头像地址要加上尺寸 */
	private static final String HEAD_SIZE = "/100";
	private AQuery mQuery;

	public TencentSharedAdapter(Context context, List<TencentInviteBean> listData,
			int resourceId, AQuery query) {
		super(context, listData, resourceId);
		this.mQuery = query;
	}

	public static class SharedTencentItem extends SharedItem {
		ImageView imgHead;
		TextView textName;

		/**
		 * One static holder serves every row, like SinaSharedAdapter's.
		 */
		static SharedTencentItem tencentItem;

		private SharedTencentItem() {
		}

		public static synchronized SharedTencentItem getInstance(View v) {
			if (tencentItem == null)
				tencentItem = new SharedTencentItem();
			tencentItem.imgHead = (ImageView) v.findViewById(R.id.img_head);
			tencentItem.textName = (TextView) v.findViewById(R.id.text_name);
			tencentItem.parse(v);
			return tencentItem;
		}

		public static SharedTencentItem binderView(View v, TencentInviteBean info, AQuery query, boolean isInvite, int index) {
			SharedTencentItem tencentItem = getInstance(v);
			tencentItem.clearInviteEvents();
			try {
				if (!TextUtils.isEmpty(info.getHead())) {
					UiUtils.loadImageRound(query, info.getHead() + HEAD_SIZE, tencentItem.imgHead);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tencentItem.textName.setText(info.getNick());
			tencentItem.initInvite(isInvite, info, index, v);
			return tencentItem;
		}
	}

	@Override
	protected void binderView(View view, int position) {
		SharedTencentItem tencentItem = SharedTencentItem.binderView(view, getItem(position), mQuery, isInviteState(), position);
		bindItemEvents(tencentItem);
	}
}
