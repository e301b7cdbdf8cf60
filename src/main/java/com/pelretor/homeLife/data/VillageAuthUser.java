/*
 * Serializable claim that a user belongs to a village. It records status, VillageUserType, the
 * village, and the room as a VillageAddress or as a hand-written address, plus a house certificate
 * picture. Callers fill it through setters. id has only a getter, while userId and
 * houseCertificate have only setters.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class VillageAuthUser implements Serializable {
	private static final long serialVersionUID = -7999630235081472272L;

	private String id;
	private String userId;
	private String userName;
	private VillageAuthUserStatus status;
	private VillageUserType type;
	private String villageId;
	/**
	 * villageAddressId and villageAddress are separate fields; setting one leaves the other
	 * unchanged.
	 */
	private String villageAddressId;
	private VillageAddress villageAddress;
	private String address;// 非认证小区的手填地址
	/**
	 * Write-only: setHouseCertificate stores the picture, but no getter reads it back here.
	 */
	private Pic houseCertificate;// 房产证

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public VillageUserType getType() {
		return type;
	}

	public String getVillageId() {
		return villageId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public VillageAuthUserStatus getStatus() {
		return status;
	}

	public void setStatus(VillageAuthUserStatus status) {
		this.status = status;
	}

	public void setType(VillageUserType type) {
		this.type = type;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setHouseCertificate(Pic houseCertificate) {
		this.houseCertificate = houseCertificate;
	}
}
