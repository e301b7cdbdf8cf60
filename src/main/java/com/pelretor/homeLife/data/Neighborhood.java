package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Read-only record whose only field is a Street, null when unset.
 */
public class Neighborhood implements Serializable {
	private static final long serialVersionUID = 9131367282397311487L;

	private Street street;

	public Street getStreet() {
		return street;
	}
}
