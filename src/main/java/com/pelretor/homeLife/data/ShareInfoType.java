/*
 * Kinds of content that can be shared, from group buys to orders.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum ShareInfoType implements Serializable
{   
	GroupBuy, Activities, BusinessProduct, NearbyService, Bulletin, GroupBuyOrder, ActivitiesOrder
}
