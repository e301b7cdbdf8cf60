/*
 * Serializable bean for one service-grid entry: a Pic, a title, a link and five int flags. The
 * flag comments define 1 as yes, but nothing restricts other values and unset flags read 0, so
 * code should test for 1 explicitly. HomeAdvItem carries the same flag set.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class CityServiceItem implements Serializable {
	/**
     * 	分类信息项的实体类
     */
	private static final long serialVersionUID = 305027193747604085L;
	/**
	 * Stored by reference; getPic returns the same object setPic received.
	 */
	private Pic pic;
	private String title;
	private String link;// 对应的值就是H5的action字符串
	private int isMore;// 是否是更多按钮，1为“更多”按钮，0为普通分类项
	/**
	 * Int flags with no range check; each defaults to 0 when never set.
	 */
	private int needUserParam;
	private int needForceLogin;
	private int isPayPlatformUrl;//是否是支付平台的链接，1是
	private int needEncodeUrl;//是否需要对link进行encode，1是
	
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
	public int getIsMore() {
		return isMore;
	}
	public void setIsMore(int isMore) {
		this.isMore = isMore;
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
	public int getIsPayPlatformUrl() {
		return isPayPlatformUrl;
	}
	public void setIsPayPlatformUrl(int isPayPlatformUrl) {
		this.isPayPlatformUrl = isPayPlatformUrl;
	}
	public int getNeedEncodeUrl() {
		return needEncodeUrl;
	}
	public void setNeedEncodeUrl(int needEncodeUrl) {
		this.needEncodeUrl = needEncodeUrl;
	}
}
