/*
 * Serializable holder for one list of AdvItem entries; the getter and setter pass the same list
 * reference, so callers share it.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;
import java.util.List;

public class AdvItemList implements Serializable {
	/*
	 * list数据中的item是单广告信息的列表
	 */
	private static final long serialVersionUID = 1746640006125557913L;

	private List<AdvItem> adItemList;

	public List<AdvItem> getAdItemList() {
		return adItemList;
	}

	public void setAdItemList(List<AdvItem> adItemList) {
		this.adItemList = adItemList;
	}

}
