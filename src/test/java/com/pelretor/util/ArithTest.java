/*
 * Checks Arith's decimal money arithmetic, DecimalUtil's one-decimal display, and Arith's distance
 * in metres.
 */
package com.pelretor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArithTest {
    @Test
    public void moneyArithmeticIsExactInDecimal() {
        // Delta 0 demands exact equality; plain double addition gives 0.30000000000000004 here.
        assertEquals(0.3, Arith.add(0.1, 0.2), 0);
        // OrderDetailActivity shows "¥ " + sub(...) as it is: no binary tail like 0.8999999999999999
        assertEquals("0.9", String.valueOf(Arith.sub(2.0, 1.1)));
        assertEquals(59.7, Arith.mul(19.9, 3), 0);
        assertEquals(2.5, Arith.div(250, 100), 0);
        // Division keeps 10 decimals: 10/3 gives 3.3333333333.
        assertEquals(3.3333333333, Arith.div(10, 3), 0);
    }

    @Test
    public void pointsShowOneDecimalRoundedHalfUp() {
        // 12.5 × 0.1 = 1.25, which rounds half up to 1.3.
        assertEquals("1.3", DecimalUtil.adjustNumberOne(Arith.mul(12.5, 0.1)));
        assertEquals("0.1", DecimalUtil.adjustNumberOne(0.05));
        assertEquals("2.0", DecimalUtil.adjustNumberOne(2));
    }

    @Test
    public void distanceIsInMetres() {
        // 0.01 degree of longitude at latitude 39.9 is about 854 m
        assertEquals(854, Arith.getDistance(39.9, 116.40, 39.9, 116.41), 5);
    }
}
