/*
 * Replacement for the wheel widget library (com.wheel.widget, an outside library served by no
 * registry), written from this app's callers WhellDateActivity and TempWhellDateActivity:
 * the base of NumericWheelAdapter and ArrayWheelAdapter. Items are text views, from a layout or
 * made here, styled by configureTextView with the adapter's current text size and colour.
 * Subclasses reach getView, getTextView and itemTextResourceId to build their own items.
 */
package com.wheel.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item resource meaning "a TextView made in code". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	/** Resource meaning "none". */
	protected static final int NO_RESOURCE = 0;

	public static final int DEFAULT_TEXT_COLOR = 0xFF333333;

	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	protected LayoutInflater inflater;

	/** Layout of an item, or TEXT_VIEW_ITEM_RESOURCE. */
	protected int itemResourceId;

	/** Id of the item's text view inside itemResourceId, or NO_RESOURCE when the item is the text view. */
	protected int itemTextResourceId;

	/** Layout of a blank slot, or TEXT_VIEW_ITEM_RESOURCE. */
	protected int emptyItemResourceId = TEXT_VIEW_ITEM_RESOURCE;

	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Text of the item at index, or null when there is none.
	 */
	protected abstract CharSequence getItemText(int index);

	public int getTextColor() {
		return textColor;
	}

	/**
	 * Colour that the next configureTextView applies.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * Size in sp that the next configureTextView applies.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(emptyItemResourceId, parent);
		}
		if (emptyItemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
			configureTextView((TextView) convertView);
		}
		return convertView;
	}

	/**
	 * Applies the current colour and size, centred on one line.
	 */
	protected void configureTextView(TextView view) {
		if (view == null) {
			return;
		}
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setTypeface(Typeface.DEFAULT);
	}

	/**
	 * The text view of an item: the view itself when textResource is NO_RESOURCE, else the child
	 * with that id; null when there is no such text view.
	 */
	protected TextView getTextView(View view, int textResource) {
		if (view == null) {
			return null;
		}
		View found = textResource == NO_RESOURCE ? view : view.findViewById(textResource);
		return found instanceof TextView ? (TextView) found : null;
	}

	/**
	 * A new view: null for NO_RESOURCE, a TextView for TEXT_VIEW_ITEM_RESOURCE, else the layout
	 * inflated against parent (not attached).
	 */
	protected View getView(int resource, ViewGroup parent) {
		switch (resource) {
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			return inflater.inflate(resource, parent, false);
		}
	}
}
