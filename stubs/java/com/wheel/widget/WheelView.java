/*
 * Replacement for the wheel widget library (com.wheel.widget, an outside library served by no
 * registry), written from this app's callers WhellDateActivity and TempWhellDateActivity.
 * A vertical picker: it shows VISIBLE_ITEMS slots with the current item in the middle (on a
 * highlighted band), each slot being the view the adapter gives for that index, or a blank one
 * past either end. The current item changes through setCurrentItem, by dragging (one item per
 * slot height moved) or by tapping a slot above or below the middle; the changing listeners hear
 * of every change. Changes are not animated.
 */
package com.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WheelView extends LinearLayout {

	/** Slots shown; odd, so that one sits in the middle. */
	public static final int VISIBLE_ITEMS = 5;

	private static final int BAND_COLOR = 0xFFE3EEFB;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** The view given by the adapter for each index, handed back as its convertView. */
	private final Map<Integer, View> itemViews = new HashMap<Integer, View>();
	/** Blank views by slot. */
	private final View[] emptyViews = new View[VISIBLE_ITEMS];

	private final Paint bandPaint = new Paint();
	private float lastY;
	private float downY;
	private boolean dragged;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		setClickable(true);
		bandPaint.setColor(BAND_COLOR);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Shows the items of adapter. The current index is kept, brought within the new items if it
	 * is past their end (without telling the listeners).
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (adapter != viewAdapter) {
			itemViews.clear();
			for (int i = 0; i < emptyViews.length; i++) {
				emptyViews[i] = null;
			}
		}
		viewAdapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item. An index outside the items is ignored. animated is accepted
	 * for the callers' sake; the change is shown at once.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (index < 0 || index >= count || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		notifyChangingListeners(old, index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (listener != null) {
			changingListeners.add(listener);
		}
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Asks the adapter again for the views of the visible slots, so that they show the current
	 * state (the adapters of this app style the current item apart).
	 */
	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = getItemsCount();
		int first = currentItem - VISIBLE_ITEMS / 2;
		for (int slot = 0; slot < VISIBLE_ITEMS; slot++) {
			int index = first + slot;
			View view;
			if (index >= 0 && index < count) {
				view = viewAdapter.getItem(index, itemViews.get(index), this);
				if (view != null) {
					itemViews.put(index, view);
				}
			} else {
				view = viewAdapter.getEmptyItem(emptyViews[slot], this);
				emptyViews[slot] = view;
			}
			if (view == null) {
				view = new View(getContext());
			}
			ViewParent parent = view.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}
			addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	private float getSlotHeight() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		return height > 0 ? height / (float) VISIBLE_ITEMS : 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		float slot = getSlotHeight();
		if (slot > 0 && viewAdapter != null) {
			float top = getPaddingTop() + slot * (VISIBLE_ITEMS / 2);
			canvas.drawRect(0, top, getWidth(), top + slot, bandPaint);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return super.onTouchEvent(event);
		}
		float slot = getSlotHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = event.getY();
			dragged = false;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (slot > 0) {
				// Whole steps only, with no fling, where the library's wheel scrolls smoothly and
				// flings.
				int steps = (int) ((event.getY() - lastY) / slot);
				if (steps != 0) {
					// Dragging down brings earlier items to the middle
					moveBy(-steps);
					lastY += steps * slot;
					dragged = true;
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged && slot > 0 && Math.abs(event.getY() - downY) < slot / 2) {
				int tapped = (int) ((event.getY() - getPaddingTop()) / slot);
				moveBy(tapped - VISIBLE_ITEMS / 2);
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void moveBy(int delta) {
		int count = getItemsCount();
		if (delta == 0 || count == 0) {
			return;
		}
		int target = Math.max(0, Math.min(count - 1, currentItem + delta));
		setCurrentItem(target, true);
	}
}
