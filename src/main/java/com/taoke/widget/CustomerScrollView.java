/*
 * Passes every size change on to at most one registered listener, after ScrollView has handled it;
 * setting a new listener replaces the old one, and null turns reporting off.
 */
package com.taoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its size changes, e.g. when the soft keyboard opens or closes and the
 * window is resized.
 */
public class CustomerScrollView extends ScrollView {

	public interface ShoftListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private ShoftListener shoftListener;

	public CustomerScrollView(Context context) {
		super(context);
	}

	public CustomerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnShoftListener(ShoftListener listener) {
		this.shoftListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass handles the change before the listener hears of it.
		super.onSizeChanged(w, h, oldw, oldh);
		if (shoftListener != null) {
			shoftListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
