/*
 * Replacement for the wheel widget library (com.wheel.widget, an outside library served by no
 * registry), written from this app's callers WhellDateActivity and TempWhellDateActivity:
 * told each time a WheelView's current item changes.
 */
package com.wheel.widget;

public interface OnWheelChangedListener {

	/**
	 * Called after the current item of the wheel has changed from oldValue to newValue.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
