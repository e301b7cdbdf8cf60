/*
 * One coupon type constant, Noraml; valueOf and serialized forms need that exact spelling.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum BonusType implements Serializable {
	Noraml
}
