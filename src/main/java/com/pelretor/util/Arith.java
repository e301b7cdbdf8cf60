/*
 * Each money operation converts both doubles to BigDecimal through their decimal text, computes
 * exactly and converts back to double. For example, sub(1.0, 0.9) returns 0.1 rather than
 * 0.09999999999999998. getDistance is plain double maths on a sphere.
 */
package com.pelretor.util;

import java.math.BigDecimal;

/**
 * 金额运算：用BigDecimal按十进制精确计算，避免double的误差（如 0.1+0.2）。
 */
public class Arith {
	/** 除法保留的小数位数 */
	private static final int DIV_SCALE = 10;
	/** 地球半径（米） */
	private static final double EARTH_RADIUS = 6378137;

	public static double add(double v1, double v2) {
		return decimal(v1).add(decimal(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return decimal(v1).subtract(decimal(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return decimal(v1).multiply(decimal(v2)).doubleValue();
	}

	/** 除不尽时保留10位小数，四舍五入 */
	public static double div(double v1, double v2) {
		// BigDecimal division throws ArithmeticException when v2 is 0.
		return decimal(v1).divide(decimal(v2), DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 两个经纬度之间的距离，单位米 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// The haversine formula: the central angle between the two points, found from half-angle
		// sines, is multiplied by the radius below.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	private static BigDecimal decimal(double v) {
		// Double.toString gives the shortest decimal that reads back as v, so 0.1 becomes exactly
		// 0.1 rather than the long binary value new BigDecimal(0.1) would hold.
		return new BigDecimal(Double.toString(v));
	}
}
