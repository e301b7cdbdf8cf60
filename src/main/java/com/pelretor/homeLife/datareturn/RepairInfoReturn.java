/*
 * Response envelope with both a list of RepairInfo orders and a single order; each stays null when
 * the response omits it.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.RepairInfo;

import java.util.List;

public class RepairInfoReturn extends Return {

    private List<RepairInfo> repairInfoList;
    private RepairInfo repairInfo;

    public List<RepairInfo> getRepairInfoList() {
        return repairInfoList;
    }

    public RepairInfo getRepairInfo() {
        return repairInfo;
    }
}
