/*
 * Return subtype with three independent VillageAuthUser slots: a single authUser plus two lists,
 * memberUserList and authUserList. Nothing ties the single user to either list, so callers fill
 * whichever slots the response needs.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.VillageAuthUser;

import java.util.List;

public class VillageAuthUserReturn extends Return {
    private VillageAuthUser authUser;

    private List<VillageAuthUser> memberUserList;

    private List<VillageAuthUser> authUserList;

    public VillageAuthUser getAuthUser() {
        return authUser;
    }

    public void setAuthUser(VillageAuthUser authUser) {
        this.authUser = authUser;
    }

    public List<VillageAuthUser> getMemberUserList() {
        return memberUserList;
    }

    public void setMemberUserList(List<VillageAuthUser> memberUserList) {
        this.memberUserList = memberUserList;
    }

    public List<VillageAuthUser> getAuthUserList() {
        return authUserList;
    }

    public void setAuthUserList(List<VillageAuthUser> authUserList) {
        this.authUserList = authUserList;
    }
}
