/*
 * Return subtype holding one AdvItemList under the property adServiceList, set and read without
 * checks.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.AdvItemList;

public class AdvInfoReturn extends Return {
    private AdvItemList adServiceList;

    public AdvItemList getAdServiceList() {
        return adServiceList;
    }

    public void setAdServiceList(AdvItemList adServiceList) {
        this.adServiceList = adServiceList;
    }
}
