/*
 * Lets the user edit an existing delivery address received as the intent extra "userAddress" and
 * posts the edited fields to the update service. onCreate reads the address, and initView fills
 * the form and decides which inputs are live from the address type: AUTH only allows picking a
 * building and room, VILLAGE only free-text detail, and NORMAL also allows re-picking district and
 * street through two child activities whose results come back in onActivityResult. The building
 * and room picker loads the village's addresses, groups them by building and shows two linked
 * wheels in a dialog, with onChanged keeping m_currentVillageAddress in step. Saving validates the
 * form, then doUpdate sends the JSON built by getUserAddress.
 */
package com.pelretor.homeLife.modules.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.City;
import com.pelretor.homeLife.data.District;
import com.pelretor.homeLife.data.Province;
import com.pelretor.homeLife.data.Street;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.UserAddressType;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.datareturn.UserAddressReturn;
import com.pelretor.homeLife.datareturn.VillageAddressReturn;
import com.pelretor.util.GsonUtil;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.pelretor.pickaddress.wheel.widget.views.OnWheelChangedListener;
import com.pelretor.pickaddress.wheel.widget.views.WheelView;
import com.pelretor.pickaddress.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Handles clicks on the form's views and value changes of both picker wheels through the same
 * instance.
 */
public class AddressUpdateActivity extends AppCompatActivity implements View.OnClickListener, OnWheelChangedListener {

	private UserAddress userAddress;

	private ImageView ivMenu;
	private EditText etAddressUserName;
	private EditText etAddressUserTel;
	private LinearLayout llAddressDistrict;
	private LinearLayout llAddressStreet;
	private TextView tvAddressDistrict;
	private TextView tvAddressStreet;
	private TextView tvAddressFloor;
	private EditText etAddressFloor;
	private TextView btnSave;
	/**
	 * Starts as the saved address's district, is replaced by the district picker's result, and is
	 * passed to the street picker under the key "DistrictId".
	 */
	private String districtId;
	/**
	 * One progress dialog field is shared by loading and saving; each init method replaces the
	 * reference, so dissmisDialog closes only the most recently created one.
	 */
	private ProgressDialog pd;
	private AlertDialog m_selectAddressdialog;

