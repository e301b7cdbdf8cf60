/*
 * Targets a score can apply to; Product is the sole constant.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum ScoreInfoType implements Serializable{
	Product

}
