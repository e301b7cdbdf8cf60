/*
 * Payment channels a fee can be settled through, including Free.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum PayType implements Serializable {
	Cash, UnionPay, AliPay, WeiXinPay,Free
}
