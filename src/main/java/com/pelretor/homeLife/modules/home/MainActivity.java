/*
 * Hosts the app's five bottom tabs and also handles door unlocking, through two Bluetooth paths.
 * Doors fetched from the server are split by bluetoothType. Type 1 doors become MiaodouKeyAgent
 * virtual keys, which the SDK scans for and opens, reporting back through the MDActionListener
 * callbacks. Type 2 doors are opened by this class itself: it runs a BLE scan, connects through
 * BluetoothLeService, and writes to the lock once GATT services are discovered. A shake, gated by
 * isConnect, or an EventBus click event starts the type 2 path, and all setup and teardown hang on
 * the base class lifecycle hooks registered in the constructor.
 */
package com.pelretor.homeLife.modules.home;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.example.qiumu.newblelib.BluetoothLeService;
import com.example.qiumu.newblelib.MyUtlis;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.hzblzx.miaodou.sdk.MiaodouKeyAgent;
import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;
import com.igexin.sdk.PushManager;
import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.data.VillageDoor;
import com.pelretor.homeLife.data.VillageDoorValidateStatus;
import com.pelretor.homeLife.datareturn.UserAddressListReturn;
import com.pelretor.homeLife.datareturn.VillageDoorReturn;
import com.pelretor.homeLife.modules.community.NewBuyActivity;
import com.pelretor.homeLife.modules.community.NewPlayActivity;
import com.pelretor.homeLife.modules.community.NewShopActivity;
import com.pelretor.homeLife.modules.homepage.NewHomePageActivity;
import com.pelretor.homeLife.modules.me.MeActivity;
import com.pelretor.util.EventManager;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import cyrarex.android.activities.baseclasses.TabActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.activities.extenders.IPatternLayoutInfo;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

public class MainActivity extends TabActivityBase<IPatternLayoutInfo> implements MDActionListener {
	private static final int TO_TAB_COMMUNITY = 1;
	private static final int TO_TAB_POSTCATEGORY = 2;
	private static final int TO_TAB_DOOR = 3;
	private static final int TYPE_BUY = 0;
	private static final int TYPE_PLAY = 1;

	/**
	 * True once the SDK's registerBluetooth has been called after a key fetch; an EventBus
	 * TYPE_OPEN_DOOR event resets it so that the next fetch registers again.
	 */
	private boolean hasInit;
	private TabWidget m_tabs;
	/**
	 * Virtual keys for type 1 doors, appended in getKey in lockstep with mKeyDoors, so an index
	 * into one list names the same door in the other; uploadHistory relies on that pairing.
	 */
	private List<MDVirtualKey> keyList = new ArrayList<MDVirtualKey>();
	private List<VillageDoor> mVillageDoors=new ArrayList<>();
	private List<VillageDoor> mKeyDoors = new ArrayList<>();

	private final static int SENSOR_SHAKE = 10;
	/**
	 * Ten seconds in milliseconds (10 * 1000 = 10000); a scan started by scanLeDevice is stopped
	 * after this long even if no matching device was found.
	 */
	private final static long SCAN_PERIOD = 10 * 1000;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Type 2 doors from the latest fetch that returned at least one; a fetch with none leaves the
	 * earlier list in place, and null means no such door has been received yet, so shake and click
	 * skip the BLE path.
	 */
	private List<VillageDoor> mNewOpenDoorList;
	/**
	 * The door being opened: openDoor sets both fields, the scan callback compares device
	 * addresses with macStr, and the discovery thread encodes mLockId into the frame it writes.
	 */
	private String mLockId;
	private String macStr;
	/**
	 * Set when the service binding connects; cleared on disconnect and in forDestroy.
	 */
	private BluetoothLeService services;
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	
	private int REQUEST_ENABLE_BT = 10;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	/**
	 * Arms the shake trigger. A strong shake sends a message only while this is true and always
	 * clears it, so one shake fires at most once until forPreCreate or a finished write after
	 * service discovery sets it again.
	 */
	private boolean isConnect = false;
	
