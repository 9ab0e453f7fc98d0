/*
 * Lists MineBean entries, each a course with its date, time and the users who applied to it.
 * MineItemView.binderView fills the course texts, empties the row's mine_linear container and adds
 * one inflated enlist_me_item_user view per applicant. MineUserItemView.binderView fills each
 * applicant's head, grade, phone button, relative time, name and sex icon. The AQuery given to the
 * constructor is passed down for all head image loads.
 */
package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.MineBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: EnlistMeAdapter
 * 
 */
public class EnlistMeAdapter extends MBaseAdapter<MineBean> {

	private AQuery query;
	
	public EnlistMeAdapter(Context context, List<MineBean> listData,
			int resource,AQuery query) {
		super(context, listData, resource);
		this.query = query;
	}

	@Override
	protected void binderView(View convertView, int position) {
		MineItemView.binderView(getContext(), convertView, getItem(position), query);
	}
	
	public static class MineItemView{
		public LinearLayout mineLinear;
		public TextView classTimeText;
		public TextView coureText;
		
		public static MineItemView getInstance(View v){
			MineItemView holder = new MineItemView();
			holder.classTimeText = (TextView) v.findViewById(R.id.course_time_text);
			holder.coureText = (TextView) v.findViewById(R.id.course_text);
			holder.mineLinear = (LinearLayout) v.findViewById(R.id.mine_linear);
			return holder;
		}
		
		public static MineItemView binderView(Context context,View v,MineBean mineBean,AQuery query){
			MineItemView holder = MineItemView.getInstance(v);
				holder.classTimeText.setText(mineBean.getClassdate()+" "+mineBean.getClasstime());
				holder.coureText.setText(mineBean.getCourse());
				// Old applicant views are removed first so a row bound again does not keep the
				// previous course's users.
				holder.mineLinear.removeAllViews();
				LayoutInflater inflater = LayoutInflater.from(context);
				// The map is created anew on each call, so it holds only the views inflated in
				// this loop.
				Map<UserInfoBean, View> viewCache = new HashMap<UserInfoBean, View>();
				for (UserInfoBean userInfoBean : mineBean.getApply()) {
					View v1 = viewCache.get(userInfoBean);
					if(v1 == null){
						v1 = inflater.inflate(R.layout.enlist_me_item_user, null);
					}
					MineUserItemView.binderView(context, v1, userInfoBean, query);
					holder.mineLinear.addView(v1);
					viewCache.put(userInfoBean, v1);
				}
			return holder;
		}
	}
	
	public static class MineUserItemView{
		public ImageView headImg;
		public TextView timeText;
		public TextView nameText;
		public TextView depText;
		public TextView classText;
		public Button phoneBtn;
		
		public static MineUserItemView getInstance(View contentView){
			MineUserItemView holder = new MineUserItemView();
			holder.headImg = (ImageView) contentView.findViewById(R.id.head_img);
			holder.timeText = (TextView) contentView.findViewById(R.id.time_text);
			holder.nameText = (TextView) contentView.findViewById(R.id.name_text);
			holder.depText = (TextView) contentView.findViewById(R.id.dep_text);
			holder.classText = (TextView) contentView.findViewById(R.id.class_text);
			holder.phoneBtn = (Button) contentView.findViewById(R.id.phone_btn);
			return holder;
		}
		
		public static MineUserItemView binderView(final Context context,View v,final UserInfoBean bean,AQuery query){
			MineUserItemView holder = MineUserItemView.getInstance(v);
				// A null bean leaves the row's views as they are.
				if(bean != null){
					try {
						UiUtils.loadImageRound(query, bean.getHead(), holder.headImg);
					} catch (Exception e) {

					}
					// The uid tag on the head and the phone tag on the button keep each user's
					// data on its view; the button is hidden when the phone is empty.
					holder.headImg.setTag(bean.getUid());
					if(TextUtils.isEmpty(bean.getGrade())){
						holder.classText.setVisibility(View.GONE);
					} else {
						holder.classText.setVisibility(View.VISIBLE);
						holder.classText.setText(bean.getGrade());
					}
					// The department text is hidden for every applicant.
					holder.depText.setVisibility(View.GONE);
					if(TextUtils.isEmpty(bean.getPhone())){
						holder.phoneBtn.setVisibility(View.GONE);
					}else{
						holder.phoneBtn.setVisibility(View.VISIBLE);
						holder.phoneBtn.setTag(bean.getPhone());
					}
					// The apply time gets "000" appended, scaling it by 1000 before it is
					// formatted as friendly text.
					holder.timeText.setText(StringUtils.friendly_time(StringUtils.fromatDate(StringUtils.toLong(bean.getAtime() + "000"), 1)));
					holder.nameText.setText(bean.getName()+" ");
					Drawable d;
					// "男" picks the man icon; any other value, null included, picks the woman
					// icon.
					if("男".equals(bean.getSex())){
						d = context.getResources().getDrawable(R.drawable.inc_man);
					}else{
						d = context.getResources().getDrawable(R.drawable.inc_woman);
					}
					// setCompoundDrawables draws with the bounds already on the drawable, so they
					// are set to its intrinsic size first or the icon would not show.
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					holder.nameText.setCompoundDrawables(null, null, d, null);
					// Clicking the head passes this user's uid to UITrance.tranceOtherInfo with a
					// null second argument.
					holder.headImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							UITrance.tranceOtherInfo(context,null, bean.getUid());
						}
					});
				}
			return holder;
		}
	}

}
