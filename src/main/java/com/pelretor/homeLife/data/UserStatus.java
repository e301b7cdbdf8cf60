package com.pelretor.homeLife.data;

import java.io.Serializable;

//user status, user has been created no matter what's happening
public enum UserStatus implements Serializable
{
	/**
	 * Reordering the constants changes ordinal(). Renaming them breaks lookups by name.
	 */
	NEW, EXTERNAL_ONLY, ACTIVE, DISABLED, LOCKED
}
