/*
 * Return subtype pairing a msg string with a list of PropertyPayInfo records, the same shape as
 * ParkingPayinfoReturn but holding a different record type.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.PropertyPayInfo;

import java.util.List;

public class PayinfoReturn extends Return {

    private String msg;
    private List<PropertyPayInfo > payInfoList;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<PropertyPayInfo> getPayInfoList() {
        return payInfoList;
    }

    public void setPayInfoList(List<PropertyPayInfo> payInfoList) {
        this.payInfoList = payInfoList;
    }
    
}
