/*
 * Response envelope adding a list of Activities, which stays null when the response omits it.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.Activities;

import java.util.List;

public class ActivityReturn extends Return {

    private List<Activities> activitiesList;

    public List<Activities> getActivitiesList() {
        return activitiesList;
    }
}
