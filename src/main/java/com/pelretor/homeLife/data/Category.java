/*
 * Read-only category node; a second-level category points to its parent both by parentId and by
 * the parent object.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class Category implements Serializable {
	private static final long serialVersionUID = 8909839747750911407L;

	private String id;
	private String name;
	private String parentId;// 一级分类为null
	private Category parent;// 一级分类为null
	private int sort;
	private Pic img;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}

	public Category getParent() {
		return parent;
	}

	public int getSort() {
		return sort;
	}

	public Pic getImg() {
		return img;
	}

	/**
	 * OptionsPickerView shows each item by toString().
	 */
	@Override
	public String toString() {
		// Returns null when name is unset.
		return name;
	}
}
