/*
 * Post states: Draft, Publish, or Deleted.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum PostStatus implements Serializable {
	Draft, Publish, Deleted
}
