/*
 * Status string and long time, set once by the constructor and exposed only through getters.
 * Unlike the other data classes it is not Serializable.
 */
package com.pelretor.homeLife.data;

public class RepairStatus {
	private String status;
	private long time;

	public RepairStatus(String status, long time) {
		this.status = status;
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public long getTime() {
		return time;
	}
}
