/*
 * Return subtype carrying a list of RepairInfoExt records.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.RepairInfoExt;

import java.util.List;

public class RepairInfoExtListReturn extends Return {
    private List<RepairInfoExt> repairInfoExtList;

    /**
     * The accessors are named RepairInfoList while the field is repairInfoExtList, so mappers that
     * use accessors expose the property as repairInfoList.
     */
    public List<RepairInfoExt> getRepairInfoList() {
        return repairInfoExtList;
    }

    public void setRepairInfoList(List<RepairInfoExt> repairInfoList) {
        this.repairInfoExtList = repairInfoList;
    }
}
