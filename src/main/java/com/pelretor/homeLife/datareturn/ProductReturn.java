/*
 * Response envelope adding a list of Product items, which is null when absent.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.Product;

import java.util.List;

public class ProductReturn extends Return {

    private List<Product> productList;

    public List<Product> getProductList() {
        return productList;
    }
}
