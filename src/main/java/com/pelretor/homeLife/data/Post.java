package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Read-only post record with title, status, view count, publish time and top and sub categories.
 */
public class Post implements Serializable {
	private static final long serialVersionUID = -9200055211850761644L;

	private String id;
	private String title;
	private PostStatus status;
	private Category topCategory;
	private Category subCategory;
	/**
	 * Kept beside subCategory; nothing here checks that it equals that category's id.
	 */
	private String subCategoryId;
	private int viewCnt;// 浏览数
	private long publishTime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public PostStatus getStatus() {
		return status;
	}

	public Category getTopCategory() {
		return topCategory;
	}

	public Category getSubCategory() {
		return subCategory;
	}

	public String getSubCategoryId() {
		return subCategoryId;
	}

	public int getViewCnt() {
		return viewCnt;
	}

	public long getPublishTime() {
		return publishTime;
	}
}
