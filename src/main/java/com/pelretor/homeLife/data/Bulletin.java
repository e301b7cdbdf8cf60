package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Serializable type with no fields, so its instances carry no data.
 */
public class Bulletin implements Serializable {
	private static final long serialVersionUID = 3293518984480402567L;
}
