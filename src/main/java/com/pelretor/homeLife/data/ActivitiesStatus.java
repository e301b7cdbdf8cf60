/*
 * Activity lifecycle states: Draft, Publish and Deleted, in declaration order.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

/**
 * 活动状态.
 */
public enum ActivitiesStatus implements Serializable {
	Draft,
	Publish,
	Deleted
}
