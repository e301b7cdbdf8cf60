package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Read-only image reference: a uri with int width and height, which read 0 when unset.
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 3807358667033025694L;

	private String uri;
	private int width;
	private int height;

	public String getUri() {
		return uri;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
