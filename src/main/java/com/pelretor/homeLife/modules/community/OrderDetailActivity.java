/*
 * Confirms a group-buy order before payment or a free claim: it shows the order held in the
 * launching Intent, applies an optional bonus and a points deduction, and then either posts the
 * order for free products or hands it to the pay screen. The constructor registers lifecycle and
 * result listeners; after layout it loads the points-earning rule, builds the view, and joins the
 * EventBus. Four asynchronous requests (points rule, points balance, owned bonuses, order submit)
 * write into shared fields such as allMoney, mBonus, status and totalPoints that the toggle and
 * result handlers read later. After a free claim or lottery entry the user may share to WeChat,
 * and a share event finishes the order.
 */
package com.pelretor.homeLife.modules.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.ActionCategory;
import com.pelretor.homeLife.data.Bonus;
import com.pelretor.homeLife.data.BonusFromType;
import com.pelretor.homeLife.data.BonusStatus;
import com.pelretor.homeLife.data.OrderDistributionType;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.OrderProductInfo;
import com.pelretor.homeLife.data.OrderStatus;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.data.ShareInfo;
import com.pelretor.homeLife.data.ShareInfoType;
import com.pelretor.homeLife.data.StaticActionType;
import com.pelretor.homeLife.data.StaticInfoCategory;
import com.pelretor.homeLife.data.UserPointsRule;
import com.pelretor.homeLife.data.UserPointsType;
import com.pelretor.homeLife.datareturn.BonusReturn;
import com.pelretor.homeLife.datareturn.PayReturn;
import com.pelretor.homeLife.datareturn.UserPointsReturn;
import com.pelretor.homeLife.datareturn.UserPointsRuleReturn;
import com.pelretor.homeLife.modules.home.BonusGetActivity;
import com.pelretor.homeLife.modules.home.BonusUseActivity;
import com.pelretor.homeLife.pay.PayEnterActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.homeLife.cyrarex.AppTaskBase;
import com.pelretor.util.Arith;
import com.pelretor.util.Collection;
import com.pelretor.util.DecimalUtil;
import com.pelretor.util.EventManager;
import com.pelretor.util.GsonUtil;
import com.pelretor.util.OkHttpClientManager;
import com.pelretor.util.OkHttpClientManager.ResultCallback;
import com.pelretor.util.Util;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import de.greenrobot.event.EventBus;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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
 * Reacts to the submit button and the bonus row through onClick; the order it edits is handed on
 * to OrderWatchActivity or PayEnterActivity.
 */
public class OrderDetailActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener
{
    /**
     * Extra key under which launchMe stores the order and initView reads it back.
     */
    private static final String INTENT_ORDERINFO = "intent_orderinfo";
    /**
     * Extra key read from a returned Intent to get the bonus the user picked.
     */
    private static final String INTENT_BONUS = "bonus";
    private static final String PAY_MODE = "00";
    private TextView m_tvCategory;
    private TextView m_tvTitle;
    private TextView m_tvName;
    private TextView m_tvPhone;
    private TextView m_tvAddress;
    private TextView m_tvTime;
    private TextView m_tvBonus;
    private TextView m_tvCount;
    private TextView m_tvPrice;
    private TextView m_tvPriceTotal;
    private TextView m_tvPriceAll;
    private TextView m_tvUserPoints;
    private ImageView m_ivProduct;
    /**
     * Order being confirmed; setBonus, the points toggle and the result handlers change its bonus,
     * points and total cost before it is posted or passed on.
     */
    private OrderInfo m_order;
    /**
     * Bonus currently applied, or null when none; both the auto-pick in initBonusData and the
     * 33905 result set it.
     */
    private Bonus mBonus;
    private RelativeLayout m_rlBonus;
    private RelativeLayout m_rlUserPoints;
    private Button btnSubmit;
    private RelativeLayout rlPoint;
    private TextView tvPointCent;
    private Product                      m_product;
    /**
     * Status of the points-earning rule; only the value 1 shows the row with the points this
     * purchase earns.
     */
    private int status;
    /**
     * Multiplier from the points rule, applied to the amount payable to get the points shown in
     * tvPointCent.
     */
    private double percentPoint;
    private IWXAPI api;
    private String url;
    private static final String[] STRING_SHARE = new String[] { "分享给朋友", "分享到朋友圈" };
    private ToggleButton m_btnToggle;
    /**
     * Unit price times quantity, before any bonus or points deduction; every discount is computed
     * from this base.
     */
    private double        allMoney;
    /**
     * Yuan currently deducted by points; reset to 0 when the toggle is off.
     */
    private double        currentPrivilege;
    /**
     * User's points balance from initUserPoints; it stays 0 until that reply arrives, and the
     * toggle divides it by 100 to get the yuan it can cover.
     */
    private int totalPoints;
    /**
     * Compared without case against the "pay_result" extra of a returned payment result.
     */
    protected static final String R_SUCCESS = "success";
    protected static final String R_FALL    = "fall";
    protected static final String R_CANCEL  = "cancel";

