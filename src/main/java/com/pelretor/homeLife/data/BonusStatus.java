/*
 * Coupon states: Active, Used and Expire; serialization stores the constant name.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum BonusStatus implements Serializable {
	Active,
	Used,
	Expire
}
