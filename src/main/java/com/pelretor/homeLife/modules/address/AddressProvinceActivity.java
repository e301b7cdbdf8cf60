/*
 * Two-step picker that shares one ListView. It first loads provinces and shows their names; a tap
 * then loads that province's cities into the same list, and a tap on a city opens
 * AddressDistrictActivity for a result. Which list is showing is tracked only through province and
 * mCities: while either is null a tap picks a province, otherwise it picks a city. Each load shows
 * a cancelable ProgressDialog that both the error and the response callbacks close.
 */
package com.pelretor.homeLife.modules.address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.City;
import com.pelretor.homeLife.data.Province;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区: 先选省份, 再选城市, 然后由AddressDistrictActivity选区域. 以RESULT_OK返回
 * "districtName"(省 市 区) 和 "districtId".
 */
public class AddressProvinceActivity extends AppCompatActivity implements
		View.OnClickListener {
	private ImageView ivMenu;// 顶部菜单
	private ListView lvProvince;// 省份和城市的listview
	private ProgressDialog pd;
	/**
	 * These hold the lists behind the ListView positions; mCities stays null until a city load
	 * succeeds.
	 */
	private List<Province> mProvinces;
	private List<City> mCities;
	/**
	 * Set by the first tap; onActivityResult reads it again to prefix the province name.
	 */
	private Province province;// 选中的省份

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_province);
		ivMenu = (ImageView) findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(this);
		lvProvince = (ListView) findViewById(R.id.lv_province);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Until the cities arrive, mCities is null, so taps still index mProvinces, and a
				// failed city load leaves the province list usable. Example: tapping position 2
				// picks mProvinces.get(2) and requests its cities; once they are shown, position 2
				// means mCities.get(2).
				if (province == null || mCities == null) {
					province = mProvinces.get(position);
					initCityData();
				} else {
					City city = mCities.get(position);
					Intent intent = new Intent(AddressProvinceActivity.this,
							AddressDistrictActivity.class);
					intent.putExtra("cityId", city.getId());
					intent.putExtra("cityName", city.getName());
					// onActivityResult accepts only request code 1.
					startActivityForResult(intent, 1);
				}
			}
		});
		initProvinceData();
	}

	// ===============================获取省份列表===============================
	private void initProvinceData() {
		initDialog();
		// Posts an empty JSON object; the province list is shown only after the response arrives.
		OkHttpClientManager.postAsyn(
				"http://service.example/efamilySvc/gwn/province/search", "{}",
				new OkHttpClientManager.ResultCallback<ProvinceReturn>() {
					@Override
					public void onError(Request request, Exception e) {
						dissmisDialog();
					}

					@Override
					public void onResponse(ProvinceReturn object) {
						dissmisDialog();
						// Only code 1 with a non-null list updates mProvinces and the view. Any
						// other answer just closes the dialog and leaves the list empty.
						if (object.getCode() == 1 && object.provinceList != null) {
							mProvinces = object.provinceList;
							List<String> names = new ArrayList<String>();
							for (Province p : mProvinces) {
								names.add(p.getName());
							}
							showNames(names);
						}
					}
				});
	}

	// ===============================根据省份id获取城市列表===============================
	private void initCityData() {
		initDialog();
		OkHttpClientManager.postAsyn(
				"http://service.example/efamilySvc/gwn/city/search",
				String.format("{\"provinceId\":\"%s\"}", province.getId()),
				new OkHttpClientManager.ResultCallback<CityReturn>() {
					@Override
					public void onError(Request request, Exception e) {
						dissmisDialog();
					}

					@Override
					public void onResponse(CityReturn object) {
						dissmisDialog();
						// mCities is assigned only on success, and that assignment is what
						// switches later taps from provinces to cities.
						if (object.getCode() == 1 && object.cityList != null) {
							mCities = object.cityList;
							List<String> names = new ArrayList<String>();
							for (City c : mCities) {
								names.add(c.getName());
							}
							showNames(names);
						}
					}
				});
	}

	private void showNames(List<String> names) {
		// A new adapter each time means view positions always match whichever list was loaded
		// last.
		lvProvince.setAdapter(new ArrayAdapter<String>(this,
				R.layout.listview_province_litem, R.id.tv_province, names));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从AddressDistrictActivity返回的区域, 加上省份名一起返回.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Intent intent = new Intent();
			// Joins names with one space, e.g. province "A" and a returned districtName "X" give
			// "A X".
			intent.putExtra("districtName", province.getName() + " "
					+ data.getStringExtra("districtName"));
			intent.putExtra("districtId", data.getStringExtra("districtId"));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	// 初始化对话框
	private void initDialog() {
		// Each load creates a fresh dialog and stores it in pd, which is the dialog dissmisDialog
		// checks.
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载...");
		// Cancelable, so the user can close it while the request is still running.
		pd.setCancelable(true);
		pd.show();
	}

	// 隐藏对话框
	private void dissmisDialog() {
		// This guard lets both callbacks call the method even after the user has already closed
		// the dialog.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The menu icon finishes without setting a result, so the caller receives RESULT_CANCELED.
		case R.id.iv_menu:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Response shape for the province search. The enclosing activity reads provinceList directly,
	 * which nested-class access allows, and the field is filled only from the response.
	 */
	static class ProvinceReturn extends Return {
		private List<Province> provinceList;
	}

	/**
	 * Response shape for the city search; the activity reads cityList directly in the same way.
	 */
	static class CityReturn extends Return {
		private List<City> cityList;
	}
}
