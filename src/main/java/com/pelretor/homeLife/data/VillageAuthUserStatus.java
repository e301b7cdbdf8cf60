/*
 * Status of a user's village authorization: New, ACTIVE or REJECT.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum VillageAuthUserStatus implements Serializable
{   
	New, ACTIVE, REJECT
}
