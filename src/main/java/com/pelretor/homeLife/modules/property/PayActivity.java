/*
 * Runs the property-fee payment screen: it loads the user's addresses, lets the user pick an
 * address and how many billing periods to pay, works out the amount after an optional red-packet
 * bonus and points discount, and hands an order to the payment screen. Setup runs as a chain of
 * asynchronous calls: the address list leads to initAddressData and setDefaultAddress, then
 * setAuth, which starts initMoneyData and checkOrder for the chosen address. The fields allMoney,
 * mBonus and currentPrivilege are shared by the money, bonus, points and order code, and every
 * change of address or period resets the points toggle so the displayed total and the built order
 * agree. Each resume refetches the bills and pending orders. A successful payment result marks the
 * order finished and goes on to the parking-fee check and the bonus screen.
 */
package com.pelretor.homeLife.modules.property;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Bonus;
import com.pelretor.homeLife.data.BonusFromType;
import com.pelretor.homeLife.data.BonusStatus;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.OrderType;
import com.pelretor.homeLife.data.PropertyPayInfo;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.UserAddressType;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.data.VillageFuncItem;
import com.pelretor.homeLife.data.VillageFuncType;
import com.pelretor.homeLife.data.VillagePropertyPayAuthType;
import com.pelretor.homeLife.datareturn.BonusReturn;
import com.pelretor.homeLife.datareturn.OrderReturn;
import com.pelretor.homeLife.datareturn.PayinfoReturn;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.datareturn.UserAddressListReturn;
import com.pelretor.homeLife.datareturn.UserPointsReturn;
import com.pelretor.homeLife.modules.address.AddressAddActivity;
import com.pelretor.homeLife.modules.home.BonusGetActivity;
import com.pelretor.homeLife.modules.home.BonusUseActivity;
import com.pelretor.homeLife.pay.PayEnterActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.Arith;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 缴物业费
 */
public class PayActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {
	
	// 按季付款
	private static final int TYPE_QUARTER = 1;

	// 按月付款
	private static final int TYPE_MONTH = 2;

	private static final String PAY_MODE = "00";

	/**
	 * Passed as the source type to PayEnterActivity and PayHistoryActivity so those screens can
	 * tell the request came from this page.
	 */
	private static final int TYPE_FROM_PAY = 0x01;

	private TextView m_tvPayAll;

	/**
	 * Set after creation and cleared by the first order search that returns code 1, so that search
	 * does not pop the pending-order dialog; later resume searches do.
	 */
	private boolean fromCreate;// 是否刚创建页面
	private TextView m_tvPayStart;
	private TextView m_tvPayEnd;
	private TextView m_tvPayProperty;
	private TextView m_tvName;
	/**
	 * Display strings for the address picker, index-aligned with m_addressList, plus one final
	 * entry that opens the add-address screen.
	 */
	private String m_address[];
	/**
	 * Unpaid bills for the current address, sorted by year and then period, so index 0 is always
	 * the oldest bill.
	 */
	private List<PropertyPayInfo> m_payInfos;
	/**
	 * The bills from index 0 up to tempWhich, which are the ones put into the order.
	 */
	private List<PropertyPayInfo> m_selectPayInfos;
	private VillagePropertyPayAuthType type;
	private boolean isAuthed;
	/**
	 * Addresses usable for payment; after initAddressData it is index-aligned with m_addressList
	 * and m_address, so a picker index selects all three.
	 */
	private List<UserAddress> mUserAddresses;
	private ProgressDialog dialog;
	/**
	 * Appended to and never cleared in initAddressData, which is why the add-address result
	 * handler clears it before reloading.
	 */
	private List<VillageAddress> m_addressList;
	private ImageButton m_btnKnow;
	private EditText m_etAddress;
	private OrderInfo m_order;
	/**
	 * False when the server reports an existing order for this address; doPay then shows the
	 * pending-order dialog instead of creating a new order.
	 */
	private boolean canPay;
	/**
	 * Index of the last period chosen; periods 0..tempWhich are paid together. It is reset to 0 on
	 * address change and after a successful payment.
	 */
	private int tempWhich;
	private RelativeLayout m_rlGuide;
	/**
	 * Id returned by the add-address screen, used to find that newly added address in the next
	 * address load.
	 */
	private String userAddressId;
	private RelativeLayout mRlBonus;
	private TextView m_tvBonus;
	private Bonus mBonus;
	/**
	 * Sum of the selected bills before any bonus or points; the bonus and points rules all compare
	 * against it.
	 */
	private double allMoney;
	/**
	 * Same sum as allMoney, kept for the property-fee line of the screen.
	 */
	private double propertyMoney;
	private AlertDialog alertDialog;

	private Button mBtnPay;
	private RelativeLayout m_rlUserPoints;
	private TextView m_tvUserPoints;
	private ToggleButton m_btnToggle;
	/**
	 * Points balance from the server; 0 until the request answers or if it fails.
	 */
	private int totalPoints;
	/**
	 * Money taken off by points, already floored to two decimals; 0 whenever the toggle is off.
	 */
	private double currentPrivilege;
	private Village village;
	private VillageAddress m_currentVillageAddress;
	/**
	 * Index into mUserAddresses of the chosen address, used to read its village id in every bill
	 * and order search.
	 */
	private int currentUddressPos;
	private String villageName;
	private User m_user;

