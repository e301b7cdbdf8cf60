/*
 * Kinds a VillageFuncItem can carry; Java serialization writes each constant by name, so renaming
 * one breaks stored data.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum VillageFuncType implements Serializable {
    propertyCall_Ext, PropertyPay_FFT,  propertyCall, enterCode, propertyPay, nearbyService, businessBuy, groupBy, Activity, msg, Link, Default, ParkingPay
}
