package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Read-only link entry: a uri and two int flags saying whether user parameters are appended and
 * whether the url is signed.
 */
public class FinanceMore implements Serializable {
	private static final long serialVersionUID = -6889330262817684643L;

	private String uri;
	private int needUserParam;// 是否拼接用户参数，1是
	private int needEncodeUrl;// 是否需要签名，1是

	public String getUri() {
		return uri;
	}

	public int getNeedUserParam() {
		return needUserParam;
	}

	public int getNeedEncodeUrl() {
		return needEncodeUrl;
	}
}
