/*
 * Serializable pair of a GeographyType and its Pic icon; accessors store and return the references
 * directly, with no null checks.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class GeographyTypeItem implements Serializable {
	/**
     * 	注册小区列表中类型项的实体类
     */
	private static final long serialVersionUID = -1682443542436331371L;
	private GeographyType type;
	private Pic icon;
	public GeographyType getType() {
		return type;
	}
	public void setType(GeographyType type) {
		this.type = type;
	}
	public Pic getIcon() {
		return icon;
	}
	public void setIcon(Pic icon) {
		this.icon = icon;
	}
	
}
