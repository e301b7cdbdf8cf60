/*
 * Text wheel data: item count, item text by index and maximum length.
 */
package com.pelretor.pickaddress.wheel.widget.views;

public interface WheelAdapter {
	
	public int getItemsCount();
	
	public String getItem(int index);

	public int getMaximumLength();
}
