/*
 * Six coupon sources, from registration through platform grants.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum BonusFromType implements Serializable {
	Register,
	GroupBuy,
	Activity,
	PropertyPay,
	Welfare,
	// 平台活动赠送
	Platform
}
