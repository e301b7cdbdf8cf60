/*
 * getItem turns an index into a view: an out-of-range index gives null; otherwise a recycled or
 * newly inflated view gets its text from getItemText. Subclasses supply only the count and the
 * text.
 */
package com.pelretor.pickaddress.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose items are inflated from a layout whose root is a TextView, showing
 * getItemText(index) when that is not null.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
	private final Context context;
	private final int itemResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this.context = context;
		this.itemResourceId = itemResource;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index returns null instead of throwing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// The parent is passed for layout params only, without attaching. The cast below
			// requires the layout's root to be a TextView, or a ClassCastException follows.
			convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		}
		CharSequence text = getItemText(index);
		// A null text leaves the view's current text in place, which for a recycled view is the
		// previous item's text.
		if (text != null) {
			((TextView) convertView).setText(text);
		}
		return convertView;
	}
}
