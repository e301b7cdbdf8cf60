/*
 * Serializable bean for one home-page ad: a Pic, title, link, category string and the same int
 * flags as CityServiceItem. Flags read 0 until set and nothing restricts them, so code should test
 * for 1 where the comments define 1 as yes.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the fields and any field change
 * alters it.
 */
public class HomeAdvItem implements Serializable{
	
	private int isMore;// 是否是更多按钮，1为“更多”按钮，0为普通分类项
	private String link;
	private Pic pic; // 图片信息
	private String title;

	/**
	 * Plain string; nothing here checks it against HomeAdvInfo's categoryList.
	 */
	private String category; // 当前item所属的类别
	/**
	 * Int flags without range checks, defaulting to 0.
	 */
	private int needUserParam;
	private int needForceLogin;
	private int isPayPlatformUrl;//是否是支付平台的链接，1是
	private int needEncodeUrl;//是否需要对link进行encode，1是

	public int getNeedEncodeUrl() {
		return needEncodeUrl;
	}

	public void setNeedEncodeUrl(int needEncodeUrl) {
		this.needEncodeUrl = needEncodeUrl;
	}

	public int getIsMore() {
		return isMore;
	}

	public void setIsMore(int isMore) {
		this.isMore = isMore;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getNeedUserParam() {
		return needUserParam;
	}

	public void setNeedUserParam(int needUserParam) {
		this.needUserParam = needUserParam;
	}

	public int getNeedForceLogin() {
		return needForceLogin;
	}

	public void setNeedForceLogin(int needForceLogin) {
		this.needForceLogin = needForceLogin;
	}

	public Pic getPic() {
		return pic;
	}

	public void setPic(Pic pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getIsPayPlatformUrl() {
		return isPayPlatformUrl;
	}

	public void setIsPayPlatformUrl(int isPayPlatformUrl) {
		this.isPayPlatformUrl = isPayPlatformUrl;
	}

}
