/*
 * Groups home-page ad data: a list of category names and four HomeAdvItem lists, one per display
 * group. Each list is stored and returned by reference, so callers share it and can change it. It
 * does not implement Serializable, though HomeAdvItem does.
 */
package com.pelretor.homeLife.data;

import java.util.List;

/**
 * 首页大广告的分类, 轮播ItemList, 一排3张, 一排2张的类别列表
 */
public class HomeAdvInfo {

	/**
	 * Row sizes in the field comments are not enforced; any list may hold any count or be null.
	 */
	private List<String> categoryList; // 广告类别的分类List
	private List<HomeAdvItem> moreItemList; // 记录header的轮播广告的信息
	private List<HomeAdvItem> bigItemList; // 第一排三个广告的信息
	private List<HomeAdvItem> middleItemList; // 第二排两个广告的信息
	private List<HomeAdvItem> smallItemList; // 第三排三个广告的信息

	public List<String> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<String> categoryList) {
		this.categoryList = categoryList;
	}

	public List<HomeAdvItem> getMoreItemList() {
		return moreItemList;
	}

	public void setMoreItemList(List<HomeAdvItem> moreItemList) {
		this.moreItemList = moreItemList;
	}

	public List<HomeAdvItem> getBigItemList() {
		return bigItemList;
	}

	public void setBigItemList(List<HomeAdvItem> bigItemList) {
		this.bigItemList = bigItemList;
	}

	public List<HomeAdvItem> getMiddleItemList() {
		return middleItemList;
	}

	public void setMiddleItemList(List<HomeAdvItem> middleItemList) {
		this.middleItemList = middleItemList;
	}

	public List<HomeAdvItem> getSmallItemList() {
		return smallItemList;
	}

	public void setSmallItemList(List<HomeAdvItem> smallItemList) {
		this.smallItemList = smallItemList;
	}

}
