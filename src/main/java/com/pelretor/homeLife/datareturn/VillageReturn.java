/*
 * Response envelope adding a list of Village items, which is null when absent.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.Village;

import java.util.List;

public class VillageReturn extends Return {

    private List<Village> villageList;

    public List<Village> getVillageList() {
        return villageList;
    }
}
