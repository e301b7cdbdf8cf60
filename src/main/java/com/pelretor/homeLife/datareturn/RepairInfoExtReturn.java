/*
 * Return subtype carrying a single RepairInfoExt, the one-item counterpart of
 * RepairInfoExtListReturn.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.RepairInfoExt;

public class RepairInfoExtReturn extends Return {
    private RepairInfoExt repairInfoExt;

    public RepairInfoExt getRepairInfoExt() {
        return repairInfoExt;
    }

    public void setRepairInfoExt(RepairInfoExt repairInfoExt) {
        this.repairInfoExt = repairInfoExt;
    }

}
