/*
 * Response envelope adding a list of OrderInfo items, which stays null when the response omits it.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.OrderInfo;

import java.util.List;

public class OrderReturn extends Return {

    private List<OrderInfo> orderInfoList;

    public List<OrderInfo> getOrderInfoList() {
        return orderInfoList;
    }
}
