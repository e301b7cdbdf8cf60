/*
 * Repair request scope, held as one of Public or Private.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum RepairInfoType implements Serializable {
	Public, Private
}
