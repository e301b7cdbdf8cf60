/*
 * Serializable bean for one bill line: identifiers, month, type, bar codes, charge item, amounts
 * and status. Every field is a String, amounts included, so callers must parse them before any
 * arithmetic, and nothing here checks their format. FFTPropertyPayInfo holds a list of these in
 * billList.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * fields changes it, and bills serialized before the change stop deserializing.
 */
public class ChannelBill implements Serializable {

	private String billId; // 账单ID
	private String payMonth; // 账单月份
	private String billType; // 账单类型
	private String buildingType; // 楼栋类型
	private String rtBarCode; // 回单条形码
	private String rentBarCode; // 出租条形码
	private String chargeType; // 收费项目
										// RT_FEE,RENT_FEE,RT_CORP_FEE,CL_FEE,
										// CC_FEE, RENT_CORP_FEE
	private String billAmt; // 应缴金额
	private String delayAmt; // 滞纳金
	private String taxAmt; // 综费或税金
	/**
	 * Free-form text, unlike the PayStatus enum on FFTPropertyPayInfo.
	 */
	private String status; // 当前状态
	
	public String getBillId() {
		return billId;
	}
	public void setBillId(String billId) {
		this.billId = billId;
	}
	public String getPayMonth() {
		return payMonth;
	}
	public void setPayMonth(String payMonth) {
		this.payMonth = payMonth;
	}
	public String getBillType() {
		return billType;
	}
	public void setBillType(String billType) {
		this.billType = billType;
	}
	public String getBuildingType() {
		return buildingType;
	}
	public void setBuildingType(String buildingType) {
		this.buildingType = buildingType;
	}
	public String getRtBarCode() {
		return rtBarCode;
	}
	public void setRtBarCode(String rtBarCode) {
		this.rtBarCode = rtBarCode;
	}
	public String getRentBarCode() {
		return rentBarCode;
	}
	public void setRentBarCode(String rentBarCode) {
		this.rentBarCode = rentBarCode;
	}
	public String getChargeType() {
		return chargeType;
	}
	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}
	public String getBillAmt() {
		return billAmt;
	}
	public void setBillAmt(String billAmt) {
		this.billAmt = billAmt;
	}
	public String getDelayAmt() {
		return delayAmt;
	}
	public void setDelayAmt(String delayAmt) {
		this.delayAmt = delayAmt;
	}
	public String getTaxAmt() {
		return taxAmt;
	}
	public void setTaxAmt(String taxAmt) {
		this.taxAmt = taxAmt;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
