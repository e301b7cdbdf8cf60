/*
 * Serializable, fuller form of a repair order. Beside category, subcategory and status, it records
 * whether the repair is in a public area or indoors, the Village object next to its id, building
 * and room, a description with pictures, contact details, a booked visit time and the assigned
 * RepairWorker. Fields that describe the request have setters so a caller can fill them. Id,
 * worker, score, comment and every stage timestamp have getters only and come from deserialized
 * data.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;
import java.util.List;

public class RepairInfoExt implements Serializable {
	private static final long serialVersionUID = 7354632474229869765L;

	private String id;
	private RepairInfoType type;// 公共区域或室内
	private RepairInfoStatus status;
	/**
	 * village and villageId are stored separately; setting one never updates the other, so a
	 * caller changing the village must set both.
	 */
	private Village village;
	private String villageId;
	private String building;
	private String room;
	private Category category;
	private Category subCategory;
	private String desc;
	/**
	 * The getter hands back this same list, so edits through it change this object; it is null
	 * until set.
	 */
	private List<Pic> descPics;
	private String contactPeople;
	private String contactTel;
	/**
	 * Write-only: setWorkTime stores it, but no getter reads it back here.
	 */
	private long workTime;// 预约上门时间
	private RepairWorker repairWorker;
	/**
	 * An int, unlike the float score kept on RepairWorker; the two are separate values.
	 */
	private int score;
	private String comment;
	private long createTime;
	private long acceptTime;
	private long finishTime;
	private long commentTime;
	private long reviewTime;

	public String getId() {
		return id;
	}

	public RepairInfoType getType() {
		return type;
	}

	public void setType(RepairInfoType type) {
		this.type = type;
	}

	public RepairInfoStatus getStatus() {
		return status;
	}

	public void setStatus(RepairInfoStatus status) {
		this.status = status;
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

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public Category getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(Category subCategory) {
		this.subCategory = subCategory;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<Pic> getDescPics() {
		return descPics;
	}

	public void setDescPics(List<Pic> descPics) {
		this.descPics = descPics;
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

	public void setWorkTime(long workTime) {
		this.workTime = workTime;
	}

	public RepairWorker getRepairWorker() {
		return repairWorker;
	}

	public int getScore() {
		return score;
	}

	public String getComment() {
		return comment;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getAcceptTime() {
		return acceptTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public long getReviewTime() {
		return reviewTime;
	}
}
