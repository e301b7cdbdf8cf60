/*
 * Holds one VillageFuncItem entry: an id, a VillageFuncType, a name, a Pic icon, a url and four
 * int values, each reached through a plain getter and setter with no checks. Instances are
 * Serializable, so they can pass through Java serialization together with their enum type.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public class VillageFuncItem implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it stops earlier serialized instances
     * from reading back, while fields added under the same value simply read as their defaults.
     */
    private static final long serialVersionUID = -4909543156343171037L;

    private String id;

    private VillageFuncType type;

    private String name;

    /**
     * Because this field is not transient, serializing an instance also requires the Pic class to
     * be serializable.
     */
    private Pic icon;

    private String url;

    /**
     * These are int rather than boolean, so the setters pass any integer through unchanged and
     * callers decide how to read it.
     */
    private int needEncodeUrl;

    private int needUserParam;

    private int needForceLogin;

    private int isPayPlatformUrl;

    public int getNeedEncodeUrl() {
        return needEncodeUrl;
    }

    public void setNeedEncodeUrl(int needEncodeUrl) {
        this.needEncodeUrl = needEncodeUrl;
    }

    public int getNeedUserParam() {
        return needUserParam;
    }

    public void setNeedUserParam(int needUserParam) {
        this.needUserParam = needUserParam;
    }

    public int getNeedForceLogin() {
        return needForceLogin;
    }

    public void setNeedForceLogin(int needForceLogin) {
        this.needForceLogin = needForceLogin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public VillageFuncType getType() {
        return type;
    }

    public void setType(VillageFuncType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Pic getIcon() {
        return icon;
    }

    public void setIcon(Pic icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsPayPlatformUrl() {
        return isPayPlatformUrl;
    }

    public void setIsPayPlatformUrl(int isPayPlatformUrl) {
        this.isPayPlatformUrl = isPayPlatformUrl;
    }
}
