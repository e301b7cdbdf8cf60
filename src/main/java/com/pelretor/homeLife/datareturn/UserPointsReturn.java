/*
 * Response envelope adding an int points value, which is 0 when absent.
 */
package com.pelretor.homeLife.datareturn;

public class UserPointsReturn extends Return {

    private int points;

    public int getPoints() {
        return points;
    }
}
