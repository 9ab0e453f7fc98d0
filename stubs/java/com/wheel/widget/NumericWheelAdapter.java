/*
 * Replacement for the wheel widget library (com.wheel.widget, an outside library served by no
 * registry), written from this app's callers WhellDateActivity and TempWhellDateActivity:
 * the whole numbers from minValue to maxValue, one item each.
 */
package com.wheel.widget;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}
}
