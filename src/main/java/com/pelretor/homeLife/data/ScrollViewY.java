/*
 * Mutable holder for one vertical scroll position, defaulting to 0.
 */
package com.pelretor.homeLife.data;

public class ScrollViewY {

	private int currentY;

	public int getCurrentY() {
		return currentY;
	}

	public void setCurrentY(int currentY) {
		this.currentY = currentY;
	}

}
