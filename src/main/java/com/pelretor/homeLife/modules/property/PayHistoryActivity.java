/*
 * Shows the user's payment and order history in a four-tab pager, where the launch type extra
 * decides which order categories are fetched: property, parking, or the user's own group-buy and
 * activity orders. Each onResume posts a search request. A successful, non-empty result is
 * published over EventBus for the pager's PayFragment pages, and an empty one hides the pager and
 * shows an empty layout. When a payment screen returns, its pay_result is mapped to an order
 * status, sent to the server, and the list for that order's type is reloaded. EventBus
 * registration in onCreate and unregistration in onDestroy bracket the period in which onEvent can
 * record the order picked in a fragment.
 */
package com.pelretor.homeLife.modules.property;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.OrderStatus;
import com.pelretor.homeLife.datareturn.OrderReturn;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.util.EventManager;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;
import de.greenrobot.event.EventBus;

import java.util.List;

import cyrarex.android.utilities.ExceptionUtil;

/**
 * @Description:缴费记录
 */


public class PayHistoryActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Extra key for the launch type. Every read passes TYPE_FROM_ME as the default, so an intent
     * without this extra behaves as the "my orders" case.
     */
    private final static String INTENT_TYPE = "type";

    /**
     * Launch types compared in onResume and initView. Each value selects exactly one loader, and
     * any other value loads nothing and leaves the layout's default title.
     */
    private static final int TYPE_FROM_PAY = 1;
    private static final int TYPE_FROM_ME = 2;
    private static final int TYPE_FROM_PARKING = 3;

    /**
     * Values of the "pay_result" extra returned by the payment screen, compared case-insensitively
     * in onActivityResult.
     */
    protected static final String R_SUCCESS = "success";
    protected static final String R_FALL = "fall";
    protected static final String R_CANCEL = "cancel";
    /**
     * Boolean extra key; when true, initView opens the pager on index 1, the second tab ("待付款").
     */
    private final static String INTENT_SKIP = "skip";

    /**
     * Null requestCode falls back to a fixed default. INTENT_SKIP is not set, so the pager starts
     * on the first tab.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode, int type) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
        Intent intent = new Intent(fromActivity, PayHistoryActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        fromActivity.startActivityForResult(intent, requestCode == null ? 33505 : requestCode);
    }

    /**
     * Same as the other launchMe, but also stores needSkip so the caller can open the pager
     * directly on the second tab.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode, int type, boolean needSkip) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
        Intent intent = new Intent(fromActivity, PayHistoryActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_SKIP, needSkip);
        fromActivity.startActivityForResult(intent, requestCode == null ? 33505 : requestCode);
    }


    //viewpager的图片
    public static final int[] ICONS = new int[]{
            R.drawable.viewpager_title_all_selector,
            R.drawable.viewpager_title_waiting_selector,
            R.drawable.viewpager_title_failed_selector,
            R.drawable.viewpager_title_done_selector,
    };


    /**
     * Tab labels in the same order as ICONS; the adapter indexes both with the same position.
     */
    private static final String[] TITLE = new String[]{"全部", "待付款", "支付失败", "已付款"};//图片下方要显示的文字内容

    //组件
    private TabPageIndicator m_indicator;
    /**
     * Hidden, together with m_indicator, whenever a search returns an empty list.
     */
    private ViewPager m_viewPager;
    /**
     * Empty-state layout shown when a property or parking search finds no orders.
     */
    private RelativeLayout mRlEmpty;
    /**
     * Empty-state layout shown when the user's own order search finds no orders.
     */
    private RelativeLayout rl_order;


    /**
     * Last list returned by whichever search succeeded, replaced on every successful response.
     */
    private List<OrderInfo> m_allOrders;
    /**
     * Order whose status updateOrderInfo sends. It is set from a fragment's TYPE_PAY_FRAGMENT
     * event or from the order returned in onActivityResult.
     */
    private OrderInfo m_order;

    private TextView tvTitle;
    /**
     * Progress dialog used only by initMeData, shown before the request and dismissed in both
     * callbacks.
     */
    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_history);
        // Registered here and unregistered in onDestroy, so onEvent receives fragment events for
        // the whole life of the activity.
        EventBus.getDefault().register(this);
        // Must run before onResume, because the request callbacks use the views and the dialog
        // created there.
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, including after a payment screen closes, so the
        // list is re-requested each time. The three checks compare one value, so only one loader
        // runs.
        if (getIntent().getIntExtra(INTENT_TYPE, TYPE_FROM_ME) == TYPE_FROM_PAY) {
            initPayData();//加载物业缴费记录
            Log.e("111", "物业缴费进来了");
        }
        if (getIntent().getIntExtra(INTENT_TYPE, TYPE_FROM_ME) == TYPE_FROM_PARKING) {
            initParkingData();//加载车位缴费记录
            Log.e("111", "车位缴费进来了");
        }
        if (getIntent().getIntExtra(INTENT_TYPE, TYPE_FROM_ME) == TYPE_FROM_ME) {
            initMeData();//加载我的订单
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers events to this method by its name and parameter type. Events of any other
     * type are ignored.
     */
    public void onEvent(EventManager eventManager) {
        if (eventManager.getType() == EventManager.TYPE_PAY_FRAGMENT) {
            m_order = eventManager.getOrder();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The returned order replaces m_order before its status is changed and sent.
            m_order = (OrderInfo) data.getSerializableExtra("order");
            String payResult = data.getExtras().getString("pay_result");
            // Mapping: "success" becomes FINISH, "fall" becomes FAILED and "cancel" becomes NEW.
            // Any other string leaves the returned status unchanged, but updateOrderInfo still
            // sends it.
            if (payResult.equalsIgnoreCase(R_SUCCESS)) {
                m_order.setStatus(OrderStatus.FINISH);
            } else if (payResult.equalsIgnoreCase(R_FALL)) {
                m_order.setStatus(OrderStatus.FAILED);
            } else if (payResult.equalsIgnoreCase(R_CANCEL)) {
                m_order.setStatus(OrderStatus.NEW);
            }
            // onActivityResult runs before onResume, so the list is requested by onResume as well
            // as again after this update succeeds.
            updateOrderInfo();
        }
    }


    /**
     * Posts the token and order id in the query and the status and payType as a JSON body. When
     * the response code is 1, it reloads the list for the order's type: Property calls
     * initPayData, GroupBuy calls initMeData, Parking calls initParkingData, and any other type
     * reloads nothing. Errors are ignored.
     */
    protected void updateOrderInfo() {
        OkHttpClientManager.postAsyn("http://pay.example/efamilySvc/gwn/s/productOrder/update"
                        + String.format("?token=%s&id=%s",
                        AppApplication.getInstance().getCenters().
                                getPreferenceCenter().getUserTokenFromSharePre(), m_order.getId()),
                String.format("{\"status\":\"%s\",\"payType\":\"%s\"}",
                        m_order.getStatus().toString(), m_order.getPayType().toString()
                ), new OkHttpClientManager.ResultCallback<Return>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }


                    @Override
                    public void onResponse(Return response) {
                        // A code of 1 is the only value treated as success; any other code leaves
                        // the screen as it is.
                        if (response.getCode() == 1) {
                            switch (m_order.getType()) {

                                case Property://更新物业缴费记录
                                    initPayData();
                                    break;
                                case GroupBuy://我的团购
                                    initMeData();
                                    break;
                                case Parking://更新车位缴费记录
                                    initParkingData();
                                    break;
                                default:
                                    break;
                            }

                        }
                    }
                });
    }


    /**
     * @Description:请求网络，获取我的订单信息
     */

    public void initMeData() {
        // Shown before the request; both onError and onResponse dismiss it.
        dialog.show();
        // The body filters type to GroupBuy or Activity, status to NEW, FAILED or FINISH, and
        // userId to the stored user. The token is taken from shared preferences.
        OkHttpClientManager.postAsyn("http://pay.example/efamilySvc/gwn/s/productOrder/search"
                        + String.format("?token=%s&sort=createTime-",
                        AppApplication.getInstance().getCenters().
                                getPreferenceCenter().getUserTokenFromSharePre()),
                String.format("{\"type\":\"?GroupBuy|Activity\",\"userId\":\"%s\",\"status\":\"?NEW|FAILED|FINISH\"}",
                        AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId()),
                new OkHttpClientManager.ResultCallback<OrderReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                    }


                    @Override
                    public void onResponse(OrderReturn response) {
                        // The logged URL replaces the token with a mask.
                        Log.e("111", "我的订单URL：http://pay.example/efamilySvc/gwn/s/productOrder/search"
                                + String.format("?token=%s&sort=createTime-", "***"));

                        Log.e("111", "我的订单Body：" + String.format(
                                "{\"type\":\"?GroupBuy|Activity\",\"userId\":\"%s\",\"status\":\"?NEW|FAILED|FINISH\"}",
                                AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId()));

                        dialog.dismiss();
                        // For code 1, a non-empty list is posted as a TYPE_PAY_ME event. An empty
                        // or null list hides the pager and indicator and shows rl_order.
                        if (response.getCode() == 1) {
                            if (response.getOrderInfoList() != null && response.getOrderInfoList().size() > 0) {
                                m_allOrders = response.getOrderInfoList();
                                EventManager eventManager = new EventManager(EventManager.TYPE_PAY_ME);
                                eventManager.setOrders(m_allOrders);
                                //发布订单事件
                                EventBus.getDefault().post(eventManager);

                            } else {
                                m_viewPager.setVisibility(View.GONE);
                                m_indicator.setVisibility(View.GONE);
                                rl_order.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * @Description:请求网络，获取物业缴费记录信息
     */

    public void initPayData() {
        // Same search as initMeData, but the type filter is Property or PropertyFFT and no
        // progress dialog is shown.
        OkHttpClientManager.postAsyn("http://pay.example/efamilySvc/gwn/s/productOrder/search"
                        + String.format("?token=%s&sort=createTime-",
                        AppApplication.getInstance().getCenters().
                                getPreferenceCenter().getUserTokenFromSharePre()),
                String.format("{\"type\":\"?Property|PropertyFFT\",\"userId\":\"%s\",\"status\":\"?NEW|FAILED|FINISH\"}",
                        AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId()),
                new OkHttpClientManager.ResultCallback<OrderReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("111", "获取不到：" + String.valueOf(e.getCause()));

                    }


                    @Override
                    public void onResponse(OrderReturn response) {
                        if (response.getCode() == 1) {
                            Log.e("111", "我的缴费信息URL：http://pay.example/efamilySvc/gwn/s/productOrder/search"
                                    + String.format("?token=%s&sort=createTime-", "***"));

                            Log.e("111", "我的缴费信息Body：" + String.format(
                                    "{\"type\":\"?Property|PropertyFFT\",\"userId\":\"%s\",\"status\":\"?NEW|FAILED|FINISH\"}",
                                    AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId()));

                            // Assigned before the emptiness check, so m_allOrders can end up null
                            // or empty here.
                            m_allOrders = response.getOrderInfoList();
                            if (response.getOrderInfoList() != null && response.getOrderInfoList().size() > 0) {
                                // Posted as TYPE_PAY_HISTORY, the same event type initParkingData
                                // uses.
                                EventManager eventManager = new EventManager(EventManager.TYPE_PAY_HISTORY);
                                eventManager.setOrders(m_allOrders);
                                //发布订单事件
                                EventBus.getDefault().post(eventManager);
                            } else {
                                // An empty result shows mRlEmpty, not the rl_order layout used by
                                // initMeData.
                                m_viewPager.setVisibility(View.GONE);
                                m_indicator.setVisibility(View.GONE);
                                mRlEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * @Description:请求网络，获取车位缴费记录信息
     */

    public void initParkingData() {
        // Same flow as initPayData, with the type filter limited to Parking.
        OkHttpClientManager.postAsyn("http://pay.example/efamilySvc/gwn/s/productOrder/search"
                        + String.format("?token=%s&sort=createTime-",
                        AppApplication.getInstance().getCenters().
                                getPreferenceCenter().getUserTokenFromSharePre()),
                String.format("{\"type\":\"?Parking\",\"userId\":\"%s\",\"status\":\"?NEW|FAILED|FINISH\"}",
                        AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId()),
                new OkHttpClientManager.ResultCallback<OrderReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("111", "获取不到：" + String.valueOf(e.getCause()));

                    }


                    @Override
                    public void onResponse(OrderReturn response) {
                        if (response.getCode() == 1) {
                            Log.e("111", "我的缴费信息URL：http://pay.example/efamilySvc/gwn/s/productOrder/search"
                                    + String.format("?token=%s&sort=createTime-", "***"));

                            Log.e("111", "我的缴费信息Body：" + String.format(
                                    "{\"type\":\"?Property|PropertyFFT\",\"userId\":\"%s\",\"status\":\"?NEW|FAILED|FINISH\"}",
                                    AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId()));

                            // Assigned before the emptiness check, exactly as in initPayData.
                            m_allOrders = response.getOrderInfoList();
                            if (response.getOrderInfoList() != null && response.getOrderInfoList().size() > 0) {
                                // Uses TYPE_PAY_HISTORY, so the fragments receive parking results
                                // through the same event type as property results.
                                EventManager eventManager = new EventManager(EventManager.TYPE_PAY_HISTORY);
                                eventManager.setOrders(m_allOrders);
                                //发布订单事件
                                EventBus.getDefault().post(eventManager);
                            } else {
                                // An empty result shows mRlEmpty, as in initPayData.
                                m_viewPager.setVisibility(View.GONE);
                                m_indicator.setVisibility(View.GONE);
                                mRlEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }


    /**
     * @Description:初始化页面布局
     */

    private void initView() {
        // Builds the pager, indicator, dialog and title. It runs once from onCreate, before any
        // data is loaded.
        m_viewPager = (ViewPager) findViewById(R.id.pager);
        m_viewPager.setAdapter(new TitleAdapter(getSupportFragmentManager()));
        // With four pages and a limit of three, every page stays created once laid out, so
        // switching tabs never rebuilds a fragment.
        m_viewPager.setOffscreenPageLimit(3);
        mRlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
        rl_order = (RelativeLayout) findViewById(R.id.rl_order_empty);

        m_indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Binds the indicator to the pager, which already has its adapter, so the tabs take their
        // titles and icons from TitleAdapter.
        m_indicator.setViewPager(m_viewPager);

        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载...");

        tvTitle = (TextView) findViewById(R.id.tv_title);
        // Only the property and parking types set the title; the "my orders" type keeps the text
        // from the layout.
        if (getIntent().getIntExtra(INTENT_TYPE, TYPE_FROM_ME) == TYPE_FROM_PAY) {
            tvTitle.setText("物业缴费记录");
        }else if (getIntent().getIntExtra(INTENT_TYPE, TYPE_FROM_ME) == TYPE_FROM_PARKING)
        {
            tvTitle.setText("车位缴费记录");
        }

        if (getIntent().getBooleanExtra(INTENT_SKIP, false)) {
            // Applied after the adapter is set, so index 1 exists.
            m_viewPager.setCurrentItem(1);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav:
                finish();
                break;
        }
    }


    //有关界面切换的adapter
    private class TitleAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        /**
         * Fixed at four, the length of ICONS.
         */
        private int mCount = ICONS.length;

        public TitleAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The only value passed to PayFragment.newInstance is the page's icon resource id.
            return PayFragment.newInstance(ICONS[position]);
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public int getIconResId(int index) {
            // The modulo keeps the index within ICONS; with four pages and four icons, it equals
            // the index.
            return ICONS[index % ICONS.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexed like ICONS, so position 1 gives "待付款".
            return TITLE[position % TITLE.length];
        }
    }
}
