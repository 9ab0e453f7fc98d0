/*
 * Lets the user pick a date from today onward and a lesson slot, then returns both to the calling
 * activity. Three numeric wheels hold year, month and day, and a change on any of them runs
 * updateDays. updateDays rebuilds the month and day ranges so that no day before today can be
 * chosen, and it recomputes selectDate. Two text wheels hold the part of day and the lesson; the
 * lesson wheel switches to a two-entry list for the evening. Every adapter tracks the item views
 * it has built and restyles them so the wheel's current item stands out, and the more button
 * returns selectDate and the slot name as the result.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.common.StringUtils;

import com.wheel.widget.ArrayWheelAdapter;
import com.wheel.widget.NumericWheelAdapter;
import com.wheel.widget.OnWheelChangedListener;
import com.wheel.widget.WheelView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.view.ViewInject;

public class TempWhellDateActivity extends BaseActivity {

	/**
	 * Parts of the day. The time wheel's index is an index into this array, and onMore reads it
	 * back the same way.
	 */
	private static final String[] TIMES = new String[] { "上午", "下午", "晚上" };
	private static final String[] CLASSS = new String[] { "第一节", "第二节", "第三节",
			"第四节" };

	/**
	 * Evening lessons. Its two entries are the same text as the first two of CLASSS, which lets
	 * onMore index CLASSS for any part of day.
	 */
	private static final String[] NIGHTCLASS = new String[] { "第一节", "第二节" };

	@ViewInject(id = R.id.class_wheel)
	private WheelView mClassWheel;
	@ViewInject(id = R.id.time_wheel)
	private WheelView mTimeWheel;
	private DateArrayAdapter timeAdapter;
	private DateArrayAdapter classs;
	private DateArrayAdapter nightCalss;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView yearWheel;
	private DateNumericAdapter yearAdapter;
	private DateNumericAdapter monthAdapter;
	private DateNumericAdapter dayAdapter;
	/**
	 * Today's year, 0-based month and day, captured once in initWheelAdapter. updateDays uses them
	 * as the lower bounds of the month and day wheels.
	 */
	private int curYear;
	private int curMonth;
	private int curDay;
	/**
	 * Index into TIMES of the part of day that the current hour falls in. It only sets the time
	 * wheel's starting item.
	 */
	private int curTime = 0;
	/**
	 * Date last computed by updateDays and formatted by StringUtils.fromatDate. It starts as the
	 * current moment.
	 */
	private String selectDate;
	private String className;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_date);
		init();
		initWheelAdapter();
	}

	private void init() {
		setVisableBtnMore(View.GONE);
		setVisableBtnBlack(View.VISIBLE);
		setVisableBtnMore(View.VISIBLE);
		setMoreBtnStyle(R.drawable.btn_submit);
		setTitleContent("上课时间");
	}

	@Override
	public void onMore(View view) {
		super.onMore(view);

		// Builds the slot name from the two text wheels. For example, time index 1 and lesson
		// index 2 give TIMES[1] + CLASSS[2].
		int classIndex = mClassWheel.getCurrentItem();
		int time = mTimeWheel.getCurrentItem();

		String curTime = TIMES[time];
		String curClass = CLASSS[classIndex];
		className = curTime + curClass;

		Intent intent = new Intent();
		intent.putExtra("selectDate", selectDate);
		intent.putExtra("className", className);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The first updateDays call fills the month and day wheels before their listeners are
	 * attached. After that, each change on a date wheel recomputes both ranges and selectDate.
	 */
	private void initWheelAdapter() {
		Calendar calendar = Calendar.getInstance();

		dayWheel = (WheelView) findViewById(R.id.day_wheel);
		monthWheel = (WheelView) findViewById(R.id.month_wheel);
		yearWheel = (WheelView) findViewById(R.id.year_wheel);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(yearWheel, monthWheel, dayWheel);

			}
		};
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH);
		curDay = calendar.get(Calendar.DAY_OF_MONTH);
		selectDate = StringUtils.fromatDate(calendar.getTimeInMillis(), 0);

		// Hours 0 to 12 map to index 0, 13 to 18 map to 1, and 19 to 23 map to 2. For example,
		// 15:00 gives 1.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour >= 0 && hour <= 12) {// 上午
			curTime = 0;
		} else if (hour <= 18 && hour > 12) {// 下午
			curTime = 1;
		} else {// 晚上
			curTime = 2;
		}

		// Only in December does the year wheel also offer next year, so a January date can be
		// picked.
		int max = 0;
		if (curMonth == Calendar.DECEMBER) {
			max = 1;
		}

		// Covers curYear through curYear + max, so one year, or two years in December.
		yearAdapter = new DateNumericAdapter(TempWhellDateActivity.this,
				curYear, curYear + max, 5, yearWheel, "年");
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(curYear);
		yearWheel.addChangingListener(listener);
		updateDays(yearWheel, monthWheel, dayWheel);
		monthWheel.addChangingListener(listener);
		dayWheel.addChangingListener(listener);

		timeAdapter = new DateArrayAdapter(TempWhellDateActivity.this, TIMES,
				mTimeWheel);
		classs = new DateArrayAdapter(TempWhellDateActivity.this, CLASSS,
				mClassWheel);
		nightCalss = new DateArrayAdapter(TempWhellDateActivity.this,
				NIGHTCLASS, mClassWheel);

		mTimeWheel.setViewAdapter(timeAdapter);
		mTimeWheel.setCurrentItem(curTime);
		// Chooses the lesson list that matches the starting part of day.
		changeClassWheelAdapter(curTime);

		mTimeWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Swaps the lesson list first. It then sets the time adapter again so its item
				// views are rebuilt and the new current item is highlighted.
				int index = wheel.getCurrentItem();
				changeClassWheelAdapter(index);
				mTimeWheel.setViewAdapter(timeAdapter);
				mTimeWheel.setCurrentItem(index);
			}
		});

		mClassWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Re-applies the lesson list for the current part of day. Only a switch into the
				// evening list resets the lesson, so an ordinary scroll keeps its position.
				int curTime = mTimeWheel.getCurrentItem();
				changeClassWheelAdapter(curTime);
			}
		});
	}

	/**
	 * Index 2 of TIMES selects nightCalss, and any other index selects classs. The current item is
	 * reset to 0 only when the wheel was not already on nightCalss, so a third or fourth lesson
	 * cannot stay selected past the two evening entries.
	 */
	private void changeClassWheelAdapter(int index) {
		String curr = TIMES[index];
		if ("晚上".equals(curr)) {
			boolean change = false;
			if (mClassWheel.getViewAdapter() != nightCalss) {
				change = true;
			}
			mClassWheel.setViewAdapter(nightCalss);
			if (change) {
				mClassWheel.setCurrentItem(0);
			}
		} else {
			mClassWheel.setViewAdapter(classs);
		}
	}

	private void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// From the 1st, so that setting a shorter month does not roll over into the next one.
		calendar.set(Calendar.DATE, 1);
		// The year wheel's index is an offset from the current year. Index 0 is this year, and
		// index 1, offered only in December, is next year.
		calendar.set(Calendar.YEAR,
				calendar.get(Calendar.YEAR) + year.getCurrentItem());

		boolean isSameYear = false;
		if (curYear == calendar.get(Calendar.YEAR)) {
			isSameYear = true;
		}
		// In the current year, months before today's are left out; for example, curMonth 9 gives a
		// wheel of 10 to 12. A later year shows 1 to 12.
		if (isSameYear) {
			monthAdapter = new DateNumericAdapter(TempWhellDateActivity.this,
					curMonth + 1, 12, 0, monthWheel, "月");
		} else {
			monthAdapter = new DateNumericAdapter(TempWhellDateActivity.this,
					1, 12, 0, monthWheel, "月");
		}

		monthWheel.setViewAdapter(monthAdapter);
		// Keeps the month index within the wheel's months, e.g. index 3 of one month becomes 0.
		month.setCurrentItem(Math.min(monthAdapter.getItemsCount(), month.getCurrentItem() + 1) - 1, true);
		// The wheel shows 1-based month numbers, so the value 12 becomes Calendar month 11.
		calendar.set(Calendar.MONTH,
				StringUtils.toInt(monthAdapter.getItemText(month
						.getCurrentItem())) - 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// For today's month the day wheel starts at curDay; for example, day 20 of a 31-day month
		// gives the 12 days 20 to 31. Any other month starts at 1.
		if (curYear == calendar.get(Calendar.YEAR)
				&& curMonth == calendar.get(Calendar.MONTH)) {
			dayAdapter = new DateNumericAdapter(TempWhellDateActivity.this,
					curDay, maxDays, calendar.get(Calendar.DATE) - 1, dayWheel,
					"日");
		} else {
			dayAdapter = new DateNumericAdapter(TempWhellDateActivity.this, 1,
					maxDays, calendar.get(Calendar.DATE) - 1, dayWheel, "日");
		}

		day.setViewAdapter(dayAdapter);
		// Keeps the day index within the wheel's days, e.g. index 30 of 30 days becomes 29.
		int curDay = Math.min(dayAdapter.getItemsCount(), day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		// Sets the calendar to the day number shown rather than the wheel index, since the first
		// item may be curDay instead of 1.
		calendar.set(Calendar.DATE,
				StringUtils.toInt(dayAdapter.getItemText(day.getCurrentItem())));
		selectDate = StringUtils.fromatDate(calendar.getTimeInMillis(), 0);

	}

	/**
	 * Numeric wheel adapter that shows a unit label beside the selected value. datas maps each
	 * shown index to the views built for it, so every getItem call can restyle all live items
	 * against the wheel's current item.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {

		private WheelView wheelView;
		private String lable;
		private Map<Integer, DateItemView> datas;

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current, WheelView wheelView, String lable) {
			super(context, minValue, maxValue);
			this.wheelView = wheelView;
			this.lable = lable;
			datas = new HashMap<Integer, DateItemView>();
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index) {
			return super.getItemText(index);
		}

		/**
		 * Reuses a recycled view through the holder stored in its tag, or inflates a new one.
		 * Indexes outside the adapter's range yield null.
		 */
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			if (index >= 0 && index < getItemsCount()) {
				DateItemView dateItemView = null;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.wheel_date_text, null);
					dateItemView = DateItemView.getInstance(convertView);
				} else {
					dateItemView = (DateItemView) convertView.getTag();
				}
				convertView.setTag(dateItemView);
				// A reused view leaves the index it showed before.
				datas.values().remove(dateItemView);
				datas.put(index, dateItemView);

				CharSequence itemText = getItemText(index);
				if (itemText == null) {
					itemText = "";
				}
				dateItemView.date.setText(itemText);
				onChange();
				return convertView;
			}
			return null;
		}

		/**
		 * For each tracked item, sets the adapter's text size and colour and then applies them
		 * with configureTextView, so this order of calls matters. The current item gets size 27,
		 * the first colour and a visible label; the others get size 20 and lose the label.
		 */
		private void onChange() {
			Set<Integer> integers = datas.keySet();

			for (Iterator<Integer> iterator = integers.iterator(); iterator.hasNext();) {
				Integer index = iterator.next();
				DateItemView itemView = datas.get(index);

				if (wheelView.getCurrentItem() == index.intValue()) {
					setTextSize(27);
					setTextColor(getResources().getColor(R.color.nanse));
					itemView.dateTag.setText(lable);
					itemView.dateTag.setVisibility(View.VISIBLE);
				} else {
					setTextSize(20);
					setTextColor(getResources().getColor(R.color.grey));
					itemView.dateTag.setVisibility(View.GONE);
				}

				configureTextView(itemView.date);
			}
		}
	}


    /**
     * View holder for one numeric item, holding the number text and the unit label. They are
     * looked up once and kept in the view's tag.
     */
    static class DateItemView {
    	TextView date;
    	TextView dateTag;
    	
    	static DateItemView getInstance(View convertView) {
    		DateItemView itemView = new DateItemView();
    		itemView.date = (TextView) convertView.findViewById(R.id.date_text);
    		itemView.dateTag = (TextView) convertView.findViewById(R.id.date_tag_text);
    		return itemView;
    	}
    }
	/**
	 * Text-list adapter with the same highlighting as DateNumericAdapter but no label. It tracks
	 * one TextView per shown index.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {

		private WheelView wheelView;
		private Map<Integer, TextView> datas = new HashMap<Integer, TextView>();

		// Constructor
		public DateArrayAdapter(Context context, String[] items,
				WheelView wheelView) {
			super(context, items);
			this.wheelView = wheelView;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			if (index >= 0 && index < getItemsCount()) {
				if (convertView == null) {
					convertView = getView(R.layout.wheel_text, parent);
				}

				// itemTextResourceId comes from the base adapter. If this lookup gives null,
				// nothing is written or restyled for the item.
				TextView textView = getTextView(convertView, itemTextResourceId);
				// A reused view leaves the index it showed before.
				this.datas.values().remove(textView);
				this.datas.put(index, textView);

				if (textView != null) {
					CharSequence itemText = getItemText(index);

					if (itemText == null) {
						itemText = "";
					}
					textView.setText(itemText);
					onChange();
				}
				return convertView;
			}
			return null;
		}

		/**
		 * The current item gets size 24 and the others 16, each applied through configureTextView
		 * after the adapter's size and colour are set.
		 */
		private void onChange() {
			Set<Integer> integers = datas.keySet();

			for (Iterator<Integer> iterator = integers.iterator(); iterator.hasNext();) {
				Integer index = iterator.next();
				if (wheelView.getCurrentItem() == index.intValue()) {
					setTextSize(24);
					setTextColor(getResources().getColor(R.color.nanse));
				} else {
					setTextSize(16);
					setTextColor(getResources().getColor(R.color.grey));
				}
				configureTextView(datas.get(index));
			}
		}
	}

}
