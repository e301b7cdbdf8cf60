/*
 * Return subtype carrying a list of Post records under the property name newsList.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.Post;

import java.util.List;

public class PostReturn extends Return {

    private List<Post> newsList;

    public List<Post> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<Post> newsList) {
        this.newsList = newsList;
    }
}