    /**
     * Starts this screen for a result, passing the order through INTENT_ORDERINFO; a null
     * requestCode falls back to 33902.
     */
    public static void launchMe(Activity fromActivity, final Integer requestCode, final OrderInfo order) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        Intent intent = new Intent(fromActivity, OrderDetailActivity.class);
        intent.putExtra(INTENT_ORDERINFO, order);
        fromActivity.startActivityForResult(intent, requestCode == null ? 33902 : requestCode);
    }

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public Integer getNameResId() {
        return R.string.title_order_detail;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return new AppPatternLayoutInfo() {
        };
    }

    public OrderDetailActivity() {
        // Runs once the layout is applied, so findViewById in initView can find the views;
        // EventBus registration is what lets onEvent receive the share event.
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
            @Override
            public void onEvent(final IActivityExtender sender, final StateEventArgs<Bundle> args) {
                initPointRule();
                initView();
                EventBus.getDefault().register(getActivity());
            }
        });
        // Every resume turns the points toggle off and resets its label, so a deduction worked out
        // against an old total is never kept.
        forResume().add(this, new ActivityCommonEventListenerBase() {
            @Override
            public void onEvent(final IActivityExtender sender, final EventArgs args) {
                m_btnToggle.toggleOff();
                m_tvUserPoints.setText("未使用");
            }
        });
        // Unregisters from EventBus so a destroyed screen no longer gets events.
        forDestroy().add(this, new ActivityCommonEventListenerBase() {
            @Override
            public void onEvent(final IActivityExtender sender, final EventArgs args) {
                EventBus.getDefault().unregister(getActivity());
            }
        });
        // A handler with a null request code; the guard below keeps it away from 33903, 33904,
        // 33905 and 33811, which are handled on their own or skipped.
        registerResultHandler(this, new ActivityResultHandlerListenerBase(null, Activity.RESULT_OK) {
            @Override
            protected void handleActivityResult(final IActivityExtender activity, final int requestCode, final int resultCode, final Intent data) {
                // Any change of state coming back may alter the payable amount, so the points
                // deduction is cleared first and must be chosen again.
                m_btnToggle.toggleOff();
                m_tvUserPoints.setText("未使用");
                if( requestCode != 33903 && requestCode != 33904
                        && requestCode != 33905 && requestCode != 33811 ) {
                    if( data != null ) {
                        // A returned "finish" flag closes this screen at once with RESULT_OK
                        // instead of reading a payment result.
                        if( data.getBooleanExtra("finish", false) ) {
                            Log.e("111", "库存gogogo");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                        else {
                            // The returned order replaces the local one, so the status set below
                            // goes onto the order the pay flow sent back.
                            m_order = (OrderInfo) data.getSerializableExtra("order");
                            String str = data.getExtras().getString("pay_result");

                            // Client-side outcome only: success marks the order FINISH, then opens
                            // BonusGetActivity when the product has the bonus feature
                            // (getHasBonusFunc() == 1), else the order view.
                            if( str.equalsIgnoreCase(R_SUCCESS) ) {
                                // 支付成功，仅供参考，商户应以服务器端验签
                                // 为准
                                m_order.setStatus(OrderStatus.FINISH);
                                if( m_order.getOrderProductList().get(0).getProduct().getHasBonusFunc() == 1 ) {
                                    BonusGetActivity
                                            .launchMe(getActivity(), null, BonusFromType.GroupBuy, m_order.getOrderProductList().get(0).getProduct().getId());
                                }
                                else {
                                    OrderWatchActivity.launchMe(OrderDetailActivity.this, null, m_order, true);
                                }
                            }
                            else if( str.equalsIgnoreCase(R_FALL) ) {
                                // 支付失败，仅供参考，商户应以服务器端验签
                                // 为准
                                OrderWatchActivity.launchMe(OrderDetailActivity.this, null, m_order, true);
                            }
                            else if( str.equalsIgnoreCase(R_CANCEL) ) {
                                // 支付取消，用户取消了支付
                                m_order.setStatus(OrderStatus.NEW);
                                // A cancelled payment sets the order back to NEW before it is
                                // shown in the order view.
                                OrderWatchActivity.launchMe(OrderDetailActivity.this, null, m_order, true);
                            }
                        }
                    }
                }
            }
        });
        // Result 33904 closes this screen and passes RESULT_OK back to the caller.
        registerResultHandler(this, new ActivityResultHandlerListenerBase(33904, Activity.RESULT_OK) {
            @Override
            protected void handleActivityResult(final IActivityExtender activity, final int requestCode, final int resultCode, final Intent data) {
                Log.e("111", "222");
                m_btnToggle.toggleOff();
                m_tvUserPoints.setText("未使用");
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        // Result 33811 opens the order view for the current order and leaves this screen open.
        registerResultHandler(this, new ActivityResultHandlerListenerBase(33811, Activity.RESULT_OK) {
            @Override
            protected void handleActivityResult(final IActivityExtender activity, final int requestCode, final int resultCode, final Intent data) {
                Log.e("111", "333");
                m_btnToggle.toggleOff();
                m_tvUserPoints.setText("未使用");
                OrderWatchActivity.launchMe(OrderDetailActivity.this, null, m_order, true);
            }
        });
        // Result 33905 brings back a bonus choice: with data, the returned bonus is applied
        // through setBonus; without data, every bonus field is cleared and the total goes back to
        // allMoney.
        registerResultHandler(this, new ActivityResultHandlerListenerBase(33905, Activity.RESULT_OK) {
            @Override
            protected void handleActivityResult(final IActivityExtender activity, final int requestCode, final int resultCode, final Intent data) {
                m_btnToggle.setToggleOff();
                m_tvUserPoints.setText("未使用");
                if( data != null ) {
                    mBonus = (Bonus) data.getSerializableExtra(INTENT_BONUS);
                    setBonus();
                }
                else {
                    // Clearing the bonus sets the order's bonus amount to 0, its id list to null
                    // and its cost to the full amount, matching what setBonus would give for no
                    // bonus.
                    mBonus = null;
                    m_tvBonus.setText("未使用");
                    m_tvPriceTotal.setText(String.format("¥%.2f", allMoney));
                    m_order.setBonusTotalAmount(0);
                    m_order.setBonusIdList(null);
                    m_order.setProductTotalCost(allMoney);
                    // The points-earned line is recomputed from the full amount because no bonus
                    // lowers it any more.
                    if( status == 1 ) {
                        rlPoint.setVisibility(View.VISIBLE);
                        tvPointCent.setText(DecimalUtil.adjustNumberOne(Arith.mul(allMoney, percentPoint)));
                    }
                    else {
                        rlPoint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Fetches the points rule for group buys and keeps its multiplier and status; a failed request
     * leaves both at their defaults, so the points-earned row stays hidden.
     */
    protected void initPointRule() {
        //网络工具类
        OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/userPointsRule/search" + String.format("?token=%s&type=%s",
                AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), UserPointsType.GRROUP_BUY)
                , "{}", new OkHttpClientManager.ResultCallback<UserPointsRuleReturn>()
                {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(UserPointsRuleReturn response) {
                        if (response.getCode() == 1) {
                            // Only the first rule in the returned list is used.
                            UserPointsRule userPointsRule = response.getUserPointsRuleList().get(0);
                            percentPoint = userPointsRule.getPercentPoinst();
                            status = userPointsRule.getStatus();

                            if (status == 1) {
                                rlPoint.setVisibility(View.VISIBLE);
                                Log.e("111", "allMoney：" + allMoney);
                                Log.e("111", "userPointsRule.getPercentPoinst()：" + userPointsRule.getPercentPoinst());
                                // Shows the points this purchase earns: for example allMoney 50
                                // and percentPoint 0.1 give 50 × 0.1 = 5 before
                                // DecimalUtil.adjustNumberOne formats it.
                                tvPointCent.setText(DecimalUtil.adjustNumberOne(Arith.mul(allMoney, percentPoint)));
                            }else {
                                rlPoint.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Applies mBonus to the order and the screen: it records the amount and a one-element id list
     * on the order, then subtracts the amount from allMoney to get the new total. Callers must set
     * mBonus to a non-null bonus first.
     */
    private void setBonus() {
        m_tvBonus.setText(String.format("¥%.2f", mBonus.getAmount()));
        m_order.setBonusTotalAmount(mBonus.getAmount());
        List<String> bonusIds = new ArrayList<String>();
        bonusIds.add(mBonus.getId());
        m_order.setBonusIdList(bonusIds);
        // For example allMoney 50 and a bonus of 10 give a payable amount of 40; points earned and
        // the shown total both use that 40.
        double money = Arith.sub(allMoney, mBonus.getAmount());
        if(status ==1){
        rlPoint.setVisibility(View.VISIBLE);
        tvPointCent.setText(DecimalUtil.adjustNumberOne(Arith.mul(money, percentPoint)));
    }else {
        rlPoint.setVisibility(View.GONE);
    }
        // The order's total cost becomes the bonus-reduced amount; any points deduction is applied
        // later by the toggle.
        m_order.setProductTotalCost(money);
        m_tvPriceTotal.setText(String.format("¥%.2f", money));
    }

    /**
     * EventBus delivers EventManager objects here; only the share-from-order-detail type is
     * handled, by recording the share with the server and closing the order flow.
     */
    public void onEvent(EventManager eventManager) {
        if( eventManager.getType() == EventManager.TYPE_SHARE_FROM_ORDER_DETAIL ) {
            OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/share?token="
                    + AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), getShareJson(),
                    new ResultCallback<String>()
                    {
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d("MapActivity", response);
                        }
                    });
            // Marks the order FINISH and opens the order view without waiting for the share
            // request's reply, whose result is only logged.
            m_order.setStatus(OrderStatus.FINISH);
            OrderWatchActivity.launchMe(OrderDetailActivity.this, null, m_order, true);
        }
    }

    /**
     * Builds the share record as JSON: the order id, the current time, the group-buy order type,
     * and the village and user ids from stored preferences.
     */
    private String getShareJson() {
        Gson gson = new Gson();
        ShareInfo info = new ShareInfo();
        info.setObjectId(m_order.getId());
        info.setShareTime(System.currentTimeMillis());
        info.setType(ShareInfoType.GroupBuyOrder);
        info.setVillageId(AppApplication.getInstance().getCenters().getPreferenceCenter().getVillageIdFromSharePre());
        info.setUserId(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId());
        return gson.toJson(info);
    }

    /**
     * Wires up the views and fills them from the order; it must run before the points toggle or
     * submit button are used, because it sets m_order, m_product, allMoney and the toggle
     * listener.
     */
    protected void initView() {
        // The WeChat API handle created and registered here is the one share() later sends its
        // request through.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");

        // Chooses the base of the shared web page; share() appends the product id to it.
        if( "http://api.example".equals("http://203.0.113.10") ) {
            url = "http://api.example/efamily/web/mobile/index.html#/groupByDetail?id=";
        }
        else {
            url = "http://staging.example/efamily/web/mobile/index.html#/groupByDetail?id=";
        }

        // The order comes from the Intent extra written by launchMe; every later step assumes it
        // is present and has at least one product line.
        m_order = (OrderInfo) getIntent().getSerializableExtra(INTENT_ORDERINFO);
        m_tvTime = (TextView) findViewById(R.id.tv_time);
        m_tvName = (TextView) findViewById(R.id.tv_name);
        m_rlBonus = (RelativeLayout) findViewById(R.id.rl_bonus);
        m_tvAddress = (TextView) findViewById(R.id.tv_address);
        m_tvPhone = (TextView) findViewById(R.id.tv_phone);
        m_ivProduct = (ImageView) findViewById(R.id.iv_product);
        m_tvPrice = (TextView) findViewById(R.id.tv_price);
        m_tvCategory = (TextView) findViewById(R.id.tv_category);
        m_tvTitle = (TextView) findViewById(R.id.tv_title);
        m_tvCount = (TextView) findViewById(R.id.tv_count);
        m_tvPriceTotal = (TextView) findViewById(R.id.tv_price_total);
        m_tvPriceAll = (TextView) findViewById(R.id.tv_price_all);
        m_tvBonus = (TextView) findViewById(R.id.tv_bonus);
        rlPoint = (RelativeLayout) findViewById(R.id.rl_point);
        // The points-earned row stays hidden until initPointRule's reply decides on it.
        rlPoint.setVisibility(View.GONE);
        tvPointCent = (TextView) findViewById(R.id.tv_point_all);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        m_rlUserPoints = (RelativeLayout) findViewById(R.id.rl_user_points);
        m_tvUserPoints = (TextView) findViewById(R.id.tv_pay_user_points);

        // For pickup orders (Collecting) the receiver name and phone are hidden; the address is
        // still shown.
        if( m_order.getDistributionType().equals(OrderDistributionType.Collecting) ) {
            m_tvName.setVisibility(View.GONE);
            m_tvPhone.setVisibility(View.GONE);
        }
        else {
            m_tvName.setText("收货人：" + m_order.getReceiver());
            m_tvPhone.setText("联系方式：" + m_order.getReceiverTel());
        }

        m_tvAddress.setText("送货地址：" + m_order.getAddress());

        // Only the first product line is shown and priced; any further lines are ignored here.
        m_product = m_order.getOrderProductList().get(0).getProduct();

        // A zero-price product is either a free claim (isFreeProduct 1, button "free claim") or a
        // lottery entry (isFreeProduct 0, button "join the draw"); the same split drives onClick.
        if( m_product.getPrice() == 0 && m_product.getIsFreeProduct() == 1 ) {
            btnSubmit.setText("免费领取");
        }
        else if( m_product.getPrice() == 0 && m_product.getIsFreeProduct() == 0 ) {
            btnSubmit.setText("参与抽奖");
        }
        // Zero-price orders hide both the bonus and the points rows, as there is nothing to
        // discount.
        if( m_product.getPrice() == 0 ) {
            m_rlBonus.setVisibility(View.GONE);
            m_rlUserPoints.setVisibility(View.GONE);
        }
        else {
            m_rlBonus.setVisibility(View.VISIBLE);
            m_rlUserPoints.setVisibility(View.VISIBLE);
        }

        //用户积分
        initUserPoints();
        //商品是否参与积分金额抵用
        if( m_product.getEnabledUserPoints() == 1 ) {
            // This check runs after the price check, so the product's points flag alone sets the
            // final visibility of the points row.
            m_rlUserPoints.setVisibility(View.VISIBLE);
        }
        else {
            m_rlUserPoints.setVisibility(View.GONE);
        }
        m_btnToggle = (ToggleButton) findViewById(R.id.toggle_btn);
        // Starts off so no points deduction is applied until the user turns it on.
        m_btnToggle.toggleOff();

        // Turning on works out how many yuan points can cover and writes it into the order and the
        // total label; turning off sets the deduction back to 0 and restores the total with only
        // the bonus applied.
        m_btnToggle.setOnToggleChanged(new OnToggleChanged()
        {
            @Override
            public void onToggle(boolean on) {
                if( on ) {
                    Log.e("111", "money:" + allMoney);
                    // With no points loaded (balance 0, or the balance request still pending or
                    // failed) nothing is deducted.
                    if (totalPoints ==0){
                        currentPrivilege = 0;
                        m_tvUserPoints.setText("暂无可用积分");
                        return;
                    }
                    // Points are refused when the amount is 1 yuan or less, before or after the
                    // bonus, leaving the toggle on with only a warning label.
                    if( allMoney <= 1 ) {
                        m_tvUserPoints.setText("不可低于1元");
                        return;
                    }

                    Log.e("111", "product.getPointsUserPercent()" + m_product.getPointsUserPercent());
                    if( mBonus != null ) {
                        // With a bonus, the 1-yuan floor and the deduction both use the amount
                        // left after the bonus.
                        if( Arith.sub(allMoney, mBonus.getAmount()) <= 1 ) {
                            m_tvUserPoints.setText("不可低于1元");
                            return;
                        }
                        double tempMoney = Arith.sub(allMoney, mBonus.getAmount());
                        // Deduction cap is that amount times the product's points percent: for
                        // example (50 − 10) × 20 / 100 = 8 yuan.
                        double privilegeBonus = Arith.mul(tempMoney, m_product.getPointsUserPercent()) / 100.0;
                        Log.e("111", "privilegeBonus:" + privilegeBonus);
                        // A 100-points-per-yuan conversion applies: with 500 points the balance
                        // covers 5 yuan, which is below the cap of 8, so 5 is used and the total
                        // becomes 40 − 5 = 35.
                        if (Arith.div(totalPoints,100) < privilegeBonus){
                            currentPrivilege = Arith.div(totalPoints,100);
                        }else {
                            // When the cap is smaller, it is cut down (FLOOR) to two decimals, so
                            // 7.456 becomes 7.45; a grouping size of 0 keeps separators out of the
                            // text that Double.parseDouble reads back.
                            DecimalFormat formater = new DecimalFormat();
                            formater.setMaximumFractionDigits(2);
                            formater.setGroupingSize(0);
                            formater.setRoundingMode(RoundingMode.FLOOR);
                            currentPrivilege = Double.parseDouble(formater.format(privilegeBonus));
                        }
                        Log.e("111", "currentPrivilege1:" + currentPrivilege);
                        // Points amount and final cost are written into the order so they go along
                        // with it to the pay screen.
                        m_order.setPointsTotalAmount(currentPrivilege);
                        m_order.setProductTotalCost(Arith.sub(tempMoney, currentPrivilege));
                        m_tvUserPoints.setText("可抵用" + currentPrivilege + "元");
                        m_tvPriceTotal.setText("¥ " + Arith.sub(Arith.sub(allMoney, mBonus.getAmount()), currentPrivilege));


                    }
                    else {
                        // Without a bonus the cap comes from the full amount: allMoney 30 at 10
                        // percent gives 3 yuan, limited by the balance as above.
                        double privilegeNoBonus = Arith.mul(allMoney, m_product.getPointsUserPercent()) / 100.0;
                        Log.e("111", "privilegeNoBonus:" + privilegeNoBonus);
                        if (Arith.div(totalPoints,100) < privilegeNoBonus){
                            currentPrivilege = Arith.div(totalPoints,100);
                        } else {
                            DecimalFormat formater = new DecimalFormat();
                            formater.setMaximumFractionDigits(2);
                            formater.setGroupingSize(0);
                            formater.setRoundingMode(RoundingMode.FLOOR);
                            currentPrivilege = Double.parseDouble(formater.format(privilegeNoBonus));
                        }
                        Log.e("111", "currentPrivilege2:" + currentPrivilege);
                        m_order.setProductTotalCost(Arith.sub(allMoney, currentPrivilege));
                        m_order.setPointsTotalAmount(currentPrivilege);
                        m_tvUserPoints.setText("可抵用" + currentPrivilege + "元");
                        m_tvPriceTotal.setText("¥ " + Arith.sub(allMoney, currentPrivilege));
                    }
                }
                // Turning off keeps the bonus but drops the points deduction, so the order's cost
                // becomes allMoney minus the bonus amount, if any.
                if( !on ) {
                    m_tvUserPoints.setText("未使用");
                    if( mBonus != null ) {
                        double tempMoney = Arith.sub(allMoney, mBonus.getAmount());
                        m_tvPriceTotal.setText("¥ " + tempMoney);
                        currentPrivilege = 0;
                        m_order.setPointsTotalAmount(currentPrivilege);
                        m_order.setProductTotalCost(Arith.sub(tempMoney, currentPrivilege));
                    }else {
                        m_tvPriceTotal.setText("¥ " + allMoney);
                        currentPrivilege = 0;
                        m_order.setPointsTotalAmount(currentPrivilege);
                        m_order.setProductTotalCost(Arith.sub(allMoney, currentPrivilege));
                    }
                }
            }
        });
        // Image, quantity, title and option name all come from the first product line.
        Picasso.with(this).load(m_product.getTopPic().getUri()).into(m_ivProduct);
        m_tvCount.setText("x" + m_order.getOrderProductList().get(0).getCnt());
        m_tvTitle.setText(m_product.getListName());

        // The option name is shown only when the line has other parameters and their name is not
        // empty.
        if( m_order.getOrderProductList().get(0).getOtherParam() != null ) {
            if( !TextUtils.isEmpty(m_order.getOrderProductList().get(0).getOtherParam().getName()) ) {
                m_tvCategory.setText(m_order.getOrderProductList().get(0).getOtherParam().getName());
            }
        }

        // Order time shown is the moment this screen was built, and the same time is stamped on
        // the order as its create time.
        m_tvTime.setText("下单时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        m_order.setCreateTime(new Date().getTime());

        m_tvPrice.setText(String.format("%.2f", m_product.getPrice()));
        m_tvPriceAll.setText(String.format("¥%.2f", Arith.mul(m_product.getPrice(), m_order.getOrderProductList().get(0).getCnt())));
        // For example price 12.5 and count 3 give allMoney 37.5, which is also the first total
        // shown before any bonus.
        allMoney = Arith.mul(m_product.getPrice(), m_order.getOrderProductList().get(0).getCnt());
        m_tvPriceTotal.setText(String.format("¥%.2f", Arith.mul(m_product.getPrice(), m_order.getOrderProductList().get(0).getCnt())));

        // Owned bonuses are fetched only when group-buy bonuses are allowed in stored preferences;
        // otherwise the bonus row reads "not used".
        if( AppApplication.getInstance().getCenters().getPreferenceCenter().getBonusAllow(BonusFromType.GroupBuy.toString()) == 1 ) {
            initBonusData();
        }
        else {
            m_tvBonus.setText("未使用");
        }
    }

    /**
     * Loads the user's points balance into totalPoints; an error sets it to 0, so the toggle
     * reports that no points are available.
     */
    private void initUserPoints() {
       OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/userPoints/get" + String.format("?token=%s", AppApplication.getInstance().getCenters().getPreferenceCenter()
                                                          .getUserTokenFromSharePre()), "{}", new ResultCallback<UserPointsReturn>()
       {
           @Override
           public void onError(Request request, Exception e) {
               totalPoints =0;
           }

           @Override
           public void onResponse(UserPointsReturn response) {
               // A reply with a code other than 1 leaves totalPoints unchanged.
               if( response.getCode() == 1 ){
                   totalPoints = response.getPoints();
               }
           }
       });
    }

    /**
     * Fetches the user's bonuses and auto-applies the best one that fits this order; it needs
     * allMoney to be set before its reply is handled.
     */
    private void initBonusData() {
        // 网络工具类
        OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/bonus/searchByOwn?token="
                + AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), "{}", new ResultCallback<BonusReturn>()
        {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BonusReturn response) {
                if( response.getCode() == 1 && response.getBonusList() != null && response.getBonusList().size() > 0 ) {
                    // Sort order is largest amount first; equal amounts put the earlier end time
                    // first.
                    Collections.sort(response.getBonusList(), new Comparator<Bonus>()
                    {
                        @Override
                        public int compare(Bonus lhs, Bonus rhs) {
                            double temp = Arith.sub(lhs.getAmount(), rhs.getAmount());

                            // Inverting the sign of the amount difference is what places larger
                            // bonuses before smaller ones.
                            return temp < 0 ? 1 : temp == 0 ? (int) (lhs.getEndTime() - rhs.getEndTime()) : -1;// 为了将最大的放到最前面，改变正负号
                        }
                    });
                    // Picks the first active bonus whose minimum spend is at most allMoney and
                    // whose amount is below allMoney: with allMoney 50, a 20 bonus needing 100 is
                    // skipped and a 10 bonus needing 30 is chosen.
                    for(Bonus bonus : response.getBonusList()){
                        if( bonus.getStatus().equals(BonusStatus.Active)
                                && bonus.getUseFullAmount() <= allMoney && bonus.getAmount() < allMoney) {
                            mBonus = bonus;
                            setBonus();
                            break;
                        }
                    }
                    // If no bonus fits, the row reads "not used" and the total stays at allMoney.
                    if (mBonus ==null){
                        m_tvBonus.setText("未使用");
                    }
                }
                else {
                    // An error code or an empty list clears any bonus and marks the row "not
                    // used".
                    mBonus = null;
                    m_tvBonus.setText("未使用");
                }
            }
        });
    }

    /**
     * Handles the submit button and the bonus row; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            // Submit follows the same price and free-flag split as the button text: lottery entry,
            // free claim, or the pay screen for priced products.
            case R.id.btn_submit:
                if( m_product.getPrice() == 0 && m_product.getIsFreeProduct() == 0 ) {
                    createOrder();
                }
                else if( m_product.getPrice() == 0 && m_product.getIsFreeProduct() == 1 ) {
                    createFreeOrder();
                }
                else {
                    // Priced orders go to PayEnterActivity with the order as it stands, including
                    // any bonus and points already applied.
                    PayEnterActivity.launchMe(getActivity(), null, m_order, 2);
                }
                break;
            // The bonus row opens the bonus chooser with the full amount and the current bonus,
            // provided group-buy bonuses are allowed in preferences.
            case R.id.rl_bonus:
                if( AppApplication.getInstance().getCenters().getPreferenceCenter().getBonusAllow(BonusFromType.GroupBuy.toString()) == 1 ) {
                    BonusUseActivity.launchMe(getActivity(), null, allMoney, mBonus);
                }
                else {
                    Behaviors.toastMessage(getActivity(), "该商品暂不支持红包", null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Submits a lottery entry for a zero-price, non-free product through the free pay type;
     * success offers sharing, and any other code shows an "already entered" message.
     */
    private void createOrder() {
        OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/netpay?token="
                + AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre() + "&PayType=free", GsonUtil.toJson(m_order),
                new ResultCallback<PayReturn>()
                {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(PayReturn response) {
                        if( response.getCode() == 1 ) {
                            // Share opens the share popup; cancel marks the order FINISH and opens
                            // the order view with the product's free flag.
                            new AlertDialog.Builder(getActivity()).setMessage("分享此活动到微信，可增加中奖几率哦！").setNegativeButton("分享", new OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showShareDialog();
                                }
                            }).setPositiveButton("取消", new OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_order.setStatus(OrderStatus.FINISH);
                                    OrderWatchActivity.launchMe(OrderDetailActivity.this, null, m_order, true, m_product.getIsFreeProduct());
                                }
                            }).show();
                        }
                        else {
                            Behaviors.toastMessage(getActivity(), "您已参加过该抽奖，不能重复参与", null);
                        }
                    }
                });
    }

    /**
     * Submits a free claim using the same request as createOrder; only the success and refusal
     * messages differ.
     */
    private void createFreeOrder() {
        OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/netpay?token="
                + AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre() + "&PayType=free", GsonUtil.toJson(m_order),
                new ResultCallback<PayReturn>()
                {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(PayReturn response) {
                        // A code other than 1 shows a message that only newly registered users who
                        // have not yet claimed may claim.
                        if( response.getCode() == 1 ) {
                            new AlertDialog.Builder(getActivity()).setMessage("恭喜您领取成功，好东西要分享给朋友哦！").setNegativeButton("分享", new OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showShareDialog();
                                }
                            }).setPositiveButton("取消", new OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_order.setStatus(OrderStatus.FINISH);
                                    OrderWatchActivity.launchMe(OrderDetailActivity.this, null, m_order, true, m_product.getIsFreeProduct());
                                }
                            }).show();
                        }
                        else {
                            Behaviors.toastMessage(getActivity(), "非新注册或已领取过的用户不可重复领取", null);
                        }
                    }
                });
    }

    private class PayTask extends AppTaskBase<String, Void>
    {

        private String tn;

        public PayTask(String tn) {
            super(OrderDetailActivity.this);
            this.tn = tn;
        }

        @Override
        protected Void doExecute() throws Exception {
            int ret = UPPayAssistEx.startPay(OrderDetailActivity.this, null, null, tn, PAY_MODE);
            if( ret == -1 ) {
                // 未找到支付控件时改用 JAR 方式启动
                UPPayAssistEx.startPayByJAR(OrderDetailActivity.this, PayActivity.class, null, null, tn, PAY_MODE);
            }
            return null;
        }
    }

    /**
     * Dims the whole window while the share popup is up; setScreenBgLight undoes it when the popup
     * closes.
     */
    private void setScreenBgDarken() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
    }

    private void setScreenBgLight() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        lp.dimAmount = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * Dims the screen, then shows the share popup, whose dismiss listener brightens the screen
     * again.
     */
    private void showShareDialog() {
        setScreenBgDarken();
        showPhotoSelectPopupwindow();
    }

    /**
     * Builds a bottom popup with two choices: option 0 sends to a chat, option 1 to the timeline;
     * each click shares, then dismisses the popup.
     */
    protected void showPhotoSelectPopupwindow() {

        View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.share_popup_view, null);

        LinearLayout shareWx = (LinearLayout) bottomView.findViewById(R.id.ll_share_wx);
        LinearLayout shareFriend = (LinearLayout) bottomView.findViewById(R.id.ll_share_friend);

        final PopupWindow popupWindow = new PopupWindow(bottomView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        shareWx.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                share(0);
                popupWindow.dismiss();
            }
        });
        shareFriend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                share(1);
                popupWindow.dismiss();
            }
        });

        // Every way the popup closes (a choice, an outside tap, back) runs this listener, so the
        // dim from setScreenBgDarken never stays.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss() {
                setScreenBgLight();
            }
        });
        popupWindow.setFocusable(true);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Outside touches together with a background drawable let a tap outside the popup close
        // it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ll_bg_shape));
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the product page to WeChat as a web page message; 0 picks a chat session and any other
     * value the timeline.
     */
    private void share(int which) {
        // Share statistics are recorded only for logged-in users (non-empty token); the action
        // record below is sent every time.
        if( !TextUtils.isEmpty(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()) ) {
            Collection.getInstance().collectStaticInfo(m_product.getId(), StaticActionType.SHARE, StaticInfoCategory.GROUPBUY);
        }
        Collection.getInstance().collectActionByToken(m_product.getId(), ActionCategory.group_buy_share);
        // The link is the base chosen in initView with this product's id appended.
        WXWebpageObject t = new WXWebpageObject();
        t.webpageUrl = url + m_product.getId();
        WXMediaMessage msg = new WXMediaMessage(t);
        msg.title = m_product.getName();
        msg.description = m_product.getDesc();
        // Thumbnail is the app logo scaled to 100 × 100 and turned into bytes for the message.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo72);
        Bitmap temp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(temp, true); // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Uses the current time in milliseconds as the transaction id, so each request gets its
        // own id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if( which == 0 ) {
            req.scene = SendMessageToWX.Req.WXSceneSession; // 聊天界面 WXSceneSession 朋友圈 WXSceneTimeline 收藏 WXSceneFavorite
        }
        else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

}
