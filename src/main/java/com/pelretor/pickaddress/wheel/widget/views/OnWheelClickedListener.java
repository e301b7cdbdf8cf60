/*
 * Callback fired when a wheel item is clicked, giving its index.
 */
package com.pelretor.pickaddress.wheel.widget.views;

public interface OnWheelClickedListener {
	
	void onItemClicked(WheelView wheel, int itemIndex);
}
