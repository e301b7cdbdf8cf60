/*
 * Return subtype bundling three results: a list of Village entries, one ServiceMoreItem and a list
 * of VillageFuncItem entries, each set independently with no checks.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.ServiceMoreItem;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.data.VillageFuncItem;

import java.util.List;

public class CommunityServiceReturn extends Return {

    /**
     * These fields are public as well as having accessors, so callers can assign them directly
     * without going through the setters.
     */
    public List<Village> communityList;

    public ServiceMoreItem communityMore;

    public List<VillageFuncItem> communityMoreList;

    public List<Village> getCommunityList() {
        return communityList;
    }

    public void setCommunityList(List<Village> communityList) {
        this.communityList = communityList;
    }

    public ServiceMoreItem getCommunityMore() {
        return communityMore;
    }

    public void setCommunityMore(ServiceMoreItem communityMore) {
        this.communityMore = communityMore;
    }

    public List<VillageFuncItem> getCommunityMoreList() {
        return communityMoreList;
    }

    public void setCommunityMoreList(List<VillageFuncItem> communityMoreList) {
        this.communityMoreList = communityMoreList;
    }
}
