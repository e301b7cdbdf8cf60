/*
 * Return subtype carrying a list of VillageAddress entries under the property addressList, with
 * accessors that do no checks.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.VillageAddress;

import java.util.List;

public class VillageAddressReturn extends Return {

    private List<VillageAddress> addressList;

    public List<VillageAddress> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<VillageAddress> addressList) {
        this.addressList = addressList;
    }

}
