/*
 * Two activity kinds, New and History; serialization stores the constant name.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum ActivitiesType implements Serializable {
	New,
	History
}
