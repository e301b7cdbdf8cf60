/*
 * Response envelope adding a single UserAddress, which is null when absent.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.UserAddress;

public class UserAddressReturn extends Return {

    private UserAddress userAddress;

    public UserAddress getUserAddress() {
        return userAddress;
    }
}
