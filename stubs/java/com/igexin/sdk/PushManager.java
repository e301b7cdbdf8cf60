// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager. There is no push service here: initialize()
// does nothing and getClientid() returns an id made once per run.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {

    private static final PushManager s_instance = new PushManager();
    private final String m_clientId = UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return s_instance;
    }

    public void initialize(Context context) {
    }

    public String getClientid(Context context) {
        return m_clientId;
    }
}
