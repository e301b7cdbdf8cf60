/*
 * Serializable product parameter with a name and a description, each in a base form and a _lang1
 * form, plus a picture, a tag and a ProductParamType.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class ProductParam implements Serializable {
	private static final long serialVersionUID = -2925033658067232096L;

	private String name;
	
	/**
	 * Stored separately from name with no fallback between them, so a missing _lang1 value stays
	 * null rather than copying name; desc and desc_lang1 behave the same way.
	 */
	private String name_lang1;
	
	private String desc;
	
	private String desc_lang1;
	
	private Pic pic;
	
	private String tag;
	
	private ProductParamType type;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName_lang1() {
		return name_lang1;
	}

	public void setName_lang1(String name_lang1) {
		this.name_lang1 = name_lang1;
	}
	
	public String getDesc_lang1() {
		return desc_lang1;
	}

	public void setDesc_lang1(String desc_lang1) {
		this.desc_lang1 = desc_lang1;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Pic getPic() {
		return pic;
	}

	public void setPic(Pic pic) {
		this.pic = pic;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public ProductParamType getType() {
		return type;
	}

	public void setType(ProductParamType type) {
		this.type = type;
	}

}
