package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Read-only holder of one image uri, null when unset.
 */
public class Pic implements Serializable {
	private static final long serialVersionUID = -5835304487045078198L;

	private String uri;// 图片地址

	public String getUri() {
		return uri;
	}
}
