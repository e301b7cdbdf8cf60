/*
 * Response envelope adding a list of Street items, which is null when absent.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.Street;

import java.util.List;

public class StreetReturn extends Return {

    private List<Street> streetList;

    public List<Street> getStreetList() {
        return streetList;
    }
}
