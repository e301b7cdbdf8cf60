/*
 * Rounds halves away from zero and returns text: 2.25 gives "2.3" and 2.0 gives "2.0".
 */
package com.pelretor.util;

import java.math.BigDecimal;

public class DecimalUtil {
	/** 保留一位小数，四舍五入 */
	public static String adjustNumberOne(double value) {
		return new BigDecimal(Double.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
	}
}
