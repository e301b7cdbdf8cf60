// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one located position.
package com.baidu.location;

public class BDLocation {

    private final int m_locType;
    private final double m_latitude;
    private final double m_longitude;

    BDLocation(int locType, double latitude, double longitude) {
        m_locType = locType;
        m_latitude = latitude;
        m_longitude = longitude;
    }

    /** The stand-in asks for no address, so there is none. */
    public String getAddrStr() {
        return null;
    }

    public int getLocType() {
        return m_locType;
    }

    public double getLatitude() {
        return m_latitude;
    }

    public double getLongitude() {
        return m_longitude;
    }
}