	/**
	 * 开启ble
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// Runs when bindService connects. The service instance comes from its LocalBinder and
			// is initialized, and the activity finishes if that fails. It then tries to connect to
			// whatever address macStr holds; exceptions are printed and not rethrown.
			Log.e("111", "开启蓝牙service");
			services = ((BluetoothLeService.LocalBinder) service).getService();
			if (!services.initialize()) {
				Log.e("111", "Unable to initialize Bluetooth");
				finish();
			}
				try {
					services.connect(macStr);
				} catch (Exception e1) {
					System.out.println(e1.getMessage());
				}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			services = null;
		}
	};
	/**
	 * These four actions are the ones makeGattUpdateIntentFilter registers and mGattUpdateReceiver
	 * branches on.
	 */
	private final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	private final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	private final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	private final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	private final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	/**
	 * ble广播
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A disconnect closes the service's connection. Service discovery is the step that
			// leads to the actual write to the lock, and data arriving re-enables notification on
			// the stored characteristic.
			final String action = intent.getAction();
			if (ACTION_GATT_CONNECTED.equals(action)) {
				invalidateOptionsMenu();
				Log.i("111", "ACTION_GATT_CONNECTED");
			} else if (ACTION_GATT_DISCONNECTED.equals(action)) {
				Log.i("111", "ACTION_GATT_DISCONNECTED");
				if (services != null) {
					services.close();
				}
			} else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				mNotifyCharacteristic = services.getBluetoothGattCharacteristic();
				if (mNotifyCharacteristic != null) {
					if ((mNotifyCharacteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
						services.setCharacteristicNotification(mNotifyCharacteristic, true);
						// The write runs on a worker thread after a one second sleep, so the
						// receiver returns at once. The frame is the fixed hex prefix C505, then
						// the hex of mLockId from MyUtlis.strTo16, then AA, converted to bytes.
						// The characteristic is copied into the service's static field before
						// WriteValue, and isConnect is set afterwards to re-arm the shake trigger.
						new Thread() {
							public void run() {
								super.run();
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								String str = MyUtlis.strTo16(mLockId);
								Log.i("111", "cccc..." + str);
								byte[] mmm = MyUtlis.hexStringToBytes("C505" + str + "AA");
								BluetoothLeService.mNotifyCharacteristic = mNotifyCharacteristic;
								services.WriteValue(mmm);												
								isConnect = true;
							}
						}.start();
						Log.i("111", "ACTION_GATT_SERVICES_DISCOVERED");
					}
				}
			} else if (ACTION_DATA_AVAILABLE.equals(action)) {
				//数据发回来的时候会执行
				services.setCharacteristicNotification(mNotifyCharacteristic, true);
				intent.getByteArrayExtra(EXTRA_DATA);
				Log.i("111", "ACTION_DATA_AVAILABLE");
			}
		}
	};
	private String[] strs = new String[] { Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
	/**
	 * Created by the thread that constructs the activity, so shake messages from the sensor
	 * listener are handled on that thread, where openDoor can show Toasts and vibrate.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENSOR_SHAKE:
				Log.e("111", "检测到摇晃，执行操作！");
				openDoor();
				break;
			}
		};
	};
	/**
	 * Vibrates for 200 ms, then checks that the device reports BLE and has an adapter, showing a
	 * Toast if not. For each type 2 door it stores the pid as macStr and the lock id as mLockId
	 * and starts a scan. It returns at the first door with an empty pid, and because every pass
	 * overwrites macStr, the scan callback matches the address set by the last pass.
	 */
	private void openDoor() {
		if (mNewOpenDoorList != null && mNewOpenDoorList.size() > 0) {
			vibrator.vibrate(200);			
			// 使用此检查确定BLE是否支持在设备上。 然后你可以选择性禁用BLE相关的功能，如果BLE是不支持的。						
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {				
				Toast.makeText(this, "无法使用BLE", Toast.LENGTH_SHORT).show();				
			} else {				
				// 初始化一个蓝牙适配器。				
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);				
				mBluetoothAdapter = bluetoothManager.getAdapter();				
				// 检查设备是否支持蓝牙				
				if (mBluetoothAdapter == null) {					
					Toast.makeText(this, "无法使用BLE", Toast.LENGTH_SHORT).show();				
				} else {
					// 遇到没有MAC地址的门时停止
					for (VillageDoor villageDoor : mNewOpenDoorList) {						
						macStr = villageDoor.getPid();
						mLockId = villageDoor.getLockId();											
						Log.e("111", "macStr:" + macStr);
						Log.e("111", "mLockId:" + mLockId);				
						if (TextUtils.isEmpty(macStr)) {						
							return;
						}
						scanLeDevice(true);					
					}					
				}				
			}						
		}
	}
	/**
	 * The stop is posted to the handler before the scan begins, so the scan ends after SCAN_PERIOD
	 * whether or not a device matches; passing false stops it immediately.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// 经过预定义的扫描周期后停止扫描			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);
			// 开始扫描
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.i("111", device.getName() + "..." + device.getAddress() + "..." + device.getUuids() + "..." + rssi);
			if (device.getAddress().equals(macStr)) {
				mBluetoothAdapter.stopLeScan(this);
				new Thread() {									
					public void run() {						
						super.run();						
						services.connect(device.getAddress());					
					}				
				}.start();			
			}		
		}	
		};
	
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int value = 17;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			if (Math.abs(x) > value || Math.abs(y) > value || Math.abs(z) > value) {
				if (isConnect) {
					Message msg = new Message();
					msg.what = SENSOR_SHAKE;
					handler.sendMessage(msg);
				}
				isConnect = false;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};

	/**
	 * Puts all behaviour on the base class lifecycle hooks. Each listener runs at its named stage,
	 * so anything needed before the layout belongs in forPreCreate, and what is registered here is
	 * released in forDestroy.
	 */
	public MainActivity() {
		registerResultHandler(this, new ActivityResultHandlerListenerBase(null, -1) {

			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
			}
		});

		forPreCreate().add(this, new ActivityBundleEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
				// Before the layout it asks for permissions and initializes the key SDK, with this
				// activity as listener and shake sensing on. It then binds BluetoothLeService
				// (creating it if needed), starts listening to the accelerometer and arms
				// isConnect.
				checkPermission();
				MiaodouKeyAgent.init(getActivity());											
				MiaodouKeyAgent.setMDActionListener(MainActivity.this);						
				MiaodouKeyAgent.setNeedSensor(true);	
				
				keyList = new ArrayList<MDVirtualKey>();
				Intent gattServiceIntent = new Intent(MainActivity.this, BluetoothLeService.class);				
				bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
				initShake();
				isConnect = true;
			}
		});

		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {

				// Tabs are added only after the layout is applied, because addUseTab looks up
				// android.R.id.tabs; registering with EventBus here lets onEvent receive open-door
				// events from this point.
				addUseTab();

				EventBus.getDefault().register(MainActivity.this);

				// 统计包名下的所有Activity页面调试模式
				MobclickAgent.setDebugMode(true);
				
				initDevice();
				Log.e("111", "forPostApplyLayout");
			}
		});

		forResume().add(this, new ActivityCommonEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				// Registers the GATT receiver and refreshes addresses and keys on every resume,
				// with click false, so no SDK scan starts from here.
				registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
				MobclickAgent.onPageStart(getClass().getName()); // 统计页面

				MobclickAgent.onResume(MainActivity.this);

				initAddress(false);
				Log.e("111", "forResume");
			}
		});

		forPause().add(this, new ActivityCommonEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				Log.e("111", "forPause");
				MobclickAgent.onPageEnd(getClass().getName()); // 保证 onPageEnd
																// 在onPause 之前调用

				MobclickAgent.onPause(MainActivity.this);
			}
		});

		forDestroy().add(this, new ActivityCommonEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				Log.e("111", "forDestroy");
				// Releases what the earlier hooks set up: the receiver, the key SDK, EventBus, the
				// sensor listener and the service binding. The service is then closed and its
				// reference cleared.
				unregisterReceiver(mGattUpdateReceiver);
				MiaodouKeyAgent.unregisterMiaodouAgent();
				
				EventBus.getDefault().unregister(MainActivity.this);
				if (sensorManager != null) {					
					sensorManager.unregisterListener(sensorEventListener);								
				}			
				unbindService(mServiceConnection);
				if (services != null) {
					services.close();
					services = null;
				}
			}
		});
	}
	
	/**
	 * Lists the four actions mGattUpdateReceiver handles; broadcasts with any other action are not
	 * delivered to it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GATT_CONNECTED);
		intentFilter.addAction(ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(ACTION_DATA_AVAILABLE);

		return intentFilter;
	}
	public TabWidget getTabs() {
		return this.m_tabs;
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_main;
	}
	/**
	 * 申请权限
	 */
	private void checkPermission() {
		// Requests the listed permissions through TedPermission. Both outcomes are ignored here;
		// the denied message and the two button texts set below are configured for the case where
		// one is refused.
		TedPermission permission = new TedPermission(this);
		permission.setPermissionListener(new PermissionListener() {

			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			}

			@Override
			public void onPermissionGranted() {
			}
		});

		permission.setDeniedMessage(R.string.permission_hint);
		permission.setGotoSettingButtonText("去设置");
		permission.setDeniedCloseButtonText("拒绝");
		permission.setPermissions(Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.READ_PHONE_STATE).check();
	}
	/**
	 * 摇一摇
	 */
	private void initShake() {
		// Fetches the vibrator used by openDoor together with the sensor manager, then listens to
		// the default accelerometer at normal rate; forDestroy unregisters the same listener.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);				
		
	}
	/**
	 * 将String逐字符转为十六进制
	 */
	public String strTo16(String str) {
		// Appends each char's code as lowercase hex with no padding. For example, "A1" gives "41"
		// + "31" = "4131", while a char below 0x10 such as '\n' adds the single digit "a".
		String value = "";
		for (int i = 0; i < str.length(); i++) {
			int ch = (int) str.charAt(i);
			String strHex = Integer.toHexString(ch);
			value = value + strHex;
		}
		return value;
	}
	
	/**
	 * Posts the device description from getUserJson to the user update endpoint, with the token
	 * and user id in the query. No request is sent when no user is stored or the token is empty,
	 * and the response and errors are ignored.
	 */
	protected void initDevice() {
		// 如果token为空，则不请求服务器
		String token = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();
		if (AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre() == null || TextUtils.isEmpty(token)) {
			return;
		}

		String id = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId();

		String url = "https://service.example/efamilySvc/gwn/s/user/update";
		url += String.format("?token=%s&id=%s", token, id);
		String jsonStr = getUserJson();

		OkHttpClientManager.postAsyn(url, jsonStr, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String data) {
			}
		});
	}

	/**
	 * Builds the JSON with String.format. Without the phone state permission, the
	 * SecurityException leaves the three phone fields null, and %s writes them as the text null
	 * inside quotes, e.g. "deviceIMSI":"null". deviceID is the push client id, and phoneBrand
	 * joins brand and model with a dash.
	 */
	private String getUserJson() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceIMSI = null;
		String deviceCardNum = null;
		String deviceIMEI = null;
		try {
			deviceIMSI = tm.getSubscriberId();
			deviceCardNum = tm.getLine1Number();
			deviceIMEI = tm.getDeviceId();
		} catch (SecurityException e) {
			Log.e("111", "phone state permission not granted");
		}

		String str = "{" + "\"isIOS\":\"0\"," + "\"deviceID\":" + "\"%s\"," + "\"osVersion\":" + "\"%s\"," + "\"phoneBrand\":"
				+ "\"%s\"," + "\"deviceIMSI\":" + "\"%s\"," + "\"deviceIMEI\":" + "\"%s\"," + "\"deviceCardNum\":" + "\"%s\"" + "}";
		return String.format(str, PushManager.getInstance().getClientid(getApplicationContext()), Build.VERSION.RELEASE,
				Build.BRAND + "-" + Build.MODEL, deviceIMSI, deviceIMEI, deviceCardNum);
	}

	/*
	 * initAddress in order to getUserAddress
	 */
	protected void initAddress(final boolean click) {

		// Fetches the user's addresses and calls getKey for each one whose village door key status
		// is ACTIVE. Several active addresses therefore mean several door requests whose keys
		// accumulate, and click is passed through unchanged.
		String url = "https://service.example/efamilySvc/gwn/s/userAddress/get";
		url += String.format("?token=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre());
		String jsonStr = "{}";

		OkHttpClientManager.postAsyn(url, jsonStr, new OkHttpClientManager.ResultCallback<UserAddressListReturn>() {

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(UserAddressListReturn response) {
				if (response.getCode() == 1) {
					List<UserAddress> mUserAddresses = response.getUserAddressList();
					if (mUserAddresses != null && mUserAddresses.size() > 0) {
						for (UserAddress userAddress : mUserAddresses) {
							VillageAddress villageAddress = userAddress.getVillageAddress();
							if (villageAddress != null && villageAddress.getDoorKeyStatus() != null) {
								if (villageAddress.getDoorKeyStatus().equals(VillageDoorValidateStatus.ACTIVE)) {
									getKey(villageAddress, click);
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Requests the doors of one village building and sorts them by bluetoothType. Type 1 becomes a
	 * virtual key built from the door's default user, lock name and lock id plus the current
	 * village's departid. Type 2 goes to the BLE list, and null or other types are dropped.
	 */
	private void getKey(VillageAddress villageAddress, final boolean click) {
		String url2 = "https://service.example/efamilySvc/gwn/s/opendoor/door/get";
		Log.e("111", "开门："+url2 + String.format("?villageId=%s&building=%s",
				villageAddress.getVillageId(), villageAddress.getBuilding()));
		url2 += String.format("?token=%s&villageId=%s&building=%s",
				AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), villageAddress.getVillageId(),
				villageAddress.getBuilding());
		String jsonStr2 = "{}";
		OkHttpClientManager.postAsyn(url2, jsonStr2, new OkHttpClientManager.ResultCallback<VillageDoorReturn>() {

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(VillageDoorReturn response) {
				if (response.getCode() == 1) {
					mVillageDoors = response.getVillageDoorList();
					List<VillageDoor> newOpenDoors = new ArrayList<>();
					for (VillageDoor villageDoor : response.getVillageDoorList()) {
						if (villageDoor.getBluetoothType() != null && villageDoor.getBluetoothType() == 1) {
							MDVirtualKey key = MiaodouKeyAgent.makeVirtualKey(MainActivity.this, villageDoor.getDefaultUserId(), villageDoor.getLockName(),
									AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getDepartid(),
									villageDoor.getLockId());
							keyList.add(key);
							mKeyDoors.add(villageDoor);
						}else if (villageDoor.getBluetoothType() != null && villageDoor.getBluetoothType() == 2) {
							newOpenDoors.add(villageDoor);
						}
					}
					if (newOpenDoors.size() > 0) {
						mNewOpenDoorList = newOpenDoors;
					}
					// Hands the accumulated keys to the SDK and registers Bluetooth once per
					// hasInit cycle. On a click it also registers and scans when keys exist, or
					// otherwise tells the user there is no key yet.
					MiaodouKeyAgent.keyList = keyList;

					if (!hasInit) {
						MiaodouKeyAgent.registerBluetooth(getActivity());
					}
					hasInit = true;
					if (click) {
						if (MiaodouKeyAgent.keyList != null && MiaodouKeyAgent.keyList.size() > 0) {										
								MiaodouKeyAgent.registerBluetooth(MainActivity.this.getActivity());							
								MiaodouKeyAgent.scanDevices();
						} else {
							Behaviors.toastMessage(getApplicationContext(), "尚无钥匙，请先申请", null);
						}
					}
				}
			}
		});
	}

	/**
	 * EventBus calls this by its onEvent name for EventManager events. TYPE_OPEN_DOOR reloads keys
	 * when the current village's open-door flag is 1. TYPE_OPEN_DOOR_CLICK opens type 2 doors
	 * directly if any are known, and otherwise fetches the event address's doors with click set,
	 * so the SDK scan starts.
	 */
	public void onEvent(EventManager msg) {

		if (msg.getType() == EventManager.TYPE_OPEN_DOOR) {
			// 检测是否是社区门禁功能
			if (AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getHasOpenDoorFunc() == 1) {
				hasInit = false;
				initAddress(false);
			}
		} else if (msg.getType() == EventManager.TYPE_OPEN_DOOR_CLICK) {
			if (mNewOpenDoorList != null && mNewOpenDoorList.size() > 0) {
				openDoor();
			} else {
				getKey(msg.getAddress(), true);
			}
		}
	}

	public void setCurrentTab(int position, int tabPosition) {
		getTabHost().setCurrentTab(position);
	}

	/**
	 * Adds the five tabs in display order; each tab's content is its own activity started by
	 * intent, and the first argument becomes the tab spec tag.
	 */
	private void addUseTab() {
		m_tabs = (TabWidget) this.findViewById(android.R.id.tabs);

		addTab("HomePage", R.drawable.tab_new_icon_homepage_selector, R.string.title_homepage, NewHomePageActivity.class);
		addTab("Buy", R.drawable.tab_icon_play_selector, R.string.text_community_buy, NewBuyActivity.class);
		addTab("Play", R.drawable.tab_icon_buy_selector, R.string.text_community_play, NewPlayActivity.class);
		addTab("Shop", R.drawable.tab_icon_shop_selector, R.string.title_shop, NewShopActivity.class);
		addTab("Me", R.drawable.tab_new_icon_me_selector, R.string.title_me, MeActivity.class);
	}

	@Override
	public void finishFromChild(Activity child) {
		// A tab's child activity finishing is turned into a back press, so it goes through the
		// double-press exit check. onKeyDown reads only the keyCode argument and the event's
		// ACTION_DOWN action, not the event's own key code.
		onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
	}

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. The first shows the hint and stores the time; a
		// second one, e.g. 1500 ms later, notifies MobclickAgent, finishes and ends the process
		// with System.exit. Other keys go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();

				exitTime = System.currentTimeMillis();
			} else {
				MobclickAgent.onKillProcess(this);

				finish();

				System.exit(0);
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds one tab whose content is an Intent for the given activity and whose indicator is a
	 * view inflated from tab_main with drawableId as its icon.
	 */
	private void addTab(String tabSpec, int drawableId, int textId, Class<?> activity) {
		final TabHost tabHost = getTabHost();
		final TabHost.TabSpec spec = tabHost.newTabSpec(tabSpec);
		final Intent newsIntent = new Intent(this, activity);
		spec.setContent(newsIntent);

		LayoutInflater inflater = AppApplication.getInstance().getCenters().getSystemServiceCenter().getLayoutInflater(MainActivity.this);
		View tabItemView = inflater.inflate(R.layout.tab_main, null);
		ImageView iv = (ImageView) tabItemView.findViewById(R.id.icon);
		iv.setImageResource(drawableId);

		LinearLayout mll = (LinearLayout) tabItemView.findViewById(R.id.ll);

		spec.setIndicator(tabItemView);

		tabHost.addTab(spec);
	}

	public static void comeToMe(Context context) {
		// Checks the context with ExceptionUtil before building the intent and starting this
		// activity from it.
		ExceptionUtil.assertArgumentNotNull(context, "context");
		Intent i = new Intent(context, MainActivity.class);
		context.startActivity(i);
	}

	@Override
	public void scaningDevices() {
		Log.e("111","摇一摇开门------scaningDevices");	
	}
	
	/**
	 * SDK callback after a virtual key opened a door: shows a success toast and records the
	 * opening on the server.
	 */
	@Override
	public void onComplete(int type, MDVirtualKey virtualKey) {
		Behaviors.toastMessage(getApplicationContext(), "开门成功", null);
		uploadHistory(virtualKey);
		Log.e("111","摇一摇开门------onComplete");
	}

	/**
	 * SDK failure callback; it only toasts and logs, and errorType and msgId are not inspected.
	 */
	@Override
	public void onError(int errorType, int msgId) {
		Behaviors.toastMessage(getApplicationContext(), "开门失败", null);
		Log.e("111","摇一摇开门------onError");
	}
	/**
	 * Takes the door at the same index as the key in keyList, which works because getKey fills
	 * both lists together. It then posts that door's id with the current epoch milliseconds as
	 * openTime; the response is ignored.
	 */
	private void uploadHistory(MDVirtualKey virtualKey) {
		int index = keyList.indexOf(virtualKey);
		String url2 = "https://service.example/efamilySvc/gwn/s/opendoor/history/add";

		url2 += String.format("?token=%s&villageDoorId=%s&openTime=%d",
				AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), mKeyDoors.get(index).getId(),
				System.currentTimeMillis());
		String jsonStr2 = "{}";

		OkHttpClientManager.postAsyn(url2, jsonStr2, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String data) {
			}
		});
	}
	@Override
	public void findAvaliableKey(MDVirtualKey arg0) {
		MiaodouKeyAgent.openDoor(arg0);
		Log.e("111","摇一摇开门------findAvaliableKey");
	}

}
