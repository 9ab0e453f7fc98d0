/*
 * Replacement for the wheel widget library (com.wheel.widget, an outside library served by no
 * registry), written from this app's callers WhellDateActivity and TempWhellDateActivity:
 * what a WheelView asks of its adapter.
 */
package com.wheel.widget;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * The view of the item at index. convertView is the view this adapter gave before for the
	 * same index, or null.
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * The view of a blank slot above the first or below the last item (null for a plain blank).
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
}
