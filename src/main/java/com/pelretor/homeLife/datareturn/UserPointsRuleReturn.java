/*
 * Return subtype carrying a list of UserPointsRule records, stored and returned as passed with no
 * copy or null check.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.UserPointsRule;

import java.util.List;

public class UserPointsRuleReturn extends Return {
    private List<UserPointsRule> userPointsRuleList;

    public List<UserPointsRule> getUserPointsRuleList() {
        return userPointsRuleList;
    }

    public void setUserPointsRuleList(List<UserPointsRule> userPointsRuleList) {
        this.userPointsRuleList = userPointsRuleList;
    }

}
