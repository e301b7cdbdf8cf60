// Stand-in for TedPermission 1.x (com.gun0912.tedpermission.TedPermission), which no registry serves.
// check() asks the context for each requested permission and, on the main thread, tells the listener
// that all are granted or which are denied. It shows no request or settings dialog.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;

public class TedPermission {

    private final Context m_context;
    private PermissionListener m_listener;
    private String[] m_permissions = new String[0];

    public TedPermission(Context context) {
        m_context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        m_listener = listener;
        return this;
    }

    /**
     * setDeniedMessage and the two button texts are ignored here; TedPermission shows them in the
     * dialog it opens after a denial, whose second button leads to the app's settings.
     */
    public TedPermission setDeniedMessage(int resId) {
        return this;
    }

    public TedPermission setDeniedCloseButtonText(String text) {
        return this;
    }

    public TedPermission setGotoSettingButtonText(String text) {
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        m_permissions = permissions;
        return this;
    }

    public void check() {
        final ArrayList<String> denied = new ArrayList<String>();
        for (String permission : m_permissions) {
            if (m_context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_listener == null) {
                    return;
                }
                if (denied.isEmpty()) {
                    m_listener.onPermissionGranted();
                } else {
                    m_listener.onPermissionDenied(denied);
                }
            }
        });
    }
}
