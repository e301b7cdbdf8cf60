/*
 * User address kinds: NORMAL, VILLAGE, or AUTH.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum UserAddressType implements Serializable
{
	NORMAL, VILLAGE, AUTH
}
