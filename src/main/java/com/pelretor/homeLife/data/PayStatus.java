/*
 * Payment lifecycle states: New, Process, Finish and Cancel.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum PayStatus implements Serializable {
	New, Process, Finish, Cancel
}
