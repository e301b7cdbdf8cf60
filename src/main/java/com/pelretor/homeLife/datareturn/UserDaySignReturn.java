/*
 * Response envelope with the UserDaySign and a points value that arrives as a String, unlike the
 * int in UserPointsReturn.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.UserDaySign;

public class UserDaySignReturn extends Return {

    private UserDaySign userDaySign;
    private String points;

    public UserDaySign getUserDaySign() {
        return userDaySign;
    }

    public String getPoints() {
        return points;
    }
}
