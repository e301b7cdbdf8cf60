/*
 * Point-earning actions, such as signing in, registering, opening doors and joining activities.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum UserPointsType implements Serializable
{
	SIGN, REGIST, USER_INFO, ADDRESS_AUTH,GRROUP_BUY,ACTIVITY_SIGN,ACTIVITY_JOIN,OPEN_DOOR,PRODUCT_SCORE,PROPERTY_PAY,PROPERTY_REPAIR,USER_SUGGESTION
	,SPECIAL_ACTIVITY
	,EXTENSION_ACTIVITY
	
}
