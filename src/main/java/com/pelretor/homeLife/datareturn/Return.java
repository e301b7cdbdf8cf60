/*
 * Base class of every Return subclass here. Subclasses add payload fields and inherit getCode,
 * which callers such as AddressProvinceActivity compare with 1.
 */
package com.pelretor.homeLife.datareturn;

/**
 * The envelope of every answer: code 1 is success, other values are errors the callers tell apart.
 * No msg here: PayinfoReturn and ParkingPayinfoReturn declare their own, and Gson refuses a field
 * declared twice.
 */
public class Return {

    private int code;

    public int getCode() {
        return code;
    }
}
