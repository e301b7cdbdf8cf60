/*
 * Return subtype with the same token, expiry and User fields as LoginReturn, kept as a separate
 * type.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.User;

public class RegisterReturn extends Return {

    private String token;

    /**
     * This is a primitive long, so an expiry that was never set reads as 0.
     */
    private long tokenExpireDate;

    private User user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTokenExpireDate() {
        return tokenExpireDate;
    }

    public void setTokenExpireDate(long tokenExpireDate) {
        this.tokenExpireDate = tokenExpireDate;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
