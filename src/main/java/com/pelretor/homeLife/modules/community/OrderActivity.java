/*
 * Shows an order confirmation screen for one product: the product, requested quantity and chosen
 * parameter come from the launching intent and fill the product views, then the user's default
 * address is fetched asynchronously to prefill the receiver name, phone and address. The user can
 * change the quantity with plus and minus buttons or a number dialog, and each path keeps the
 * count field, the count view and the total-price line in step. On submit, the delivery type
 * decides which checks run, and getOrder builds an OrderInfo from the views plus stored user and
 * village data, which is handed to OrderDetailActivity. An OK result from the address screens
 * (request 33804) refetches the default address, and an OK result under 33902 closes this screen
 * with OK.
 */
package com.pelretor.homeLife.modules.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.OrderDistributionType;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.OrderProductInfo;
import com.pelretor.homeLife.data.OrderStatus;
import com.pelretor.homeLife.data.OrderType;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.data.ProductParam;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.UserAddressType;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.datareturn.UserAddressReturn;
import com.pelretor.homeLife.modules.address.AddressAddActivity;
import com.pelretor.homeLife.modules.address.AddressOrderListActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.Arith;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class OrderActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

    private static final String INTENT_ADDRESS = "intent_address";

    //送货上门、代收点自取
    private static final String[] WAYS = {"送货上门", "代收点自取"};

    /**
     * Extra key for the Serializable Product that initView reads back with getSerializableExtra.
     */
    private static final String INTENT_PRODUCT = "intent_product";
    private static final String INTENT_DATA = "data";

    private String[] m_address;

    private Button btnSubmit;

    private ImageButton mBtnPlus;
    private ImageButton mBtnMinus;
    private ImageView m_ivProduct;
    private TextView m_tvTitle;
    private TextView m_tvPrice;
    private TextView m_etAddressNormal;
    private TextView m_tvParam;
    private TextView m_tvCount;
    private TextView m_tvTime;
    private TextView m_tvPriceAndCount;
    private EditText m_etPhone;
    private EditText m_etName;
    private TextView m_tvCurrent;
    private TextView m_tvNeighbour;
    private Village m_village;

    private Product m_product;
    private User m_user;
    /**
     * Quantity being ordered; every quantity change updates this and m_tvCount together, but
     * getOrder reads the view text rather than this field.
     */
    private int count;
    /**
     * Chooses which submit checks run in onClick and which address getOrder uses; starts as
     * Normal.
     */
    private OrderDistributionType type = OrderDistributionType.Normal;
    /**
     * Sent unchanged into the order for Normal delivery; a tap on the address only opens the
     * address screens while this is 0.
     */
    private int isNeighborhoodReceive = 0;
    /**
     * Default address from the server; stays null until initAddressData receives one, and while
     * null a tap on the address opens the add screen instead of the list.
     */
    private UserAddress userAddress;
    /**
     * Parameter chosen by the caller; may be null, in which case the parameter view stays empty
     * and null goes into the order line.
     */
    private ProductParam param;
    /**
     * The quantity travels as a String and is parsed with Integer.valueOf in initView.
     */
    private static final String INTENT_COUNT = "count";
    private static final String INTENT_PARAM = "param";

    /**
     * Filled only when no default address exists: the profile real name, or the nickname when the
     * real name is empty.
     */
    private String nameMe;
    private String phoneMe;
    private String nameNeighbour;
    private String phoneNeighbour;
    private String addressMe;
    private String addressNeighbour;

    /**
     * Icon with id iv; shown only when no default address was loaded, and tapping it clears the
     * address text.
     */
    private ImageView ivDetailAddress;

    /**
     * 启动
     * @param fromActivity 需要启动本Activity的活动
     * @param requestCode 启动该Activity所需要的请求码
     */
    public static void launchMe(Activity fromActivity, Integer requestCode,
                                Product product, String count,ProductParam param) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        // Product and param must be Serializable because initView reads them with
        // getSerializableExtra; count must be a decimal integer string, since initView parses it
        // with Integer.valueOf.
        Intent intent = new Intent(fromActivity, OrderActivity.class);
        intent.putExtra(INTENT_PRODUCT, product);
        intent.putExtra(INTENT_COUNT,count);
        intent.putExtra(INTENT_PARAM, param);

        // A null request code falls back to 33802.
        fromActivity.startActivityForResult(intent, requestCode == null ?
                33802 : requestCode.intValue());
    }

    /**
     * 构造方法
     */
    public OrderActivity() {
        // initView must wait until the layout is applied, because it looks up every view with
        // findViewById; running earlier would leave the view fields null.
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> e) {
                initView();
            }
        });
        // When an address screen started with 33804 returns OK, the default address is fetched
        // again so the form shows the new choice; other result codes are ignored.
        registerResultHandler(this, new ActivityResultHandlerListenerBase(
                33804, Activity.RESULT_OK) {
            @Override
            protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
                initAddressData();
            }
        });
        // An OK result under request code 33902 passes OK on to this screen's caller and closes
        // it.
        registerResultHandler(this, new ActivityResultHandlerListenerBase(
                33902, Activity.RESULT_OK) {
            @Override
            protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_order;
    }

    @Override
    public Integer getNameResId() {
        return R.string.title_order;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return new AppPatternLayoutInfo() {
        };
    }

    /**
     * 拉取默认地址
     */
    private void initAddressData(){
        //拉取默认地址
        String url="http://app-server.example/efamilySvc/gwn/s/userAddress/getDefault"+String.format("?token=%s",
                AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre());
        // Only the token is needed, and it goes in the query string, so the body is an empty JSON
        // object.
        String request="{}";
        OkHttpClientManager.postAsyn(url, request, new OkHttpClientManager.ResultCallback<UserAddressReturn>() {
            // A failed request leaves the form untouched; name, phone and address keep whatever
            // they already held.
            @Override
            public void onError(Request request, Exception e) {
                //拉取默认地址失败
            }

            // Only a response code of 1 is acted on; any other code changes nothing on the form.
            @Override
            public void onResponse(UserAddressReturn response) {
                //用户默认地址
                if(response.getCode()==1){
                    if(null!=response.getUserAddress()){
                        userAddress=response.getUserAddress();
                        m_etName.setText(userAddress.getContactPeople());
                        m_etPhone.setText(userAddress.getContactTel());

                        // Province, city, district and street names form the prefix shared by all
                        // three address types.
                        String currentAdress=userAddress.getProvince().getName()+userAddress.getCity().getName()
                                +userAddress.getDistrict().getName()+userAddress.getStreet().getName();
                        // Address text by type: AUTH appends the village's address and name plus
                        // building and room, VILLAGE appends the village name and the free
                        // address, NORMAL appends only the free address; any other type leaves the
                        // text unchanged.
                        if(userAddress.getType().equals(UserAddressType.AUTH)){
                            m_etAddressNormal.setText(currentAdress + userAddress.getVillage().getAddress() + userAddress.getVillage().getName()+userAddress.getVillageAddress().getBuilding()+userAddress.getVillageAddress().getRoom());
                        }
                        else if(userAddress.getType().equals(UserAddressType.VILLAGE)){
                            m_etAddressNormal.setText(currentAdress + userAddress.getVillageName() + userAddress.getAddress());
                        }
                         else if(userAddress.getType().equals(UserAddressType.NORMAL)){
                            m_etAddressNormal.setText(currentAdress + userAddress.getAddress());
                        }
                        // The clear icon is hidden once a server address fills the field.
                        ivDetailAddress.setVisibility(View.GONE);
                    }else {
                        // Without a default address the field shows a hint and the receiver is
                        // taken from the profile, e.g. real name "" and nickname "Li" gives "Li",
                        // with the phone from the account mobile.
                        m_etAddressNormal.setHint("添加默认地址");
                        ivDetailAddress.setVisibility(View.VISIBLE);
                        if(TextUtils.isEmpty(m_user.getUserProfile().getRealname())){
                            nameMe = m_user.getUserProfile().getNickname();
                            m_etName.setText(nameMe);
                        }else{
                            nameMe = m_user.getUserProfile().getRealname();
                            m_etName.setText(m_user.getUserProfile().getRealname());
                        }
                        phoneMe = m_user.getMobile();
                        m_etPhone.setText(phoneMe);

                    }
                }
            }
        });
    }

    /**
     * 初始化
     */
    protected void initView() {
        m_product = (Product) getIntent().getSerializableExtra(INTENT_PRODUCT);
        m_village = AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre();
        m_user = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre();
        // The count string is parsed once here, e.g. "3" gives 3; later changes come from the
        // plus, minus and dialog handlers.
        count = Integer.valueOf(getIntent().getStringExtra(INTENT_COUNT));

        m_ivProduct = (ImageView) findViewById(R.id.iv_product);
        m_tvTitle = (TextView) findViewById(R.id.tv_title);
        m_tvPrice = (TextView) findViewById(R.id.tv_price);
        m_etAddressNormal = (TextView) findViewById(R.id.et_address);
        m_tvParam = (TextView) findViewById(R.id.tv_param);
        m_tvCount = (TextView) findViewById(R.id.tv_num);
        m_tvTime = (TextView) findViewById(R.id.tv_time);
        m_tvPriceAndCount = (TextView) findViewById(R.id.tv_price_and_count);
        m_etName = (EditText) findViewById(R.id.et_name);
        m_etPhone = (EditText) findViewById(R.id.et_phone);
        mBtnPlus = (ImageButton) findViewById(R.id.btn_plus);
        mBtnMinus = (ImageButton) findViewById(R.id.btn_minus);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        ivDetailAddress = (ImageView) findViewById(R.id.iv);

        //赋值
        Picasso.with(this).load(m_product.getTopPic().getUri()).into(m_ivProduct);
        m_tvTitle.setText(m_product.getName());
        m_tvPrice.setText(String.valueOf(m_product.getPrice()));
        param = (ProductParam) getIntent().getSerializableExtra(INTENT_PARAM);
        if(param != null){
            m_tvParam.setText(param.getName());
        }
        m_tvCount.setText(String.valueOf(count));
        m_tvTime.setText(m_product.getDistributionTime());
        // The total line shows the count and price times count via Arith.mul, e.g. 3 at 12.5 shows
        // 3 and ¥37.5; the same format string recurs in onClick and the number dialog, so all
        // copies must change together.
        m_tvPriceAndCount.setText(Html.fromHtml(String.format("共<font color=\"#fb5c64\">%d</font>件,总金额<font color=\"#fb5c64\">¥%s</font>", count,String.valueOf(Arith.mul(m_product.getPrice(),(double)count)))));

        // The fetch is asynchronous, so the name, phone and address fields fill in only when the
        // response arrives.
        initAddressData();

        // Price 0 with isFreeProduct 0 is treated as a lottery entry and price 0 with
        // isFreeProduct 1 as a free claim; the two checks exclude each other, and both relabel
        // submit and lock the quantity.
        if (m_product.getPrice() == 0.0 && m_product.getIsFreeProduct() == 0) {
            initZeroBuy();
        }
        if(m_product.getPrice() == 0.0 && m_product.getIsFreeProduct() == 1){
            initFreeBuy();
        }
        // getIsLimitProduct returns a boxed value, so it is checked for null first; comparing a
        // null Integer with 1 would unbox it and throw NullPointerException. A limited product
        // with a nonzero price only locks the quantity and keeps the submit label.
        if(m_product.getIsLimitProduct() != null){
            if (m_product.getPrice() != 0.0 && m_product.getIsLimitProduct() == 1) {
                initLimitBuy();
            }
        }
    }

    //免费领取
    private void initFreeBuy(){
        btnSubmit.setText("免费领取");
        // Disabling the count view blocks the number dialog, and disabling the buttons blocks plus
        // and minus, so the count stays at the launch value.
        m_tvCount.setEnabled(false);
        mBtnPlus.setEnabled(false);
        mBtnMinus.setEnabled(false);
    }

    //零元抽奖
    private void initZeroBuy(){
        btnSubmit.setText("参与抽奖");
        m_tvCount.setEnabled(false);
        mBtnPlus.setEnabled(false);
        mBtnMinus.setEnabled(false);
    }

    //限购
    private void initLimitBuy(){

        m_tvCount.setEnabled(false);
        mBtnPlus.setEnabled(false);
        mBtnMinus.setEnabled(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_address:
                // Both address screens start with 33804, so returning OK triggers the refetch
                // registered in the constructor.
                if (isNeighborhoodReceive == 0) {
                    if(userAddress==null){
                        Intent intent = new Intent(this, AddressAddActivity.class);
                        startActivityForResult(intent,33804);
                    }else{
                        Intent intent = new Intent(this, AddressOrderListActivity.class);
                        startActivityForResult(intent,33804);
                    }
                }

                break;
            case R.id.btn_submit:

                // Collecting needs the current village to have an agent point
                // (getAgentDistribution nonzero); Normal checks name, a phone of exactly 11
                // characters, then address, in that order, and shows only the first failing
                // message.
                switch (type) {
                    case Collecting:
                        if(m_village.getAgentDistribution()==0){
                            Behaviors.toastMessage(getApplicationContext(),"该小区无代收点 请更换地址",null);
                        }else {
                            OrderDetailActivity.launchMe(this,null,getOrder());
                        }
                        break;
                    case Normal:
                        if(TextUtils.isEmpty(m_etName.getText().toString())){
                            Behaviors.toastMessage(getApplicationContext(),"姓名不能为空",null);
                        }else if(m_etPhone.getText().toString().length()!=11){
                            Behaviors.toastMessage(getApplicationContext(),"手机号不正确",null);
                        }else if(TextUtils.isEmpty(m_etAddressNormal.getText().toString())){
                            Behaviors.toastMessage(getApplicationContext(),"地址不能为空",null);
                        }else {
                            OrderDetailActivity.launchMe(this,null,getOrder());
                        }
                        break;
                }
                break;
            case R.id.btn_minus:
                // Minus never goes below 1: 5 becomes 4, 2 becomes 1, and 1 stays 1; the total
                // line is redrawn after either branch.
                if(count<=2){
                    m_tvCount.setText("1");
                    count=1;
                }else{
                    m_tvCount.setText(String.valueOf(count-1));
                    count--;
                }
                m_tvPriceAndCount.setText(Html.fromHtml(String.format("共<font color=\"#fb5c64\">%d</font>件,总金额<font color=\"#fb5c64\">¥%s</font>", count,String.valueOf(Arith.mul(m_product.getPrice(),(double)count)))));

                break;
            case R.id.tv_num:
                showInputNumDialog();
                break;
            case R.id.btn_plus:
                // Plus sets the view and the field to the same new value before the total line is
                // redrawn.
                m_tvCount.setText(String.valueOf(count+1));
                count++;
                m_tvPriceAndCount.setText(Html.fromHtml(String.format("共<font color=\"#fb5c64\">%d</font>件,总金额<font color=\"#fb5c64\">¥%s</font>", count,String.valueOf(Arith.mul(m_product.getPrice(),(double)count)))));

                break;
            case R.id.iv_name_clean:
                m_etName.setText(null);
                break;
            case R.id.iv_phone_clean:
                m_etPhone.setText(null);
                break;
            // Clearing the address text makes the Normal submit check reject the order until an
            // address is entered or picked.
            case R.id.iv:
                m_etAddressNormal.setText(null);
                break;
        }
    }


    // 弹出地址选择框
    private void showSelectAddressDialog() {
        new AlertDialog.Builder(this).setItems(m_address, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_etAddressNormal.setText(m_address[which]);
            }
        }).show();
    }

    //创建输入数字的对话框
    private void showInputNumDialog() {
        View view = View.inflate(this, R.layout.dialog_num_input, null);
        final EditText et = (EditText) view.findViewById(R.id.et_input_number);
        // The dialog starts with the current count and the cursor at its end.
        et.setText(m_tvCount.getText().toString());
        et.setSelection(m_tvCount.getText().toString().length());
        AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leading zeros are stripped before use, so "007" becomes 7; input that is empty
                // or all zeros strips to an empty string, which keeps the current count and leaves
                // the field and total unchanged.
                if (TextUtils.isEmpty(et.getText().toString().replaceFirst("^0*",""))) {
                    m_tvCount.setText(m_tvCount.getText().toString());
                } else {
                    m_tvCount.setText(et.getText().toString().replaceFirst("^0*",""));
                    count = Integer.valueOf(et.getText().toString().replaceFirst("^0*",""));
                    m_tvPriceAndCount.setText(Html.fromHtml(String.format("共<font color=\"#fb5c64\">%d</font>件,总金额<font color=\"#fb5c64\">¥%s</font>", count, String.valueOf(Arith.mul(m_product.getPrice(), (double) count)))));


                }
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden after OK in both branches, since the dialog's EditText
                // may still hold focus.
                imm.hideSoftInputFromWindow(et.getWindowToken(),0);
            }
        }).setView(view).create();
        dialog.show();
    }

    //给订单赋值
    private OrderInfo getOrder(){
        OrderInfo orderInfo = new OrderInfo();
        List<OrderProductInfo> infos = new ArrayList<>();
        OrderProductInfo info = new OrderProductInfo();
        // The order quantity is parsed from the count view's text, which every handler above keeps
        // as a plain integer matching count.
        info.setCnt(Integer.valueOf(m_tvCount.getText().toString()));
        info.setProduct(m_product);
        info.setOtherParam(param);
        infos.add(info);
        orderInfo.setOrderProductList(infos);

        // Orders built here always carry the GroupBuy type.
        orderInfo.setType(OrderType.GroupBuy);
        // For Normal delivery the receiver, phone and address come from the form; otherwise only
        // the village's agent address is set and the receiver fields stay unset.
        if(type.equals(OrderDistributionType.Normal)){
            orderInfo.setReceiver(m_etName.getText().toString());
            orderInfo.setReceiverTel(m_etPhone.getText().toString());
            orderInfo.setIsNeighborhoodReceive(isNeighborhoodReceive);
            orderInfo.setAddress(m_etAddressNormal.getText().toString());
        }else{
            orderInfo.setAddress(m_village.getAgentDistributionAddress());
        }

        // The orderer details come from the stored user, apart from the receiver fields: tel is
        // the account mobile, and the name is the real name or, when empty, the nickname.
        orderInfo.setTel(m_user.getMobile());
        if(TextUtils.isEmpty(m_user.getUserProfile().getRealname())){
            orderInfo.setName(m_user.getUserProfile().getNickname());
        }else{
            orderInfo.setName(m_user.getUserProfile().getRealname());
        }
        orderInfo.setDistributionTime(m_product.getDistributionTime());
        orderInfo.setDistributionType(type);
        orderInfo.setStatus(OrderStatus.NEW);
        orderInfo.setUserId(m_user.getId());
        orderInfo.setPayObjectId(m_product.getId());
        // Village id and name are read again from preferences here rather than taken from
        // m_village.
        orderInfo.setVillageId(AppApplication.getInstance().getCenters().getPreferenceCenter().getVillageIdFromSharePre());
        orderInfo.setVillageName(AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getName());
        // The total cost is the count text times the price, e.g. "4" at 2.5 gives 10.0, which
        // matches the total shown on screen.
        orderInfo.setProductTotalCost(Arith.mul((double)Double.parseDouble(m_tvCount.getText().toString()), m_product.getPrice()));

        return orderInfo;
    }



}
