package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Serializable type with no fields, so its instances carry no data.
 */
public class NewProduct implements Serializable {
	private static final long serialVersionUID = -8895709037230523869L;
}
