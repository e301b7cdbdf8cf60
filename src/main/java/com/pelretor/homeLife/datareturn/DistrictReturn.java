/*
 * Response envelope adding a list of District items, which stays null when the response omits it.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.District;

import java.util.List;

public class DistrictReturn extends Return {

    private List<District> districtList;

    public List<District> getDistrictList() {
        return districtList;
    }
}
