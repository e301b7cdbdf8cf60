/*
 * Serializable user address with two groups of fields. One group describes a village address:
 * Village, villageId, villageName, VillageAddress and a door-open flag. The other describes a free
 * address: a text line plus province, city, district and street. Each of these is kept both as an
 * object and as an id string in separate fields, and no setter syncs a pair, so a caller changing
 * one must set the other too.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class UserAddress implements Serializable {
	private static final long serialVersionUID = -2857861412581115781L;

	private String id;
	private UserAddressType type;
	/**
	 * Write-only; like provinceId, cityId and streetId, it can be set for sending but has no
	 * getter here.
	 */
	private String userId;
	private String contactPeople;
	private String contactTel;
	private int isDefault;// 是否默认地址，1是
	private Village village;
	private String villageId;
	private String villageName;
	private VillageAddress villageAddress;
	/**
	 * An int flag named hasDoorOpenFunc, while Village names its own flag hasOpenDoorFunc, with
	 * the words in another order; copy between them by hand.
	 */
	private int hasDoorOpenFunc;
	/**
	 * Free-text line kept apart from the structured region objects and ids below; setting it
	 * changes none of them.
	 */
	private String address;
	/**
	 * Object and id pairs follow for province, city, district and street; districtId is the only
	 * one of the four ids with a getter.
	 */
	private Province province;
	private String provinceId;
	private City city;
	private String cityId;
	private District district;
	private String districtId;
	private Street street;
	private String streetId;

	public String getId() {
		return id;
	}

	public UserAddressType getType() {
		return type;
	}

	public void setType(UserAddressType type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContactPeople() {
		return contactPeople;
	}

	public void setContactPeople(String contactPeople) {
		this.contactPeople = contactPeople;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public Village getVillage() {
		return village;
	}

	public void setVillage(Village village) {
		this.village = village;
	}

	public String getVillageId() {
		return villageId;
	}

	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public VillageAddress getVillageAddress() {
		return villageAddress;
	}

	public void setVillageAddress(VillageAddress villageAddress) {
		this.villageAddress = villageAddress;
	}

	public int getHasDoorOpenFunc() {
		return hasDoorOpenFunc;
	}

	public void setHasDoorOpenFunc(int hasDoorOpenFunc) {
		this.hasDoorOpenFunc = hasDoorOpenFunc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Province getProvince() {
		return province;
	}

	public void setProvince(Province province) {
		this.province = province;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public District getDistrict() {
		return district;
	}

	public void setDistrict(District district) {
		this.district = district;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public Street getStreet() {
		return street;
	}

	public void setStreet(Street street) {
		this.street = street;
	}

	public void setStreetId(String streetId) {
		this.streetId = streetId;
	}
}
