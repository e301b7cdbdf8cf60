/*
 * Shows the outcome of a bonus award. launchMe passes the bonus source type and an object id
 * through the intent. After the layout is applied, the constructor's listener reads both values,
 * initView picks a status image by type and sets the footer text, and initData posts a request
 * with the user token, type and id, then writes the returned amount into the money view. The right
 * title button sets the result to OK and closes the screen, and no left navigation is created.
 */
package com.pelretor.homeLife.modules.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.BonusFromType;
import com.pelretor.homeLife.datareturn.BonusReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class BonusGetActivity extends NormalActivityBase<AppPatternLayoutInfo> implements OnClickListener
{
    private static final String INTENT_TYPE = "intent_type";
    private static final String INTENT_ID = "intent_id";
    
    private BonusFromType type;
    private String id;
    
    private TextView m_tvBonus;
    private TextView m_tvBottom;
    private ImageView m_ivStatus;
    
    /**
     * Uses 33811 as the request code when none is given; type must be non-null because initView
     * calls equals on it.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode, BonusFromType type, String id)
    {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        Intent intent = new Intent(fromActivity, BonusGetActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_ID, id);
        fromActivity.startActivityForResult(
        		intent, requestCode == null ? 33811 : requestCode);
    }
    
    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_bonus_get;
    }

    @Override
    public Integer getNameResId() {
        return R.string.title_bonus_get;
    }

    // 添加右侧按钮
    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo()
    {
        return new AppPatternLayoutInfo()
        {
            @Override
            public View createLeftNavigation(FrameLayout leftNavigationContainer) {
                // Null is returned in place of a left navigation view.
                return null;
            }
            
            @Override
            public View createRightNavigation(FrameLayout rightNavigationContainer) {
                TextView textView = (TextView) View.inflate(BonusGetActivity.this, R.layout.textview_publish_save, null);
                textView.setText("完成");
                textView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    	// RESULT_OK tells the caller that the bonus screen was completed.
                    	BonusGetActivity.this.setResult(RESULT_OK);
                    	BonusGetActivity.this.finish();
                    }
                });

                return textView;
            }
        };
    }

    public BonusGetActivity()
    {
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase()
        {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args)
            {
                // Read before initView and initData, which both use type; initData also uses id.
                type = (BonusFromType)BonusGetActivity.this.getIntent().getSerializableExtra(INTENT_TYPE);
                id = (String)BonusGetActivity.this.getIntent().getSerializableExtra(INTENT_ID);
            	// initView must run before initData so that m_tvBonus is set before the response
            	// callback writes to it.
            	initView();
                initData();
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns false for every key without calling the superclass, so the activity's own key
        // handling is bypassed.
        return false;
    }
    
    protected void initData(){
    	// The token, the type's toString value and the id are filled into the query string, with
    	// the id inserted as given.
    	String url = "http://app.example/efamilySvc/gwn/s/bonus/getByAction"+String.format("?token=%s&from=%s&objectId=%s",
                AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(),
                type.toString(), id);
    	
    	// The body is an empty JSON object. Failures are ignored, as is any response code other
    	// than 1, and in both cases the money view is left unchanged.
    	OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<BonusReturn>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BonusReturn response) {
            	if(response.getCode()==1){
            		// %.0f rounds away the fraction, so an amount of 12.6 shows as "13".
            		m_tvBonus.setText(String.format("%.0f", response.getBonus().getAmount()));
            	}
            }

        });
    	
    }
    
    protected void initView()
    {
    	m_tvBonus = (TextView) findViewById(R.id.tv_money);
    	m_tvBottom = (TextView) findViewById(R.id.tv_des);
    	m_ivStatus = (ImageView) findViewById(R.id.iv_status);
    	
    	// GroupBuy and PropertyPay show the pay image, Activity shows the enter image, and every
    	// other type shows the registration image.
    	if(type.equals(BonusFromType.GroupBuy)||type.equals(BonusFromType.PropertyPay)){
    		m_ivStatus.setImageResource(R.drawable.pay_success);
    	}else if(type.equals(BonusFromType.Activity)){
    		m_ivStatus.setImageResource(R.drawable.enter_success);
    	}else{
    		m_ivStatus.setImageResource(R.drawable.reg_success);
    	}
    	
    	m_tvBottom.setText(Html.fromHtml("红包详情可在<font color=\"#fb5c64\">我的——红包</font>中进行查看"));
    	
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the bonus detail screen with its default request code.
		case R.id.tv_detail:
			//跳转到红包详情界面
			BonusDetailActivity.launchMe(this, null);
			break;
		default:
			break;
		}
	}
}
