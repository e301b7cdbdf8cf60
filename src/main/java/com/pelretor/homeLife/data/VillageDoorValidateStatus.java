/*
 * Five door-key states: New, Apply, ACTIVE, REJECT and DISABLE.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * 钥匙状态表述类。
 * 
 */
public enum VillageDoorValidateStatus implements Serializable {
	New, Apply, ACTIVE, REJECT, DISABLE
}
