/*
 * Read-only Serializable id and name pair; AddressProvinceActivity lists the names and posts the
 * id to fetch that province's cities.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class Province implements Serializable {
	private static final long serialVersionUID = 8697264962359456331L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
