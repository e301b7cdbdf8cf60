// Stand-in for the Miaodou Bluetooth door-key SDK's com.hzblzx.miaodou.sdk.MiaodouKeyAgent. There is no
// Bluetooth here: a scan finds the first key of keyList whose lock a test has put in range with
// putLockInRange(lockName) (none in range: an error), and opening a door whose lock is in range reports
// success (onComplete), otherwise an error. With setNeedSensor(true), registerBluetooth also listens to the
// accelerometer and scans when the phone is shaken. Listener calls come on the main thread. Nothing in the
// app calls putLockInRange.
package com.hzblzx.miaodou.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
    private static boolean s_needSensor;
    private static SensorManager s_sensors;

    private static final SensorEventListener SHAKE = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            for (float v : event.values) {
                if (Math.abs(v) > 15) {
                    scanDevices();
                    return;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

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
        s_needSensor = needSensor;
    }

    public static void registerBluetooth(Context context) {
        if (s_needSensor) {
            s_sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            s_sensors.unregisterListener(SHAKE);
            s_sensors.registerListener(SHAKE, s_sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static void unregisterMiaodouAgent() {
        s_listener = null;
        if (s_sensors != null) {
            s_sensors.unregisterListener(SHAKE);
        }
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
                s_listener.onError(ERROR_OUT_OF_RANGE, 0);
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
