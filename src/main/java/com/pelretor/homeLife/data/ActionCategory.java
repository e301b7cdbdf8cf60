package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * Java serialization writes an enum by its name, so the lower-case names must stay exactly as
 * spelled. Renaming one breaks stored values. Reordering only shifts ordinal().
 */
public enum ActionCategory implements Serializable {
	/*
	 * 用户注册
	 */
	register,
	/*
	 * 用户登录
	 */
	login,
	/*
	 * 切换小区
	 */
	switch_village,
	/*
	 * 添加小区地址
	 */
	add_village_address,
	/*
	 * 查看团购商品
	 */
	group_buy_view,
	/*
	 * 分享团购商品
	 */
	group_buy_share,
	/*
	 * 购买团购商品
	 */
	group_buy_purchase,

	/*
	 * 查看活动
	 */
	activities_view,
	/*
	 * 分享活动 
	 */
	activities_share, 
	/*
	 * 活动报名
	 */
	activities_signup, 
	/*
	 * 活动参与
	 */
	activities_join, 
	/*
	 * 查看服务
	 */
	service_view, 
	/*
	 * 分享服务
	 */
	service_share,
	/*
	 * 查看便民超市商品
	 */
	product_view,
	/*
	 * 分享便民超市的商品
	 */
	product_share,
	/*
	 * 对便民超市商品评价
	 */
	product_score, 
	/*
	 * 查看公告
	 */
	bulletin_view,
	/*
	 * 分享公告
	 */
	bulletin_share,
	/*
	 * 点击Banner
	 */
	banner_click,
	
	/*
	 * 点击‘行云展航’功能入口
	 */
	func_link_click,

    /*
     * 开门记录
     */
    open_door,

    /*
     * 申请开门钥匙
     */
    apply_open_door_key,
	/*
	 * 维修
	 */
	repair,
	/*
	 * 修厂联系
	 */
	repair_call,
	/*
	 * 维修评分
	 */
	repair_score,

	/*
	 * 物业缴费
	 */
	property_pay,
    /*
     * 住户认证
     */
    owner_validate,
    /*
     * 家庭成员认证
     */
    family_validate,
    /*
     * 积分赠送
     */
    points_get,
    /*
     * 积分使用
     */
    points_use,
	/*
	 * 获取优惠券
	 */
	bonus_get,
	/*
	 * 使用优惠券
	 */
	bonus_use
}
