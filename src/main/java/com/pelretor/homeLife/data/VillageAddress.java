/*
 * Read-only Serializable location of one room in a village, with its villageId, building, room and
 * door-key status. It has no setters, so all values come from deserialized data, and callers must
 * null-check getDoorKeyStatus.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class VillageAddress implements Serializable {
	private static final long serialVersionUID = -5909309686375783085L;

	private String id;
	private String villageId;
	private String building;// 楼号
	private String room;// 房号
	private VillageDoorValidateStatus doorKeyStatus;// 钥匙状态，未申请时为null

	public String getId() {
		return id;
	}

	public String getVillageId() {
		return villageId;
	}

	public String getBuilding() {
		return building;
	}

	public String getRoom() {
		return room;
	}

	public VillageDoorValidateStatus getDoorKeyStatus() {
		return doorKeyStatus;
	}
}
