/*
 * Pairs an address with a village name and an authentication status that callers set after
 * construction. Each constructor fills only one of the two address forms: the structured
 * VillageAddress or the free text.
 */
package com.pelretor.homeLife.modules.me;

import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.data.VillageAuthUserStatus;

/**
 * One row of AddressListActivity: a room of an authenticated village or a typed address, with the
 * state of its residency authentication. A UserAddress, so KeyApplyActivity can read it as one.
 */
public class VillageAddressInfo extends UserAddress {
	private static final long serialVersionUID = -5287390153348012642L;

	/**
	 * Neither constructor sets this, so a new object always starts with a null status.
	 */
	private VillageAuthUserStatus status;// 认证状态，未申请时为null

	public VillageAddressInfo(VillageAddress villageAddress, String villageName) {
		setVillageAddress(villageAddress);
		setVillageName(villageName);
	}

	public VillageAddressInfo(String address, String villageName) {
		setAddress(address);
		setVillageName(villageName);
	}

	public VillageAuthUserStatus getStatus() {
		return status;
	}

	public void setStatus(VillageAuthUserStatus status) {
		this.status = status;
	}
}
