/*
 * Response envelope adding a single User, which is null when absent.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.User;

public class UserReturn extends Return {

    private User user;

    public User getUser() {
        return user;
    }
}
