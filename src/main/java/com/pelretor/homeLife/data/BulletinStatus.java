/*
 * Bulletin states: Draft, Publish and Archive, in declaration order.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum BulletinStatus implements Serializable {
	Draft,
	Publish,
	Archive
}
