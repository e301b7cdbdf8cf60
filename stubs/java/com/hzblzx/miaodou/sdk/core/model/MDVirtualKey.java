// Stand-in for the Miaodou door-key SDK's com.hzblzx.miaodou.sdk.core.model.MDVirtualKey: a key as made,
// for one lock. Keys are equal only to themselves.
package com.hzblzx.miaodou.sdk.core.model;

public class MDVirtualKey {

    public final String userId;
    public final String lockName;
    public final String communityId;
    public final String lockId;

    public MDVirtualKey(String userId, String lockName, String communityId, String lockId) {
        this.userId = userId;
        this.lockName = lockName;
        this.communityId = communityId;
        this.lockId = lockId;
    }
}
