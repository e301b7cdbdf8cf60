/*
 * Two categories a post can be filed under.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum PostCategory implements Serializable {
	EFamily_Service, EFamily_Knowledge
}
