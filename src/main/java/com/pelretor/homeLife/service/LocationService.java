/*
 * Obtains a single location fix from the Baidu location client and publishes it over EventBus.
 * onCreate builds the client and registers the listener, and onStart applies the options and
 * starts it. The listener then either posts the fix or shows a toast, depending on the result.
 * Posting also stops the client and the service, so each start publishes at most one location.
 */
package com.pelretor.homeLife.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelretor.homeLife.Behaviors;
import com.pelretor.util.EventManager;
import de.greenrobot.event.EventBus;

public class LocationService extends Service {

	private static final String TAG = "LocationSvc";

	public static final String LOCATION_ACTION = "locationAction";
	public static final String LOCATION = "location";

	/**
	 * Created in onCreate; onStart and postLocation assume it already exists.
	 */
	public LocationClient mLocationClient = null;

	public BDLocationListener myListener = new MyLocationListener();

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			Log.e("111", "定位地址：" + location.getAddrStr());
			// A non-empty address is enough to publish, whatever the result type. The type checks
			// below only run when the address is empty.
			if (!TextUtils.isEmpty(location.getAddrStr())) {
				postLocation(location);
				return;
			}

			// Only the three branches that call postLocation stop the client and the service; the
			// other branches leave both running.
			if (location.getLocType() == 61) {
				// GPS定位结果
				postLocation(location);
			} else if (location.getLocType() == 161) {
				// 网络定位结果
				postLocation(location);
			} else if (location.getLocType() == 66) {
				// 离线定位结果
				postLocation(location);
			} else if (location.getLocType() == 167) {
				// 服务端网络定位失败，不做处理
			} else if (location.getLocType() == 63) {
				Behaviors.toastMessage(getApplicationContext(), "请检查网络是否通畅",
						null);
			} else if (location.getLocType() == 62) {
				Behaviors
						.toastMessage(
								getApplicationContext(),
								"无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机",
								null);
			}

		}
	}

	private void postLocation(BDLocation location) {
		// Subscribers receive an event of type TYPE_LOCATION_ON carrying the BDLocation. After
		// that the one-shot request is ended by stopping the client and the service.
		EventManager event = new EventManager(EventManager.TYPE_LOCATION_ON);
		event.setLocation(location);
		EventBus.getDefault().post(event);
		mLocationClient.stop();
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		int span = 0;
		option.setScanSpan(span);// 0 表示仅定位一次
		option.setIsNeedAddress(false);// 设置是否需要地址信息
		option.setOpenGps(false);// 设置是否使用gps
		option.setLocationNotify(false);// 设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(false);// 设置是否需要POI结果
		option.setIgnoreKillProcess(false);// 设置是否在stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
		option.setEnableSimulateGps(false);// 设置是否需要过滤GPS仿真结果
		mLocationClient.setLocOption(option);

	}

	@Override
	public void onStart(Intent intent, int startId) {

		// Options are reapplied before every start, so each start command triggers a fresh single
		// fix.
		initLocation();
		mLocationClient.start();

	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

}
