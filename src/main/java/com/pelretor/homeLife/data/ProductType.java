/*
 * Product kinds: Normal, EFamily_Business and EFamily_GroupBuy.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum ProductType implements Serializable {
	Normal, EFamily_Business, EFamily_GroupBuy
}
