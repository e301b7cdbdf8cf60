/*
 * Four organization categories: Normal, B8_Business and two EFamily_Business kinds.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * 组织机构的类型描述
 */
public enum OrganizationCategory implements Serializable {
	Normal,
	B8_Business,
	EFamily_Business_Company,
	EFamily_Business_Person
}
