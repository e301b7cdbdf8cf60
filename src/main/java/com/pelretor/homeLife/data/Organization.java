/*
 * Organization record whose name, status, category and Business can be changed, while id, reject
 * reason and coordinates only have getters and come filled from outside. applicantId can be set
 * but is never read back here.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class Organization implements Serializable {
	private static final long serialVersionUID = 7057796242194655962L;

	private String id;
	private String name;
	private OrganizationStatus status;
	private OrganizationCategory category;
	private String applicantId;// 申请人
	private String rejectReason;// 驳回原因
	/**
	 * Primitive doubles, so a missing position reads as 0.0, not null, and an unset position looks
	 * the same as a real 0.0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * The setter keeps the given Business object itself, so later edits to it show here.
	 */
	private Business business;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OrganizationStatus getStatus() {
		return status;
	}

	public void setStatus(OrganizationStatus status) {
		this.status = status;
	}

	public OrganizationCategory getCategory() {
		return category;
	}

	public void setCategory(OrganizationCategory category) {
		this.category = category;
	}

	public void setApplicantId(String applicantId) {
		this.applicantId = applicantId;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Business getBusiness() {
		return business;
	}

	public void setBusiness(Business business) {
		this.business = business;
	}
}
