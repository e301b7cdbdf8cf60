/*
 * Holds extra settings for the web side: a minimum version string, a start-up ad flag and picture,
 * four coupon flags, two home-page images and the HomeAdvInfo ad tree. Every accessor stores or
 * returns the value as is, with no checks or copies. Unlike most beans here it does not implement
 * Serializable, and neither does HomeAdvInfo. Making this class Serializable would also need that
 * change to HomeAdvInfo before a non-null homeAdvInfo could be written.
 */
package com.pelretor.homeLife.data;

/**
 * 新家园web端额外信息，可能有多个地方替换，需要根据优先级选择其中一个
 */
public class EFamilyWebExtraInfo {

	/**
	 * Raw version text; no parsing or comparison happens here.
	 */
	private String forceUpdateMinVer;

	private int startAppAdv; // 是否有启动广告
	private Pic startAppAdvPic; // 启动广告的图片

	/**
	 * Coupon settings are kept as ints that default to 0 when never set; their meaning is defined
	 * by whoever fills them.
	 */
	private int bonusGetFromRegister; // 注册时赠送优惠券的情况
	private int bonusUseByGroupBuy; // 购买团购订单使用优惠券的情况
	private int bonusUseByActivity; // 参与活动时使用优惠券的情况
	private int bonusUseByPropertyPay; // 物业缴费是否使用优惠券

	private Pic homePageBulletinImage; // 首页公告的配图
	private Pic homePageServiceImage; // 首页便民服务介绍的配图
	/**
	 * Shared reference: changes made through getHomeAdvInfo's lists show up here too.
	 */
	private HomeAdvInfo homeAdvInfo; // 记录首页的大广告的信息

	public String getForceUpdateMinVer() {
		return forceUpdateMinVer;
	}

	public void setForceUpdateMinVer(String forceUpdateMinVer) {
		this.forceUpdateMinVer = forceUpdateMinVer;
	}

	public int getStartAppAdv() {
		return startAppAdv;
	}

	public void setStartAppAdv(int startAppAdv) {
		this.startAppAdv = startAppAdv;
	}

	public Pic getStartAppAdvPic() {
		return startAppAdvPic;
	}

	public void setStartAppAdvPic(Pic startAppAdvPic) {
		this.startAppAdvPic = startAppAdvPic;
	}

	public int getBonusGetFromRegister() {
		return bonusGetFromRegister;
	}

	public void setBonusGetFromRegister(int bonusGetFromRegister) {
		this.bonusGetFromRegister = bonusGetFromRegister;
	}

	public int getBonusUseByGroupBuy() {
		return bonusUseByGroupBuy;
	}

	public void setBonusUseByGroupBuy(int bonusUseByGroupBuy) {
		this.bonusUseByGroupBuy = bonusUseByGroupBuy;
	}

	public int getBonusUseByActivity() {
		return bonusUseByActivity;
	}

	public void setBonusUseByActivity(int bonusUseByActivity) {
		this.bonusUseByActivity = bonusUseByActivity;
	}

	public int getBonusUseByPropertyPay() {
		return bonusUseByPropertyPay;
	}

	public void setBonusUseByPropertyPay(int bonusUseByPropertyPay) {
		this.bonusUseByPropertyPay = bonusUseByPropertyPay;
	}

	public Pic getHomePageBulletinImage() {
		return homePageBulletinImage;
	}

	public void setHomePageBulletinImage(Pic homePageBulletinImage) {
		this.homePageBulletinImage = homePageBulletinImage;
	}

	public Pic getHomePageServiceImage() {
		return homePageServiceImage;
	}

	public void setHomePageServiceImage(Pic homePageServiceImage) {
		this.homePageServiceImage = homePageServiceImage;
	}

	public HomeAdvInfo getHomeAdvInfo() {
		return homeAdvInfo;
	}

	public void setHomeAdvInfo(HomeAdvInfo homeAdvInfo) {
		this.homeAdvInfo = homeAdvInfo;
	}

}
