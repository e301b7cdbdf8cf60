/*
 * Mutable business profile: full name, description, service and contact phones, address, contact
 * person and a licence picture.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class Business implements Serializable {
	private static final long serialVersionUID = -3908229402856021553L;

	/**
	 * Every field has a plain getter and setter with no checks, so null is accepted and stored as
	 * given.
	 */
	private String fullname;
	private String description;
	private String serviceTel;
	private String address;
	private String contectPeople;// 联系人
	private String tel;
	/**
	 * Unlike the other fields this is an object, null until set or filled.
	 */
	private Pic businessLicPic;// 营业执照

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContectPeople() {
		return contectPeople;
	}

	public void setContectPeople(String contectPeople) {
		this.contectPeople = contectPeople;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public Pic getBusinessLicPic() {
		return businessLicPic;
	}

	public void setBusinessLicPic(Pic businessLicPic) {
		this.businessLicPic = businessLicPic;
	}
}
