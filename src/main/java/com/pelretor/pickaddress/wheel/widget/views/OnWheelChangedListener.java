/*
 * Callback fired when a wheel's value changes, giving old and new values.
 */
package com.pelretor.pickaddress.wheel.widget.views;

public interface OnWheelChangedListener {
	
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
