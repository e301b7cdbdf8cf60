/*
 * Pairs an id and a WebSiteType with an EFamilyWebExtraInfo payload, through plain accessors that
 * do no checks.
 */
package com.pelretor.homeLife.data;

public class WebExtraInfo {

    private String id;

    private WebSiteType type;

    private EFamilyWebExtraInfo efamilyWebExtraInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public WebSiteType getType() {
        return type;
    }

    public void setType(WebSiteType type) {
        this.type = type;
    }

    /**
     * These accessors start with a capital EFamily prefix while the field starts lower-case, and
     * bean-style mappers take the property name from the accessors, not the field.
     */
    public EFamilyWebExtraInfo getEFamilyWebExtraInfo() {
        return efamilyWebExtraInfo;
    }

    public void setEFamilyWebExtraInfo(EFamilyWebExtraInfo efamilyWebExtraInfo) {
        this.efamilyWebExtraInfo = efamilyWebExtraInfo;
    }

}
