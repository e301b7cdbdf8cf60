/*
 * Response envelope adding a list of Category items, which stays null when the response omits it.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.Category;

import java.util.List;

public class CategoryReturn extends Return {

    private List<Category> categoryList;

    public List<Category> getCategoryList() {
        return categoryList;
    }
}
