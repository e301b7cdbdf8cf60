/*
 * Response envelope adding a list of UserAddress entries, which stays null when the response omits
 * it.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.UserAddress;

import java.util.List;

public class UserAddressListReturn extends Return {

    private List<UserAddress> userAddressList;

    public List<UserAddress> getUserAddressList() {
        return userAddressList;
    }
}
