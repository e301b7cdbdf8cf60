/*
 * Return subtype carrying a list of ProductPreferential records; the list reference is stored as
 * given, so later changes the caller makes show through.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.ProductPreferential;

import java.util.List;

public class PreferentialReturn extends Return {

    private List<ProductPreferential> productPreferentialList;

    public List<ProductPreferential> getProductPreferentialList() {
        return productPreferentialList;
    }

    public void setProductPreferentialList(List<ProductPreferential> productPreferentialList) {
        this.productPreferentialList = productPreferentialList;
    }

}
