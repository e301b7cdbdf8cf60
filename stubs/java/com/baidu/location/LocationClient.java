// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient. There is no positioning here:
// start() reports one network fix (type 161) on the main thread, at the coordinates of the system property
// "homelife.location" ("lat,lng"), by default DEFAULT_LOCATION, the first estate of the server's seed data.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String LOCATION_PROPERTY = "homelife.location";
    public static final String DEFAULT_LOCATION = "31.216,121.544";
    private static final int TYPE_NETWORK = 161;

    private final List<BDLocationListener> m_listeners = new ArrayList<BDLocationListener>();
    private boolean m_started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        m_listeners.add(listener);
    }

    /**
     * The option is ignored here, unlike the SDK, which applies it (for example scan span and
     * coordinate type); start() reports one fix either way.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        m_started = true;
        String[] latLng = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",");
        final BDLocation location = new BDLocation(TYPE_NETWORK, Double.parseDouble(latLng[0].trim()),
                Double.parseDouble(latLng[1].trim()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(m_listeners)) {
                    if (m_started) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        m_started = false;
    }
}
