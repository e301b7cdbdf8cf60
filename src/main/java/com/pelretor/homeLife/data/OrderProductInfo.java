/*
 * Serializable bean for one product line in an order: the Product, a count, up to three
 * ProductParam choices and a free-text note.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * 订单中商品的信息
 */
public class OrderProductInfo implements Serializable {
	private static final long serialVersionUID = 2464869705831828524L;

	private Product product;
	/**
	 * The count is stored as given; zero or negative values are not rejected here.
	 */
	private int cnt;
	/**
	 * Each parameter is optional to this class and stays null until set; nothing checks it against
	 * the product.
	 */
	private ProductParam colorParam;
	private ProductParam lengthParam;
	private ProductParam otherParam;
	private String paramNote;
	
	public Product getProduct() {
		return product;
	}
	public void setProduct(Product product) {
		this.product = product;
	}
	public int getCnt() {
		return cnt;
	}
	public void setCnt(int cnt) {
		this.cnt = cnt;
	}
	public ProductParam getColorParam() {
		return colorParam;
	}
	public void setColorParam(ProductParam colorParam) {
		this.colorParam = colorParam;
	}
	public ProductParam getLengthParam() {
		return lengthParam;
	}
	public void setLengthParam(ProductParam lengthParam) {
		this.lengthParam = lengthParam;
	}
	public ProductParam getOtherParam() {
		return otherParam;
	}
	public void setOtherParam(ProductParam otherParam) {
		this.otherParam = otherParam;
	}
	public String getParamNote() {
		return paramNote;
	}
	public void setParamNote(String paramNote) {
		this.paramNote = paramNote;
	}
}
