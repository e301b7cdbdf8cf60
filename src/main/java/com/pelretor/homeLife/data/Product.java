/*
 * Product record with names, prices, a time window, pictures, organization, detail lists and
 * purchase options such as the free-product, limit, points and bonus flags. Some fields have
 * setters for editing; the rest only have getters and are filled from outside, as when
 * deserialized. Lists are returned as stored, not copied, and are null until set.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {
	private static final long serialVersionUID = -2281144834901387299L;

	private String id;
	private String name;
	/**
	 * Separate from name; nothing falls back to name when it is null.
	 */
	private String listName;// 列表中显示的名称
	private String desc;
	private ProductType type;
	private ProductStatus status;
	private String userId;
	/**
	 * organizationId and organization are set separately; nothing keeps the id matching the
	 * object.
	 */
	private String organizationId;
	private Organization organization;
	private double price;
	private double orgPrice;// 原价
	/**
	 * beginTime and endTime are independent longs; nothing checks that the end comes after the
	 * begin.
	 */
	private long beginTime;
	private long endTime;
	private Pic topPic;
	private List<Pic> pics;
	private List<ProductPreferential> preferentialList;
	private List<ProductParam> otherList;
	private List<ProductGroupInfo> groupInfoList;
	private List<ProductQAInfo> qaInfoList;
	private int groupPeopleCnt;// 已参团人数
	private int baseOrderPeopleCnt;
	private String distributionTime;// 配送时间
	/**
	 * An Integer so it can be null; unboxing a null to int, as in getIsFreeProduct() == 1, throws
	 * NullPointerException, so test for null first or compare with equals.
	 */
	private Integer isFreeProduct;// 0抽奖，1免费领取，非免费商品为null
	/**
	 * Also nullable, so the same unboxing rule applies.
	 */
	private Integer isLimitProduct;// 1限购
	/**
	 * enabledUserPoints and hasBonusFunc are plain int flags that read 0 when unset.
	 */
	private int enabledUserPoints;// 是否可用积分，1是
	/**
	 * Stored as given; nothing here keeps it between 0 and 100.
	 */
	private int pointsUserPercent;// 积分抵扣百分比
	private int hasBonusFunc;// 是否可用红包，1是
	private double score;// 评分

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getListName() {
		return listName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setType(ProductType type) {
		this.type = type;
	}

	public ProductStatus getStatus() {
		return status;
	}

	public void setStatus(ProductStatus status) {
		this.status = status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public double getPrice() {
		return price;
	}

	public double getOrgPrice() {
		return orgPrice;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public Pic getTopPic() {
		return topPic;
	}

	public void setTopPic(Pic topPic) {
		this.topPic = topPic;
	}

	public List<Pic> getPics() {
		return pics;
	}

	public void setPics(List<Pic> pics) {
		this.pics = pics;
	}

	public List<ProductPreferential> getPreferentialList() {
		return preferentialList;
	}

	public void setPreferentialList(List<ProductPreferential> preferentialList) {
		this.preferentialList = preferentialList;
	}

	public List<ProductParam> getOtherList() {
		return otherList;
	}

	public List<ProductGroupInfo> getGroupInfoList() {
		return groupInfoList;
	}

	public List<ProductQAInfo> getQaInfoList() {
		return qaInfoList;
	}

	public int getGroupPeopleCnt() {
		return groupPeopleCnt;
	}

	public int getBaseOrderPeopleCnt() {
		return baseOrderPeopleCnt;
	}

	public String getDistributionTime() {
		return distributionTime;
	}

	public Integer getIsFreeProduct() {
		return isFreeProduct;
	}

	public Integer getIsLimitProduct() {
		return isLimitProduct;
	}

	public int getEnabledUserPoints() {
		return enabledUserPoints;
	}

	public int getPointsUserPercent() {
		return pointsUserPercent;
	}

	public int getHasBonusFunc() {
		return hasBonusFunc;
	}

	public double getScore() {
		return score;
	}
}
