/*
 * Serializable account record: id, mobile, email, UserType, today's sign-in flag, an organization
 * by id and as an object, plus UserProfile and PropertyUserProfile. Id, mobile and isSignToday
 * have getters only and come from deserialized data. The remaining fields can also be set by
 * callers.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 2797435749927855575L;

	private String id;
	private String mobile;
	private String email;
	private UserType type;
	private int isSignToday;// 今天是否已签到，1是
	/**
	 * organizationId and organization are separate fields. setOrganization does not touch
	 * organizationId, and the reverse holds too, so keep both in step.
	 */
	private String organizationId;
	private Organization organization;// 商户
	/**
	 * Both profile objects may be null when the data omits them; check before reading their
	 * fields.
	 */
	private UserProfile userProfile;
	private PropertyUserProfile propertyUserProfile;

	public String getId() {
		return id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public UserType getType() {
		return type;
	}

	public void setType(UserType type) {
		this.type = type;
	}

	public int getIsSignToday() {
		return isSignToday;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	public PropertyUserProfile getPropertyUserProfile() {
		return propertyUserProfile;
	}

	public void setPropertyUserProfile(PropertyUserProfile propertyUserProfile) {
		this.propertyUserProfile = propertyUserProfile;
	}
}
