/*
 * Serializable record of one door in a village, linked to a parent entry through pid, with its
 * lock details, a default user and an expiry time, all behind plain accessors.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * 小区门信息类
 * 
 */
public class VillageDoor implements Serializable {

	private static final long serialVersionUID = 2129256267443677816L;

	private String id;

	private String name;

	private String villageId;

	private String pid;// 父id
	
	/**
	 * Boxed Integer, so it can be null when unset, unlike hasLock, which reads 0.
	 */
	private Integer bluetoothType;
	private String lockName;

	/**
	 * Plain int; nothing here limits it to 0 or 1 or ties it to lockId.
	 */
	private int hasLock;

	private String lockId;

	private String defaultUserId;

	/**
	 * Kept as raw text; this class neither parses it nor compares it with the current time.
	 */
	private String expiredTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVillageId() {
		return villageId;
	}

	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getLockName() {
		return lockName;
	}

	public void setLockName(String lockName) {
		this.lockName = lockName;
	}

	public int getHasLock() {
		return hasLock;
	}

	public void setHasLock(int hasLock) {
		this.hasLock = hasLock;
	}

	public String getLockId() {
		return lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public String getDefaultUserId() {
		return defaultUserId;
	}

	public void setDefaultUserId(String defaultUserId) {
		this.defaultUserId = defaultUserId;
	}

	public String getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}

	public Integer getBluetoothType() {
		return bluetoothType;
	}

	public void setBluetoothType(Integer bluetoothType) {
		this.bluetoothType = bluetoothType;
	}
	
}
