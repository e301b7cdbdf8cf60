/*
 * Five banner kinds: Link, Bulletin, Activity, Shopping and GroupBuy.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum BannerType implements Serializable {
	Link,
	Bulletin,
	Activity,
	Shopping,
	GroupBuy
}
