/*
 * Return subtype carrying a list of ActivitiesJoin records; the list is stored as passed, with no
 * copy or null check.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.ActivitiesJoin;

import java.util.List;

public class ActivityJoinReturn extends Return {
    private List<ActivitiesJoin> activitiesJoinList;

    public List<ActivitiesJoin> getActivitiesJoinList() {
        return activitiesJoinList;
    }

    public void setActivitiesJoinList(List<ActivitiesJoin> activitiesJoinList) {
        this.activitiesJoinList = activitiesJoinList;
    }
    
}
