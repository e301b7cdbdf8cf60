/*
 * Lets the user pick or type a home address in the current village, then either hands it back to
 * the caller or saves it to the user's profile on the server. Once the layout is applied, initView
 * reads the stored user and current village. initVillage then resets the selection state and shows
 * either the building/room picker or the free-text panel. For authenticated villages, initData
 * loads the village's addresses, groups them by building and builds a two-wheel dialog whose
 * changes keep m_currentVillageAddress current. In save mode, getUserJson merges the new address
 * into the user and doSave posts it; returning from village selection replaces m_currentVillage
 * and reruns initVillage.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.ActionCategory;
import com.pelretor.homeLife.data.PropertyUserProfile;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.data.VillageInfo;
import com.pelretor.homeLife.datareturn.UserReturn;
import com.pelretor.homeLife.datareturn.VillageAddressReturn;
import com.pelretor.homeLife.modules.homepage.SelectCommunityActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.Collection;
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

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class AddressManageActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener,
		OnWheelChangedListener {

	/**
	 * Passed to SelectCommunityActivity.launchMe when changing village; the chosen Village comes
	 * back through the result handler registered in the constructor.
	 */
	private static final int INTENT_FROM_ADDRESS_MANAGE = 2;
	/**
	 * When this extra is true, the save button posts the address to the server; otherwise the
	 * address text is returned to the caller under INTENT_DATA.
	 */
	private static final String INTENT_IS_SAVE_ADDRESS = "save";
	private static final String INTENT_IS_SHOW_CHANGE_VILLAGE = "change";
	private static final String INTENT_DATA = "data";

	/**
	 * Starts the screen for a result. isFromBuy fills the save flag and isShow decides whether the
	 * change-village icon stays visible; a null requestCode falls back to 33804.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode, boolean isFromBuy, boolean isShow) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, AddressManageActivity.class);
		intent.putExtra(INTENT_IS_SAVE_ADDRESS, isFromBuy);
		intent.putExtra(INTENT_IS_SHOW_CHANGE_VILLAGE, isShow);
		fromActivity.startActivityForResult(intent, requestCode == null ? 33804
				: requestCode.intValue());
	}

	@Override
	public Integer getLayoutResId() {

		return R.layout.activity_address_manage;
	}

	@Override
	public Integer getNameResId() {

		return R.string.title_address_manage;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
		};
	}

	/**
	 * Both listeners are registered in the constructor so they exist before the layout is applied.
	 * initView must run before initVillage, because initVillage reads the views and
	 * m_currentVillage that initView sets.
	 */
	public AddressManageActivity() {
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {

				initView();
				initVillage();
			}
		});

		// Only RESULT_OK results reach this handler. The Village stored under "data" replaces the
		// current one and the screen is rebuilt, which clears any earlier selection or typed
		// address.
		this.registerResultHandler(this, new ActivityResultHandlerListenerBase(null, Activity.RESULT_OK) {
			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {

				m_currentVillage = (Village) data.getSerializableExtra("data");
				initVillage();

			}
		});

	}

	private User m_user;
	private ImageView m_tvChange;
	private Village m_currentVillage;
	/**
	 * Maps each building name to its rooms in server order; insertion order keeps buildings in the
	 * order they first appear, which also fixes the order of m_building.
	 */
	private LinkedHashMap<String, List<VillageAddress>> m_addressMap;
	private List<VillageAddress> m_addressList;
	private EditText m_etAddress;
	private EditText m_etAddressUnauth;
	private WheelView m_buildingWheel;
	private WheelView m_roomWheel;
	private AlertDialog m_selectAddressdialog;
	/**
	 * Building names indexed as the building wheel shows them; null or empty until addresses have
	 * loaded.
	 */
	private String[] m_building;
	private String m_currentBuilding;
	/**
	 * Address that the confirm button writes into m_etAddress and that getUserJson saves; after
	 * loading it starts as the first room of the first building.
	 */
	private VillageAddress m_currentVillageAddress;
	/**
	 * Progress dialog shared by loading and saving, replaced with a new instance for each request.
	 */
	private ProgressDialog dialog;
	private RelativeLayout m_llauth;
	private RelativeLayout m_llunauth;
	private TextView m_tvCurrentVillage;

	/**
	 * Reads the user and current village from preferences and hides the change icon unless the
	 * intent asked to show it (the default is false).
	 */
	protected void initView() {
		m_user = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre();
		m_currentVillage = AppApplication.getInstance().getCenters().getPreferenceCenter()
				.getCurrentVillageInfoFromSharePre();
		m_etAddress = (EditText) findViewById(R.id.et_building);
		m_etAddressUnauth = (EditText) findViewById(R.id.et_address);
		m_llunauth = (RelativeLayout) findViewById(R.id.rl_unauth_village);
		m_llauth = (RelativeLayout) findViewById(R.id.rl_auth_village);
		m_tvCurrentVillage = (TextView) findViewById(R.id.tv_current_village);
		m_tvChange = (ImageView) findViewById(R.id.tv_change_village);
		if (!getIntent().getBooleanExtra(INTENT_IS_SHOW_CHANGE_VILLAGE, false)) {
			m_tvChange.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears all building and room state so nothing from a previous village survives. Then exactly
	 * one panel is shown: value 1 means authenticated and starts the address load, while any other
	 * value shows the free-text panel.
	 */
	private void initVillage() {
		m_tvCurrentVillage.setText(m_currentVillage.getName());
		m_etAddress.setText("");
		m_etAddressUnauth.setText("");
		if (m_addressList != null && m_addressList.size() > 0) {
			m_addressList.clear();
		}
		if (m_addressMap != null && m_addressMap.size() > 0) {
			m_addressMap.clear();
		}
		if (m_building != null && m_building.length > 0) {
			m_building = null;
		}
		if (m_currentVillageAddress != null) {
			m_currentVillageAddress = null;
		}

		initVisibile();
		if (m_currentVillage.getIsAuthentication() == 1) {
			// 已认证
			m_llauth.setVisibility(View.VISIBLE);
			initData();
		} else {
			// 未认证
			m_llunauth.setVisibility(View.VISIBLE);
		}

	}

	private void initVisibile() {
		m_llauth.setVisibility(View.GONE);
		m_llunauth.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// In save mode only one of the two fields has to be non-empty; which field is actually
			// saved is decided later by the village's authentication flag.
			if (getIntent().getBooleanExtra(INTENT_IS_SAVE_ADDRESS, false)) {
				if (TextUtils.isEmpty(m_etAddress.getText().toString())
						&& TextUtils.isEmpty(m_etAddressUnauth.getText().toString())) {
					Behaviors.toastMessage(getApplicationContext(), "地址信息不能为空", null);
					return;
				} else
				// 保存到服务器
				{
					doSave();

				}

			} else if (m_currentVillage.getIsAuthentication() == 1 && !TextUtils.isEmpty(m_etAddress.getText())) {

				Intent data = new Intent();
				data.putExtra(INTENT_DATA, m_currentVillage.getName() + " " + m_etAddress.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			} else if (m_currentVillage.getIsAuthentication() == 0 && !TextUtils.isEmpty(m_etAddressUnauth.getText())) {

				Intent data = new Intent();
				data.putExtra(INTENT_DATA, m_etAddressUnauth.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			} else {
				Behaviors.toastMessage(getApplicationContext(), "地址信息不能为空", null);
			}
			break;
		case R.id.tv_change_village:
			// 切换小区
			SelectCommunityActivity.launchMe(this, null, INTENT_FROM_ADDRESS_MANAGE);
			break;

		// m_selectAddressdialog is built only when m_building is non-empty, so this guard also
		// keeps the show call away from an unset dialog.
		case R.id.rl_choose_building:

			// the building list is only available once the addresses have been loaded
			if (m_building != null && m_building.length > 0) {
				m_selectAddressdialog.show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Before uploading, rejects an address the profile already holds. Unauthenticated mode
	 * compares the typed text with every village's plain address list. Authenticated mode compares
	 * the "building  room" text with stored entries that carry the current village id.
	 */
	private void doSave() {

		if (m_user.getPropertyUserProfile() != null) {
			if (m_user.getPropertyUserProfile().getVillageInfoList() != null
					&& m_user.getPropertyUserProfile().getVillageInfoList().size() > 0) {

				if (m_currentVillage.getIsAuthentication() == 0) {
					for (VillageInfo info : m_user.getPropertyUserProfile().getVillageInfoList()) {
						if (info.getAddressList() != null && info.getAddressList().size() > 0) {
							for (String address : info.getAddressList()) {
								if (m_etAddressUnauth.getText().toString().equals(address)) {
									Behaviors.toastMessage(getApplicationContext(), "该地址已存在", null);
									return;
								}
							}
						}
					}

				} else {
					for (VillageInfo info : m_user.getPropertyUserProfile().getVillageInfoList()) {
						if (info.getVillageAddressList() != null && info.getVillageAddressList().size() > 0) {
							for (VillageAddress address : info.getVillageAddressList()) {
								if (m_etAddress.getText().toString()
										.equals(String.format("%s  %s", address.getBuilding(), address.getRoom()))
										&& m_currentVillage.getId().equals(address.getVillageId())) {
									Behaviors.toastMessage(getApplicationContext(), "该地址已存在", null);
									return;
								}
							}
						}
					}
				}

			}
		}

		// The progress dialog appears before the async post, and both callbacks dismiss it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在保存...");
		showDialog();

		// The stored token is appended as a query parameter. The body is the whole user serialized
		// by getUserJson, which modifies m_user in place before the server answers.
		OkHttpClientManager.postAsyn("http://homelife.example/efamilySvc/gwn/s/user/save"
				+ String.format("?token=%s", AppApplication.getInstance().getCenters().getPreferenceCenter()
						.getUserTokenFromSharePre()), getUserJson(),
				new OkHttpClientManager.ResultCallback<UserReturn>() {

					@Override
					public void onError(Request request, Exception e) {
						dissmisDialog();
						Behaviors.toastMessage(getApplicationContext(), "地址保存失败", null);
					}

					@Override
					public void onResponse(UserReturn response) {
						// Code 1 means success: the returned user replaces the stored one, an
						// add_village_address action is recorded with the text of the field
						// matching the authentication flag, and the screen closes with RESULT_OK
						// and no data.
						if (response.getCode() == 1) {
							dissmisDialog();
							AppApplication.getInstance().getCenters().getPreferenceCenter()
									.setUserInfoToSharePre(response.getUser());
							Behaviors.toastMessage(getApplicationContext(), "地址添加成功！", null);
							if (m_currentVillage.getIsAuthentication() == 0) {
								Collection.getInstance().collectActionByToken(m_currentVillage.getId(),
										ActionCategory.add_village_address, m_etAddressUnauth.getText().toString());

							} else {
								Collection.getInstance().collectActionByToken(m_currentVillage.getId(),
										ActionCategory.add_village_address, m_etAddress.getText().toString());

							}
							setResult(RESULT_OK);
							finish();
						} else {
							dissmisDialog();
							Behaviors.toastMessage(getApplicationContext(), "地址保存失败", null);
						}

					}
				});
	}

	/**
	 * Adds the new address to m_user's profile and serializes the whole user, covering three
	 * cases. If a VillageInfo for the current village id exists, the address is appended to it. If
	 * the list exists without a match, a new VillageInfo is added. If there is no list, a fresh
	 * one is created. Authenticated villages store the VillageAddress and its id, while others
	 * store the typed text in both addressList and address.
	 */
	private String getUserJson() {
		PropertyUserProfile propertyUserProfile;
		if (m_user.getPropertyUserProfile() == null) {
			propertyUserProfile = new PropertyUserProfile();
		} else {
			propertyUserProfile = m_user.getPropertyUserProfile();
		}

		if (propertyUserProfile.getVillageInfoList() != null) {
			List<VillageInfo> villageInfoList = propertyUserProfile.getVillageInfoList();
			for (VillageInfo villageInfo : villageInfoList) {
				// The first match returns immediately, so only one entry per village id is ever
				// updated.
				if (villageInfo.getVillageId().equals(m_currentVillage.getId())) {
					if (m_currentVillage.getIsAuthentication() == 1) {
						List<VillageAddress> villageAddressList;
						if (villageInfo.getVillageAddressList() != null) {
							villageAddressList = villageInfo.getVillageAddressList();
						} else {
							villageAddressList = new ArrayList<VillageAddress>();
						}
						VillageAddress villageAddress = new VillageAddress();
						villageAddress = m_currentVillageAddress;
						villageAddressList.add(villageAddress);
						villageInfo.setVillageAddressList(villageAddressList);
						propertyUserProfile.setVillageInfoList(villageInfoList);
						m_user.setPropertyUserProfile(propertyUserProfile);
						return GsonUtil.toJson(m_user);
					} else {
						List<String> villageAddressList;
						if (villageInfo.getAddressList() != null) {
							villageAddressList = villageInfo.getAddressList();
						} else {
							villageAddressList = new ArrayList<String>();
						}
						villageAddressList.add(m_etAddressUnauth.getText().toString());
						villageInfo.setAddressList(villageAddressList);
						propertyUserProfile.setVillageInfoList(villageInfoList);
						m_user.setPropertyUserProfile(propertyUserProfile);
						return GsonUtil.toJson(m_user);
					}

				}

			}
			// Reached only when no VillageInfo matched the current village id.
			if (m_currentVillage.getIsAuthentication() == 1) {
				List<VillageAddress> villageAddressList = new ArrayList<VillageAddress>();
				VillageAddress villageAddress = new VillageAddress();
				villageAddress = m_currentVillageAddress;
				villageAddressList.add(villageAddress);
				VillageInfo villageInfo = new VillageInfo();
				villageInfo.setVillageAddressList(villageAddressList);
				villageInfo.setVillageId(m_currentVillage.getId());
				villageInfo.setVillageName(m_currentVillage.getName());
				villageInfo.setVillageAddressId(m_currentVillageAddress.getId());
				villageInfoList.add(villageInfo);
				propertyUserProfile.setVillageInfoList(villageInfoList);
				m_user.setPropertyUserProfile(propertyUserProfile);
				return GsonUtil.toJson(m_user);
			} else {
				List<String> villageAddressList = new ArrayList<String>();
				villageAddressList.add(m_etAddressUnauth.getText().toString());
				VillageInfo villageInfo = new VillageInfo();
				villageInfo.setAddressList(villageAddressList);
				villageInfo.setVillageId(m_currentVillage.getId());
				villageInfo.setVillageName(m_currentVillage.getName());
				villageInfo.setAddress(m_etAddressUnauth.getText().toString());
				villageInfoList.add(villageInfo);
				propertyUserProfile.setVillageInfoList(villageInfoList);
				m_user.setPropertyUserProfile(propertyUserProfile);
				return GsonUtil.toJson(m_user);
			}

		} else {
			List<VillageInfo> villageInfoList = new ArrayList<VillageInfo>();
			VillageInfo villageInfo = new VillageInfo();
			villageInfo.setVillageId(m_currentVillage.getId());
			villageInfo.setVillageName(m_currentVillage.getName());
			if (m_currentVillage.getIsAuthentication() == 1) {
				List<VillageAddress> villageAddressList = new ArrayList<VillageAddress>();
				villageAddressList.add(m_currentVillageAddress);
				villageInfo.setVillageAddressList(villageAddressList);
				villageInfo.setVillageAddressId(m_currentVillageAddress.getId());
			} else {
				List<String> villageAddressList = new ArrayList<String>();
				villageAddressList.add(m_etAddressUnauth.getText().toString());
				villageInfo.setAddress(m_etAddressUnauth.getText().toString());
				villageInfo.setAddressList(villageAddressList);
			}

			villageInfoList.add(villageInfo);
			propertyUserProfile.setVillageInfoList(villageInfoList);
			m_user.setPropertyUserProfile(propertyUserProfile);
			return GsonUtil.toJson(m_user);
		}

	}

	/**
	 * Posts a body holding only the village id and asks for results sorted by building, then room;
	 * the callback builds the grouping and the picker dialog.
	 */
	protected void initData() {

		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载...");
		showDialog();
		OkHttpClientManager.postAsyn("http://homelife.example/efamilySvc/gwn/villageAddress/search?sort=building+,room+",
				String.format("{\"villageId\":\"%s\"}", m_currentVillage.getId()),
				new OkHttpClientManager.ResultCallback<VillageAddressReturn>() {

					@Override
					public void onError(Request request, Exception e) {
						dissmisDialog();
						Behaviors.toastMessage(getApplicationContext(), "地址加载失败", null);
					}

					@Override
					public void onResponse(VillageAddressReturn response) {
						// Groups rows by building: a fresh list is stored for a new building, and
						// later rows are appended through a map lookup. For example, rows (1,101),
						// (1,102), (2,201) give {1:[101,102], 2:[201]}.
						m_addressList = response.getAddressList();
						m_addressMap = new LinkedHashMap<String, List<VillageAddress>>();
						List<VillageAddress> addressList = new ArrayList<VillageAddress>();
						for (int i = 0; i < m_addressList.size(); i++) {
							String building = m_addressList.get(i).getBuilding();
							if (m_addressMap.containsKey(building)) {
								m_addressMap.get(building).add(m_addressList.get(i));
							} else {
								addressList.add(m_addressList.get(i));
								m_addressMap.put(building, addressList);
								addressList = new ArrayList<VillageAddress>();
							}
						}

						// Copies the keys into m_building in map order. The first key's first room
						// becomes the default selection, so confirming without turning a wheel
						// still has an address; in the example above m_building is ["1","2"] and
						// the default is room 101.
						m_building = new String[m_addressMap.size()];

						int index = 0;

						Iterator<Map.Entry<String, List<VillageAddress>>> iter = m_addressMap.entrySet().iterator();

						while (iter.hasNext()) {

							Map.Entry<String, List<VillageAddress>> entry = iter.next();

							String key = entry.getKey();

							if (index == 0) {
								m_currentVillageAddress = m_addressMap.get(key).get(0);
							}

							m_building[index] = key;

							index++;

						}
						initSelectAddressDialog();
					}
				});

	}

	/**
	 * The loading dialog is dismissed here in both branches rather than in onResponse. An empty
	 * result shows a toast and leaves m_selectAddressdialog unset. Otherwise both wheels are built
	 * to show five items, updateRoom fills the room wheel for the building at index 0, and the
	 * confirm/cancel dialog is created.
	 */
	private void initSelectAddressDialog() {
		if (m_building.length == 0) {
			dissmisDialog();
			Behaviors.toastMessage(getApplicationContext(), "暂无数据", null);
		} else {
			View dialogView = View.inflate(this, R.layout.dialog_choose_building, null);

			m_buildingWheel = (WheelView) dialogView.findViewById(R.id.wheel_building);
			WheelAdapter buildingAdapter = new WheelAdapter(this, null, m_building);
			m_buildingWheel.setViewAdapter(buildingAdapter);
			m_buildingWheel.addChangingListener(this);
			m_buildingWheel.setVisibleItems(5);

			m_roomWheel = (WheelView) dialogView.findViewById(R.id.wheel_room);
			m_roomWheel.setVisibleItems(5);
			m_roomWheel.addChangingListener(this);

			updateRoom();

			m_selectAddressdialog = new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Writes "building  room" with two spaces; the duplicate check in doSave
					// depends on this exact format.
					m_etAddress.setText(String.format("%s  %s", m_currentVillageAddress.getBuilding(),
							m_currentVillageAddress.getRoom()));
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).create();

			m_selectAddressdialog.setView(dialogView);
			dissmisDialog();
		}

	}

	/**
	 * Turning the building wheel reloads the room wheel and selects the first room of the new
	 * building. Turning the room wheel picks the room at newValue in the current building's list.
	 * m_currentBuilding must already have been set by updateRoom, which is why the building branch
	 * calls it first.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == m_buildingWheel) {
			updateRoom();
			if (m_addressMap.size() > 0)
				if (m_addressMap.get(m_currentBuilding).size() > 0)
					m_currentVillageAddress = m_addressMap.get(m_currentBuilding).get(0);
		} else {
			if (m_addressMap.size() > 0)
				if (m_addressMap.get(m_currentBuilding).size() > 0)
					m_currentVillageAddress = m_addressMap.get(m_currentBuilding).get(newValue);
		}
	}

	/**
	 * Maps the building wheel's position to a name through m_building, then to its rooms through
	 * m_addressMap, and resets the room wheel to the first entry.
	 */
	private void updateRoom() {
		int currentBuilding = m_buildingWheel.getCurrentItem();
		m_currentBuilding = m_building[currentBuilding];
		List<VillageAddress> listRoom = m_addressMap.get(m_currentBuilding);
		if (listRoom != null) {
			WheelAdapter wheelAdapter = new WheelAdapter(AddressManageActivity.this, listRoom, null);
			m_roomWheel.setViewAdapter(wheelAdapter);
			m_roomWheel.setCurrentItem(0);
		}
	}

	/**
	 * One adapter serves both wheels. With rooms null it shows the building names from items;
	 * otherwise it shows each room's getRoom value, and getItemsCount reads items only when rooms
	 * is null.
	 */
	private class WheelAdapter extends AbstractWheelTextAdapter {

		private List<VillageAddress> rooms;
		private String[] items;

		protected WheelAdapter(Context context, List<VillageAddress> rooms, String[] items) {
			super(context, R.layout.textview_wheel);
			this.rooms = rooms;
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return rooms == null ? items.length : rooms.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// The text is set in getItem instead, so this returns null.
			return null;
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

	}

	/**
	 * Both helpers ignore a null dialog and skip the call when it is already in the wanted state,
	 * so repeated show or dismiss calls have no further effect.
	 */
	private void showDialog() {
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	private void dissmisDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
