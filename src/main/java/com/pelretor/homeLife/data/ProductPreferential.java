/*
 * Read-only Serializable pairing of a name with a Pic image; with no setters, both values come
 * only from deserialized data.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class ProductPreferential implements Serializable {
	private static final long serialVersionUID = -824073258867223590L;

	private String name;
	private Pic img;

	public String getName() {
		return name;
	}

	public Pic getImg() {
		return img;
	}
}
