/*
 * Return subtype carrying a list of VillageDoor entries, stored and returned as given.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.VillageDoor;

import java.util.List;

public class VillageDoorReturn extends Return {

    private List<VillageDoor> villageDoorList;

    public List<VillageDoor> getVillageDoorList() {
        return villageDoorList;
    }

    public void setVillageDoorList(List<VillageDoor> villageDoorList) {
        this.villageDoorList = villageDoorList;
    }

}
