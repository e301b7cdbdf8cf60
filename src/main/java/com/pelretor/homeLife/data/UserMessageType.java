/*
 * Kinds of user message, from notices and payments to door key events.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum UserMessageType implements Serializable {

	Bulletin, PropertyPay, PropertyRepair, Activity, Product, GroupBuy, Order, Bonus
	// 公告，物业费缴费通知，物业设备报修，活动，商品信息更新, 团购，订单支付，奖金发放
	, Authentication // 用户地址认证
	, BusinessAuthentication // 商家信息认证
	, Other, DoorKey // 系统自动发放门钥匙
	, DoorKeyDisable, // 门钥匙删除
	FreeGroupBuy  //免费团购
}