	/**
	 * Starts this screen for a result, using request code 33504 when the caller passes null.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, PayActivity.class);
		fromActivity.startActivityForResult(intent,
				requestCode == null ? 33504 : requestCode);
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_pay;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_pay;
	}

	/**
	 * Adds a header item that opens the payment history; the click listener is set on the
	 * container layout, so the whole area responds.
	 */
	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
			@Override
			public View createRightNavigation(FrameLayout layout) {
				TextView ret = (TextView) getInflater().inflate(R.layout.text_history_query, layout, false);
				ret.setText(PayActivity.this.getResources().getString(R.string.text_pay_history));
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PayHistoryActivity.launchMe(PayActivity.this, null, 1);
					}
				});
				return ret;
			}
		};
	}

	public PayActivity() {
		// Runs once the layout is applied: the address request is asynchronous, so its callback
		// finds the views that initView looks up right after it.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
				initUserAddress(true);
				initAuth();
				initView();
				fromCreate = true;
			}
		});

		// On every resume the points discount is dropped and bills are reloaded with needInitBonus
		// false, so a chosen bonus is only checked again, not replaced.
		forResume().add(this, new ActivityCommonEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
					MobclickAgent.onPageStart(getClass().getName());
					MobclickAgent.onResume(PayActivity.this);
					m_btnToggle.toggleOff();
					m_tvUserPoints.setText("未使用");
					// 初始化物业缴费数据
					if (isHaveAddress()) {
						// Reloads bills only when an address exists; the order search below also
						// needs a selected village address.
						initMoneyData(false);
						if (m_currentVillageAddress != null) {
							OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/propertyPayOrder/search"
									+ String.format("?token=%s&villageId=%s&villageAddressId=%s",
											AppApplication.getInstance().getCenters().getPreferenceCenter()
													.getUserTokenFromSharePre(), mUserAddresses.get(currentUddressPos)
													.getVillageId(), m_currentVillageAddress.getId()), "{}",
									new OkHttpClientManager.ResultCallback<OrderReturn>() {
										@Override
										public void onError(Request request, Exception e) {

										}

										@Override
										public void onResponse(OrderReturn response) {
											Log.e("111", "物业缴费账单："
													+ "http://api.example/efamilySvc/gwn/s/propertyPayOrder/search"
													+ String.format("?villageId=%s&villageAddressId=%s",
															mUserAddresses.get(currentUddressPos).getVillageId(),
															m_currentVillageAddress.getId()));
											// Any order in the list means an unpaid order already
											// exists for this address, so canPay turns false and
											// further payment goes through the pending-order
											// dialog.
											if (response.getCode() == 1) {
												if (response.getOrderInfoList() != null
														&& response.getOrderInfoList().size() > 0) {
													canPay = false;
												} else {
													canPay = true;
												}
												if (!canPay) {
													// Skips the dialog on the first search after
													// creation, and drops the bonus so the shown total
													// goes back to allMoney.
													if (!fromCreate) {
														showPayDialog();
														mBonus = null;
														m_tvBonus.setText("未使用");
														m_tvPayAll.setText("¥ " + allMoney);
													}
												}
												fromCreate = false;
											}
										}
									});
						}
					}
			}
		});

		forPause().add(this, new ActivityCommonEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				MobclickAgent.onPageEnd(getClass().getName());
				MobclickAgent.onPause(PayActivity.this);
			}
		});

		forDestroy().add(this, new ActivityCommonEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				dissmisDialog();
			}
		});

		// Handles OK results for every request code; the address and bonus screens have their own
		// handlers, so their codes return early here.
		registerResultHandler(this, new ActivityResultHandlerListenerBase(null,Activity.RESULT_OK) {
			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode,
					Intent data) {
				m_btnToggle.toggleOff();
				m_tvUserPoints.setText("未使用");
				// 33804 is the add-address request and 33905 the bonus-selection request.
				if (requestCode == 33804 || requestCode == 33905) {
					return;
				}
				if (data == null) {
					return;
				}
				// The payment screen sends back the order and a result string compared, ignoring
				// case, with R_SUCCESS, R_FALL and R_CANCEL.
				m_order = (OrderInfo) data.getExtras().getSerializable("order");
				String str = data.getExtras().getString("pay_result");
					// On success the order is marked FINISH, the period choice resets to the first
					// bill, and the parking-fee check runs, which may lead on to the bonus screen.
					if (str.equalsIgnoreCase(R_SUCCESS)) {
						updateOrderInfo("FINISH");
						tempWhich = 0;
						Log.e("111", "查询车位费啦");
						initParkingMoneyData();
						return;
					} else if (str.equalsIgnoreCase(R_FALL)) {
						updateOrderInfo("FAILED");
						return;
					} else if (str.equalsIgnoreCase(R_CANCEL)) {
						// A cancelled payment leaves the order as NEW; canPay false makes the next
						// pay press show the pending-order dialog.
						updateOrderInfo("NEW");
						canPay = false;
						return;
					}
				
			}
		});

		// After an address is added, both address lists are emptied and reloaded with isCurrent
		// false, so the list keeps server order and the first address becomes the default.
		registerResultHandler(this, new ActivityResultHandlerListenerBase(33804,Activity.RESULT_OK) {
			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode,
					Intent data) {
				m_btnToggle.toggleOff();
				m_tvUserPoints.setText("未使用");
				if (mUserAddresses != null && mUserAddresses.size() > 0) {
					mUserAddresses.clear();
				}
				if (m_addressList != null && m_addressList.size() > 0) {
					m_addressList.clear();
				}
				userAddressId = data.getStringExtra("userAddressId");
				initUserAddress(false);
			}
		});

		// Result of the bonus screen: a returned bonus is applied to the total; no data means the
		// user cleared the bonus.
		registerResultHandler(this, new ActivityResultHandlerListenerBase(33905,Activity.RESULT_OK) {
			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode,
					Intent data) {
				m_btnToggle.toggleOff();
				m_tvUserPoints.setText("未使用");
				if (data != null) {
					mBonus = (Bonus) data.getSerializableExtra("bonus");
					m_tvBonus.setText(String.format("%.2f元红包", mBonus.getAmount()));
					// Example: allMoney 300 and a 20.00 bonus show ¥ 280.0.
					m_tvPayAll.setText("¥ " + Arith.sub(allMoney, mBonus.getAmount()));
				} else {
					mBonus = null;
					m_tvBonus.setText("未使用");
					m_tvPayAll.setText("¥ " + allMoney);
				}
			}
		});
	}

	/**
	 * Payment result strings matched against the pay_result extra.
	 */
	protected static final String R_SUCCESS = "success";
	protected static final String R_FALL = "fall";
	protected static final String R_CANCEL = "cancel";

	/**
	 * Sends the new status and the order's pay type for m_order; the response is not looked at, so
	 * the screen never waits on it.
	 */
	protected void updateOrderInfo(String status) {
		OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/productOrder/update" + String.format("?token=%s&id=%s",
				AppApplication.getInstance().getCenters().getPreferenceCenter()
				.getUserTokenFromSharePre(), m_order.getId()),
				String.format("{\"status\":\"%s\",\"payType\":\"%s\"}", status, m_order.getPayType().toString()),
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
					}
				});
	}

	private void initAuth() {
		// Reads the auth rule of the village in preferences; a missing value counts as NoAuth, so
		// the pay button then pays directly.
		type = AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getPropertyPayAuthType();
		if (type == null) {
			type = VillagePropertyPayAuthType.NoAuth;
		}
	}

	/**
	 * Looks up views, sets up the points toggle, the user's name, the bonus row and the no-address
	 * dialog; it must run before any callback that touches these views.
	 */
	protected void initView() {
		villageName = AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getName();
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载...");
		mBtnPay = (Button) findViewById(R.id.btn_pay_submit);
		m_tvBonus = (TextView) findViewById(R.id.tv_pay_red_packets);
		// Created empty here so getOrderInfo has a list even before bills load.
		m_selectPayInfos = new ArrayList<>();
		mRlBonus = (RelativeLayout) findViewById(R.id.rl_red_packets);
		m_etAddress = (EditText) findViewById(R.id.et_pay_address);
		m_tvPayProperty = (TextView) findViewById(R.id.tv_pay_item_money);
		m_tvPayEnd = (TextView) findViewById(R.id.et_pay_end);
		m_tvPayStart = (TextView) findViewById(R.id.tv_pay_start);
		m_tvPayAll = (TextView) findViewById(R.id.tv_pay_all);
		m_tvName = (TextView) findViewById(R.id.tv_pay_name);

		// 是否使用积分
		initUserPoints();
		// The points balance request is started just above; the toggle only reads totalPoints when
		// switched on.
		m_rlUserPoints = (RelativeLayout) findViewById(R.id.rl_user_points);
		m_tvUserPoints = (TextView) findViewById(R.id.tv_pay_user_points);
		m_btnToggle = (ToggleButton) findViewById(R.id.toggle_btn);
		// Computes the points discount when switched on; off restores the total with only the
		// bonus applied.
		m_btnToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// Points are refused when the balance is zero or when the amount left to pay is 1
				// or less.
				if (on) {
					// 用户积分抵用费率
					if (totalPoints == 0) {
						currentPrivilege = 0;
						m_tvUserPoints.setText("暂无可用积分");
						return;
					}
					// 控制支付总额
					if (allMoney <= 1) {
						m_tvUserPoints.setText("不可低于1元");
						return;
					}
					// 可减免的费用
					Log.e("111", "village.getPointsUserPercent()" + village.getPointsUserPercent());
					// With a bonus, the discount is a percentage of the amount after the bonus.
					// Example: allMoney 300, bonus 20, percent 10 gives 28.0; 1500 points are
					// worth 15, so 15 is used.
					if (mBonus != null) {
						if(Arith.sub(allMoney, mBonus.getAmount()) <= 1){
							m_tvUserPoints.setText("不可低于1元");
							return;
						}
						// getPointsUserPercent is a whole percent, hence the division by 100.
						double privilegeBonus = Arith.mul(Arith.sub(allMoney, mBonus.getAmount()),
								village.getPointsUserPercent()) / 100;
						Log.e("111", "privilegeBonus:" + privilegeBonus);
						// 100 points count as one unit of money; the smaller of the points value
						// and the allowed discount is used.
						if (Arith.div(totalPoints, 100) < privilegeBonus) {
							currentPrivilege = Arith.div(totalPoints, 100);
						} else {
							// Floors to at most two decimals with no grouping so parseDouble can
							// read it back; example 28.456 becomes 28.45.
							DecimalFormat formater = new DecimalFormat();
					        formater.setMaximumFractionDigits(2);
					        formater.setGroupingSize(0);
					        formater.setRoundingMode(RoundingMode.FLOOR);
							currentPrivilege = Double.parseDouble(formater.format(privilegeBonus));
						}
						m_tvUserPoints.setText("可抵用" + currentPrivilege + "元");
						m_tvPayAll.setText("¥ " + Arith.sub(Arith.sub(allMoney, mBonus.getAmount()), currentPrivilege));
						return;
					}
					// 可减免的费用
					double privilegeNoBonus = Arith.mul(allMoney, village.getPointsUserPercent()) / 100;
					Log.e("111", "privilegeNoBonus:" + privilegeNoBonus);
					// Without a bonus the percentage applies to allMoney. Example: allMoney 200
					// and percent 10 allow 20; 3000 points are worth 30, so the floored 20 is
					// used.
					if (Arith.div(totalPoints, 100) < privilegeNoBonus) {
						currentPrivilege = Arith.div(totalPoints, 100);
					} else {
						DecimalFormat formater = new DecimalFormat();
				        formater.setMaximumFractionDigits(2);
				        formater.setGroupingSize(0);
				        formater.setRoundingMode(RoundingMode.FLOOR);
						currentPrivilege = Double.parseDouble(formater.format(privilegeNoBonus));
					}
					m_tvUserPoints.setText("可抵用" + currentPrivilege + "元");
					m_tvPayAll.setText("¥ " + Arith.sub(allMoney, currentPrivilege));
				}
				// Switching off clears the discount so getOrderInfo adds no points to the order.
				if (!on) {
					m_tvUserPoints.setText("未使用");
					currentPrivilege = 0;
					if (mBonus != null) {
						m_tvPayAll.setText("¥ " + Arith.sub(allMoney, mBonus.getAmount()));
					} else {
						m_tvPayAll.setText("¥ " + allMoney);
					}
				}
			}
		});
		
		m_user = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre();
		// Shows the real name, or the nickname when the real name is empty; nothing is shown when
		// there is no profile.
		if (m_user.getUserProfile() != null) {
			if (TextUtils.isEmpty(m_user.getUserProfile().getRealname())) {
				m_tvName.setText(m_user.getUserProfile().getNickname());
			} else {
				m_tvName.setText(m_user.getUserProfile().getRealname());
			}
		}
		
		m_tvPayEnd.setOnClickListener(this);
		m_etAddress.setOnClickListener(this);
		m_addressList = new ArrayList<VillageAddress>();
		// The bonus row appears only when the preference marks bonuses allowed for property
		// payment.
		if (AppApplication.getInstance().getCenters().getPreferenceCenter()
				.getBonusAllow(BonusFromType.PropertyPay.toString()) == 1) {
			mRlBonus.setVisibility(View.VISIBLE);
		} else {
			mRlBonus.setVisibility(View.GONE);
		}
		// Built once and reused; confirming opens the add-address screen with request code 33804,
		// whose result reloads the addresses.
		alertDialog = new AlertDialog.Builder(this).setMessage("暂无地址,是否前去设置?").setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(PayActivity.this, AddressAddActivity.class);
						intent.putExtra("FormType", "formPay");
						startActivityForResult(intent, 33804);
					}
				}).create();
	}
	
	/**
	 * Stores the points balance for the toggle; on error it is 0, which makes the toggle say no
	 * points are available.
	 */
	private void initUserPoints() {
		OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/userPoints/get"
				+ String.format("?token=%s", AppApplication.getInstance().getCenters()
						.getPreferenceCenter().getUserTokenFromSharePre()), "{}",
				new OkHttpClientManager.ResultCallback<UserPointsReturn>() {
					@Override
					public void onError(Request request, Exception e) {
						totalPoints = 0;
					}

					@Override
					public void onResponse(UserPointsReturn response) {
						if (response.getCode() == 1) {
							totalPoints = response.getPoints();
						}
					}
				});
	}

	/**
	 * Checks isShowing so repeated clicks do not stack the same dialog.
	 */
	private void doSelectAddressDialog() {
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	private void showDialog() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	private void dissmisDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// 初始化用户地址
	private void initUserAddress(final boolean isCurrent) {
		// Loads the user's addresses and keeps those usable for payment; isCurrent true moves the
		// current village's addresses to the front.
		OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/userAddress/get" + String.format(
				"?token=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()),
				"{}", new OkHttpClientManager.ResultCallback<UserAddressListReturn>() {
					@Override
					public void onError(Request request, Exception e) {
						dissmisDialog();
					}

					@Override
					public void onResponse(UserAddressListReturn response) {
						if (response.getCode() == 1) {
							dissmisDialog();
							// Replaced on every successful load; the loading dialog is closed on
							// success or error.
							mUserAddresses = new ArrayList<UserAddress>();
							if (response.getUserAddressList() != null && response.getUserAddressList().size() > 0) {
								for (UserAddress userAddress : response.getUserAddressList()) {
									// AUTH addresses are kept. Only the newly added address,
									// matched by userAddressId, is checked for other types.
									if (userAddress.getType() == UserAddressType.AUTH) {
										mUserAddresses.add(userAddress);
									} else if (userAddress.getType() == UserAddressType.VILLAGE) {
										// For a new VILLAGE address, a village offering the
										// PropertyPay_FFT function leads to the other payment
										// screen and the load stops; otherwise a toast says the
										// village is not authenticated.
										if (userAddress.getId().equals(userAddressId)) {
											List<VillageFuncItem> items = userAddress.getVillage().getFuncList();
											for (int i = 0; i < items.size(); i++) {
												// Confirming opens FuFeiTongActivity and closes this
												// screen; cancelling also closes it.
												if (VillageFuncType.PropertyPay_FFT.equals(items.get(i).getType())) {
													Behaviors.confirmMessage(PayActivity.this, "是否进入付费通物业缴费?", null,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog,
																		int which) {
																	startActivity(new Intent(PayActivity.this,
																			FuFeiTongActivity.class));
																	finish();
																}
															}, new DialogInterface.OnCancelListener() {
																@Override
																public void onCancel(DialogInterface dialog) {
																	dialog.dismiss();
																	finish();
																}
															});
													return;
												}
											}
											Behaviors.toastLongMessage(getApplicationContext(), "该小区尚未认证 无法进行缴费",
													null);
										}
									} else {
										// A new address of any other type is not supported, so the
										// screen closes.
										if (userAddress.getId().equals(userAddressId)) {
											Behaviors.toastMessage(getApplicationContext(), "你所添加的小区暂不支持本功能",
													null);
											finish();
											return;
										}
									}
								}

								// Stores how many addresses were kept before the null filter in
								// initAddressData runs.
								AppApplication.getInstance().getCenters().getPreferenceCenter()
										.setVillageListSize(mUserAddresses.size());

								if (isHaveAddress()) {
									// Stable split: addresses in the current village name come
									// first, the rest follow, each group in server order, so index
									// 0 is the current village when it has one.
									if (isCurrent) {
										List<UserAddress> mAuserAddresses = new ArrayList<UserAddress>();
										List<UserAddress> mBuserAddresses = new ArrayList<UserAddress>();
										for (UserAddress address : mUserAddresses) {
											if (address.getVillage().getName().equals(villageName)) {
												mAuserAddresses.add(address);
											} else {
												mBuserAddresses.add(address);
											}
										}
										mUserAddresses.clear();
										mUserAddresses.addAll(mAuserAddresses);
										mUserAddresses.addAll(mBuserAddresses);
									}
									// The first address's village decides whether the points row
									// is shown; the picker changes it later.
									village = mUserAddresses.get(0).getVillage();
									if (village.getEnabledUserPoints() == 1) {
										m_rlUserPoints.setVisibility(View.VISIBLE);
									} else {
										m_rlUserPoints.setVisibility(View.GONE);
									}
									// Selection starts at the first address; initAddressData then
									// sets up the picker and the default address, and
									// initPaySearch checks for pending orders.
									currentUddressPos = 0;
									initAddressData();
									initPaySearch();
								}
							}
						}
					}
				});
	}

	/**
	 * Searches existing orders for the current address to set canPay; runs after the address load.
	 */
	protected void initPaySearch() {
		if (m_currentVillageAddress != null) {
			OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/propertyPayOrder/search"
					+ String.format("?token=%s&villageId=%s&villageAddressId=%s",
							AppApplication.getInstance().getCenters().getPreferenceCenter()
									.getUserTokenFromSharePre(), mUserAddresses.get(currentUddressPos)
									.getVillageId(), m_currentVillageAddress.getId()), "{}",
					new OkHttpClientManager.ResultCallback<OrderReturn>() {
						@Override
						public void onError(Request request, Exception e) {

						}

						@Override
						public void onResponse(OrderReturn response) {
							Log.e("111", "物业缴费账单："
									+ "http://api.example/efamilySvc/gwn/s/propertyPayOrder/search"
									+ String.format("?villageId=%s&villageAddressId=%s",
											mUserAddresses.get(currentUddressPos).getVillageId(),
											m_currentVillageAddress.getId()));
							if (response.getCode() == 1) {
								// Here fromCreate is cleared as soon as an order is found, before
								// the dialog check.
								if (response.getOrderInfoList() != null && response.getOrderInfoList().size() > 0) {
									canPay = false;
									fromCreate = false;
								} else {
									canPay = true;
								}
								// Shows the pending-order dialog and drops the bonus unless this
								// is the first search after creation.
								if (!canPay) {
									if (!fromCreate) {
										showPayDialog();
										mBonus = null;
										m_tvBonus.setText("未使用");
										m_tvPayAll.setText("¥ " + allMoney);
									}
								}
								fromCreate = false;
							}
						}
					});
		}
	}

	/**
	 * True only when the address list has been loaded and holds at least one entry.
	 */
	private boolean isHaveAddress() {
		return mUserAddresses != null && mUserAddresses.size() > 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_pay_address:
			// The picker needs both lists filled; otherwise the stored count is set to 0 and the
			// add-address prompt appears.
			if (isHaveAddress() && m_addressList.size() > 0) {
				showSelectAddressDialog();
			} else {
				AppApplication.getInstance().getCenters().getPreferenceCenter().setVillageListSize(0);
				doSelectAddressDialog();
			}
			break;
		case R.id.et_pay_end:
			showSelectMonthDialog();
			break;
		case R.id.rl_red_packets:
			// Opens bonus selection with the current amount and bonus; the result comes back on
			// request 33905.
			BonusUseActivity.launchMe(getActivity(), null, allMoney, mBonus);
			break;
		case R.id.btn_pay_submit:
			// The pay button checks the village auth rule: AuthName asks for a name, AuthNameTel
			// for name and phone, until the address is verified.
			switch (type) {
			case AuthName:
				if (!isAuthed) {
					showAuthDialog(false);
				} else {
					doPay();
				}
				break;
			case AuthNameTel:
				if (!isAuthed) {
					showAuthDialog(true);
				} else {
					doPay();
				}
				break;
			case NoAuth:
				doPay();
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Collects name, and phone when needTel, for the current village address and sends them for
	 * validation with its building and room.
	 */
	private void showAuthDialog(final boolean needTel) {
		View view = View.inflate(getActivity(), R.layout.edittext_name_dialog, null);
		final EditText name = (EditText) view.findViewById(R.id.et_name);
		final EditText tel = (EditText) view.findViewById(R.id.et_tel);
		if (!needTel) {
			tel.setVisibility(View.GONE);
		}
		// The confirm label is on the negative button, which sends the request; the positive
		// button only closes.
		new AlertDialog.Builder(getActivity()).setView(view).setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String formate;
						if (!needTel) {
							formate = String
									.format("{\"villageId\":\"%s\",\"building\":\"%s\",\"room\":\"%s\",\"name\":\"%s\"}",
											m_currentVillageAddress.getVillageId(),
											m_currentVillageAddress.getBuilding(), m_currentVillageAddress.getRoom(),
											name.getText().toString());
						} else {
							formate = String
									.format("{\"villageId\":\"%s\",\"building\":\"%s\",\"room\":\"%s\",\"name\":\"%s\",\"tel\":\"%s\"}",
											m_currentVillageAddress.getVillageId(),
											m_currentVillageAddress.getBuilding(), m_currentVillageAddress.getRoom(),
											name.getText().toString(), tel.getText().toString());
						}
						// On code 1 the auth flag is stored per village address, bills reload with
						// a fresh bonus and orders are checked; other codes show a failure toast.
						OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/propertyPay/validate"
								+ String.format("?token=%s", AppApplication.getInstance().getCenters()
										.getPreferenceCenter().getUserTokenFromSharePre()), formate,
								new OkHttpClientManager.ResultCallback<Return>() {
									@Override
									public void onError(Request request, Exception e) {

									}

									@Override
									public void onResponse(Return response) {
										// Hides the keyboard left open by the dialog before
										// updating the screen.
										InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
										if (response.getCode() == 1) {
											isAuthed = true;
											AppApplication
													.getInstance()
													.getCenters()
													.getPreferenceCenter()
													.setPropertyPayAuth(m_currentVillageAddress.getId(), true);
											initMoneyData(true);
											checkOrder();
										} else {
											Behaviors.toastMessage(getActivity(), "认证失败", null);
											return;
										}
										mBtnPay.setText("立即付费");
									}
								});
					}
				}).show();
	}

	/**
	 * Builds the order and opens the payment screen, whose result returns through the generic
	 * handler.
	 */
	private void doPay() {
		if (!canPay) {
			showPayDialog();
		} else {
			// Stops when no bills are loaded, since the order would hold no periods.
			if (m_payInfos == null || m_payInfos.size() == 0) {
				Behaviors.toastMessage(getApplicationContext(), "暂无支付信息", null);
				return;
			}
			MobclickAgent.onEvent(getApplicationContext(), "ConfirmPayment");
			PayEnterActivity.launchMe(getActivity(), null, getOrderInfo(), TYPE_FROM_PAY);
		}
	}

	/**
	 * Like initPaySearch, but tells whether the pending order belongs to this user: their own
	 * leads to payment, another user's shows a refusal.
	 */
	private void checkOrder() {
		if (m_currentVillageAddress != null) {
			OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/propertyPayOrder/search"
					+ String.format("?token=%s&villageId=%s&villageAddressId=%s",
							AppApplication.getInstance().getCenters().getPreferenceCenter()
									.getUserTokenFromSharePre(), mUserAddresses.get(currentUddressPos)
									.getVillageId(), m_currentVillageAddress.getId()), "{}",
					new OkHttpClientManager.ResultCallback<OrderReturn>() {
						@Override
						public void onError(Request request, Exception e) {

						}

						@Override
						public void onResponse(OrderReturn response) {
							if (response.getCode() == 1) {
								if (response.getOrderInfoList() != null && response.getOrderInfoList().size() > 0) {
									canPay = false;
									// Only the first order in the list is compared with the stored
									// user id.
									if (response.getOrderInfoList()
											.get(0)
											.getUserId()
											.equals(AppApplication.getInstance().getCenters().getPreferenceCenter()
													.getUserInfoFromSharePre().getId())) {
										showPayDialog();
									} else {
										showOtherPayDialog();
									}
								} else {
									canPay = true;
								}
							}
						}
					});
		}
	}

	/**
	 * Offers to pay the pending order through the payment history screen, which receives
	 * TYPE_FROM_PAY.
	 */
	protected void showPayDialog() {
		new AlertDialog.Builder(this).setMessage("如24小时内未付款，该笔物业费订单将自动取消").setNegativeButton("取消", null)
				.setPositiveButton("支付", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PayHistoryActivity.launchMe(getActivity(), null, TYPE_FROM_PAY, true);
					}
				}).show();
	}

	protected void showOtherPayDialog() {
		new AlertDialog.Builder(this).setMessage("其他用户已创建该房间物业费订单  您不能支付").setNegativeButton("确定", null).show();
	}

	/**
	 * Picks the best bonus automatically; does nothing when the preference disallows bonuses for
	 * property payment.
	 */
	private void initBonusData() {
		if (AppApplication.getInstance().getCenters().getPreferenceCenter()
				.getBonusAllow(BonusFromType.PropertyPay.toString()) == 0) {
			return;
		}
		OkHttpClientManager.postAsyn(
				"http://api.example/efamilySvc/gwn/s/bonus/searchByOwn"
						+ "?token=" + AppApplication.getInstance().getCenters().getPreferenceCenter()
								.getUserTokenFromSharePre(), "{}", new OkHttpClientManager.ResultCallback<BonusReturn>() {
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(BonusReturn response) {

						if (response.getCode() == 1
								&& response.getBonusList() != null && response.getBonusList().size() > 0) {
							// Sorts by amount, largest first; equal amounts put the earlier end
							// time first.
							Collections.sort(response.getBonusList(), new Comparator<Bonus>() {
								@Override
								public int compare(Bonus lhs, Bonus rhs) {
									double temp = Arith.sub(lhs.getAmount(), rhs.getAmount());
									return temp < 0 ? 1 : (temp == 0 ? (int) (lhs.getEndTime() - rhs.getEndTime()) : -1);
								}
							});

							mBonus = null;
							// Takes the first Active bonus whose use threshold is within allMoney
							// and whose amount is below it, which is the largest usable one.
							// Example: allMoney 150 skips a 200 bonus and takes a 50 bonus with
							// threshold 100, showing ¥ 100.0.
							for (Bonus bonus : response.getBonusList()) {
								if (bonus.getStatus().equals(BonusStatus.Active)
										&& bonus.getUseFullAmount() <= allMoney && bonus.getAmount() < allMoney) {
									mBonus = bonus;
									m_tvBonus.setText(String.format("%.2f元红包", mBonus.getAmount()));
									m_tvPayAll.setText("¥ " + Arith.sub(allMoney, mBonus.getAmount()));
									break;
								}
							}
							if (mBonus == null) {
								m_tvBonus.setText("未使用");
							}
						} else {
							mBonus = null;
							m_tvBonus.setText("未使用");
						}
					}
				});
	}

	/**
	 * Builds the picker from the loaded addresses; entries without a village or village address
	 * are removed from mUserAddresses too, so both lists keep the same indices.
	 */
	private void initAddressData() {
		List<String> addressStrings = new ArrayList<String>();
		List<UserAddress> kept = new ArrayList<UserAddress>();
		for (UserAddress userAddress : mUserAddresses) {
			// Skipping here instead of dropping later keeps index i in m_address, m_addressList
			// and mUserAddresses pointing at the same address.
			if (userAddress.getVillageAddress() == null || userAddress.getVillage() == null) {
				continue;
			}
			addressStrings.add(userAddress.getVillage().getName() + " " + userAddress.getVillageAddress().getBuilding()
					+ " " + userAddress.getVillageAddress().getRoom());
			m_addressList.add(userAddress.getVillageAddress());
			kept.add(userAddress);
		}
		mUserAddresses.clear();
		mUserAddresses.addAll(kept);
		// One slot longer than the address count; the last slot holds the add-new-address entry
		// the picker checks for.
		m_address = new String[addressStrings.size() + 1];
		for (int i = 0; i < addressStrings.size(); i++) {
			m_address[i] = addressStrings.get(i);
		}
		m_address[m_address.length - 1] = "是否设置新的物业缴费地址";

		if (m_addressList.size() > 0) {
			setDefaultAddress();
		}
	}

	/**
	 * Selects index 0 in the field and as the current address, resets the period choice, then
	 * applies the auth rule.
	 */
	private void setDefaultAddress() {
		m_etAddress.setText(m_address[0]);
		m_currentVillageAddress = m_addressList.get(0);
		tempWhich = 0;
		setAuth();
	}

	/**
	 * With an auth rule, bills load only once the address has a stored auth flag; otherwise the
	 * amounts are cleared and the button asks for authentication.
	 */
	private void setAuth() {
		// For NoAuth, bills load with a fresh bonus and the order check runs straight away.
		if (!type.equals(VillagePropertyPayAuthType.NoAuth)) {
			isAuthed = AppApplication.getInstance()
					.getCenters().getPreferenceCenter()
					.getPropertyPayAuth(m_currentVillageAddress.getId());
			if (isAuthed) {
				mBtnPay.setText("立即付费");
				initMoneyData(true);
				checkOrder();
			} else {
				clearMoneyData();
				mBtnPay.setText("认 证");
			}
		} else {
			mBtnPay.setText("立即付费");
			initMoneyData(true);
			checkOrder();
		}
	}

	/**
	 * Clears period and amount labels; allMoney and the bill list are left as they are.
	 */
	private void clearMoneyData() {
		m_tvPayStart.setText("");
		m_tvPayEnd.setText("");
		m_tvPayAll.setText("¥ 0.0");
		m_tvPayProperty.setText("¥ 0.0");
	}

	/**
	 * Picker over m_address: the last entry opens the add-address screen, any other index switches
	 * the current address.
	 */
	private void showSelectAddressDialog() {
		new AlertDialog.Builder(this).setItems(m_address, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The last index is the extra entry added in initAddressData.
				if (which == m_address.length - 1) {
					Intent intent = new Intent(PayActivity.this, AddressAddActivity.class);
					intent.putExtra("FormType", "formPay");
					startActivityForResult(intent, 33804);
				} else {
					Log.e("111", "enableUserPoints:" + mUserAddresses.get(which).getVillage().getEnabledUserPoints());
					village = mUserAddresses.get(which).getVillage();
					if (mUserAddresses.get(which).getVillage().getEnabledUserPoints() == 1) {
						m_rlUserPoints.setVisibility(View.VISIBLE);
					} else {
						m_rlUserPoints.setVisibility(View.GONE);
					}
					// Switching address drops the points discount and takes the new village's
					// points setting before the bills reload.
					m_btnToggle.setToggleOff();
					currentPrivilege = 0;
					m_tvUserPoints.setText("未使用");
					m_etAddress.setText(m_address[which]);
					m_currentVillageAddress = m_addressList.get(which);
					// The same index selects the village id for searches, because the lists share
					// indices.
					currentUddressPos = which;
					tempWhich = 0;
					setAuth();
				}
			}
		}).show();
	}

	/**
	 * Amount to pay is allMoney less the bonus and the points discount. Example: 300 with a 20
	 * bonus and 15 in points gives 265.
	 */
	private OrderInfo getOrderInfo() {
		OrderInfo info = new OrderInfo();
		info.setAddress(m_etAddress.getText().toString());
		info.setType(OrderType.Property);
		if (mBonus != null) {
			// The bonus id list holds the single chosen bonus and its amount is recorded apart
			// from the cost.
			if (currentPrivilege != 0) {
				double tempMoney = Arith.sub(allMoney, mBonus.getAmount());
				info.setProductTotalCost(Arith.sub(tempMoney, currentPrivilege));
			} else {
				info.setProductTotalCost(Arith.sub(allMoney, mBonus.getAmount()));
			}
			List<String> list = new ArrayList<String>();
			list.add(mBonus.getId());
			info.setBonusIdList(list);
			info.setBonusTotalAmount(mBonus.getAmount());
		} else {
			if (currentPrivilege != 0) {
				info.setProductTotalCost(Arith.sub(allMoney, currentPrivilege));
			} else {
				info.setProductTotalCost(allMoney);
			}
		}
		// The bills paid are the selected periods; the points discount is recorded even when it is
		// 0.
		info.setPropertyPayInfo(m_selectPayInfos);
		info.setPointsTotalAmount(currentPrivilege);
		return info;
	}

	/**
	 * Lets the user pick the last period to pay; bills from the oldest up to the choice are paid
	 * together.
	 */
	private void showSelectMonthDialog() {
		if (TextUtils.isEmpty(m_etAddress.getText().toString())) {
			Behaviors.toastMessage(getApplicationContext(), "请先选择地址", null);
			return;
		}
		if (m_payInfos == null || m_payInfos.size() <= 0) {
			return;
		}
		// The label format, months or quarters, follows the first bill's pay time type; any other
		// type leaves the labels null.
		final String period[] = new String[m_payInfos.size()];
		if (m_payInfos.get(0).getPayTimeType() == TYPE_MONTH) {
			for (int i = 0; i < m_payInfos.size(); i++) {
				period[i] = String.format("%d年    %d月", m_payInfos.get(i).getPayYear(), m_payInfos.get(i).getPeriod());
			}
		} else if (m_payInfos.get(0).getPayTimeType() == TYPE_QUARTER) {
			for (int i = 0; i < m_payInfos.size(); i++) {
				period[i] = String
						.format("%d年    %d季度", m_payInfos.get(i).getPayYear(), m_payInfos.get(i).getPeriod());
			}
		}
		new AlertDialog.Builder(this).setItems(period, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Choosing a period drops the points discount, because the total changes.
				tempWhich = which;
				m_btnToggle.setToggleOff();
				currentPrivilege = 0;
				m_tvUserPoints.setText("未使用");
				m_tvPayEnd.setText(period[which]);
				propertyMoney = 0;
				allMoney = 0;
				if (m_selectPayInfos.size() > 0) {
					m_selectPayInfos.clear();
				}
				// Sums bills 0..which. Example: costs 100, 100 and 120 with which 2 give 320.
				for (int i = 0; i < which + 1; i++) {
					propertyMoney = Arith.add(propertyMoney, m_payInfos.get(i).getManageCost());
					m_selectPayInfos.add(m_payInfos.get(i));
				}
				allMoney = propertyMoney;
				// A bonus equal to or above the new total is dropped; otherwise it stays and the
				// total is shown less the bonus.
				if (mBonus != null) {
					if (allMoney <= mBonus.getAmount()) {
						mBonus = null;
						m_tvBonus.setText("未使用");
						m_tvPayAll.setText("¥ " + allMoney);
					} else {
						m_tvBonus.setText(String.format("%.2f元红包", mBonus.getAmount()));
						m_tvPayAll.setText("¥ " + Arith.sub(allMoney, mBonus.getAmount()));
					}
				} else {
					m_tvPayAll.setText("¥ " + String.valueOf(allMoney));
				}
				m_tvPayProperty.setText("¥ " + String.valueOf(propertyMoney));
			}
		}).show();
	}

	/**
	 * Loads the unpaid (New) bills of the current address, sorts them, sums periods 0..tempWhich
	 * and fills the labels; needInitBonus true picks a fresh bonus, false only checks the one
	 * held.
	 */
	protected void initMoneyData(final boolean needInitBonus) {
		if (m_currentVillageAddress != null) {
			showDialog();
			Log.e("111", "初始化物业缴费信息:" + "http://api.example/efamilySvc/gwn/s/propertyPayInfo/search");
			Log.e("111",
					"初始化物业缴费body："
							+ String.format(
									"{\"villageId\":\"%s\",\"villageAddressId\":\"%s\",\"status\":\"New\"}",
									mUserAddresses.get(currentUddressPos).getVillageId(),
									m_currentVillageAddress.getId()));
			OkHttpClientManager.postAsyn(
					"http://api.example/efamilySvc/gwn/s/propertyPayInfo/search"
							+ "?token="
							+ AppApplication.getInstance().getCenters().getPreferenceCenter()
									.getUserTokenFromSharePre(), String
							.format("{\"villageId\":\"%s\",\"villageAddressId\":\"%s\",\"status\":\"New\"}",
									mUserAddresses.get(currentUddressPos).getVillageId(),
									m_currentVillageAddress.getId()), new OkHttpClientManager.ResultCallback<PayinfoReturn>() {
						@Override
						public void onError(Request request, Exception e) {
							Behaviors.toastMessage(getApplicationContext(), "网络错误", null);
							dissmisDialog();
						}

						@Override
						public void onResponse(PayinfoReturn response) {

							if (response.getCode() == 1
									&& response.getPayInfoList().size() > 0) {
								m_payInfos = response.getPayInfoList();
								// Two stable sorts: first by period, then by year, so bills end up
								// ordered by year and by period within a year, e.g. 2-year bills
								// 1, 3 and 3-year bill 1.
								Collections.sort(m_payInfos, new Comparator<PropertyPayInfo>() {
									@Override
									public int compare(PropertyPayInfo lhs, PropertyPayInfo rhs) {
										return lhs.getPeriod() - rhs.getPeriod();
									}
								});
								Collections.sort(m_payInfos, new Comparator<PropertyPayInfo>() {
									@Override
									public int compare(PropertyPayInfo lhs, PropertyPayInfo rhs) {
										return lhs.getPayYear() - rhs.getPayYear();
									}
								});
								// Replaced rather than cleared, giving the order a new selection
								// list.
								m_selectPayInfos = new ArrayList<PropertyPayInfo>();
								propertyMoney = 0;
								allMoney = 0;
								// tempWhich must be a valid index into the new list; it is 0 after
								// an address change or a successful payment.
								for (int i = 0; i < tempWhich + 1; i++) {
									propertyMoney = Arith.add(propertyMoney, m_payInfos.get(i).getManageCost());
									m_selectPayInfos.add(m_payInfos.get(i));
								}
								allMoney = propertyMoney;
								m_tvPayProperty.setText("¥ " + String.valueOf(propertyMoney));
								m_tvPayAll.setText("¥ " + String.valueOf(allMoney));
								// Start shows the oldest bill and end the chosen last bill, in
								// months or quarters as the bill type says.
								if (m_payInfos.get(tempWhich).getPayTimeType() == TYPE_MONTH) {
									m_tvPayEnd.setText(String.format("%d年    %d月", m_payInfos.get(tempWhich)
											.getPayYear(), m_payInfos.get(tempWhich).getPeriod()));
									m_tvPayStart.setText(String.format("%d年    %d月", m_payInfos.get(0).getPayYear(),
											m_payInfos.get(0).getPeriod()));
								} else if (m_payInfos.get(tempWhich).getPayTimeType() == TYPE_QUARTER) {
									m_tvPayEnd.setText(String.format("%d年    %d季度", m_payInfos.get(tempWhich)
											.getPayYear(), m_payInfos.get(tempWhich).getPeriod()));
									m_tvPayStart.setText(String.format("%d年    %d季度", m_payInfos.get(0).getPayYear(),
											m_payInfos.get(0).getPeriod()));
								}
								// When the bonus is kept, one no longer below the new total is
								// dropped, as in the period picker.
								if (needInitBonus) {
									initBonusData();
								} else {
									if (mBonus != null) {
										if (allMoney <= mBonus.getAmount()) {
											mBonus = null;
											m_tvBonus.setText("未使用");
											m_tvPayAll.setText("¥ " + allMoney);
										} else {
											m_tvBonus.setText(String.format("%.2f元红包", mBonus.getAmount()));
											m_tvPayAll.setText("¥ " + Arith.sub(allMoney, mBonus.getAmount()));
										}
									}
								}

							} else {
								// With no bills, the totals, bonus and points row are cleared so
								// an earlier address's amounts are not shown.
								Behaviors.toastMessage(getApplicationContext(), "暂无物业费信息", null);
								if (m_payInfos != null && m_payInfos.size() > 0) {
									m_payInfos.clear();
								}
								allMoney = 0;
								m_rlUserPoints.setVisibility(View.GONE);
								m_tvPayAll.setText("¥  0.0");
								m_tvPayProperty.setText("¥  0.0");
								m_tvPayStart.setText("");
								m_tvPayEnd.setText("");
								mBonus = null;
								m_tvBonus.setText("未使用");
							}
							// Closes the loading dialog opened at the start for every response
							// code.
							dissmisDialog();
						}
					});
		}

	}

	/**
	 * Runs after a successful payment: asks for unpaid parking bills of the same address before
	 * offering the bonus screen.
	 */
	protected void initParkingMoneyData() {
		if (m_currentVillageAddress != null) {
			Log.e("111",
					"车位费信息url:"
							+ "http://api.example/efamilySvc/gwn/s/searchParkingPayInfo");
			Log.e("111",
					"车位费信息body："
							+ String.format("{\"villageId\":\"%s\",\"villageAddressId\":\"%s\"}",
									mUserAddresses.get(currentUddressPos).getVillageId(),
									m_currentVillageAddress.getId()));
			OkHttpClientManager.postAsyn(
					"http://api.example/efamilySvc/gwn/s/searchParkingPayInfo"
							+ "?token="
							+ AppApplication.getInstance().getCenters().getPreferenceCenter()
									.getUserTokenFromSharePre(), String
							.format("{\"villageId\":\"%s\",\"villageAddressId\":\"%s\"}", mUserAddresses
									.get(currentUddressPos).getVillageId(), m_currentVillageAddress.getId()),
					new OkHttpClientManager.ResultCallback<PayinfoReturn>() {
						@Override
						public void onError(Request request, Exception e) {
							Behaviors.toastMessage(getApplicationContext(), "网络错误", null);
						}

						@Override
						public void onResponse(PayinfoReturn response) {
							if (response.getCode() == 1) {
								// Unpaid parking bills lead to a dialog with the server's message;
								// confirming opens the parking payment screen and the bonus screen
								// is skipped.
								if (response.getPayInfoList() != null && response.getPayInfoList().size() > 0) {
									new AlertDialog.Builder(PayActivity.this).setTitle("提示")
											.setMessage(response.getMsg())
											.setNegativeButton("取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
												}
											}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Log.e("111", "车位费未缴，去缴物业费");
													// This screen stays open under the parking payment
													// screen.
													startActivity(new Intent(PayActivity.this, ParkingPayActivity.class));
												}
											}).show();
								} else {
									intentBonus();
								}
							} else {
								intentBonus();
							}
						}
					});
		}
	}

	/**
	 * Opens the bonus-claim screen for the current village only when the stored village info has
	 * the property-pay bonus function.
	 */
	private void intentBonus() {
		if (AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getHasPropertyPayBonusFunc() == 1) {
			BonusGetActivity.launchMe(getActivity(), null, BonusFromType.PropertyPay, AppApplication.getInstance().getCenters()
					.getPreferenceCenter().getCurrentVillageInfoFromSharePre().getId());
		}
	}
}
