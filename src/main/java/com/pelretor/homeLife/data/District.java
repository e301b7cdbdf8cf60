package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Read-only district with id, name and the City above it, so a district reaches its province
 * through getCity().getProvince().
 */
public class District implements Serializable {
	private static final long serialVersionUID = 7191883332015402106L;

	private String id;
	private String name;
	private City city;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public City getCity() {
		return city;
	}
}
