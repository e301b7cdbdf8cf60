/*
 * Serializable summary of a user's village choice: village id and name, the chosen room id and
 * address text, a door-open flag, and lists of VillageAddress items and address strings.
 * villageAddressId and address are write-only, and hasDoorOpenFunc is read-only.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;
import java.util.List;

public class VillageInfo implements Serializable {
	private static final long serialVersionUID = 2506430694183020101L;

	private String villageId;
	private String villageName;
	private String villageAddressId;
	private String address;
	private int hasDoorOpenFunc;
	/**
	 * The two lists are stored by reference and are independent; nothing here keeps them the same
	 * length or order.
	 */
	private List<VillageAddress> villageAddressList;
	private List<String> addressList;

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

	public void setVillageAddressId(String villageAddressId) {
		this.villageAddressId = villageAddressId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getHasDoorOpenFunc() {
		return hasDoorOpenFunc;
	}

	public List<VillageAddress> getVillageAddressList() {
		return villageAddressList;
	}

	public void setVillageAddressList(List<VillageAddress> villageAddressList) {
		this.villageAddressList = villageAddressList;
	}

	public List<String> getAddressList() {
		return addressList;
	}

	public void setAddressList(List<String> addressList) {
		this.addressList = addressList;
	}
}
