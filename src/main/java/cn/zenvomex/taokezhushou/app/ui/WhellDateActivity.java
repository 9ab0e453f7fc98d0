/*
 * Lets the user pick a date from today onward, a part of day and a range of lessons, then returns
 * them to the calling activity. The year, month and day wheels share one listener that runs
 * updateDays, which narrows the ranges so no earlier day can be chosen and recomputes selectDate.
 * A start-lesson wheel and an end-lesson wheel have listeners that keep the end from falling
 * before the start. One of them snaps the end back after a delay posted on the main thread.
 * Adapters restyle their built item views so the current item stands out.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class WhellDateActivity extends BaseActivity {

	private static final String[] TIMES = new String[] { "上午", "下午", "晚上" };
	/**
	 * Start-lesson labels, six entries. onMore uses the wheel index plus one rather than this
	 * text.
	 */
	private static final String[] CLASSS = new String[] { "第1节", "第2节", "第3节",
			"第4节", "第5节", "第6节" };
	/**
	 * End-lesson labels that match CLASSS index for index, so equal indexes on the two wheels mean
	 * the same lesson.
	 */
	private static final String[] TOCLASSS = new String[] { "到1节", "到2节", "到3节",
			"到4节", "到5节", "到6节" };
	@ViewInject(id = R.id.class_wheel)
	private WheelView mClassWheel;
	@ViewInject(id = R.id.time_wheel)
	private WheelView mTimeWheel;
	@ViewInject(id = R.id.to_class_wheel)
	private WheelView toClassWheel;
	private DateArrayAdapter timeAdapter;
	private DateArrayAdapter classs;
	private DateArrayAdapter toClassAdapter;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView yearWheel;
	private DateNumericAdapter yearAdapter;
	private DateNumericAdapter monthAdapter;
	private DateNumericAdapter dayAdapter;
	/**
	 * Today's year, 0-based month and day, set once in initWheelAdapter and used as lower bounds
	 * by updateDays.
	 */
	private int curYear;
	private int curMonth;
	private int curDay;
	private int curTime = 0;
	/**
	 * Date last computed by updateDays and formatted by StringUtils.fromatDate. It starts as the
	 * current moment.
	 */
	private String selectDate;
	private String className;
	/**
	 * Runs the delayed correction of the end-lesson wheel on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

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

		// Wheel indexes are 0-based, so one is added to get lesson numbers. For example, time 1,
		// start index 2 and end index 4 give TIMES[1] + "3-5节".
		int classIndex = mClassWheel.getCurrentItem() + 1;
		int time = mTimeWheel.getCurrentItem();
		int toClass = toClassWheel.getCurrentItem() + 1;

		String curTime = TIMES[time];
		className = curTime + classIndex + "-" + toClass + "节";

		Intent intent = new Intent();
		intent.putExtra("selectDate", selectDate);
		intent.putExtra("className", className);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Sets up the date wheels and fills them once through updateDays. It then sets up the three
	 * text wheels and the listeners that hold the start and end lessons in order.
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
		// 20:00 gives 2.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour >= 0 && hour <= 12) {// 上午
			curTime = 0;
		} else if (hour <= 18 && hour > 12) {// 下午
			curTime = 1;
		} else {// 晚上
			curTime = 2;
		}

		// Only in December does the year wheel also offer next year.
		int max = 0;
		if (curMonth == Calendar.DECEMBER) {
			max = 1;
		}

		// Covers curYear through curYear + max, so one year, or two years in December.
		yearAdapter = new DateNumericAdapter(WhellDateActivity.this, curYear, curYear + max, 5, yearWheel, "年");
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(curYear);
		yearWheel.addChangingListener(listener);
		updateDays(yearWheel, monthWheel, dayWheel);
		monthWheel.addChangingListener(listener);
		dayWheel.addChangingListener(listener);

		timeAdapter = new DateArrayAdapter(WhellDateActivity.this, TIMES, mTimeWheel);
		classs = new DateArrayAdapter(WhellDateActivity.this, CLASSS, mClassWheel);
		toClassAdapter = new DateArrayAdapter(WhellDateActivity.this, TOCLASSS, toClassWheel);

		mTimeWheel.setViewAdapter(timeAdapter);
		mTimeWheel.setCurrentItem(curTime);
		mClassWheel.setViewAdapter(classs);
		toClassWheel.setViewAdapter(toClassAdapter);

		toClassWheel.addChangingListener(new OnWheelChangedListener() {
			// Set while a correction is pending, so that the next change event, including the one
			// the correction itself fires, is not handled again.
			private boolean change = false;

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Ignore the change event caused by the delayed correction below
				if (change) {
					change = false;
					return;
				}

				int toClassindex = wheel.getCurrentItem();
				int classIndex = mClassWheel.getCurrentItem();

				toClassWheel.setViewAdapter(toClassAdapter);
				// When the end is at or before the start, the end wheel moves back to the start
				// after 800 ms instead of at once. For example, with the start at index 3,
				// scrolling the end to 1 leaves it at 3 once the delay passes.
				if (classIndex >= toClassindex) {
					change = true;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							toClassWheel.setCurrentItem(classIndex);
							change = false;
						}
					}, 800);

				} else {
					toClassWheel.setCurrentItem(toClassindex);
				}

			}
		});

		mTimeWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Setting the adapter again rebuilds the item views so the new current item is
				// highlighted. The index is then restored.
				int index = wheel.getCurrentItem();
				mTimeWheel.setViewAdapter(timeAdapter);
				mTimeWheel.setCurrentItem(index);
			}
		});

		mClassWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int classIndex = wheel.getCurrentItem();
				int toClassindex = toClassWheel.getCurrentItem();

				mClassWheel.setViewAdapter(classs);
				mClassWheel.setCurrentItem(classIndex);
				// Pushes the end lesson up to the start; for example, moving the start to 4 while
				// the end is at 2 moves the end to 4. This fires the end wheel's listener, which
				// sees equal indexes and posts a correction to the same index.
				if (classIndex > toClassindex) {
					toClassWheel.setCurrentItem(classIndex);
				}
			}
		});
	}

	private void changeClassWheelAdapter(int index) {
	}

	private void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// From the 1st, so that setting a shorter month does not roll over into the next one.
		calendar.set(Calendar.DATE, 1);
		// The year wheel's index is an offset from the current year. Index 0 is this year, and
		// index 1, offered only in December, is next year.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());

		boolean isSameYear = false;
		if (curYear == calendar.get(Calendar.YEAR)) {
			isSameYear = true;
		}
		// In the current year, months before today's are left out; for example, curMonth 9 gives a
		// wheel of 10 to 12. A later year shows 1 to 12.
		if (isSameYear) {
			monthAdapter = new DateNumericAdapter(WhellDateActivity.this, curMonth + 1, 12, 0, monthWheel, "月");
		} else {
			monthAdapter = new DateNumericAdapter(WhellDateActivity.this, 1, 12, 0, monthWheel, "月");
		}

		monthWheel.setViewAdapter(monthAdapter);
		// Keeps the month index within the wheel's months, e.g. index 3 of one month becomes 0.
		month.setCurrentItem(Math.min(monthAdapter.getItemsCount(), month.getCurrentItem() + 1) - 1, true);
		// The wheel shows 1-based month numbers, so the value 12 becomes Calendar month 11.
		calendar.set(Calendar.MONTH, StringUtils.toInt(monthAdapter.getItemText(month.getCurrentItem())) - 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// For today's month the day wheel starts at curDay; for example, day 20 of a 31-day month
		// gives the 12 days 20 to 31. Any other month starts at 1.
		if (curYear == calendar.get(Calendar.YEAR) && curMonth == calendar.get(Calendar.MONTH)) {
			dayAdapter = new DateNumericAdapter(WhellDateActivity.this, curDay, maxDays, calendar.get(Calendar.DATE) - 1, dayWheel, "日");
		} else {
			dayAdapter = new DateNumericAdapter(WhellDateActivity.this, 1, maxDays, calendar.get(Calendar.DATE) - 1, dayWheel, "日");
		}

		day.setViewAdapter(dayAdapter);
		// Keeps the day index within the wheel's days, e.g. index 30 of 30 days becomes 29.
		int curDay = Math.min(dayAdapter.getItemsCount(), day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		// Uses the day number shown rather than the wheel index, since the first item may be
		// curDay instead of 1.
		calendar.set(Calendar.DATE, StringUtils.toInt(dayAdapter.getItemText(day.getCurrentItem())));
		selectDate = StringUtils.fromatDate(calendar.getTimeInMillis(), 0);

	}

	/**
	 * Numeric wheel adapter that shows a unit label beside the selected value. datas maps each
	 * shown index to its views, so every getItem call can restyle all live items against the
	 * wheel's current item.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {

		private WheelView wheelView;
		private String lable;
		private Map<Integer, DateItemView> datas;

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current, WheelView wheelView, String lable) {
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

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Reuses a recycled view through the holder kept in its tag, or inflates a new one.
			// Indexes outside the adapter's range yield null.
			if (index >= 0 && index < getItemsCount()) {
				DateItemView dateItemView = null;
				if (convertView == null) {
					convertView = getLayoutInflater()
							.inflate(R.layout.wheel_date_text, null);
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
		 * Sets the adapter's size and colour for each tracked item and then applies them with
		 * configureTextView, so this order matters. The current item gets size 27 and a visible
		 * label; the others get 20 and lose the label.
		 */
		private void onChange() {
			Set<Integer> integers = datas.keySet();

			for (Iterator<Integer> iterator = integers.iterator(); iterator
					.hasNext();) {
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
	 * View holder for one numeric item, holding the number text and the unit label. It is stored
	 * in the view's tag.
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
				// nothing is written or restyled.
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
		 * The current item gets size 17 and the others 16, each applied through configureTextView
		 * after the adapter's size and colour are set.
		 */
		private void onChange() {
			Set<Integer> integers = datas.keySet();

			for (Iterator<Integer> iterator = integers.iterator(); iterator
					.hasNext();) {
				Integer index = iterator.next();
				if (wheelView.getCurrentItem() == index.intValue()) {
					setTextSize(17);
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
