/*
 * Return subtype pairing a list of ParkingPayInfo records with a msg string; both are set and read
 * independently, with no validation.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.ParkingPayInfo;

import java.util.List;

public class ParkingPayinfoReturn extends Return {

    private List<ParkingPayInfo> payInfoList;
    private String msg;
    
    public List<ParkingPayInfo> getPayInfoList() {
        return payInfoList;
    }

    public void setPayInfoList(List<ParkingPayInfo> payInfoList) {
        this.payInfoList = payInfoList;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
