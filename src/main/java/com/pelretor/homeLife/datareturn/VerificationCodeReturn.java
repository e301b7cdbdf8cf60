/*
 * Response envelope adding a verificationCode string, which is null when absent.
 */
package com.pelretor.homeLife.datareturn;

public class VerificationCodeReturn extends Return {

    private String verificationCode;

    public String getVerificationCode() {
        return verificationCode;
    }
}
