package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * 活动参与者状态.
 */
public enum ActivitiesJoinStatus implements Serializable {
	/*
	 * 新建的, 没有付款和签到
	 */
	New,
	/*
	 * 已付款, 没签到
	 */
	Confirm,
	/*
	 * 已签到, 参与了活动
	 */
	Joined
}
