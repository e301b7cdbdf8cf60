package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Serialized by name. Renaming or removing a constant breaks stored values.
 */
public enum OrderType implements Serializable {
	/**
	 * 普通团购
	 */
	Normal,

	/**
	 * 物业缴费订单
	 */
	Property,

	/**
	 * 活动产品
	 */
	Activity,

	/**
	 * 物业团购 -- 暂时不用
	 */
	GroupBuy,

	/**
	 * 物业缴费订单 -- 联动优势用户
	 */
	PropertyFFT,

	/**
	 * 维修订单
	 */
	Repair,

	/**
	 * 停车缴费订单
	 */
	Parking,
}
