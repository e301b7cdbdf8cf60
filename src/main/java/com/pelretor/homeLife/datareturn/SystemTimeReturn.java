/*
 * Response envelope adding one long time value, which is 0 when absent.
 */
package com.pelretor.homeLife.datareturn;

public class SystemTimeReturn extends Return {

    private long time;

    public long getTime() {
        return time;
    }
}
