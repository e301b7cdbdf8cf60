/*
 * Read-only Serializable profile of a repair worker: name, mobile, head picture, a float score and
 * two separate int job counts. It has no setters, so every value comes from deserialized data.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class RepairWorker implements Serializable {
	private static final long serialVersionUID = -427245054688582801L;

	private String name;
	private String mobile;
	private Pic head;
	private float score;
	private int jobCnt;
	private int baseJobCnt;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public Pic getHead() {
		return head;
	}

	public float getScore() {
		return score;
	}

	public int getJobCnt() {
		return jobCnt;
	}

	public int getBaseJobCnt() {
		return baseJobCnt;
	}
}
