/*
 * Serializable door-access application: village, building, room, applicant id, name and phone,
 * plus supporting pictures. Every field is write-only through setters, except failedReason, which
 * has only a getter and so comes back from deserialized data.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;
import java.util.List;

public class VillageDoorValidate implements Serializable {
	private static final long serialVersionUID = -7791805333767400138L;

	private String villageId;
	private String building;
	private String room;
	private String userId;
	private String userName;
	private String tel;
	private List<Pic> otherPics;// 证明材料
	private String failedReason;// 驳回原因

	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show up in this
	 * object.
	 */
	public void setOtherPics(List<Pic> otherPics) {
		this.otherPics = otherPics;
	}

	public String getFailedReason() {
		return failedReason;
	}
}
