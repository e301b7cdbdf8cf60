/*
 * Product states: NEW, ACTIVE and ARCHIVE.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum ProductStatus implements Serializable {
	NEW, ACTIVE, ARCHIVE
}
