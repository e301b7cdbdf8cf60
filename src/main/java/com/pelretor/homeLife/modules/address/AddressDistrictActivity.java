/*
 * Lets the user pick a service district for the city passed in the launching Intent, and returns
 * the choice as an activity result. onCreate builds the views, shows a loading dialog and posts
 * the city id asynchronously. On a successful response the callback stores the district list,
 * dismisses the dialog and fills the ListView through DistrictAdapter. Tapping a row returns the
 * city name and district name joined by a space, plus the district id, then closes the screen.
 */
package com.pelretor.homeLife.modules.address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.District;
import com.pelretor.homeLife.datareturn.DistrictReturn;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.List;

public class AddressDistrictActivity extends AppCompatActivity implements
		View.OnClickListener {
	private ImageView ivMenu;// 顶部菜单
	private ListView lvDistrict;// 区域的listview
	private ProgressDialog pd;
	/** 服务区域 */
	private List<District> mDistricts;
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_district);
		// cityName is kept as a prefix for the returned name, so "Shanghai" with district "Pudong"
		// yields "Shanghai Pudong".
		cityName = getIntent().getStringExtra("cityName");
		// initView runs before the request so the list view and progress dialog exist when the
		// callback fills one and dismisses the other.
		initView();
		String cityId = getIntent().getStringExtra("cityId");
		initDistrictData(cityId);
	}

	/** 初始化相关控件 */
	private void initView() {
		ivMenu = (ImageView) findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(this);
		lvDistrict = (ListView) findViewById(R.id.lv_district);
		lvDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes mDistricts directly, because the adapter wraps this
				// same list in the same order.
				District district = mDistricts.get(position);
				Intent intent = new Intent();
				intent.putExtra("districtName", cityName + " "
						+ district.getName());
				intent.putExtra("districtId", district.getId());
				// The caller reads "districtName" and "districtId" from this Intent in its
				// onActivityResult.
				setResult(Activity.RESULT_OK, intent);
				AddressDistrictActivity.this.finish();
			}
		});
		initDialog();
	}

	// ===============================根据城市id获取服务区域列表===============================
	protected void initDistrictData(String id) {
		// The request body is JSON built by formatting, so id "12" gives {"cityId":"12"}, and a
		// null id becomes the text "null" inside the quotes.
		String params = String.format("{\"cityId\":\"%s\"}", id);
		OkHttpClientManager
				.postAsyn(
						"http://weixin.service.example/efamilySvc/gwn/district/search",
						params, new OkHttpClientManager.ResultCallback<DistrictReturn>() {
							@Override
							public void onError(Request request, Exception e) {

							}

							@Override
							public void onResponse(
									DistrictReturn object) {
								// Only code 1 counts as success; a null or empty list then leaves
								// the list view with no adapter, so nothing is shown.
								if (object.getCode() == 1) {
									dissmisDialog();
									mDistricts = object.getDistrictList();
									if (mDistricts != null
											&& mDistricts.size() > 0) {
										lvDistrict
												.setAdapter(new DistrictAdapter(
														mDistricts,
														AddressDistrictActivity.this));
									}
								}
							}
						});

	}

	// 初始化对话框
	private void initDialog() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载...");
		// Cancelable lets the back key close the dialog while the request is still pending.
		pd.setCancelable(true);
		pd.show();
	}

	// 隐藏对话框
	private void dissmisDialog() {
		// The check lets this be called safely when the dialog was never shown or is already
		// closed.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_menu:
			this.finish();
			break;
		default:
			break;
		}
	}

	// ========================================地区列表适配器====================================
	class DistrictAdapter extends BaseAdapter {

		private List<District> mDistricts;
		private LayoutInflater inflater;

		public DistrictAdapter(List<District> pList,
				Context context) {
			this.mDistricts = pList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDistricts.size();
		}

		@Override
		public Object getItem(int position) {
			return mDistricts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the row position, not the district id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows reuse the TextView cached in their tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.listview_province_litem, parent, false);
				viewHolder.tvDistrict = (TextView) convertView
						.findViewById(R.id.tv_province);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			District district = mDistricts.get(position);
			viewHolder.tvDistrict.setText(district.getName());
			return convertView;
		}
	}

	/**
	 * Stored as the row view's tag so getView can reach the name TextView without searching the
	 * layout again.
	 */
	class ViewHolder {
		public TextView tvDistrict;
	}
}
