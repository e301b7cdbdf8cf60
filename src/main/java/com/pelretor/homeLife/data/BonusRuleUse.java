/*
 * Two coupon usage rules, None and Full; serialized by constant name.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum BonusRuleUse implements Serializable {
	None,
	Full
}
