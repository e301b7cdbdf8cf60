/*
 * Serializable type with no fields; it declares only its serialization version.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class ServiceMoreItem implements Serializable {
	private static final long serialVersionUID = 7057376037323725193L;
}
