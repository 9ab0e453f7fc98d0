/*
 * Adapter for NMineBean applicant rows, each with a detail panel that expands and collapses. Each
 * holder (ItemView) is cached in its view's tag, and itemViews maps each holder to the position it
 * last showed. A row's expanded flag is a Boolean stored in the tag of its jiantouImg arrow. The
 * adapter is the click listener for every row. A click on an open row collapses every tracked row;
 * a click on a closed row expands it, scrolls the list and collapses all the others, so at most
 * one tracked row is open at a time.
 */
package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.NMineBean;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UiUtils;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NEnlistMeAdapter extends MBaseAdapter<NMineBean> implements android.view.View.OnClickListener
{

	/**
	 * Supplied by the caller and used only for loading head images.
	 */
	private AQuery aQuery;
	/**
	 * One animation loaded once and shared by all rows; each expand replaces its listener.
	 */
	private Animation topIn;
	private ListView listView;
	/**
	 * ItemView does not override equals or hashCode, so keys are compared by identity. The map
	 * holds one entry per holder ever created, and each entry's value is overwritten on every
	 * bind.
	 */
	private Map<ItemView, Integer> itemViews;

	public NEnlistMeAdapter(Context context, List<NMineBean> listData, int resourceId, AQuery aQuery, ListView lst)
	{
		super(context, listData, resourceId);
		this.listView = lst;
		this.aQuery = aQuery;
		this.topIn = AnimationUtils.loadAnimation(getContext(), R.anim.top_in);
		this.itemViews = new HashMap<ItemView, Integer>();
	}

	@Override
	protected void binderView(View view, int position)
	{
		ItemView itemView = (ItemView) view.getTag();
		if (itemView == null)
		{
			itemView = ItemView.getInstance(view);
			view.setTag(itemView);
		}
		// A recycled view shows another row now, so it starts collapsed.
		Integer last = itemViews.get(itemView);
		// Unboxes last, so values are compared, not references. For example, a holder that last
		// showed row 3 and is now bound to row 10 collapses, while a rebind to row 3 keeps its
		// state.
		if (last != null && last != position) itemView.jiantouImg.setTag(false);
		ItemView.binderView(itemView, getItem(position), aQuery, this);
		itemViews.put(itemView, position);
	}

	@Override
	public void onClick(View view)
	{
		ItemView tag = (ItemView) view.getTag();
		// The arrow's tag is always set during binding, so this unboxing does not meet null for a
		// bound row.
		boolean isShow = (Boolean) tag.jiantouImg.getTag();
		Set<ItemView> keySet = itemViews.keySet();
		// Both branches do the same thing: every tracked row, including the clicked one,
		// collapses.
		if (isShow)
		{
			for (ItemView item : keySet)
			{
				if (item == tag)
				{
					item.messageInfoLinear.setVisibility(View.GONE);
					item.jiantouImg.setTag(false);
					item.jiantouImg.setImageResource(R.drawable.jiantou);
				}
				else
				{
					item.messageInfoLinear.setVisibility(View.GONE);
					item.jiantouImg.setTag(false);
					item.jiantouImg.setImageResource(R.drawable.jiantou);
				}
			}
		}
		else
		{
			for (final ItemView item : keySet)
			{
				if (item == tag)
				{
					// The position comes from the map. For example, a click on row 4 calls
					// setSelection(5) before the panel is shown.
					int position = itemViews.get(tag);
					listView.setSelected(false);
					listView.setSelection(position + 1);
					item.messageInfoLinear.setVisibility(View.VISIBLE);
					item.messageInfoLinear.startAnimation(topIn);
					// The listener is set on the shared animation, so only the row expanded last
					// is made visible again when the animation ends.
					topIn.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							item.messageInfoLinear.setVisibility(View.VISIBLE);
							item.messageInfoLinear.invalidate();
						}
					});

					item.jiantouImg.setTag(true);
					item.jiantouImg.setImageResource(R.drawable.jiantou_xia);
				}
				else
				{
					item.messageInfoLinear.setVisibility(View.GONE);
					item.jiantouImg.setTag(false);
					item.jiantouImg.setImageResource(R.drawable.jiantou);
				}
			}
		}
	}

	public static class ItemView
	{
		public LinearLayout itemLinear, phoneBtn, messageInfoLinear;
		public ImageView headImg, jiantouImg;
		public TextView nameText, course1Text, course2Text, timeText, addressText, classTimeText, schoolText, repText;

		public static ItemView getInstance(View view)
		{
			ItemView item = new ItemView();
			item.itemLinear = (LinearLayout) view.findViewById(R.id.item);
			item.phoneBtn = (LinearLayout) view.findViewById(R.id.phone_btn);
			item.repText = (TextView) view.findViewById(R.id.dep_text);
			item.addressText = (TextView) view.findViewById(R.id.address_text);
			item.classTimeText = (TextView) view.findViewById(R.id.class_time_text);
			item.schoolText = (TextView) view.findViewById(R.id.school_text);
			item.messageInfoLinear = (LinearLayout) view.findViewById(R.id.message_info_linear);
			item.timeText = (TextView) view.findViewById(R.id.time_text);
			item.headImg = (ImageView) view.findViewById(R.id.head_img);
			item.jiantouImg = (ImageView) view.findViewById(R.id.jiantou);
			item.nameText = (TextView) view.findViewById(R.id.name_text);
			item.course1Text = (TextView) view.findViewById(R.id.course_text1);
			item.course2Text = (TextView) view.findViewById(R.id.course_text2);
			return item;
		}

		public static ItemView binderView(ItemView item, NMineBean nMineBean, AQuery aQuery, android.view.View.OnClickListener onClickListener)
		{
			// Storing the holder on the clickable layout is how onClick finds the row's views and
			// its tracked position.
			item.itemLinear.setTag(item);
			item.itemLinear.setOnClickListener(onClickListener);
			//设置课程
			item.course1Text.setText(nMineBean.getCourse());
			item.course2Text.setText(nMineBean.getCourse());
			String classdateString = nMineBean.getClassdate();
			// Both course labels get the same strike-through, which UiUtils decides from
			// classdate.
			UiUtils.setStrikeThruText(item.course1Text, classdateString);
			UiUtils.setStrikeThruText(item.course2Text, classdateString);
			
			String urlString = nMineBean.getHead();
			// A reused row without a head must not keep the previous applicant's.
			item.headImg.setImageDrawable(null);
			UiUtils.loadImage(aQuery, urlString, item.headImg);
			String atime = nMineBean.getAtime();
			// atime is treated as seconds and gets "000" appended to make milliseconds, as in the
			// message board.
			item.timeText.setText(StringUtils.friendly_time(StringUtils.fromatDate(StringUtils.toLong(atime + "000"), 1)));
			item.addressText.setText(nMineBean.getAdd());
			// The phone number is kept in the button's tag; partake's android:onClick calls onPhone.
			item.phoneBtn.setTag(nMineBean.getPhone());
			item.classTimeText.setText(nMineBean.getClassDateFormater());
			item.repText.setText(nMineBean.getRep());
			item.schoolText.setText(nMineBean.getGrade() + " " + nMineBean.getDepartment());

			// A fresh view's null tag defaults to collapsed; the details follow the flag.
			Boolean isShow = (Boolean) item.jiantouImg.getTag();
			// After this line, the arrow's tag is never null, which onClick relies on.
			isShow = isShow == null ? false : isShow;
			item.jiantouImg.setTag(isShow);
			item.messageInfoLinear.setVisibility(isShow ? View.VISIBLE : View.GONE);
			item.jiantouImg.setImageResource(isShow ? R.drawable.jiantou_xia : R.drawable.jiantou);
			// onMeInfo reads the applicant's uid from the head.
			item.headImg.setTag(nMineBean.getUid());
			item.nameText.setText(nMineBean.getName());
			Drawable drawable = null;
			// Only "男" selects the man icon; any other value selects the woman icon, and setBounds
			// lets setCompoundDrawables draw it.
			if ("男".equals(nMineBean.getSex()))
			{
				drawable = item.nameText.getResources().getDrawable(R.drawable.inc_man);
			}
			else
			{
				drawable = item.nameText.getResources().getDrawable(R.drawable.inc_woman);
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			item.nameText.setCompoundDrawables(null, null, drawable, null);
			return item;
		}
	}
}
