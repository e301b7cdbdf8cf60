/*
 * Read-only Serializable street with id, name and the District that contains it. UserAddress
 * stores it beside a separate streetId.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class Street implements Serializable {
	private static final long serialVersionUID = -4799282678972041452L;

	private String id;
	private String name;
	private District district;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public District getDistrict() {
		return district;
	}
}
