/*
 * User roles, with a strict parser from text.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum UserType implements Serializable {
	MANAGEMENTUSER, BUSINESSUSER, NORMALUSER, SYSTEMUSER, VIPUSER, VILLAGEUSER,PROPERTYUSER;

	/**
	 * Case-sensitive: "VIPUSER" gives VIPUSER, while "vipuser", null or an unknown name throws a
	 * RuntimeException listing the valid names, dropping the original exception.
	 */
	public static UserType fromString(String value) {
		try {
			return Enum.valueOf(UserType.class, value);
		} catch (Exception e) {
			throw new RuntimeException(
					"wrong content status, has to be: MANAGEMENTUSER, BUSINESSUSER, NORMALUSER, SYSTEMUSER, VIPUSER, VILLAGEUSER, PROPERTYUSER");
		}
	}
}
