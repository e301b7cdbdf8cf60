/*
 * Enum with a single constant that gives the site kind of a WebExtraInfo; it is serialized by
 * constant name.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum WebSiteType implements Serializable {
    EFamily
}
