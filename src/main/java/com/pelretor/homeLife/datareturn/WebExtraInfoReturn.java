/*
 * Return subtype carrying a list of WebExtraInfo entries under the property webInfoList.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.WebExtraInfo;

import java.util.List;

public class WebExtraInfoReturn extends Return {

    private List<WebExtraInfo> webInfoList;

    public List<WebExtraInfo> getWebInfoList() {
        return webInfoList;
    }

    public void setWebInfoList(List<WebExtraInfo> webInfoList) {
        this.webInfoList = webInfoList;
    }

}
