/*
 * Five geographic levels, listed from Village through City.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum GeographyType implements Serializable {
	Village,
	Neighborhood,
	Street,
	District,
	City
}
