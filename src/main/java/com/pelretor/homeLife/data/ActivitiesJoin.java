/*
 * Read-only record that ties an activity's id, title, content, begin time and end time to an
 * ActivitiesJoinStatus; this class only reads its fields.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class ActivitiesJoin implements Serializable {
	private static final long serialVersionUID = 3162171014720047530L;

	private String activitiesId;
	private String activitiesTitle;
	private String content;
	private long activitiesBeginTime;
	private long activitiesEndTime;
	/**
	 * Null when the source leaves it out, as for any unset object field.
	 */
	private ActivitiesJoinStatus status;

	public String getActivitiesId() {
		return activitiesId;
	}

	public String getActivitiesTitle() {
		return activitiesTitle;
	}

	public String getContent() {
		return content;
	}

	public long getActivitiesBeginTime() {
		return activitiesBeginTime;
	}

	public long getActivitiesEndTime() {
		return activitiesEndTime;
	}

	public ActivitiesJoinStatus getStatus() {
		return status;
	}
}
