package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Serializable type with no fields, so its instances carry no data.
 */
public class CityService implements Serializable {
	private static final long serialVersionUID = 568254142852932885L;
}
