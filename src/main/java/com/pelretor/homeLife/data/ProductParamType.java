/*
 * Kinds of product parameter: COLOR, LENGTH or OTHER.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum ProductParamType implements Serializable {
	COLOR, LENGTH, OTHER
}
