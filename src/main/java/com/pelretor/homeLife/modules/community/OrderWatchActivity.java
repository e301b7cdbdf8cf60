/*
 * Shows one order's details and keeps its payment status in step with the server. The order
 * arrives as an intent extra set by launchMe. After the layout is applied, initView reads the
 * extras and finds the views, then setView fills them. When the screen was opened from the order
 * detail, setView does not paint the status itself: updateOrderInfo posts the current status and
 * paints it when the response arrives. A result coming back from the payment screen replaces
 * m_order, adjusts its status and goes through updateOrderInfo again. Back navigation from the
 * header or the back key goes through doBack. getProduct and updateProduct form a separate chain
 * that raises a product's group head count by one.
 */
package com.pelretor.homeLife.modules.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.BonusFromType;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.OrderProductInfo;
import com.pelretor.homeLife.data.OrderStatus;
import com.pelretor.homeLife.data.OrderType;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.datareturn.ProductReturn;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.modules.home.BonusGetActivity;
import com.pelretor.homeLife.pay.PayEnterActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.Arith;
import com.pelretor.util.DensityUtils;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * m_order is shared by the UI code and every network callback, and each callback reads it as it
 * stands when the response arrives, not as it was when the request was sent.
 */
public class OrderWatchActivity extends NormalActivityBase<AppPatternLayoutInfo> implements
		View.OnClickListener {

	/**
	 * Keys for intent extras. INTENT_IS_FREE_PRODUCT is written only by the five-argument
	 * launchMe.
	 */
	private static final String INTENT_IS_FREE_PRODUCT = "FREEPRODUCT";
	private static final String INTENT_ORDER = "intent_order";// 订单
	private static final String INTENT_IS_FROM_ORDER_DETAIL = "intent_is_from_order_detail";

	private static final String PAY_MODE = "00";
	private static final int FROM_PAY_GROUPBUY = 2;

	/**
	 * 支付结果 成功
	 */
	protected static final String R_SUCCESS = "success";
	/**
	 * 支付结果 失败
	 */
	protected static final String R_FALL = "fall";
	/**
	 * 支付结果 取消
	 */
	protected static final String R_CANCEL = "cancel";

	/**
	 * Holds 0 when the extra is absent. It is consulted only when the order update response code
	 * is not 1: 0 and 1 pick different status texts, and any other value shows the finish icon
	 * instead.
	 */
	private int isFreeProduct;
	private ImageView m_ivProduct;
	private TextView m_tvTime, m_tvTitle, m_tvCount, m_tvCategory,
			m_tvBonus, m_tvPriceAll, m_tvPrice, m_tvAddress, m_tvPhone,
			m_tvName, m_tvTimeDeliver, m_tvWay, m_tvStatus, m_tvPriceTotal;
	private ImageView m_ivStatus;
	private Button m_btnPay;

	/**
	 * Most group-buy rendering and both product requests read entry 0 of the order product list,
	 * so that list must not be empty for those paths.
	 */
	private OrderInfo m_order;
	/**
	 * Read from the intent while the header's left navigation is built. setView and doBack rely on
	 * it, so that build must happen before they run.
	 */
	private boolean isFromOrderDetail;

	// /////////////////////////////////////////////////////////////////////////////
	// ctor(s)
	public OrderWatchActivity() {
		// initView must run before setView, because setView reads m_order and the view fields that
		// initView assigns.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender,
					StateEventArgs<Bundle> args) {
				initView();
				setView();
			}
		});
		// Only results whose code is RESULT_OK reach this handler.
		registerResultHandler(this,
				new ActivityResultHandlerListenerBase(null, Activity.RESULT_OK) {

					@Override
					protected void handleActivityResult(
							IActivityExtender activity, int requestCode,
							int resultCode, Intent data) {
						if (data != null) {
							// The order returned in the result replaces the current one. For
							// example, "success" sets FINISH and "cancel" sets NEW, while "fall"
							// keeps the status the returned order already carries. updateOrderInfo
							// then pushes that status to the server and repaints.
							m_order = (OrderInfo) data
									.getSerializableExtra("order");
							String payResult = data.getExtras().getString(
									"pay_result");
							if (payResult.equalsIgnoreCase(R_SUCCESS)) {
								m_order.setStatus(OrderStatus.FINISH);
							} else if (payResult.equalsIgnoreCase(R_FALL)) {
								// status stays unchanged on a failed payment
							} else if (payResult.equalsIgnoreCase(R_CANCEL)) {
								m_order.setStatus(OrderStatus.NEW);
							}

							updateOrderInfo();
						}
					}
				});

	}

	/**
	 * With this overload isFreeProduct falls back to 0. A null requestCode becomes 33904.
	 */
	public static void launchMe(Activity fromActivity,
			Integer requestCode, OrderInfo order, boolean isFromOrderDetail) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, OrderWatchActivity.class);
		intent.putExtra(INTENT_ORDER, order);
		intent.putExtra(INTENT_IS_FROM_ORDER_DETAIL, isFromOrderDetail);
		fromActivity.startActivityForResult(intent,
				requestCode == null ? 33904
						: requestCode.intValue());
	}

	public static void launchMe(Activity fromActivity,
			Integer requestCode, OrderInfo order, boolean isFromOrderDetail,int isShowFreePay) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, OrderWatchActivity.class);
		intent.putExtra(INTENT_ORDER, order);
		intent.putExtra(INTENT_IS_FROM_ORDER_DETAIL, isFromOrderDetail);
		intent.putExtra(INTENT_IS_FREE_PRODUCT, isShowFreePay);
		fromActivity.startActivityForResult(intent,
				requestCode == null ? 33904
						: requestCode.intValue());
	}

	/**
	 * The result is set to RESULT_OK only when the screen was opened from the order detail.
	 * Otherwise it finishes with the default result.
	 */
	private void doBack() {
		if (isFromOrderDetail) {
			setResult(RESULT_OK);
			finish();
		} else {
			finish();
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// override NormalActivityBase
	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
			@Override
			public View createLeftNavigation(FrameLayout layout) {
				// This navigation factory also sets isFromOrderDetail as a side effect.
				isFromOrderDetail = getIntent().getBooleanExtra(
						INTENT_IS_FROM_ORDER_DETAIL, false);
				ImageView ret = (ImageView) getInflater().inflate(
						R.layout.part_pattern_header_nav, layout, false);
				// The listener is set on the container, not on the inflated image, so a tap
				// anywhere in the left navigation area goes back.
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doBack();
					}
				});
				return ret;
			}
		};
	}

	/**
	 * Looks only at the first product's flag. A value of 1 opens the bonus screen for that product
	 * id as a group-buy source; any other value does nothing.
	 */
	protected void checkBonus() {

		if (m_order.getOrderProductList().get(0).getProduct()
				.getHasBonusFunc() == 1) { // 红包(0:没有 1:有)
			BonusGetActivity.launchMe(getActivity(), null,
					BonusFromType.GroupBuy, m_order.getOrderProductList()
							.get(0).getProduct().getId());
		}
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_order_watch;
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_order_watch;
	}

	private TextView tvBonusText, tvPriceAllText, tv_points_text, tv_points,
			tv;
	private RelativeLayout rl_address, rl_price;

	protected void initView() {
		m_order = (OrderInfo) getIntent().getSerializableExtra(INTENT_ORDER);
		isFreeProduct = getIntent().getIntExtra(INTENT_IS_FREE_PRODUCT, 0);

		m_ivProduct = (ImageView) findViewById(R.id.iv_product);
		m_tvTimeDeliver = (TextView) findViewById(R.id.tv_time_deliver);
		m_tvTime = (TextView) findViewById(R.id.tv_time);
		m_ivStatus = (ImageView) findViewById(R.id.iv_status);
		m_tvPriceTotal = (TextView) findViewById(R.id.tv_price_total);
		m_tvBonus = (TextView) findViewById(R.id.tv_bonus);
		m_tvPriceAll = (TextView) findViewById(R.id.tv_price_all);
		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		m_tvPrice = (TextView) findViewById(R.id.tv_price);
		m_tvTitle = (TextView) findViewById(R.id.tv_title);
		m_tvCount = (TextView) findViewById(R.id.tv_count);
		m_tvCategory = (TextView) findViewById(R.id.tv_category);

		m_tvWay = (TextView) findViewById(R.id.tv_way);
		m_tvAddress = (TextView) findViewById(R.id.tv_address);
		m_tvPhone = (TextView) findViewById(R.id.tv_phone);
		m_tvName = (TextView) findViewById(R.id.tv_name);
		m_btnPay = (Button) findViewById(R.id.btn_pay);
		tvBonusText = (TextView) findViewById(R.id.tv_bonus_text);
		tvPriceAllText = (TextView) findViewById(R.id.tv_price_all_text);

		tv_points_text = (TextView) findViewById(R.id.tv_points_text);
		tv_points = (TextView) findViewById(R.id.tv_points);

		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		rl_price = (RelativeLayout) findViewById(R.id.rl_price);
		tv = (TextView) findViewById(R.id.tv);

	}

	/**
	 * In the detail branch the status texts appear only after updateOrderInfo's response. In the
	 * other branch they are set at once from the local status. Everything after the if/else runs
	 * in both cases.
	 */
	protected void setView() {
		if (isFromOrderDetail) {
			updateOrderInfo();
		} else {
			switch (m_order.getStatus()) {
			case NEW:
				m_tvStatus.setText("未支付");
				m_ivStatus.setImageResource(R.drawable.icon_unpayed);
				m_btnPay.setVisibility(View.VISIBLE);
				break;
			case FAILED:
				m_ivStatus.setImageResource(R.drawable.icon_failed);
				m_btnPay.setVisibility(View.VISIBLE);
				m_tvStatus.setText("支付失败");
				break;
			case FINISH:
			case Send:
			case Received:
			case ReceiveFailed:
				// Activity orders always get the success text. Group-buy orders get their text
				// from the first product: a price of 0 gives the participation text, and a price
				// of 0 with isFreeProduct equal to 1 overrides it with the claimed text. For
				// example, price 0 with a null isFreeProduct keeps the participation text. A
				// non-zero price gives the success text.
				if (m_order.getType().equals(OrderType.Activity)) {
					m_tvStatus.setText("交易成功");
					m_ivStatus.setImageResource(R.drawable.icon_finish);
				} else if (m_order.getType().equals(OrderType.GroupBuy)) {
					Product pro = m_order.getOrderProductList().get(0)
							.getProduct();
					if(pro.getPrice()==0){
						m_tvStatus.setText("参与成功");
					}
					if (pro.getPrice() == 0
							&& pro.getIsFreeProduct() != null
							&& pro.getIsFreeProduct() == 1) {
						m_tvStatus.setText("领取成功");
					}
					if (pro.getPrice() != 0){
						m_tvStatus.setText("交易成功");
					}
				}
				// For any other order type the status text is left as it was, but the pay button
				// is still hidden.
				m_btnPay.setVisibility(View.GONE);
				break;
			}
		}

		m_tvPriceTotal.setText(String.format("¥%.2f",
				m_order.getProductTotalCost()));

		// A zero total hides the bonus label and value and gives the price label margins of 36dp
		// left and 12dp top and bottom. DensityUtils converts those margins to pixels.
		if (m_order.getProductTotalCost() == 0) {
			tvBonusText.setVisibility(View.GONE);
			m_tvBonus.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvPriceAllText
					.getLayoutParams(); // 取控件textView当前的布局参数
			params.setMargins(DensityUtils.dp2px(this, 36), DensityUtils.dp2px(this, 12), 0,
					DensityUtils.dp2px(this, 12));
			tvPriceAllText.setLayoutParams(params); // 使设置好的布局参数应用到控件

		}

		// Activity orders hide the address, price and tv rows and show the activity name and
		// picture. Group-buy orders fill in the product, time, price and delivery details below.
		if (m_order.getType().equals(OrderType.Activity)) {
			rl_address.setVisibility(View.GONE);
			rl_price.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			m_tvTitle.setText(m_order.getActivityName());
			Picasso.with(this).load(m_order.getActivityPic().getUri())
					.into(m_ivProduct);
		} else if (m_order.getType().equals(OrderType.GroupBuy)) {

			Product product = m_order.getOrderProductList().get(0).getProduct();// 判断是否开启积分抵用：getEnabledUserPoints
																																			// 属性：1-开启
			if (product.getEnabledUserPoints() == 1) {// 该商品有积分抵用
				tv_points_text.setVisibility(View.VISIBLE);
				tv_points.setVisibility(View.VISIBLE);
				// A non-zero points amount is appended to the currency sign as is, without the
				// two-decimal formatting used for the other amounts.
				if (m_order.getPointsTotalAmount() == 0) {
					tv_points.setText("未使用");
				} else {
					tv_points.setText("¥" + m_order.getPointsTotalAmount());
				}

			} else {
				tv_points_text.setVisibility(View.GONE);
				tv_points.setVisibility(View.GONE);
			}

			Picasso.with(this)
					.load(m_order.getOrderProductList().get(0).getProduct()
							.getTopPic().getUri()).into(m_ivProduct);
			m_tvTime.setText("下单时间："
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(m_order.getCreateTime()));
			m_tvTimeDeliver.setText("配送时间：" + m_order.getDistributionTime());

			// The "all" price adds the deductions back onto the product cost with Arith.add. For
			// example, a cost of 80, a bonus of 10 and points of 5 show ¥95.00, and a cost of 80
			// with no bonus and no points shows ¥80.00.
			if (m_order.getBonusTotalAmount() == 0) {
				m_tvBonus.setText("未使用");
				if (m_order.getPointsTotalAmount() == 0) {
					m_tvPriceAll.setText(String.format("¥%.2f",
							m_order.getProductTotalCost()));
				} else {
					m_tvPriceAll
							.setText(String.format("¥%.2f", Arith.add(
									m_order.getProductTotalCost(),
									m_order.getPointsTotalAmount())));
				}
			} else {
				m_tvBonus.setText(String.format("¥%.2f",
						m_order.getBonusTotalAmount()));
				double temp = Arith.add(m_order.getProductTotalCost(),
						m_order.getBonusTotalAmount());
				if (m_order.getPointsTotalAmount() == 0) {
					m_tvPriceAll.setText(String.format("¥%.2f", temp));
				} else {
					m_tvPriceAll.setText(String.format("¥%.2f",
							Arith.add(temp, m_order.getPointsTotalAmount())));
				}
			}
			// The unit price is shown with two decimals and no currency sign.
			m_tvPrice.setText(String.format("%.2f", m_order
					.getOrderProductList().get(0).getProduct().getPrice()));
			m_tvTitle.setText(m_order.getOrderProductList().get(0).getProduct()
					.getListName());
			m_tvCount.setText("x"
					+ m_order.getOrderProductList().get(0).getCnt());
			// The category text is set only when the extra parameter exists. Otherwise the text
			// stays as it was.
			if (m_order.getOrderProductList().get(0).getOtherParam() != null) {
				m_tvCategory.setText(m_order.getOrderProductList().get(0)
						.getOtherParam().getName());
			}
			// Only Normal delivery fills the receiver's name and phone. Collecting leaves them
			// untouched. The address line is set in both cases.
			switch (m_order.getDistributionType()) {
			case Normal:
				m_tvWay.setText("配送方式：送货上门");
				m_tvName.setText("收货人：" + m_order.getReceiver());
				m_tvPhone.setText("联系电话：" + m_order.getReceiverTel());
				break;
			case Collecting:
				m_tvWay.setText("配送方式：代收点自取");
				break;
			}

			m_tvAddress.setText("收货地址：" + m_order.getAddress());
		}
	}

	/**
	 * Sends the status name as a JSON body, with the stored user token and the order id in the
	 * query. Response code 1 repaints the status from m_order's status as it stands at response
	 * time. Any other code applies the isFreeProduct texts and hides the pay button. onError is
	 * empty, so a failed request leaves the views as they were.
	 */
	protected void updateOrderInfo() {
		OkHttpClientManager
				.postAsyn("http://api.example/efamilySvc/gwn/s/productOrder/update"
						+ String.format(
								"?token=%s&id=%s",
								AppApplication
										.getInstance()
										.getCenters()
										.getPreferenceCenter()
										.getUserTokenFromSharePre(),
								m_order.getId()), String.format(
								"{\"status\":\"%s\"}",
								m_order.getStatus().toString()),
								new OkHttpClientManager.ResultCallback<Return>() {

									@Override
									public void onError(Request request,
											Exception e) {
									}

									@Override
									public void onResponse(Return response) {
										if (response.getCode() == 1) {
											switch (m_order.getStatus()) {
											case NEW:
												m_ivStatus
														.setImageResource(R.drawable.icon_unpayed);
												m_tvStatus.setText("未支付");
												m_btnPay.setVisibility(View.VISIBLE);
												break;
											case FAILED:
												m_ivStatus
														.setImageResource(R.drawable.icon_failed);
												m_tvStatus.setText("支付失败");
												m_btnPay.setVisibility(View.VISIBLE);
												break;
											case FINISH:
											case Send:
											case Received:
											case ReceiveFailed:
												m_ivStatus
														.setImageResource(R.drawable.icon_finish);
												m_tvStatus.setText("交易成功");
												m_btnPay.setVisibility(View.GONE);
												break;
											}
										} else {
											if (isFreeProduct == 0) {
												m_tvStatus.setText("参与成功");
											} else if(isFreeProduct == 1){
												m_tvStatus.setText("领取成功");
											}else{
												m_ivStatus
												.setImageResource(R.drawable.icon_finish);
											}
											m_btnPay.setVisibility(View.GONE);
										}
									}
								});
	}

	/**
	 * Only the first back-key event, with repeat count 0, goes through doBack. Repeats while the
	 * key is held fall through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			doBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the payment screen with FROM_PAY_GROUPBUY. Its outcome comes back through the
		// result handler registered in the constructor.
		case R.id.btn_pay:
			PayEnterActivity.launchMe(getActivity(), null, m_order,
					FROM_PAY_GROUPBUY);
			break;

		default:
			break;
		}
	}

	/**
	 * Searches by the first product's id. On response code 1 it takes the first product returned
	 * and passes that product's groupPeopleCnt plus one to updateProduct, so a count of 3 sends 4.
	 * Errors and other codes do nothing.
	 */
	protected void getProduct() {

		OkHttpClientManager
				.postAsyn("http://api.example/efamilySvc/gwn/product/search", String.format(
						"{\"id\":\"%s\"}", m_order.getOrderProductList()
								.get(0).getProduct().getId()),
						new OkHttpClientManager.ResultCallback<ProductReturn>() {

							@Override
							public void onError(Request request, Exception e) {
							}

							@Override
							public void onResponse(ProductReturn response) {
								Log.e("111", "根据订单搜索产品：http://api.example/efamilySvc/gwn/product/search--------"
										+ String.format("{\"id\":\"%s\"}", m_order.getOrderProductList().get(0).getProduct()
														.getId()));
								if (response.getCode() == 1) {
									Product product = response.getProductList()
											.get(0);
									updateProduct(product.getGroupPeopleCnt() + 1);
								}
							}
						});
	}

	/**
	 * The count is formatted with %d inside quotes, so 4 is sent as {"groupPeopleCnt":"4"}. The
	 * response is only logged, and errors are ignored.
	 */
	protected void updateProduct(int groupPev) {
		OkHttpClientManager.postAsyn(
				"http://api.example/efamilySvc/gwn/s/product/update"
						+ String.format(
								"?token=%s&id=%s",
								AppApplication
										.getInstance()
										.getCenters()
										.getPreferenceCenter()
										.getUserTokenFromSharePre(),
								m_order.getOrderProductList().get(0)
										.getProduct().getId()), String.format(
								"{\"groupPeopleCnt\":\"%d\"}", groupPev),
				new OkHttpClientManager.ResultCallback<Return>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(Return response) {
						// the user token is left out of the logged URL
						Log.e("111", "更新参加人数：http://api.example/efamilySvc/gwn/s/product/update"
								+ String.format(
										"?id=%s",
										m_order.getOrderProductList().get(0).getProduct()
												.getId()));
						Log.d("MapActivity", "" + response.getCode());
					}
				});
	}
}
