/*
 * Shows one property-fee bill and either sends it on to payment or displays it as already paid.
 * initView chooses the data source from the "isPay" extra. A paid order arrives as a serialized
 * OrderInfo. An unpaid one arrives as separate string extras plus a serialized FFTPropertyPayInfo.
 * For the unpaid case, contractNo, manageCost, villageAddress, billDate and payInfo are kept in
 * fields so that getOrderInfo can rebuild an OrderInfo when the submit button is tapped. The paid
 * case disables that button, and the back key and close icon both just finish.
 */
package com.pelretor.homeLife.modules.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.FFTPropertyPayInfo;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.OrderType;
import com.pelretor.homeLife.pay.PayEnterActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 物业收费Activity
 */
public class FuFeiTongDetailActivity extends Activity implements View.OnClickListener{

	private ImageView ivClose;
	private TextView tvAccount;
	private TextView tvPropertyCompany;
	private TextView tvCommunity;
	private TextView tvCommunityType;
	private TextView tvAddress;
	private TextView tvUnpayOrder;
	private TextView tvPayDate;//截止日期
	private TextView tvPayMoney;
	private Button btnSubmit;
	
	/**
	 * These are filled only in the unpaid branch of initView and read by getOrderInfo; the paid
	 * branch leaves them null.
	 */
	private String contractNo;
	private String manageCost;
	private String villageAddress;
	private String billDate;
	private FFTPropertyPayInfo payInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fufeitong_detail);
		initView();
	}
	private void initView(){
		
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		
		ivClose = (ImageView)findViewById(R.id.iv_menu_close);
		ivClose.setOnClickListener(this);
		
		tvAccount = (TextView)findViewById(R.id.tv_account);
		tvPropertyCompany = (TextView)findViewById(R.id.tv_property_company);
		tvCommunity = (TextView)findViewById(R.id.tv_community);
		tvCommunityType = (TextView)findViewById(R.id.tv_community_type);
		tvAddress = (TextView)findViewById(R.id.tv_address);
		tvUnpayOrder = (TextView)findViewById(R.id.tv_unpay_order);
		tvPayDate = (TextView)findViewById(R.id.tv_start);
		tvPayMoney = (TextView)findViewById(R.id.tv_pay_money);
		
		Intent intent = getIntent();
		// The extra defaults to false, so an intent without it is treated as an unpaid bill and
		// must carry the string extras read below.
		boolean isPay = intent.getBooleanExtra("isPay", false);
		if (isPay) {
			//已经缴费订单
			OrderInfo info = (OrderInfo) intent.getSerializableExtra("orderInfo");
			FFTPropertyPayInfo fftInfo = info.getFftPropertyPayInfo();
			tvAccount.setText(fftInfo.getContractNo());
			tvPropertyCompany.setText(fftInfo.getBrhName());
			tvCommunity.setText(fftInfo.getVillageName());
			// Shows the number of bills with the 张 unit; for example, a list of 3 gives "3张".
			tvUnpayOrder.setText(fftInfo.getBillList().size()+"张");
        	String tempCommunityType = fftInfo.getBuildingType();
        	// Maps the two-digit building-type code to its label; for example, "02" becomes 商品房,
        	// and a code outside 01–04 is shown as it arrived.
        	if (tempCommunityType.equals("01")) {
        		tempCommunityType = "公房";
        	}
        	if (tempCommunityType.equals("02")) {
        		tempCommunityType = "商品房";
        	}
            if (tempCommunityType.equals("03")) {
        		tempCommunityType = "售后房";
        	}
            if (tempCommunityType.equals("04")) {
        		tempCommunityType = "别墅";
        	}
        	tvCommunityType.setText(tempCommunityType);
        	tvAddress.setText(fftInfo.getVillageAddressDisp());
        	tvPayDate.setText(info.getAbout());
        	// A settled bill has nothing left to pay, so the amount is fixed at ¥0 and the button
        	// becomes a disabled 已缴费 label, leaving getOrderInfo to the unpaid branch.
        	tvPayMoney.setText("¥0");
        	btnSubmit.setText("已缴费");
        	btnSubmit.setEnabled(false);
        	btnSubmit.setBackgroundResource(R.drawable.btn_shape_confirm);
		}else{
			contractNo = intent.getStringExtra("contractNo");
			String brhName = intent.getStringExtra("brhName");
			String villageName = intent.getStringExtra("villageName");
			String buildingType = intent.getStringExtra("buildingType");
			villageAddress = intent.getStringExtra("villageAddress");
			manageCost = intent.getStringExtra("manageCost");
			String payDate = intent.getStringExtra("payDate");
			String unPayBillSize = intent.getStringExtra("unPayBillSize");
			billDate = intent.getStringExtra("billDate");		
			payInfo = (FFTPropertyPayInfo)intent.getSerializableExtra("FFTPropertyPayInfo");
			
			tvAccount.setText(contractNo);
			tvPropertyCompany.setText(brhName);
			tvCommunity.setText(villageName);
			tvUnpayOrder.setText(unPayBillSize+"张");
			// Uses the same code-to-label mapping as the paid branch; for example, "04" becomes
			// 别墅.
			if (buildingType.equals("01")) {
				buildingType = "公房";
			}
			if (buildingType.equals("02")) {
				buildingType = "商品房";
			}
			if (buildingType.equals("03")) {
				buildingType = "售后房";
			}
			if (buildingType.equals("04")) {
				buildingType = "别墅";
			}
			tvCommunityType.setText(buildingType);
			tvAddress.setText(villageAddress);
			tvPayDate.setText(payDate);
			// manageCost is shown after the ¥ sign exactly as received; for example, "120.50"
			// shows ¥120.50, and getOrderInfo later parses the same string as the order total.
			tvPayMoney.setText("¥"+manageCost);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			MobclickAgent.onEvent(getApplicationContext(), "ConfirmPayment");
			// Builds the order from the unpaid fields, opens payment with request code 1, then
			// finishes this screen so it is not left behind the payment screen.
			PayEnterActivity.launchMe(FuFeiTongDetailActivity.this, null, getOrderInfo(),1);
			finish();
			break;
		case R.id.iv_menu_close:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes and returns false, so the key is not reported as consumed; every other key
		// goes to the default handling.
		boolean r = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
            r = super.onKeyDown(keyCode, event);
			break;
		}
		return r;
	}
	
	/**
	 * Assembles a PropertyFFT order from the address, the total parsed from manageCost (a null or
	 * non-numeric string makes parseDouble throw), the bill info, and billDate stored as the about
	 * text. That about text is what the paid branch shows in the deadline field.
	 */
	private OrderInfo getOrderInfo(){
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setAddress(villageAddress);
		orderInfo.setType(OrderType.PropertyFFT);
		orderInfo.setProductTotalCost(Double.parseDouble(manageCost));
		orderInfo.setFftPropertyPayInfo(payInfo);
		orderInfo.setAbout(billDate);
		return orderInfo;
	}

}
