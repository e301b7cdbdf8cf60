// Stand-in for the vendor BLE door library's com.example.qiumu.newblelib.BluetoothLeService. There is no
// Bluetooth here: connect(mac) reaches a lock only when a test has put it in range with putLockInRange(mac);
// it then broadcasts ACTION_GATT_CONNECTED and ACTION_GATT_SERVICES_DISCOVERED, and a command written to the
// lock is kept (commandsTo(mac) reads them) and answered with ACTION_DATA_AVAILABLE carrying it back in
// EXTRA_DATA. Nothing in the app calls putLockInRange or commandsTo.
package com.example.qiumu.newblelib;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothLeService extends Service {

    private static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    private static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    private static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    public static BluetoothGattCharacteristic mNotifyCharacteristic;

    private static final Map<String, List<byte[]>> s_locksInRange = new HashMap<String, List<byte[]>>();

    private final IBinder m_binder = new LocalBinder();
    private String m_connected;
    private BluetoothGattCharacteristic m_characteristic;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /** For tests only: the lock with this MAC address is now within Bluetooth range. */
    public static synchronized void putLockInRange(String mac) {
        if (!s_locksInRange.containsKey(mac)) {
            s_locksInRange.put(mac, new ArrayList<byte[]>());
        }
    }

    /** For tests only: the commands written to the lock with this MAC address. */
    public static synchronized List<byte[]> commandsTo(String mac) {
        return s_locksInRange.get(mac);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    public boolean initialize() {
        return true;
    }

    public boolean connect(String mac) {
        synchronized (BluetoothLeService.class) {
            if (mac == null || !s_locksInRange.containsKey(mac)) {
                return false;
            }
        }
        m_connected = mac;
        m_characteristic = new BluetoothGattCharacteristic(UUID.nameUUIDFromBytes(mac.getBytes()),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
        sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
        return true;
    }

    public void close() {
        m_connected = null;
        m_characteristic = null;
    }

    public BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
        return m_characteristic;
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
    }

    public void WriteValue(byte[] value) {
        String mac = m_connected;
        if (mac == null || mNotifyCharacteristic == null) {
            return;
        }
        mNotifyCharacteristic.setValue(value);
        synchronized (BluetoothLeService.class) {
            s_locksInRange.get(mac).add(value);
        }
        sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, value));
    }
}
