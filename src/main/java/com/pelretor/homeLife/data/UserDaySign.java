/*
 * Read-only Serializable wrapper of one int count, carried inside UserDaySignReturn.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class UserDaySign implements Serializable {
	private static final long serialVersionUID = 831028107462591322L;

	private int cnt;// 连续签到天数

	public int getCnt() {
		return cnt;
	}
}
