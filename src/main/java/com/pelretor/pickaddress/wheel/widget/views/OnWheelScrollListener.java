/*
 * Callbacks marking when a wheel starts and finishes scrolling.
 */
package com.pelretor.pickaddress.wheel.widget.views;

public interface OnWheelScrollListener {
	
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
