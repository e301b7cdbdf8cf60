/*
 * Read-only city with id, name and the Province it belongs to, linked upward the same way District
 * links to City.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class City implements Serializable {
	private static final long serialVersionUID = -979368025825074379L;

	private String id;
	private String name;
	private Province province;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Province getProvince() {
		return province;
	}
}
