/*
 * Serializable personal profile of a user: nickname, real name, sex, birthday, and three Pic
 * images for the head and both sides of an ID card. Every field has a getter and a setter, so
 * callers edit the profile in place and then pass the same object on.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class UserProfile implements Serializable {
	private static final long serialVersionUID = -3652992507230399437L;

	private String nickname;
	private String realname;
	/**
	 * Sex is a free string; this class does not restrict or check its value.
	 */
	private String sex;
	private long birthday;// 毫秒，0为未填
	/**
	 * The three Pic fields may be null when not uploaded; callers check before use.
	 */
	private Pic head;// 头像
	private Pic frontIdCardPic;// 身份证正面
	private Pic backIdCardPic;// 身份证反面

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public Pic getHead() {
		return head;
	}

	public void setHead(Pic head) {
		this.head = head;
	}

	public Pic getFrontIdCardPic() {
		return frontIdCardPic;
	}

	public void setFrontIdCardPic(Pic frontIdCardPic) {
		this.frontIdCardPic = frontIdCardPic;
	}

	public Pic getBackIdCardPic() {
		return backIdCardPic;
	}

	public void setBackIdCardPic(Pic backIdCardPic) {
		this.backIdCardPic = backIdCardPic;
	}
}
