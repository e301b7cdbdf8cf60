/*
 * Read-only Serializable update notice: a message, a package URL and an int force flag, all from
 * deserialized data with no setters.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 6214512644427983632L;

	private String msg;// 更新说明
	private String url;// 安装包地址
	private int force;// 是否强制更新，1是

	public String getMsg() {
		return msg;
	}

	public String getUrl() {
		return url;
	}

	public int getForce() {
		return force;
	}
}
