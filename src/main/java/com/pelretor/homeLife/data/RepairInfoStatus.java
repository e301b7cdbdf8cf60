/*
 * Seven states a repair request can be in, from New to Review.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum RepairInfoStatus implements Serializable {
	New, Accept, Finish, Cancel, ConfirmFinish, Comment, Review
}
