/*
 * Order states, each carrying a display label set by the constructor.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum OrderStatus implements Serializable {
	NEW("\u5f85\u652f\u4ed8"),
	ACTIVE("\u5df2\u652f\u4ed8"),
	PROCESS("\u5904\u7406\u4e2d"),
	FAILED("\u652f\u4ed8\u5931\u8d25"),
	FINISH("\u652f\u4ed8\u6210\u529f"),
	CANCEL("\u5df2\u53d6\u6d88"),
	Expire("\u5df2\u8fc7\u671f"),
	Send("\u5df2\u53d1\u8d27"),
	Received("\u5df2\u7b7e\u6536"),
	ReceiveFailed("\u914d\u9001\u5931\u8d25"),
	;

	OrderStatus(String name){
		this.name=name;
	}

	private String name;

	public String getName() {
		return name;
	}

	/**
	 * Changes the label of the shared constant for the whole JVM; enum serialization writes only
	 * the name.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
