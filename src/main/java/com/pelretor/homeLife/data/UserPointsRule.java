/*
 * Serializable settings for how users earn points of one type. A rule holds a start, step and end
 * value, plus either a fixed amount or a percentage chosen by a type code, with a status and the
 * last updater's details. The class only stores these values; no points are computed in it.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class UserPointsRule implements Serializable {

	private String id;
	private UserPointsType type;// 类型
	/**
	 * Start, step and end are independent ints; nothing here checks that start stays at or below
	 * end or that the step is positive.
	 */
	private int startPoints;// 开始值
	private int stepPoints;// 每次递增值
	private int endPoints;// 最后结束值

	/**
	 * A code outside 1 and 2 is stored as given, and an unset rule reads 0.
	 */
	private int getPointsType;// 获得积分类型，1是固定数量，2是百分比
	private int fixedPoints;// 固定数量
	private double percentPoinst;// 百分比

	/**
	 * Plain int with no meaning enforced here; reads 0 when unset.
	 */
	private int status;
	private String updaterId;
	private String updaterAccount;// 更新者
	private long updateTime;// 更新时间
	/**
	 * Defaults to 0 and is not tied to the points fields by this class.
	 */
	private int openDoorCnt;

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public UserPointsType getType() {
		return type;
	}

	public void setType(UserPointsType type) {
		this.type = type;
	}

	public int getStartPoints() {
		return startPoints;
	}

	public void setStartPoints(int startPoints) {
		this.startPoints = startPoints;
	}

	public int getStepPoints() {
		return stepPoints;
	}

	public void setStepPoints(int stepPoints) {
		this.stepPoints = stepPoints;
	}

	public int getEndPoints() {
		return endPoints;
	}

	public void setEndPoints(int endPoints) {
		this.endPoints = endPoints;
	}

	public int getGetPointsType() {
		return getPointsType;
	}

	public void setGetPointsType(int getPointsType) {
		this.getPointsType = getPointsType;
	}

	public int getFixedPoints() {
		return fixedPoints;
	}

	public void setFixedPoints(int fixedPoints) {
		this.fixedPoints = fixedPoints;
	}

	public double getPercentPoinst() {
		return percentPoinst;
	}

	public void setPercentPoinst(double percentPoinst) {
		this.percentPoinst = percentPoinst;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUpdaterId() {
		return updaterId;
	}

	public void setUpdaterId(String updaterId) {
		this.updaterId = updaterId;
	}

	public String getUpdaterAccount() {
		return updaterAccount;
	}

	public void setUpdaterAccount(String updaterAccount) {
		this.updaterAccount = updaterAccount;
	}

	public int getOpenDoorCnt() {
		return openDoorCnt;
	}

	public void setOpenDoorCnt(int openDoorCnt) {
		this.openDoorCnt = openDoorCnt;
	}

}
