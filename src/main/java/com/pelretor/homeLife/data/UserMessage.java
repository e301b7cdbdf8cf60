/*
 * Plain holder for one message sent to a user: its type and text, the user, village and related
 * object it concerns, a creation time and a flag. It also holds an optional location scope running
 * from city through district, street and neighborhood to village, each level held as an id and a
 * name, plus an authorized address and a phone list. Unlike the payment records in this package it
 * does not implement Serializable, and only plain accessors touch the fields.
 */
package com.pelretor.homeLife.data;

import java.util.List;

public class UserMessage {
	private String id;

	/**
	 * Null until set; nothing here checks that objectId fits the chosen type.
	 */
	private UserMessageType type;

	private String content;

	private String objectId;// 物业报修id，或者用户的认证流水id,商家认证流水id

	private String userId;

	private String villageId;

	/**
	 * Plain int with no range check; reads 0 when never set.
	 */
	private int flag;

	/**
	 * Primitive long, so an unset time reads 0.
	 */
	private long createTime;

	/**
	 * Each scope level has an id and a name stored in separate fields, and nothing ties a name to
	 * its id, so update them together.
	 */
	private String scopeCityId;
	private String scopeCityName;
	private String scopeDistrictId;
	private String scopeStreetId;
	private String scopeNeighborhoodId;
	/**
	 * Free-text address kept alongside the scope ids, not derived from them.
	 */
	private String scopeAddress; 
	private String scopeVillageName;
	private String scopeVillageId;
	private String scopeNeighborhoodName;
	private String scopeStreetName;
	private String scopeDistricName;
	/**
	 * The authorization address text and its village address id are set independently.
	 */
	private String authAddress;
	private String authVillageAddressId;
	/**
	 * setTelList keeps the given list reference, so the caller's later changes to it are visible
	 * through getTelList.
	 */
	private List<String> telList;
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public UserMessageType getType() {
		return type;
	}

	public void setType(UserMessageType type) {
		this.type = type;
	}

	public String getVillageId() {
		return villageId;
	}

	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getScopeCityId() {
		return scopeCityId;
	}

	public void setScopeCityId(String scopeCityId) {
		this.scopeCityId = scopeCityId;
	}

	public String getScopeCityName() {
		return scopeCityName;
	}

	public void setScopeCityName(String scopeCityName) {
		this.scopeCityName = scopeCityName;
	}

	public String getScopeDistrictId() {
		return scopeDistrictId;
	}

	public void setScopeDistrictId(String scopeDistrictId) {
		this.scopeDistrictId = scopeDistrictId;
	}

	public String getScopeStreetId() {
		return scopeStreetId;
	}

	public void setScopeStreetId(String scopeStreetId) {
		this.scopeStreetId = scopeStreetId;
	}

	public String getScopeNeighborhoodId() {
		return scopeNeighborhoodId;
	}

	public void setScopeNeighborhoodId(String scopeNeighborhoodId) {
		this.scopeNeighborhoodId = scopeNeighborhoodId;
	}

	public String getScopeAddress() {
		return scopeAddress;
	}

	public void setScopeAddress(String scopeAddress) {
		this.scopeAddress = scopeAddress;
	}

	public String getScopeVillageName() {
		return scopeVillageName;
	}

	public void setScopeVillageName(String scopeVillageName) {
		this.scopeVillageName = scopeVillageName;
	}

	public String getScopeVillageId() {
		return scopeVillageId;
	}

	public void setScopeVillageId(String scopeVillageId) {
		this.scopeVillageId = scopeVillageId;
	}

	public String getScopeNeighborhoodName() {
		return scopeNeighborhoodName;
	}

	public void setScopeNeighborhoodName(String scopeNeighborhoodName) {
		this.scopeNeighborhoodName = scopeNeighborhoodName;
	}

	public String getScopeStreetName() {
		return scopeStreetName;
	}

	public void setScopeStreetName(String scopeStreetName) {
		this.scopeStreetName = scopeStreetName;
	}

	public String getScopeDistricName() {
		return scopeDistricName;
	}

	public void setScopeDistricName(String scopeDistricName) {
		this.scopeDistricName = scopeDistricName;
	}

	public String getAuthAddress() {
		return authAddress;
	}

	public void setAuthAddress(String authAddress) {
		this.authAddress = authAddress;
	}

	public String getAuthVillageAddressId() {
		return authVillageAddressId;
	}

	public void setAuthVillageAddressId(String authVillageAddressId) {
		this.authVillageAddressId = authVillageAddressId;
	}

	public List<String> getTelList() {
		return telList;
	}

	public void setTelList(List<String> telList) {
		this.telList = telList;
	}

}
