/*
 * Return subtype that carries a list of VillageDoorValidate entries and, separately, a single
 * entry. Nothing keeps the single entry inside the list, and each stays null until it is set.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.VillageDoorValidate;

import java.util.List;

public class VillageDoorValidateReturn extends Return {

    private List<VillageDoorValidate> villageDoorValidateList;

    private VillageDoorValidate villageDoorValidate;
    
    public VillageDoorValidate getVillageDoorValidate() {
        return villageDoorValidate;
    }

    public void setVillageDoorValidate(VillageDoorValidate villageDoorValidate) {
        this.villageDoorValidate = villageDoorValidate;
    }

    public List<VillageDoorValidate> getVillageDoorValidateList() {
        return villageDoorValidateList;
    }

    public void setVillageDoorValidateList(List<VillageDoorValidate> villageDoorValidateList) {
        this.villageDoorValidateList = villageDoorValidateList;
    }

}
