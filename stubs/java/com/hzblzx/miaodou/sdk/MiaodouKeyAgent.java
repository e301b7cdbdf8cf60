// Stand-in for the Miaodou Bluetooth door-key SDK's com.hzblzx.miaodou.sdk.MiaodouKeyAgent. There is no
// Bluetooth here: a scan finds the first key of keyList whose lock a test has put in range with
// putLockInRange(lockName), and opening a door whose lock is in range reports success (onComplete),
// otherwise an error. Listener calls come on the main thread. Nothing in the app calls putLockInRange.
package com.hzblzx.miaodou.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiaodouKeyAgent {

    private static final int TYPE_OPEN_DOOR = 1;
    private static final int ERROR_OUT_OF_RANGE = 1;

    public static List<MDVirtualKey> keyList;

    private static final Set<String> s_locksInRange = new HashSet<String>();
    private static MDActionListener s_listener;

    /** For tests only: the lock of this name is now within Bluetooth range. */
    public static void putLockInRange(String lockName) {
        s_locksInRange.add(lockName);
    }

    public static void init(Context context) {
    }

    public static void setMDActionListener(MDActionListener listener) {
        s_listener = listener;
    }

    public static void setNeedSensor(boolean needSensor) {
    }

    public static void registerBluetooth(Context context) {
    }

    public static void unregisterMiaodouAgent() {
        s_listener = null;
    }

    public static MDVirtualKey makeVirtualKey(Context context, String userId, String lockName, String communityId,
            String lockId) {
        return new MDVirtualKey(userId, lockName, communityId, lockId);
    }

    public static void scanDevices() {
        post(new Runnable() {
            @Override
            public void run() {
                s_listener.scaningDevices();
                if (keyList == null) {
                    return;
                }
                for (MDVirtualKey key : keyList) {
                    if (s_locksInRange.contains(key.lockName)) {
                        s_listener.findAvaliableKey(key);
                        return;
                    }
                }
            }
        });
    }

    public static void openDoor(final MDVirtualKey key) {
        post(new Runnable() {
            @Override
            public void run() {
                if (s_locksInRange.contains(key.lockName)) {
                    s_listener.onComplete(TYPE_OPEN_DOOR, key);
                } else {
                    s_listener.onError(ERROR_OUT_OF_RANGE, 0);
                }
            }
        });
    }

    private static void post(final Runnable call) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (s_listener != null) {
                    call.run();
                }
            }
        });
    }
}
