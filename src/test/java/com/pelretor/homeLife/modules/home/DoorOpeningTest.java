/*
 * Tests door opening from MainActivity under Robolectric, by a shake of the accelerometer or by
 * the key icon of the address list. Each test logs a user in through App and starts MainActivity.
 * It then checks the lock's side: either the bytes BluetoothLeService recorded for BLE_MAC, or the
 * toasts and the doorHistory rows of StubServer for the MiaodouKeyAgent lock. setUp resets the app
 * and readies the sensor, BLE feature and permission before every test. The key-approval test
 * edits doorValidates between taps, so the order of its steps carries its meaning.
 */
package com.pelretor.homeLife.modules.home;

import static com.pelretor.testutil.App.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;

import com.example.qiumu.newblelib.BluetoothLeService;
import com.hzblzx.miaodou.sdk.MiaodouKeyAgent;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.address.AddressNewManageActivity;
import com.pelretor.homeLife.modules.enter.EnterActivity;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Opening the estate's doors from MainActivity: door1 (南大门) has a Miaodou lock, door2 (1号楼) a BLE lock at
 * BLE_MAC. Locks put in range stay in range for the JVM: only one test puts 南大门 in range, after it has seen
 * an opening fail.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorOpeningTest {
    /**
     * The same address is put in range, reported by the scan and used to read the recorded
     * commands back, so all three must agree.
     */
    private static final String BLE_MAC = "C8:FD:19:00:00:02";
    /** The command MainActivity writes to the lock L002: C5 05, the lock id in ASCII, AA. */
    private static final byte[] OPEN_L002 = {(byte) 0xC5, 0x05, 'L', '0', '0', '2', (byte) 0xAA};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * One sensor object is both registered with the SensorManager in setUp and named in every
     * event shake() builds, so the events come from the accelerometer the app can find.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() {
        App.fresh();
        // Without this the SensorManager offers no accelerometer for MainActivity to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        // Declares BLE support and grants BLUETOOTH_CONNECT, so the Bluetooth path is not stopped
        // by a missing feature or permission.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // keyList is static and outlives a test; left set, the waits on it in the tests would pass
        // at once on a stale list.
        MiaodouKeyAgent.keyList = null; // the keys an earlier test's screen gave the SDK
    }

    /** MainActivity for a logged-in user, started once the home tab has set the current estate. */
    private static MainActivity main(String phone) {
        App.login(phone);
        App.home();
        MainActivity main = App.start(MainActivity.class);
        // Clears the toasts the start-up screens showed, so toast() in a test reads only what the
        // opening caused.
        ShadowToast.reset();
        return main;
    }

    /**
     * Sends one accelerometer reading of (20, 3, 9.8) to every registered listener at once; the
     * tests that call this rely on MainActivity taking it as a shake.
     */
    private void shake() {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {20, 3, 9.8f}).build());
    }

    /** The phone's Bluetooth finds the 1号楼 lock while MainActivity scans, and MainActivity tells it to open. */
    private static void bleLockOpens(MainActivity main) {
        BluetoothLeService.putLockInRange(BLE_MAC);
        // The command list may already hold earlier openings, so the current size is kept and the
        // wait below looks for one more, e.g. 1 before, then waits for 2.
        int before = BluetoothLeService.commandsTo(BLE_MAC).size();
        ShadowBluetoothAdapter radio = shadowOf(((BluetoothManager) main.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
        // MainActivity's LE scan shows up as a registered LeScanCallback on the shadow adapter;
        // nothing can be reported before one exists.
        Looping.until(() -> !radio.getLeScanCallbacks().isEmpty());
        // Iterates a copy, since a callback may stop the scan and so remove itself from the live
        // collection during the loop.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(radio.getLeScanCallbacks())) {
            // -60 is the rssi argument and the scan record is empty.
            scan.onLeScan(ShadowBluetoothDevice.newInstance(BLE_MAC), -60, new byte[0]);
        }
        // The same list object is polled, so this relies on commandsTo handing back a list that
        // grows as commands arrive; only the newest command is compared.
        List<byte[]> commands = BluetoothLeService.commandsTo(BLE_MAC);
        Looping.until(() -> commands.size() > before);
        assertArrayEquals(OPEN_L002, commands.get(commands.size() - 1));
    }

    /** The address list of the Me tab, once it shows the user's addresses. */
    private static ListView addresses() {
        ListView addresses = (ListView) App.start(AddressNewManageActivity.class).findViewById(R.id.lv_address);
        // Rows come in asynchronously, and keyIcon's getChildAt(0) would be null before the first
        // one is laid out.
        Looping.until(() -> addresses.getChildCount() > 0);
        return addresses;
    }

    /**
     * Taps tv_apply of the first row; the list must already show rows, as addresses() makes sure.
     */
    private static void keyIcon(ListView addresses) {
        addresses.getChildAt(0).findViewById(R.id.tv_apply).performClick();
    }

    @Test
    public void shakingThePhoneOpensTheBuildingsBleLock() {
        MainActivity main = main("13800138000");
        // Waits until MainActivity has handed keys to MiaodouKeyAgent before shaking, so the shake
        // meets a loaded screen.
        Looping.until(() -> MiaodouKeyAgent.keyList != null);
        shake();
        bleLockOpens(main);
    }

    @Test
    public void theKeyIconOfAnAddressOpensItsDoorOnRequest() {
        MainActivity main = main("13800138000");
        Looping.until(() -> MiaodouKeyAgent.keyList != null);
        keyIcon(addresses());
        bleLockOpens(main);
    }

    /** Waits until the app's requests under way are answered and their answers handled. */
    private static void settled() throws ReflectiveOperationException {
        // Reads the private static client by reflection; get(null) works because the field is
        // static, and renaming mClient breaks this at run time.
        Field client = OkHttpClientManager.class.getDeclaredField("mClient");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).getDispatcher();
        // Counts only calls already running; handlers those answers post to the main looper are
        // run by idle() below.
        Looping.until(() -> calls.getRunningCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aKeyApprovedWhileTheAppRunsOpensTheMiaodouLockAndEachOpeningIsRecorded() throws Exception {
        main("13900139000");
        settled(); // MainActivity has found no active key
        // The application becomes the first row of doorValidates, which get(0) below relies on.
        App.post("/s/opendoor/key/apply", "{\"villageId\":\"v1\",\"building\":\"1号楼\",\"room\":\"102\"}");
        String key = (String) StubServer.table("doorValidates").get(0).get("id");
        StubServer.review("doorValidates", key, "ACTIVE", null);
        ListView addresses = addresses();
        StubServer.review("doorValidates", key, "REJECT", "已搬离"); // the list still shows the key
        // The list still shows the key, yet the tap reports none, so the app checks the key's
        // state with the server at tap time.
        keyIcon(addresses);
        assertEquals("尚无钥匙，请先申请", toast());

        StubServer.review("doorValidates", key, "ACTIVE", null);
        keyIcon(addresses);
        // Approved again, the key is used, but the 南大门 lock is not yet in range, so the opening
        // fails.
        assertEquals("开门失败", toast());
        MiaodouKeyAgent.putLockInRange("南大门");
        shake();
        assertEquals("开门成功", toast());
        // The opening is recorded with the server after the success toast, so the row is waited
        // for.
        Looping.until(() -> !StubServer.table("doorHistory").isEmpty());
        Map<String, Object> opened = StubServer.table("doorHistory").get(0);
        assertEquals("u2", opened.get("userId"));
        // The record names the logged-in user u2 and door1, the 南大门 door, not the BLE door2.
        assertEquals("door1", opened.get("villageDoorId"));
    }

    @Test
    public void theMiaodouKeyScreenGivesItsKeyToTheSdk() {
        // EnterActivity alone fills keyList, with no login; only the first key's lockName is
        // checked.
        App.start(EnterActivity.class);
        assertEquals("BLZXA151201819", MiaodouKeyAgent.keyList.get(0).lockName);
    }
}
