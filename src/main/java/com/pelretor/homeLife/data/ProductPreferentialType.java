/*
 * Product preferential types, with Normal as the sole constant.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum ProductPreferentialType implements Serializable {
	Normal
}
