/*
 * Kinds of object a view-history entry can point to.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum ViewHistoryObjectType implements Serializable
{
	Post, Bulletin, Activity, Product
}
