/*
 * Serializable pairing of a property company name with its list of villages.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;
import java.util.List;

public class PropertyUserProfile implements Serializable{
	private static final long serialVersionUID = 6471565897852160944L;
	
	private String propertyCompanyName;
	private List<VillageInfo> villageInfoList;
	public List<VillageInfo> getVillageInfoList() {
		return villageInfoList;
	}
	/**
	 * Keeps the caller's list reference itself, so later edits to that list show through
	 * getVillageInfoList.
	 */
	public void setVillageInfoList(List<VillageInfo> villageInfoList) {
		this.villageInfoList = villageInfoList;
	}
	public String getPropertyCompanyName() {
		return propertyCompanyName;
	}
	public void setPropertyCompanyName(String propertyCompanyName) {
		this.propertyCompanyName = propertyCompanyName;
	}
	
}
