package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Read-only item with a picture and a title; both read null when unset.
 */
public class MoneyItem implements Serializable {
	private static final long serialVersionUID = 5151520632385185224L;

	private Pic pic;
	private String title;

	public Pic getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}
}
