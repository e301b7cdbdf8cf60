package com.pelretor.homeLife.datareturn;

public class PayReturn extends Return {

    private String tn;

    public String getTn() {
        return tn;
    }
}