	/**
	 * Captured when save is pressed so that getUserAddress, called later from doUpdate, can read
	 * them.
	 */
	private String userName;
	private String userTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_update);
		userAddress = (UserAddress) getIntent().getSerializableExtra("userAddress");
		// The village id drives the building search, and the selected village address starts as
		// the saved one, so an AUTH save without re-picking resends the same building and room.
		m_currentVillage = userAddress.getVillage();
		m_selectedVillageAddress = userAddress.getVillageAddress();
		initView();
	}

	private void initView() {
		ivMenu = (ImageView) findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(this);
		etAddressUserName = (EditText) findViewById(R.id.et_address_user_name);
		etAddressUserTel = (EditText) findViewById(R.id.et_address_user_tel);
		llAddressDistrict = (LinearLayout) findViewById(R.id.ll_address_district);
		llAddressDistrict.setOnClickListener(this);
		llAddressStreet = (LinearLayout) findViewById(R.id.ll_address_street);
		llAddressStreet.setOnClickListener(this);
		tvAddressDistrict = (TextView) findViewById(R.id.tv_address_district);
		tvAddressStreet = (TextView) findViewById(R.id.tv_address_street);
		tvAddressFloor = (TextView) findViewById(R.id.tv_address_floor);
		tvAddressFloor.setOnClickListener(this);
		etAddressFloor = (EditText) findViewById(R.id.et_address_floor);
		btnSave = (TextView) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);

		etAddressUserName.setText(userAddress.getContactPeople());
		etAddressUserTel.setText(userAddress.getContactTel());
		// The saved address must carry province, city, district and street objects, because their
		// names are read here without null checks.
		tvAddressDistrict.setText(userAddress.getProvince().getName() + " " + userAddress.getCity().getName() + " " + userAddress.getDistrict().getName());
		tvAddressStreet.setText(userAddress.getStreet().getName());
		// The enabled flags set in each branch are read again in onClick, so they decide which
		// detail-address checks apply to each type.
		if (userAddress.getType() == UserAddressType.AUTH) {
			llAddressDistrict.setEnabled(false);
			llAddressStreet.setEnabled(false);
			tvAddressFloor.setEnabled(true);
			tvAddressFloor.setVisibility(View.VISIBLE);
			etAddressFloor.setEnabled(false);
			etAddressFloor.setVisibility(View.GONE);
			// Building and room are joined with no separator here, while a new pick in the dialog
			// shows them separated by two spaces.
			tvAddressFloor.setText(userAddress.getVillageAddress().getBuilding() + userAddress.getVillageAddress().getRoom());
		} else if (userAddress.getType() == UserAddressType.VILLAGE) {
			llAddressDistrict.setEnabled(false);
			llAddressStreet.setEnabled(false);
			tvAddressFloor.setEnabled(false);
			tvAddressFloor.setVisibility(View.GONE);
			etAddressFloor.setEnabled(true);
			etAddressFloor.setVisibility(View.VISIBLE);
			etAddressFloor.setText(userAddress.getAddress());
		} else if (userAddress.getType() == UserAddressType.NORMAL) {
			llAddressDistrict.setEnabled(true);
			llAddressStreet.setEnabled(true);
			tvAddressFloor.setEnabled(false);
			tvAddressFloor.setVisibility(View.GONE);
			etAddressFloor.setEnabled(true);
			etAddressFloor.setVisibility(View.VISIBLE);
			etAddressFloor.setText(userAddress.getAddress());
		}
		districtId = userAddress.getDistrictId();

		// These four objects seed the NORMAL payload until a street is picked; the province is
		// reached through the city.
		street = userAddress.getStreet();
		district = userAddress.getDistrict();
		city = userAddress.getCity();
		province = userAddress.getCity().getProvince();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择地区的请求码
		if (resultCode == RESULT_OK && requestCode == 1) {
			tvAddressDistrict.setText(data.getStringExtra("districtName"));
			districtId = data.getStringExtra("districtId");
			tvAddressStreet.setText(null);
			tvAddressStreet.setHint("选择街道");
		}
		// Request code 2 is the street picker; district, city and province are all taken from the
		// returned street's chain so the NORMAL payload agrees with the chosen street.
		if (resultCode == RESULT_OK && requestCode == 2) {
			tvAddressStreet.setText(data.getStringExtra("streetName"));
			street = (Street) data.getSerializableExtra("street");
			district = street.getDistrict();
			city = district.getCity();
			province = district.getCity().getProvince();
		}
	}

	/** 显示加载框 */
	private void initSearchDialog() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载...");
		pd.setCancelable(true);
		pd.show();
	}

	/** 显示保存框 */
	private void initSaveDialog() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在保存...");
		pd.setCancelable(true);
		pd.show();
	}

	/** 取消加载框 */
	private void dissmisDialog() {
		// Works when no dialog was ever created or when it is already closed, so both callbacks
		// can call it freely.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu: // 返回按钮
			finish();
			break;

		case R.id.btn_save: // 保存按钮
			userName = etAddressUserName.getText().toString();
			userTel = etAddressUserTel.getText().toString();
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(userTel)) {
				Toast.makeText(this, "请输入收货人电话", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(tvAddressDistrict.getText().toString())) {
				Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(tvAddressStreet.getText().toString())) {
				Toast.makeText(this, "请选择街道", Toast.LENGTH_SHORT).show();
				break;
			}
			// The floor text view is enabled only for AUTH and the floor edit box only for VILLAGE
			// and NORMAL, so each of these checks applies to one kind of address.
			if (TextUtils.isEmpty(tvAddressFloor.getText().toString()) && tvAddressFloor.isEnabled()) {
				Toast.makeText(this, "请选择详细地址", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(etAddressFloor.getText().toString()) && etAddressFloor.isEnabled()) {
				Toast.makeText(this, "请填写详细地址,不少于5个字", Toast.LENGTH_SHORT).show();
				break;
			}
			// Length counts characters: a 6-character entry passes and a 4-character entry is
			// rejected with the same toast as an empty one.
			if (etAddressFloor.isEnabled() && etAddressFloor.getText().toString().length() < 5) {
				Toast.makeText(this, "请填写详细地址,不少于5个字", Toast.LENGTH_SHORT).show();
				break;
			}
			doUpdate();
			break;

		case R.id.ll_address_district: // 选择地区
			startActivityForResult(new Intent(this, AddressProvinceActivity.class), 1);
			break;

		case R.id.ll_address_street: // 选择街道
			// The street picker needs a district, so an empty district text blocks it.
			if (TextUtils.isEmpty(tvAddressDistrict.getText().toString())) {
				Toast.makeText(this, "请先选择地区", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, AddressStreetActivity.class);
			intent.putExtra("DistrictId", districtId);
			startActivityForResult(intent, 2);
			break;

		case R.id.tv_address_floor: // 详细地址选择
			// The progress dialog shown here is closed by initSelectAddressDialog once the
			// building search has answered.
			initSearchDialog();
			initFloorData();
			break;

		default:
			break;
		}
	}

	/** 修改地址 */
	private void doUpdate() {
		initSaveDialog();
		Log.e("111", "地址修改：" + "http://api.example/efamilySvc/gwn/s/userAddress/update" + String.format("?id=%s", userAddress.getId()));
		Log.e("111", "地址修改body：" + getUserAddress());
		// The token and the address id go in the query string, and the body is the JSON from
		// getUserAddress; a network error only closes the progress dialog.
		OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/userAddress/update" + String.format("?token=%s&id=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), userAddress.getId()),
				getUserAddress(), new OkHttpClientManager.ResultCallback<UserAddressReturn>() {

					@Override
					public void onError(Request request, Exception e) {
						dissmisDialog();
					}

					@Override
					public void onResponse(UserAddressReturn response) {
						// Only code 1 counts as success; any other code leaves the screen as it
						// is.
						if (response.getCode() == 1) {
							dissmisDialog();
							Toast.makeText(AddressUpdateActivity.this, "地址修改成功", Toast.LENGTH_SHORT).show();
							// -1 is the value of RESULT_OK, which tells the calling screen that
							// the address changed.
							setResult(-1);
							finish();
						}
					}
				});
	}

	/**
	 * @return 获取填写的地址
	 */
	private String getUserAddress() {
		// The JSON is assembled by String.format: text fields are inserted as typed between
		// quotes, and object fields are serialized by GsonUtil; null is returned if the type
		// matches none of the three branches.
		String updateJson = null;
		if (userAddress.getType() == UserAddressType.AUTH) {
			// AUTH sends only the contact fields and the selected village address, because its
			// location fields cannot be edited.
			updateJson = String.format("{\"contactPeople\":\"%s\",\"contactTel\":\"%s\",\"villageAddress\":%s}", userName, userTel, GsonUtil.toJson(m_selectedVillageAddress));
		} else if (userAddress.getType() == UserAddressType.VILLAGE) {
			updateJson = String.format("{\"contactPeople\":\"%s\",\"contactTel\":\"%s\",\"address\":\"%s\"}", userName, userTel, etAddressFloor.getText().toString());
		} else if (userAddress.getType() == UserAddressType.NORMAL) {
			updateJson = String.format(
					"{\"contactPeople\":\"%s\",\"contactTel\":\"%s\",\"address\":\"%s\",\"province\":%s,\"city\":%s,\"district\":%s,\"street\":%s,\"provinceId\":\"%s\",\"cityId\":\"%s\",\"districtId\":\"%s\",\"streetId\":\"%s\"}",
					userName, userTel, etAddressFloor.getText().toString(), GsonUtil.toJson(province), GsonUtil.toJson(city), GsonUtil.toJson(district), GsonUtil.toJson(street), province.getId(), city.getId(),
					district.getId(), street.getId());
		}
		return updateJson;
	}

	private String[] m_building;// 楼号
	private WheelView m_buildingWheel;// 楼号Wheel
	private WheelView m_roomWheel;// 门牌号Wheel
	private LinkedHashMap<String, List<VillageAddress>> m_addressMap;// 存储地址
	private List<VillageAddress> m_addressList;
	private String m_currentBuilding;
	private Village m_currentVillage;
	private VillageAddress m_currentVillageAddress;
	private VillageAddress m_selectedVillageAddress;
	private City city;
	private District district;
	private Street street;
	private Province province;

	protected void initFloorData() {
		// The search asks for this village's addresses sorted by building and then room, so each
		// building's list comes out in room order for the room wheel.
		OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/villageAddress/search" + "?sort=building+,room+", String.format("{\"villageId\":\"%s\"}", m_currentVillage.getId()),
				new OkHttpClientManager.ResultCallback<VillageAddressReturn>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(VillageAddressReturn response) {
						m_addressList = response.getAddressList();
						// A LinkedHashMap keeps buildings in first-seen order, which is the order
						// the building wheel shows them.
						m_addressMap = new LinkedHashMap<String, List<VillageAddress>>();
						List<VillageAddress> addresses = new ArrayList<VillageAddress>();
						// Example: A/101, A/102, B/201 becomes {A:[101,102], B:[201]}; a
						// building's first address goes into a fresh list, and a new list is made
						// after each put so no two buildings share one.
						for (int i = 0; i < m_addressList.size(); i++) {
							String building = m_addressList.get(i).getBuilding();
							if (m_addressMap.containsKey(building)) {
								m_addressMap.get(building).add(m_addressList.get(i));
							} else {
								addresses.add(m_addressList.get(i));
								m_addressMap.put(building, addresses);
								addresses = new ArrayList<VillageAddress>();
							}
						}

						// m_building mirrors the map's key order, so wheel index i names the i-th
						// building in the map.
						m_building = new String[m_addressMap.size()];

						Iterator<Map.Entry<String, List<VillageAddress>>> iter = m_addressMap.entrySet().iterator();

						int temp = 0;
						while (iter.hasNext()) {
							Map.Entry<String, List<VillageAddress>> entry = iter.next();
							String key = entry.getKey();
							// Defaults to the first room of the first building, matching where
							// both wheels start.
							if (temp == 0) {
								m_currentVillageAddress = m_addressMap.get(key).get(0);
							}
							m_building[temp] = key;
							temp++;
						}

						initSelectAddressDialog();
					}
				});
	}

	/**
	 * 初始化选择地址弹出框
	 */
	private void initSelectAddressDialog() {

		// An empty search result shows a toast and no dialog.
		if (m_building.length == 0) {
			dissmisDialog();
			Behaviors.toastMessage(getApplicationContext(), "暂无数据", null);
		} else {
			View view = View.inflate(this, R.layout.dialog_choose_building, null);
			m_buildingWheel = (WheelView) view.findViewById(R.id.wheel_building);
			// Passing null rooms puts the adapter into building mode, where it shows the strings
			// in m_building.
			m_buildingWheel.setViewAdapter(new WheelAdapter(AddressUpdateActivity.this, null, m_building));
			m_buildingWheel.addChangingListener(this);
			m_buildingWheel.setVisibleItems(5);

			m_roomWheel = (WheelView) view.findViewById(R.id.wheel_room);
			m_roomWheel.setVisibleItems(5);
			m_roomWheel.addChangingListener(this);

			// Must run after both wheels exist, because it reads the building wheel's position and
			// sets the room wheel's adapter.
			updateRoom();

			m_selectAddressdialog = new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only confirming copies the wheel choice into the selected address;
					// cancelling keeps the previous selection.
					m_selectedVillageAddress = m_currentVillageAddress;
					tvAddressFloor.setText(String.format("%s  %s", m_currentVillageAddress.getBuilding(), m_currentVillageAddress.getRoom()));
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).create();
			m_selectAddressdialog.setView(view);
			m_selectAddressdialog.show();
			dissmisDialog();
		}

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Turning the building wheel rebuilds the room wheel at position 0 and resets the current
		// address to that building's first room; turning the room wheel uses its new index into
		// the current building's list.
		if (wheel == m_buildingWheel) {
			updateRoom();
			if (m_addressMap.size() > 0 && m_addressMap.get(m_currentBuilding).size() > 0) {
				m_currentVillageAddress = m_addressMap.get(m_currentBuilding).get(0);
			}
		} else if (m_addressMap.size() > 0 && m_addressMap.get(m_currentBuilding).size() > 0) {
			m_currentVillageAddress = m_addressMap.get(m_currentBuilding).get(newValue);
		}
	}

	/**
	 * Serves both wheels: with a null room list it shows the building strings, otherwise the room
	 * of each address.
	 */
	private class WheelAdapter extends AbstractWheelTextAdapter {

		private String[] items;
		private List<VillageAddress> rooms;

		protected WheelAdapter(Context context, List<VillageAddress> rooms, String[] items) {
			super(context, R.layout.textview_wheel);
			this.rooms = rooms;
			this.items = items;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			TextView tv = (TextView) super.getItem(index, cachedView, parent);
			if (rooms == null) {
				tv.setText(items[index]);
			} else {
				tv.setText(rooms.get(index).getRoom());
			}
			return tv;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// getItem sets each row's text itself, so this text is not used.
			return null;
		}

		@Override
		public int getItemsCount() {
			return rooms == null ? items.length : rooms.size();
		}

	}

	/**
	 * Maps the building wheel's position to its building name, then installs a new room adapter
	 * for that building and rewinds the room wheel to its first entry.
	 */
	private void updateRoom() {
		int current = m_buildingWheel.getCurrentItem();
		m_currentBuilding = m_building[current];

		List<VillageAddress> rooms = m_addressMap.get(m_currentBuilding);
		if (rooms != null) {
			m_roomWheel.setViewAdapter(new WheelAdapter(AddressUpdateActivity.this, rooms, null));
			m_roomWheel.setCurrentItem(0);
		}
	}

}
