/*
 * Serializable record of a share: which object, when, of what ShareInfoType, in which village and
 * by which user. It has setters and no getters, so callers fill it and only serialization reads
 * it.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class ShareInfo implements Serializable {
	private static final long serialVersionUID = 4163175560653624778L;

	private String objectId;
	private long shareTime;
	private ShareInfoType type;
	private String villageId;
	private String userId;

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setShareTime(long shareTime) {
		this.shareTime = shareTime;
	}

	public void setType(ShareInfoType type) {
		this.type = type;
	}

	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
