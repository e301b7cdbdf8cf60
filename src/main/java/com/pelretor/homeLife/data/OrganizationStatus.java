/*
 * Organization states: NEW, ACTIVE, DISABLED and REJECT.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * 组织机构的状态描述
 */
public enum OrganizationStatus implements Serializable {
	NEW,
	ACTIVE,
	DISABLED,
	REJECT
}
