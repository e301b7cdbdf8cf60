/*
 * A plain holder posted on EventBus: the sender picks a TYPE_ constant and fills the fields that
 * event carries, and receivers check getType before reading them. Constructors set only the type
 * and the address; products, orders, location, posts, title and the villageChanged flag are set
 * afterwards through setters. Fields an event does not fill stay null or false.
 */
package com.pelretor.util;

import com.baidu.location.BDLocation;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.Post;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.data.VillageAddress;

import java.util.List;

/**
 * EventBus上传递的事件：type说明事件的种类，其余字段是随事件带过去的数据。
 */
public class EventManager {
	/** 门禁页的商品列表已取回 */
	public static final int TYPE_DOOR = 1;
	/** 我的商品列表已取回 */
	public static final int TYPE_PRODUCT = 2;
	/** 我的缴费订单 */
	public static final int TYPE_PAY_ME = 3;
	/** 缴费历史订单 */
	public static final int TYPE_PAY_HISTORY = 4;
	/** 缴费列表中选中的订单 */
	public static final int TYPE_PAY_FRAGMENT = 5;
	/** 开门 */
	public static final int TYPE_OPEN_DOOR = 6;
	/** 点击某个地址开门 */
	public static final int TYPE_OPEN_DOOR_CLICK = 7;
	/** 默认小区已设置 */
	public static final int TYPE_INIT_DEAFUALT_VILLAGE = 8;
	/** 帖子列表 */
	public static final int TYPE_POST = 9;
	/** 某一分类的帖子 */
	public static final int TYPE_POST_DETAIL = 10;
	/** 定位完成 */
	public static final int TYPE_LOCATION_ON = 11;
	/** 从订单详情分享 */
	public static final int TYPE_SHARE_FROM_ORDER_DETAIL = 12;

	/**
	 * One of the TYPE_ constants; receivers compare it to decide which other fields are
	 * meaningful.
	 */
	private int type;
	private VillageAddress address;
	private List<Product> products;
	private boolean villageChanged;
	private List<OrderInfo> orders;
	private OrderInfo order;
	private BDLocation location;
	private List<Post> posts;
	private String title;

	/**
	 * Used for events that carry no data, such as the share notice posted by WXEntryActivity.
	 */
	public EventManager(int type) {
		this.type = type;
	}

	/**
	 * For events about a single address; every other field stays null or false unless set
	 * afterwards.
	 */
	public EventManager(int type, VillageAddress address) {
		this.type = type;
		this.address = address;
	}

	public int getType() {
		return type;
	}

	public VillageAddress getAddress() {
		return address;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public boolean isVillageChanged() {
		return villageChanged;
	}

	public void setVillageChanged(boolean villageChanged) {
		this.villageChanged = villageChanged;
	}

	public List<OrderInfo> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderInfo> orders) {
		this.orders = orders;
	}

	public OrderInfo getOrder() {
		return order;
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setLocation(BDLocation location) {
		this.location = location;
	}

	public List<Post> getPosts() {
		return posts;
	}

	public void setPosts(List<Post> posts) {
		this.posts = posts;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
