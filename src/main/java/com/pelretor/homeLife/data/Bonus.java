/*
 * Read-only discount record with id, amount, minimum spend, end time and status, plus one mutable
 * select flag used by the screen.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class Bonus implements Serializable {
	private static final long serialVersionUID = -2977399147892043783L;

	private String id;
	private double amount;// 金额
	private double useFullAmount;// 满多少可用，0为不限
	private long endTime;
	private BonusStatus status;
	/**
	 * The only field with a setter; it is not transient, so it is serialized along with the rest.
	 */
	private boolean select;// 界面上是否选中

	public String getId() {
		return id;
	}

	public double getAmount() {
		return amount;
	}

	public double getUseFullAmount() {
		return useFullAmount;
	}

	public long getEndTime() {
		return endTime;
	}

	public BonusStatus getStatus() {
		return status;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
