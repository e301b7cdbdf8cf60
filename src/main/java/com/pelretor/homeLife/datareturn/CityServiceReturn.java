/*
 * Return subtype carrying a single CityService; despite the list-like property name, the value is
 * one object.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.CityService;

public class CityServiceReturn extends Return {

    public CityService cityServiceList;

    public CityService getCityServiceList() {
        return cityServiceList;
    }

    public void setCityServiceList(CityService cityServiceList) {
        this.cityServiceList = cityServiceList;
    }
}
