/*
 * Content categories, from GROUPBUY and ACTIVITY to LINK and REPAIR.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum StaticInfoCategory implements Serializable
{
	GROUPBUY, ACTIVITY, SERVICE, BUSINESS, BULLETIN, LINK, FUNCLINK, REPAIR
}
