/*
 * Takes an OrderInfo from the launching Intent and shows its total. When the user confirms with
 * UnionPay selected, it posts the order to the server, which returns the stored order and a
 * transaction number. That number starts the UnionPay plugin, whose result arrives in the
 * registered result handler. On success the activity first tells the server the order is finished
 * and then hands back the order and "success"; cancel or failure is handed back at once. m_order
 * is replaced by the server's copy at each step.
 */
package com.pelretor.homeLife.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.Constants;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.OrderStatus;
import com.pelretor.homeLife.data.PayType;
import com.pelretor.homeLife.datareturn.PayReturn;
import com.pelretor.util.GsonUtil;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 支付：在服务器上创建订单（或取回未支付的订单），选择支付方式，交给银联支付控件，
 * 把订单（带服务器的id和支付方式）和支付结果交回调用者。
 */
public class PayEnterActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

	private static final String INTENT_ORDER = "order";
	private static final String INTENT_FROM_TYPE = "from_type";
	/**
	 * Passed unchanged to both UnionPay start calls.
	 */
	private static final String PAY_MODE = "00";
	// 团购订单：服务器拒绝订单时调用者读 "finish" 关闭页面
	private static final int TYPE_FROM_GROUP_BUY = 2;

	// 调用者比较的支付结果（"fall" 是调用者的拼写）
	protected static final String R_SUCCESS = "success";
	protected static final String R_FALL = "fall";
	protected static final String R_CANCEL = "cancel";

	/**
	 * Starts as the caller's order and is replaced by the server's copy after netpay and again
	 * after the update; returnResult hands back whatever it holds then.
	 */
	private OrderInfo m_order;
	/**
	 * Defaults to 1 when the extra is missing; only TYPE_FROM_GROUP_BUY changes behaviour, and
	 * only when the server rejects the order.
	 */
	private int m_fromType;
	private RadioGroup m_rgPayType;

	public static void launchMe(Activity fromActivity, Integer requestCode, OrderInfo order, int fromType) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, PayEnterActivity.class);
		// OrderInfo travels as a Serializable extra; onEvent reads it back with
		// getSerializableExtra.
		intent.putExtra(INTENT_ORDER, order);
		intent.putExtra(INTENT_FROM_TYPE, fromType);
		fromActivity.startActivityForResult(intent,
				requestCode == null ? Constants.Application.REQUEST_CODE_LAUNCH_PAY_ENTER : requestCode);
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_pay_enter;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_pay_enter;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {};
	}

	public PayEnterActivity() {
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
				// The caller must supply an order, because its total is read straight away below.
				m_order = (OrderInfo) getIntent().getSerializableExtra(INTENT_ORDER);
				m_fromType = getIntent().getIntExtra(INTENT_FROM_TYPE, 1);
				m_rgPayType = (RadioGroup) findViewById(R.id.rg_pay_type);
				((TextView) findViewById(R.id.tv_pay_enter_money)).setText("¥ " + m_order.getProductTotalCost());
			}
		});

		// 银联支付控件的结果
		registerResultHandler(this, new ActivityResultHandlerListenerBase(null, null) {
			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
				// A missing data Intent or missing pay_result counts as cancel; any text other
				// than success or cancel, compared ignoring case, becomes fall.
				String result = data == null ? null : data.getStringExtra("pay_result");
				if (result == null) {
					result = R_CANCEL;
				} else if (!result.equalsIgnoreCase(R_SUCCESS) && !result.equalsIgnoreCase(R_CANCEL)) {
					result = R_FALL;
				}
				if (result.equals(R_SUCCESS)) {
					finishOrder();
				} else {
					returnResult(result);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_pay_enter:
				// Only the UnionPay button yields a pay type; with nothing checked, createOrder
				// gets null and asks the user to choose.
				createOrder(m_rgPayType.getCheckedRadioButtonId() == R.id.rb_pay_unionpay ? PayType.UnionPay : null);
				break;
			default:
				break;
		}
	}

	private String getToken() {
		return AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();
	}

	// 创建订单（已有id的订单由服务器取回），得到银联交易流水号
	private void createOrder(PayType payType) {
		if (payType == null) {
			Behaviors.toastMessage(getActivity(), "请选择支付方式", null);
			return;
		}
		// Disabled so a second tap cannot create a second order while the request runs. Only
		// onError enables it again, because every response either leaves the screen or hands over
		// to the plugin.
		findViewById(R.id.btn_pay_enter).setEnabled(false);
		// The pay type goes into the query as its toString, and the whole order goes as the JSON
		// body.
		OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/netpay?token=" + getToken() + "&PayType=" + payType,
				GsonUtil.toJson(m_order), new OkHttpClientManager.ResultCallback<PayReturn>() {
					@Override
					public void onError(Request request, Exception e) {
						findViewById(R.id.btn_pay_enter).setEnabled(true);
						Behaviors.toastMessage(getActivity(), "网络错误", null);
					}

					@Override
					public void onResponse(PayReturn response) {
						if (response.getCode() == 1) {
							// The server's order replaces the local one, so finishOrder can use
							// its id and pay type.
							m_order = response.getOrderInfo();
							if (UPPayAssistEx.startPay(getActivity(), null, null, response.getTn(), PAY_MODE) == -1) {
								// 未找到支付控件时改用 JAR 方式启动
								UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, response.getTn(), PAY_MODE);
							}
							return;
						}
						Behaviors.toastMessage(getActivity(), response.getMsg(), null);
						// A rejected order closes the screen. Group-buy callers also get RESULT_OK
						// with finish=true so they can close too; other callers get the default
						// cancelled result.
						if (m_fromType == TYPE_FROM_GROUP_BUY) {
							setResult(Activity.RESULT_OK, new Intent().putExtra("finish", true));
						}
						finish();
					}
				});
	}

	// 支付成功：告知服务器订单已付（代替支付平台的通知），再交回结果
	private void finishOrder() {
		// The token and order id go in the query; the JSON body is built by hand from
		// OrderStatus.FINISH and the order's pay type.
		OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/productOrder/update" + String.format("?token=%s&id=%s", getToken(), m_order.getId()),
				String.format("{\"status\":\"%s\",\"payType\":\"%s\"}", OrderStatus.FINISH, m_order.getPayType()),
				new OkHttpClientManager.ResultCallback<PayReturn>() {
					@Override
					public void onError(Request request, Exception e) {
						// A failed update still reports success, because the payment itself has
						// already succeeded.
						returnResult(R_SUCCESS);
					}

					@Override
					public void onResponse(PayReturn response) {
						// The previous order is kept when the reply carries none.
						if (response.getOrderInfo() != null) {
							m_order = response.getOrderInfo();
						}
						returnResult(R_SUCCESS);
					}
				});
	}

	private void returnResult(String result) {
		// Always RESULT_OK; the outcome is in pay_result as R_SUCCESS, R_CANCEL or R_FALL, and the
		// latest m_order is under "order".
		setResult(Activity.RESULT_OK, new Intent().putExtra("order", m_order).putExtra("pay_result", result));
		finish();
	}
}
