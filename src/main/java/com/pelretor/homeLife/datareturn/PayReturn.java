/*
 * Payment response envelope with a tn string, the OrderInfo and a msg. It can declare msg because
 * Return has none.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.OrderInfo;

public class PayReturn extends Return {

    private String tn;
    private OrderInfo orderInfo;
    private String msg;

    public String getTn() {
        return tn;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public String getMsg() {
        return msg;
    }
}
