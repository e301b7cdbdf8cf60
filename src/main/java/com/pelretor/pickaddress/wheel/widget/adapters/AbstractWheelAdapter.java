/*
 * Gives subclasses default answers so they need only supply the item count and item views. A null
 * from getEmptyItem makes WheelView fill each empty place with a blank view of the item height,
 * and observer registration is accepted but ignored.
 */
package com.pelretor.pickaddress.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the wheel adapters: no views for the empty places above the first and below the last
 * item. The screens give a wheel a new adapter when its data changes, so no adapter here reports
 * changes to observers.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
