/*
 * Read-only Serializable holder of a description and an int count; with no setters, only
 * deserialization can fill them.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class ProductGroupInfo implements Serializable {
	private static final long serialVersionUID = -8382848856908929538L;

	private String desc;
	private int cnt;

	public String getDesc() {
		return desc;
	}

	public int getCnt() {
		return cnt;
	}
}
