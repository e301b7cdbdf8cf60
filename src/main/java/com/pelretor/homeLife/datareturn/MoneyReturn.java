/*
 * Return subtype carrying one MoneyFinance object under the property name cityFinanceServiceList,
 * with accessors that do no checks.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.MoneyFinance;

public class MoneyReturn extends Return {

    private MoneyFinance cityFinanceServiceList;

    public MoneyFinance getCityFinanceServiceList() {
        return cityFinanceServiceList;
    }

    public void setCityFinanceServiceList(MoneyFinance cityFinanceServiceList) {
        this.cityFinanceServiceList = cityFinanceServiceList;
    }

}
