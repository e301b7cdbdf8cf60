/*
 * Serializable record of one property payment: the village and address it covers, the bills in
 * billList, the month range, cost, pay type and status, the paying user and the order code. The
 * fields are independent and setters store values as given, so the caller must keep the ids, the
 * address object and the display text consistent. Timestamps are longs that read 0 until set. No
 * serialVersionUID is declared, so any field change alters the computed one.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;
import java.util.List;

public class FFTPropertyPayInfo implements Serializable{
	
	/**
	 * Three separate timestamps; nothing here orders them or derives one from another.
	 */
	private long payCallbackTime;
	private long payTime;
	private long updateTime;
	
	/**
	 * Kept apart from brhId and villageId; no code here keeps the three in step.
	 */
	private String billBrhId;
	private String id;
	private String villageId; // fftBillResBss.brhId
	/**
	 * The id and the object are stored separately; setting one does not update the other.
	 */
	private String villageAddressId;
	private VillageAddress villageAddress; // 是 fftBillResBss 与 villageAddress 一对一的关系
	/**
	 * The setter stores whatever string the caller builds; it is not derived from villageAddress.
	 */
	private String villageAddressDisp; // 数据返回不完全，需要自己拼接
	/**
	 * Held as a double, while ChannelBill amounts are strings, so totals need parsing and may
	 * carry floating-point rounding.
	 */
	private double manageCost; // 物业费
	private String contractNo; // 合同号
	private String brhName; // 机构名称
	private String brhId; // 机构ID
	/**
	 * Stored by reference and may be null or empty; the getter returns the live list.
	 */
	private List<ChannelBill> billList;
	private String villageName;
	private String buildingType;
	/**
	 * Month bounds are held as text; nothing checks that start precedes end.
	 */
	private String payMonthStart;
	private String payMonthEnd;
	/**
	 * Enum fields default to null until set.
	 */
	private PayType payType;
	private PayStatus status;
	private String payUserId;
    private String orderCode;


	public long getPayCallbackTime() {
		return payCallbackTime;
	}

	public void setPayCallbackTime(long payCallbackTime) {
		this.payCallbackTime = payCallbackTime;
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

	public String getBillBrhId() {
		return billBrhId;
	}

	public void setBillBrhId(String billBrhId) {
		this.billBrhId = billBrhId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getVillageAddressDisp() {
		return villageAddressDisp;
	}

	public void setVillageAddressDisp(String villageAddressDisp) {
		this.villageAddressDisp = villageAddressDisp;
	}

	public double getManageCost() {
		return manageCost;
	}

	public void setManageCost(double manageCost) {
		this.manageCost = manageCost;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public String getBrhName() {
		return brhName;
	}

	public void setBrhName(String brhName) {
		this.brhName = brhName;
	}

	public String getBrhId() {
		return brhId;
	}

	public void setBrhId(String brhId) {
		this.brhId = brhId;
	}

	public List<ChannelBill> getBillList() {
		return billList;
	}

	/**
	 * Keeps the passed list itself, so later changes to it show through getBillList.
	 */
	public void setBillList(List<ChannelBill> billList) {
		this.billList = billList;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public String getBuildingType() {
		return buildingType;
	}

	public void setBuildingType(String buildingType) {
		this.buildingType = buildingType;
	}

	public String getPayMonthStart() {
		return payMonthStart;
	}

	public void setPayMonthStart(String payMonthStart) {
		this.payMonthStart = payMonthStart;
	}

	public String getPayMonthEnd() {
		return payMonthEnd;
	}

	public void setPayMonthEnd(String payMonthEnd) {
		this.payMonthEnd = payMonthEnd;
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

	public String getPayUserId() {
		return payUserId;
	}

	public void setPayUserId(String payUserId) {
		this.payUserId = payUserId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

}
