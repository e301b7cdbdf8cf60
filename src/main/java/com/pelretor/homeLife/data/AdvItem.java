package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Serializable type with no fields, so its instances carry no data.
 */
public class AdvItem implements Serializable {
	private static final long serialVersionUID = 3053554020917767121L;
}
