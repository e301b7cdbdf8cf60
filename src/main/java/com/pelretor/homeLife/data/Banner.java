package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Serializable type with no fields, so its instances carry no data.
 */
public class Banner implements Serializable {
	private static final long serialVersionUID = 4233700787067945733L;
}
