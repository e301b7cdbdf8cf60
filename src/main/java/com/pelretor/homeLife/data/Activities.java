/*
 * Read-only activity record: id, title, content, begin time, top picture and two sign-up counts.
 * It has no setters, so its fields are filled from outside, as when deserialized.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class Activities implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after compatible class changes.
	 */
	private static final long serialVersionUID = -4931015675177389343L;

	private String id;
	private String title;
	private String content;
	private long beginTime;
	private Pic topPic;
	private int signupCnt;// 报名人数
	private int baseSignupCnt;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public Pic getTopPic() {
		return topPic;
	}

	public int getSignupCnt() {
		return signupCnt;
	}

	public int getBaseSignupCnt() {
		return baseSignupCnt;
	}
}
