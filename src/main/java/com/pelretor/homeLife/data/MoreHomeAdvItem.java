package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Read-only entry with an int type code, a title and a HomeAdvItem; type reads 0 when unset, which
 * is none of its listed codes.
 */
public class MoreHomeAdvItem implements Serializable {
	private static final long serialVersionUID = 2984076464338579905L;

	private int type;// 1标题，2分类项，3底部
	private String title;
	private HomeAdvItem homeAdvItem;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public HomeAdvItem getHomeAdvItem() {
		return homeAdvItem;
	}
}
