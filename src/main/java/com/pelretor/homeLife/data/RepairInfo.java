/*
 * Serializable record of one repair order: who filed it and where, what it concerns (category,
 * subcategory, text and user pictures), its status, the user's rank and comment, and one long
 * timestamp per stage. Id, serial number and most stage times have getters only, so they come from
 * deserialized data. Location, content, category, pictures, status, rank, comment and commentTime
 * have setters, so callers can build or update an order. Primitive timestamps and rank read as 0
 * when the data omits them.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;
import java.util.List;

public class RepairInfo implements Serializable {
	private static final long serialVersionUID = -2814157801355781488L;

	private String id;
	private String sn;// 报修单号
	private RepairInfoStatus status;
	/**
	 * userId and villageId are write-only here: they can be set before sending, but no getter
	 * reads them back.
	 */
	private String userId;
	private String villageId;
	private String villageName;
	private String address;
	/**
	 * contactPeople and tel are write-only too; only the village name, address and content can be
	 * read back.
	 */
	private String contactPeople;
	private String tel;
	private String content;
	private Category category;
	private Category subCategory;
	/**
	 * May be null when unset; the getter returns this same list, so changes made through it change
	 * this order.
	 */
	private List<Pic> userPics;
	private String comment;
	private int rank;// 评分
	/**
	 * Stage times are plain longs, so an absent one is 0 rather than null; test for 0 before
	 * formatting it.
	 */
	private long createTime;
	private long acceptTime;
	private long finishTime;
	private long cancelTime;
	private long confirmFinishTime;
	private long commentTime;
	private long reviewTime;

	public String getId() {
		return id;
	}

	public String getSn() {
		return sn;
	}

	public RepairInfoStatus getStatus() {
		return status;
	}

	public void setStatus(RepairInfoStatus status) {
		this.status = status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContactPeople(String contactPeople) {
		this.contactPeople = contactPeople;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public List<Pic> getUserPics() {
		return userPics;
	}

	public void setUserPics(List<Pic> userPics) {
		this.userPics = userPics;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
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

	public long getCancelTime() {
		return cancelTime;
	}

	public long getConfirmFinishTime() {
		return confirmFinishTime;
	}

	public long getCommentTime() {
		return commentTime;
	}

	/**
	 * commentTime is the only stage time with a setter; createTime, acceptTime, finishTime,
	 * cancelTime, confirmFinishTime and reviewTime are read-only.
	 */
	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}

	public long getReviewTime() {
		return reviewTime;
	}
}
