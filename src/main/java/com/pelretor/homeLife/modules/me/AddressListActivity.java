/*
 * Shows the signed-in user's addresses in two lists, one for the village stored as current and one
 * for all other villages. The user can delete an address, or, when the screen is launched for
 * selection, pick one and return it as the activity result. On every resume the user is fetched
 * again by token and cached in preferences. initView then rebuilds both lists, and initAuthData
 * lays authorization status over them from a second request. Results from launched activities
 * rebuild the lists from the cached user in place. Each row's key button opens the door, shows a
 * rejection reason or starts a key application, depending on the door key status.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.data.VillageAuthUser;
import com.pelretor.homeLife.data.VillageDoorValidate;
import com.pelretor.homeLife.data.VillageDoorValidateStatus;
import com.pelretor.homeLife.data.VillageInfo;
import com.pelretor.homeLife.datareturn.UserReturn;
import com.pelretor.homeLife.datareturn.VillageAuthUserReturn;
import com.pelretor.homeLife.datareturn.VillageDoorValidateReturn;
import com.pelretor.homeLife.datareturn.VillageReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.EventManager;
import com.pelretor.util.GsonUtil;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

public class AddressListActivity extends
		NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

	/**
	 * Both lists stay null until the first user response reaches initView, so every listener that
	 * touches them depends on that call having run.
	 */
	private ListView m_lvAddressCurrent;
	private ListView m_lvAddressOther;

	/**
	 * Each adapter holds these exact list instances. Changes made in place followed by
	 * notifyDataSetChanged update the screen, while initView swaps in new lists together with new
	 * adapters.
	 */
	private List<VillageAddressInfo> m_addressesOther;
	private List<VillageAddressInfo> m_addressesCurrent;
	private AddressAdapter m_adapterCurrent;
	private AddressAdapter m_adapterOther;

	private static final String INTENT_NEED_SELECT = "intent_need_select";
	private static final String INTENT_NEED_TOAST = "intent_need_toast";
	private static final String INTENT_ADDRESS = "intent_address";
	private TextView m_tvCurrent;
	private TextView m_tvOther;
	private ImageView m_ivImage;
	private Village m_currentVillage;
	/**
	 * Set by addToList when an address in the current village has an ACTIVE door key. It is also
	 * set after the no-key toast and is never reset, so that toast appears at most once per
	 * activity instance even though initView runs on every resume.
	 */
	private boolean hasKey;
	private User m_user;

	/**
	 * needSelect turns row clicks into "return this address" instead of long-press delete, and
	 * needShowToast enables the no-key toast. A null requestCode falls back to the fixed code
	 * 33806.
	 */
	public static void launchMe(Activity fromActivity,
			Integer requestCode, boolean needSelect ,boolean needShowToast) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, AddressListActivity.class);
		intent.putExtra(INTENT_NEED_SELECT, needSelect);
		intent.putExtra(INTENT_NEED_TOAST, needShowToast);

		fromActivity.startActivityForResult(
				intent,
				requestCode == null ? 33806
						: requestCode.intValue());
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_address_list2;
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

	public AddressListActivity() {

		// Registered but empty; layout-time setup happens in initView instead, once user data
		// arrives.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender,
					final StateEventArgs<Bundle> args) {

			}
		});

		// Each resume refetches the user, so returning from another screen always rebuilds both
		// lists from fresh server data.
		forResume().add(this, new ActivityCommonEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				initUserData();
			}
		});

		// Rebuilds the lists from the user cached in preferences rather than from the network,
		// clearing the existing lists in place so the adapters already bound to them stay valid.
		registerResultHandler(this, new ActivityResultHandlerListenerBase(
				null, -1) {
			@Override
			protected void handleActivityResult(IActivityExtender activity,
					int requestCode, int resultCode, Intent data) {
				m_user = AppApplication.getInstance().getCenters()
						.getPreferenceCenter().getUserInfoFromSharePre();
				// A null list means no user response has reached initView yet, so the views and
				// adapters used below do not exist.
				if (m_addressesCurrent == null) {
					return;
				}
				// At least one address may now exist, so the empty-state image is hidden here; the
				// header visibility below is decided from the rebuilt lists.
				m_ivImage.setVisibility(View.GONE);
				if (m_addressesCurrent.size() > 0) {
					m_addressesCurrent.clear();
				}
				if (m_addressesOther.size() > 0) {
					m_addressesOther.clear();
				}
				if (m_user.getPropertyUserProfile() != null) {
					for (VillageInfo i : m_user.getPropertyUserProfile()
							.getVillageInfoList()) {
						if (m_currentVillage.getId().equals(i.getVillageId())) {
							addToList(i, m_addressesCurrent);
						} else {
							addToList(i, m_addressesOther);
						}
					}
				}
				m_adapterCurrent.notifyDataSetChanged();
				if (m_addressesCurrent.size() > 0) {
					m_tvCurrent.setVisibility(View.VISIBLE);
				}else{
					m_tvCurrent.setVisibility(View.GONE);
				}
				m_adapterOther.notifyDataSetChanged();
				if (m_addressesOther.size() > 0) {
					m_tvOther.setVisibility(View.VISIBLE);
				}else{
					m_tvOther.setVisibility(View.GONE);
				}

				// The rebuilt rows are new objects without status, so authorization status has to
				// be fetched and applied again.
				initAuthData();
			}

		});
	}

	/**
	 * Sends the stored token in the query with an empty JSON body. On success the returned user
	 * replaces the cached one before the view is built.
	 */
	private void initUserData() {
		OkHttpClientManager.postAsyn(
				"http://service.example/efamilySvc/gwn/s/user/token?token="
						+ AppApplication
								.getInstance()
								.getCenters()
								.getPreferenceCenter()
								.getUserTokenFromSharePre(), "{}",
				new OkHttpClientManager.ResultCallback<UserReturn>() {

					@Override
					public void onResponse(UserReturn response) {
						m_user = response.getUser();
						AppApplication.getInstance().getCenters()
								.getPreferenceCenter()
								.setUserInfoToSharePre(m_user);
						// initView must come first: initAuthData iterates the two lists that
						// initView creates.
						initView();
						initAuthData();
					}

					@Override
					public void onError(Request request, Exception e) {

					}
				});
	}

	/**
	 * Fetches every authorization record for the token and, when code is 1, copies each record's
	 * status onto matching rows in both lists. A record with a village address matches rows by
	 * village address id; a record without one matches by plain address text. For example, a
	 * record with villageAddressId "A7" marks every row whose VillageAddress id is "A7" with that
	 * record's status.
	 */
	protected void initAuthData() {
		OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/villageAuthUser/getAll"
				+ String.format(
						"?token=%s",
						AppApplication
								.getInstance()
								.getCenters()
								.getPreferenceCenter().getUserTokenFromSharePre()),
				"{}", new OkHttpClientManager.ResultCallback<VillageAuthUserReturn>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(VillageAuthUserReturn response) {
						if (response.getCode() == 1) {
							for (VillageAuthUser user : response
									.getAuthUserList()) {
								if (user.getVillageAddress() != null) {
									for (VillageAddressInfo info : m_addressesCurrent) {
										if (info.getVillageAddress() != null
												&& info.getVillageAddress()
														.getId()
														.equals(user
																.getVillageAddressId())) {
											info.setStatus(user.getStatus());
										}
									}
									for (VillageAddressInfo info : m_addressesOther) {
										if (info.getVillageAddress() != null
												&& info.getVillageAddress()
														.getId()
														.equals(user
																.getVillageAddressId())) {
											info.setStatus(user.getStatus());
										}
									}
								} else {
									for (VillageAddressInfo info : m_addressesCurrent) {
										if (info.getAddress() != null
												&& info.getAddress().equals(
														user.getAddress())) {
											info.setStatus(user.getStatus());
										}
									}
									for (VillageAddressInfo info : m_addressesOther) {
										if (info.getAddress() != null
												&& info.getAddress().equals(
														user.getAddress())) {
											info.setStatus(user.getStatus());
										}
									}
								}
							}
							m_adapterCurrent.notifyDataSetChanged();
							m_adapterOther.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Builds one row per address of a village. The structured VillageAddressList wins; the plain
	 * string list is used only when the structured list is null or empty. Plain-string rows get no
	 * VillageAddress and no door-function flag, so the adapter hides their key button.
	 */
	private void addToList(VillageInfo i, List<VillageAddressInfo> list) {
		if (i.getVillageAddressList() != null
				&& i.getVillageAddressList().size() > 0) {
			for (VillageAddress address : i.getVillageAddressList()) {
				VillageAddressInfo info = new VillageAddressInfo(
						address, i.getVillageName());
				info.setVillageId(i.getVillageId());
				info.setHasDoorOpenFunc(i.getHasDoorOpenFunc());
				list.add(info);
				// Only addresses whose own village id is the current village can set hasKey.
				if (address.getVillageId().equals(m_currentVillage.getId())) {
					if (address.getDoorKeyStatus() != null
							&& address.getDoorKeyStatus().equals(
									VillageDoorValidateStatus.ACTIVE)) {
						hasKey = true;
					}
				}
			}
		} else if (i.getAddressList() != null && i.getAddressList().size() > 0) {
			for (String address : i.getAddressList()) {
				VillageAddressInfo info = new VillageAddressInfo(
						address, i.getVillageName());
				info.setVillageId(i.getVillageId());
				list.add(info);
			}
		}

	}

	/**
	 * Reads the current village from preferences, splits the user's villages into the two lists by
	 * comparing village ids, then binds fresh adapters and picks the click mode from the launch
	 * intent.
	 */
	protected void initView() {
		m_currentVillage = AppApplication.getInstance().getCenters()
				.getPreferenceCenter().getCurrentVillageInfoFromSharePre();
		m_addressesCurrent = new ArrayList<VillageAddressInfo>();
		m_addressesOther = new ArrayList<VillageAddressInfo>();
		if (m_user.getPropertyUserProfile() != null) {
			for (VillageInfo i : m_user.getPropertyUserProfile()
					.getVillageInfoList()) {

				if (m_currentVillage.getId().equals(i.getVillageId())) {
					addToList(i, m_addressesCurrent);
				} else {
					addToList(i, m_addressesOther);
				}
			}
		}
		// Shown only when the caller asked for it and no ACTIVE key was found while building the
		// lists.
		if (getIntent().getBooleanExtra(INTENT_NEED_TOAST, false) && !hasKey) {
			Behaviors.toastMessage(getActivity(), "您还没有钥匙,请申请钥匙", null);
			hasKey = true;
		}

		m_ivImage = (ImageView) findViewById(R.id.iv_bg);
		m_lvAddressCurrent = (ListView) findViewById(R.id.lv_address_current);
		m_lvAddressOther = (ListView) findViewById(R.id.lv_address_other);
		m_tvCurrent = (TextView) findViewById(R.id.tv_current);
		m_tvOther = (TextView) findViewById(R.id.tv_other);

		m_adapterCurrent = new AddressAdapter(m_addressesCurrent);
		m_adapterOther = new AddressAdapter(m_addressesOther);

		m_lvAddressCurrent.setAdapter(m_adapterCurrent);
		m_lvAddressOther.setAdapter(m_adapterOther);
		if (m_addressesCurrent.size() == 0) {
			m_tvCurrent.setVisibility(View.GONE);
		}
		if (m_addressesOther.size() == 0) {
			m_tvOther.setVisibility(View.GONE);
		}
		// The empty-state image appears only when both lists are empty. Each header is hidden
		// separately when its own list is empty.
		if (m_addressesCurrent.size() == 0 && m_addressesOther.size() == 0) {
			m_ivImage.setVisibility(View.VISIBLE);
		}
		// In manage mode a long press offers deletion. In select mode a single tap returns the
		// tapped row and finishes.
		if (!getIntent().getBooleanExtra(INTENT_NEED_SELECT, false)) {
			m_lvAddressCurrent
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							showDeleteDialog(position, m_addressesCurrent,
									m_adapterCurrent);
							return true;
						}
					});
			m_lvAddressOther
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							showDeleteDialog(position, m_addressesOther,
									m_adapterOther);
							return true;
						}
					});
		} else {
			m_lvAddressOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent data = new Intent();
					// putExtra needs a Serializable here, so VillageAddressInfo must implement it
					// or this cast throws ClassCastException.
					data.putExtra(INTENT_ADDRESS,
							(Serializable) m_addressesOther.get(position));
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			});
			m_lvAddressCurrent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent data = new Intent();
					data.putExtra(INTENT_ADDRESS, (Serializable) m_addressesCurrent
							.get(position));
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			});
		}
	}

	/**
	 * Only the positive button triggers deleteAddress; the negative button just dismisses the
	 * dialog.
	 */
	protected void showDeleteDialog(final int position,
			final List<VillageAddressInfo> list, final AddressAdapter adapter) {
		new AlertDialog.Builder(this)
				.setMessage("是否删除该地址？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteAddress(position, list, adapter);
							}
						}).setNegativeButton("取消", null).show();

	}

	/**
	 * Removes the chosen address from the in-memory user profile, then saves the whole user to the
	 * server. The visible row is removed only when the save returns code 1. The row can hold
	 * either a structured VillageAddress or a plain address string, and the matching profile list
	 * is searched for it.
	 */
	protected void deleteAddress(final int position,
			final List<VillageAddressInfo> list, final AddressAdapter adapter) {
		VillageAddress villageAddress = null;
		String address = null;
		if (list.get(position).getVillageAddress() == null) {
			address = list.get(position).getAddress();
		} else {
			villageAddress = list.get(position).getVillageAddress();
		}
		for (VillageInfo i : m_user.getPropertyUserProfile()
				.getVillageInfoList()) {
			// Every village is scanned, and remove is called on each village's list; on a village
			// that does not hold the address, remove finds no equal element and changes nothing.
			if (villageAddress != null && i.getVillageAddressList() != null) {
				for (VillageAddress info : i.getVillageAddressList()) {
					if (villageAddress.equals(info)) {
						villageAddress = info;
					}
				}
				i.getVillageAddressList().remove(villageAddress);
			} else if (address != null && i.getAddressList() != null) {
				for (String info : i.getAddressList()) {
					if (address.equals(info)) {
						address = info;
					}
				}
				i.getAddressList().remove(address);
			}

		}

		OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/user/save"
				+ String.format(
						"?token=%s",
						AppApplication
								.getInstance()
								.getCenters()
								.getPreferenceCenter().getUserTokenFromSharePre()),
				GsonUtil.toJson(m_user), new OkHttpClientManager.ResultCallback<UserReturn>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(UserReturn response) {
						if (response.getCode() == 1) {
							AppApplication
									.getInstance()
									.getCenters()
									.getPreferenceCenter()
									.setUserInfoToSharePre(response.getUser());
							// Removes by the position captured when the dialog opened, from
							// whichever list that row came from.
							list.remove(position);
							if (m_addressesCurrent.size() == 0) {
								m_tvCurrent.setVisibility(View.GONE);
							}
							if (m_addressesOther.size() == 0) {
								m_tvOther.setVisibility(View.GONE);
							}
							if (m_addressesOther.size() == 0
									&& m_addressesCurrent.size() == 0) {
								m_ivImage.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();

						}
					}
				});
	}

	/**
	 * The add button opens AddressManageActivity for a result; its return is handled by the result
	 * handler registered in the constructor.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_address:
			AddressManageActivity.launchMe(AddressListActivity.this, null, true,true);
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	private class AddressAdapter extends BaseAdapter {
		private List<VillageAddressInfo> addressInfos;

		public AddressAdapter(List<VillageAddressInfo> addressInfos) {
			this.addressInfos = addressInfos;
		}

		@Override
		public int getCount() {
			return addressInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			final VillageAddressInfo address = addressInfos.get(position);
			// Row views are recycled; the holder saves repeated findViewById lookups on reused
			// views.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(AddressListActivity.this,
						R.layout.listview_item_address, null);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.tv_address);
				viewHolder.villageName = (TextView) convertView
						.findViewById(R.id.tv_village_name);
				viewHolder.status = (ImageView) convertView
						.findViewById(R.id.iv_status);
				viewHolder.apply = (ImageView) convertView
						.findViewById(R.id.tv_apply);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The key button appears only for structured addresses whose door-function flag is
			// nonzero. Its icon and enabled state follow the door key status, and a null status is
			// treated as "can apply".
			if (address.getVillageAddress() != null  && address.getHasDoorOpenFunc()!=0) {
				viewHolder.apply.setVisibility(View.VISIBLE);
				if (address.getVillageAddress().getDoorKeyStatus() != null) {
					switch (address.getVillageAddress().getDoorKeyStatus()) {
					case ACTIVE:
						viewHolder.apply.setImageResource(R.drawable.key_open);
						viewHolder.apply.setEnabled(true);
						viewHolder.apply.setVisibility(View.VISIBLE);
						break;
					case Apply:
						viewHolder.apply.setVisibility(View.GONE);
						viewHolder.apply.setEnabled(false);
						break;
					case New:
						viewHolder.apply.setVisibility(View.VISIBLE);
						viewHolder.apply
								.setImageResource(R.drawable.key_apply);
						viewHolder.apply.setEnabled(true);
						break;
					case REJECT:
						viewHolder.apply
								.setImageResource(R.drawable.key_apply_fail);
						viewHolder.apply.setVisibility(View.VISIBLE);
						viewHolder.apply.setEnabled(true);
						break;
					case DISABLE:
						viewHolder.apply.setImageResource(R.drawable.key_apply);
						viewHolder.apply.setVisibility(View.VISIBLE);
						viewHolder.apply.setEnabled(true);
					default:
						break;
					}
				} else {
					viewHolder.apply.setImageResource(R.drawable.key_apply);
					viewHolder.apply.setVisibility(View.VISIBLE);
					viewHolder.apply.setEnabled(true);
				}
			}else{
				viewHolder.apply.setVisibility(View.GONE);
			}

			// A new listener is set on every bind because it captures this position's address; a
			// recycled view would otherwise act on an old row.
			viewHolder.apply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reachable only while the button is visible, which needs a non-null
					// VillageAddress. ACTIVE posts an open-door event on the default EventBus,
					// REJECT shows the reason, and any other status opens the key application.
					if (address.getVillageAddress().getDoorKeyStatus() != null) {
						switch (address.getVillageAddress().getDoorKeyStatus()) {
						case ACTIVE:
							EventBus.getDefault().post(
									new EventManager(
											EventManager.TYPE_OPEN_DOOR_CLICK,
											address.getVillageAddress()));
							break;
						case REJECT:
							showReason();
							break;
						default:
							KeyApplyActivity.launchMe(getActivity(),null,
									address);
							break;
						}
					} else {
						KeyApplyActivity.launchMe(getActivity(),null, address);
					}

				}

				// Shows the latest rejection reason for this address' key application
				private void showReason() {
					OkHttpClientManager
							.postAsyn(
									"http://service.example/efamilySvc/gwn/s/opendoor/apply/get"
											+ String.format(
													"?token=%s&villageId=%s&building=%s&room=%s&status=%s",
													AppApplication
															.getInstance()
															.getCenters()
															.getPreferenceCenter()
															.getUserTokenFromSharePre(),
													address.getVillageId(),
													address.getVillageAddress()
															.getBuilding(),
													address.getVillageAddress()
															.getRoom(),
													VillageDoorValidateStatus.REJECT),
									"{}",
									new OkHttpClientManager.ResultCallback<VillageDoorValidateReturn>() {

										@Override
										public void onError(Request request,
												Exception e) {
										}

										@Override
										public void onResponse(
												VillageDoorValidateReturn response) {
											if (response.getCode() == 1
													&& response
															.getVillageDoorValidateList() != null
													&& response
															.getVillageDoorValidateList()
															.size() > 0) {
												VillageDoorValidate validate = response
														.getVillageDoorValidateList()
														.get(response
																.getVillageDoorValidateList()
																.size() - 1);
												new AlertDialog.Builder(
														getActivity())
														.setMessage(
																validate.getFailedReason())
														.setNegativeButton(
																"再次申请",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		KeyApplyActivity
																				.launchMe(
																						getActivity(),null,
																						address);
																	}
																}).setPositiveButton("好", null).show();
											}

										}
									});
				}

				// Looks up the village by id and opens the key application only if the first
				// result reports the open-door function as 1; otherwise it shows a toast.
				private void checkHasOpenDoorFunc() {
					OkHttpClientManager.postAsyn(
							"http://service.example/efamilySvc/gwn/village/search?isNearby=0",
							String.format("{\"id\":\"%s\"}",
									address.getVillageId()),
							new OkHttpClientManager.ResultCallback<VillageReturn>() {

								@Override
								public void onError(Request request,
										Exception e) {
									
								}

								@Override
								public void onResponse(VillageReturn response) {
									if (response.getCode() == 1) {
										if (response.getVillageList() != null
												&& (response.getVillageList().size() > 0)
												&& response.getVillageList()
														.get(0)
														.getHasOpenDoorFunc() == 1) {
											KeyApplyActivity
													.launchMe(getActivity(),null,
															address);
										} else {
											Behaviors.toastMessage(
													getActivity(), "该小区暂不支持该功能", null);
										}
									}
								}
							});
				}
			});
			// A plain address is shown as stored. A structured one is shown as village name,
			// building and room joined by spaces.
			if (address.getAddress() != null) {
				viewHolder.address.setText(address.getAddress());
				viewHolder.villageName.setText(address.getVillageName());
			} else if (address.getVillageAddress() != null) {
				viewHolder.address.setText(address.getVillageName() + " "
						+ address.getVillageAddress().getBuilding() + " "
						+ address.getVillageAddress().getRoom());
				viewHolder.villageName.setText(address.getVillageName());
			}
			// A null authorization status shows the failed icon, the same icon as REJECT.
			if (address.getStatus() != null) {
				switch (address.getStatus()) {
				case ACTIVE:
					viewHolder.status.setImageResource(R.drawable.auth_done);
					break;
				case New:
					viewHolder.status.setImageResource(R.drawable.auth_waiting);
					break;
				case REJECT:
					viewHolder.status.setImageResource(R.drawable.auth_failed);
					break;
				default:
					break;
				}
			} else {
				viewHolder.status.setImageResource(R.drawable.auth_failed);
			}

			return convertView;
		}

		class ViewHolder {
			TextView villageName;
			TextView address;
			ImageView status;
			ImageView apply;
		}

	}
}
