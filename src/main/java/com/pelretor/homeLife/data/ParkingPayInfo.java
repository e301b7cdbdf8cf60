/*
 * Serializable data holder for a single parking fee payment record: which village and address it
 * belongs to, the car, the management and parking charges, the billing year and period, and how
 * and when it was paid. Every field is private and is reached only through plain getters and
 * setters. There is no validation, no defaults and no computed value, so callers keep the fields
 * consistent with each other.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class ParkingPayInfo implements Serializable {
	/**
	 * Fixed, so objects serialized by one build still deserialize in another after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = -2629919292282338500L;

	private String id;
	
	private String sn;
	
	private String villageId;

	private String villageAddressId;

	/**
	 * Held separately from villageAddressId, and nothing in this class keeps the two in step, so
	 * set both when changing the address.
	 */
	private VillageAddress villageAddress;

	private String plateNumber;// 车牌号
	private double manageCost;// 物业费
	private int parkingCnt;// 车位个数
	private double parkingCost;// 车位费

	private int payYear;// 缴费年份（20xx）
	private int period;// 缴费期
	/**
	 * Not range-checked: any int is stored, and an unset record reads 0, which matches neither
	 * coded value.
	 */
	private int payTimeType;// 当前期数缴费状态 1：半年,2:1年
	private PayType payType;// 付款渠道
	/**
	 * Stays null until set, like payType.
	 */
	private PayStatus status;// 支付状态
	private String invoiceCode;// 发票号
	private String payUserId;
	/**
	 * Primitive long, so an unset time reads 0 rather than null; the same holds for updateTime.
	 */
	private long payTime;// 缴费时间
	private long updateTime;// 缴费结果推送时间

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	/**
	 * Writes the same field as setparkingCnt further down.
	 */
	public void setParkingCnt(int parkingCnt) {
		this.parkingCnt = parkingCnt;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getVillageId() {
		return villageId;
	}

	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}

	public String getVillageAddressId() {
		return villageAddressId;
	}

	public void setVillageAddressId(String villageAddressId) {
		this.villageAddressId = villageAddressId;
	}

	public VillageAddress getVillageAddress() {
		return villageAddress;
	}

	public void setVillageAddress(VillageAddress villageAddress) {
		this.villageAddress = villageAddress;
	}

	public double getManageCost() {
		return manageCost;
	}

	public void setManageCost(double manageCost) {
		this.manageCost = manageCost;
	}

	public int getParkingCnt() {
		return parkingCnt;
	}

	public void setparkingCnt(int parkingCnt) {
		this.parkingCnt = parkingCnt;
	}

	public double getParkingCost() {
		return parkingCost;
	}

	public void setParkingCost(double parkingCost) {
		this.parkingCost = parkingCost;
	}

	public int getPayYear() {
		return payYear;
	}

	public void setPayYear(int payYear) {
		this.payYear = payYear;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getPayTimeType() {
		return payTimeType;
	}

	public void setPayTimeType(int payTimeType) {
		this.payTimeType = payTimeType;
	}

	public PayType getPayType() {
		return payType;
	}

	public void setPayType(PayType payType) {
		this.payType = payType;
	}

	public PayStatus getStatus() {
		return status;
	}

	public void setStatus(PayStatus status) {
		this.status = status;
	}

	public String getInvoiceCode() {
		return invoiceCode;
	}

	public void setInvoiceCode(String invoiceCode) {
		this.invoiceCode = invoiceCode;
	}

	public String getPayUserId() {
		return payUserId;
	}

	public void setPayUserId(String payUserId) {
		this.payUserId = payUserId;
	}

	public long getPayTime() {
		return payTime;
	}

	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
