/*
 * Three category kinds, each prefixed EFamily_: Service, Knowledge and Repair.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum CategoryType implements Serializable {
	EFamily_Service,
	EFamily_Knowledge,
	EFamily_Repair
}
