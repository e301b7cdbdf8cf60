/*
 * User action kinds, such as VIEW, SHARE, ORDER and REPAIR.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum StaticActionType implements Serializable
{
	VIEW, SHARE, ORDER, SIGN, JOIN, SOORE, TELREPAIR, REPAIR
}
