/*
 * Read-only Serializable name and telephone pair; Village holds a list of these in telInfoList.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class TelInfo implements Serializable {
	private static final long serialVersionUID = 3578039774309818492L;

	private String name;
	private String tel;

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}
}
