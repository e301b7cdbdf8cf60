/*
 * Order record that code both fills and reads: products, receiver and delivery details, pay
 * target, village, totals for goods, bonuses and points, and property payment and repair details.
 * Most fields have setters; id, code, payType, activityName and activityPic only have getters, so
 * they arrive filled from outside, as when deserialized. Setters store values and list references
 * as given, with no checks or copies, so a caller keeps sharing any list it passes in.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {
	private static final long serialVersionUID = -6227742757480363558L;

	private String id;
	private String code;// 订单号
	private OrderType type;
	private OrderStatus status;
	private PayType payType;
	private String userId;
	private long createTime;
	/**
	 * name and tel, like payObjectId, villageId, villageName, bonusIdList, repairInfo and
	 * repairInfoExtId, only have setters; this class never returns them, so they count only when
	 * the whole object is serialized or converted.
	 */
	private String name;
	private String tel;
	private String receiver;// 收货人
	private String receiverTel;
	private String address;
	/**
	 * Reads 0 until setIsNeighborhoodReceive is called.
	 */
	private int isNeighborhoodReceive;// 是否邻里代收，1是
	private String distributionTime;
	private OrderDistributionType distributionType;
	/**
	 * Null until set; getOrderProductList returns the stored list itself, so changes made through
	 * it change this order.
	 */
	private List<OrderProductInfo> orderProductList;
	private String payObjectId;
	private String villageId;
	private String villageName;
	/**
	 * productTotalCost, bonusTotalAmount and pointsTotalAmount are set independently; nothing here
	 * derives one from another or keeps them consistent.
	 */
	private double productTotalCost;
	/**
	 * Stored as given; a null list or duplicate ids are kept as they are.
	 */
	private List<String> bonusIdList;// 使用的红包
	private double bonusTotalAmount;
	private double pointsTotalAmount;// 积分抵扣金额
	/**
	 * Written by setPropertyPayInfo and read by getPropertyPayInfoList, as the callers spell them;
	 * one field, so the JSON key is propertyPayInfoList both ways.
	 */
	private List<PropertyPayInfo> propertyPayInfoList;
	/**
	 * Separate from propertyPayInfoList; both can be set at once and nothing here chooses between
	 * them.
	 */
	private FFTPropertyPayInfo fftPropertyPayInfo;
	private String about;// 缴费周期
	private String activityName;
	private Pic activityPic;
	/**
	 * Set separately from repairInfoExtId; nothing here keeps the id matching the object.
	 */
	private RepairInfoExt repairInfo;
	private String repairInfoExtId;

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public OrderType getType() {
		return type;
	}

	public void setType(OrderType type) {
		this.type = type;
	}

	public OrderStatus getStatus() {
		return status;
	}

	public void setStatus(OrderStatus status) {
		this.status = status;
	}

	public PayType getPayType() {
		return payType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverTel() {
		return receiverTel;
	}

	public void setReceiverTel(String receiverTel) {
		this.receiverTel = receiverTel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIsNeighborhoodReceive(int isNeighborhoodReceive) {
		this.isNeighborhoodReceive = isNeighborhoodReceive;
	}

	public String getDistributionTime() {
		return distributionTime;
	}

	public void setDistributionTime(String distributionTime) {
		this.distributionTime = distributionTime;
	}

	public OrderDistributionType getDistributionType() {
		return distributionType;
	}

	public void setDistributionType(OrderDistributionType distributionType) {
		this.distributionType = distributionType;
	}

	public List<OrderProductInfo> getOrderProductList() {
		return orderProductList;
	}

	public void setOrderProductList(List<OrderProductInfo> orderProductList) {
		this.orderProductList = orderProductList;
	}

	public void setPayObjectId(String payObjectId) {
		this.payObjectId = payObjectId;
	}

	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public double getProductTotalCost() {
		return productTotalCost;
	}

	public void setProductTotalCost(double productTotalCost) {
		this.productTotalCost = productTotalCost;
	}

	public void setBonusIdList(List<String> bonusIdList) {
		this.bonusIdList = bonusIdList;
	}

	public double getBonusTotalAmount() {
		return bonusTotalAmount;
	}

	public void setBonusTotalAmount(double bonusTotalAmount) {
		this.bonusTotalAmount = bonusTotalAmount;
	}

	public double getPointsTotalAmount() {
		return pointsTotalAmount;
	}

	public void setPointsTotalAmount(double pointsTotalAmount) {
		this.pointsTotalAmount = pointsTotalAmount;
	}

	public List<PropertyPayInfo> getPropertyPayInfoList() {
		return propertyPayInfoList;
	}

	public void setPropertyPayInfo(List<PropertyPayInfo> propertyPayInfoList) {
		this.propertyPayInfoList = propertyPayInfoList;
	}

	public FFTPropertyPayInfo getFftPropertyPayInfo() {
		return fftPropertyPayInfo;
	}

	public void setFftPropertyPayInfo(FFTPropertyPayInfo fftPropertyPayInfo) {
		this.fftPropertyPayInfo = fftPropertyPayInfo;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getActivityName() {
		return activityName;
	}

	public Pic getActivityPic() {
		return activityPic;
	}

	public void setRepairInfo(RepairInfoExt repairInfo) {
		this.repairInfo = repairInfo;
	}

	public void setRepairInfoExtId(String repairInfoExtId) {
		this.repairInfoExtId = repairInfoExtId;
	}
}
