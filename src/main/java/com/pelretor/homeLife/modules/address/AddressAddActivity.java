/*
 * Screen for adding a delivery or contact address: the user searches for a community by name,
 * picks one from the results or falls back to manual entry, completes region, street and detail
 * fields, and saves. onCreate builds the UI and asks the server whether a default address already
 * exists. Search results fill m_searchCommunities, and the chosen Village drives which detail
 * input is shown. Authenticated communities use a building/room wheel dialog fed by initFloorData;
 * others use free text. Saving validates the fields, rejects an exact duplicate of an existing
 * address, posts the new address and returns its id to the caller.
 */
package com.pelretor.homeLife.modules.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.data.City;
import com.pelretor.homeLife.data.District;
import com.pelretor.homeLife.data.Province;
import com.pelretor.homeLife.data.Street;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.UserAddressType;
import com.pelretor.homeLife.data.UserProfile;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.datareturn.UserAddressListReturn;
import com.pelretor.homeLife.datareturn.UserAddressReturn;
import com.pelretor.homeLife.datareturn.VillageAddressReturn;
import com.pelretor.homeLife.datareturn.VillageReturn;
import com.pelretor.util.GsonUtil;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.zcw.togglebutton.ToggleButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.pelretor.pickaddress.wheel.widget.views.OnWheelChangedListener;
import com.pelretor.pickaddress.wheel.widget.views.WheelView;
import com.pelretor.pickaddress.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Acts as the click handler for its own rows and buttons and as the change listener for both
 * wheels of the building/room dialog, so onClick and onChanged tell their sources apart by view id
 * or wheel reference.
 */
public class AddressAddActivity extends AppCompatActivity implements View.OnClickListener, OnWheelChangedListener {

    private EditText            etUserName;
    private EditText            etUserTel;
    private ToggleButton        btnToggle;
    /**
     * Either 1 or 0, mirroring the toggle, and sent as isDefault when the address is saved.
     */
    private int                 defaultNum  = 0;
    /**
     * Looked up by the same view id as etCommunitySearch, so both fields point at one search box;
     * the save check for a community name reads the search text.
     */
    private EditText            etAddress;
    private TextView            tvAddressDistrict;
    private TextView            tvAddressStreet;
    private EditText            etAddressFloor;
    private EditText            etCommunitySearch;                                   // 搜索编辑框
    private TextView            tvAddressTip;                                        // 提示
    private ListView            lv_community;
    private RelativeLayout      rlDetailAddress;
    private LinearLayout        llSearch;
    /**
     * Shared with SelCommunityAdapter and MyTextWatcher; replaced after each search and cleared
     * when the search text changes.
     */
    private List<Village>       m_searchCommunities;    // 返回的小区列表
    private RelativeLayout      rlAddressDefault;
    private TextView            tvSave;
    private ImageView			ivMenu;
    private ProgressDialog      pd;
    private String              userName;
    private String              userTel;
    /**
     * Set only when a district is picked on the region screen, then passed on to the street
     * picker.
     */
    private String              districtId;
    private View                line4, line5;
    /**
     * Filled either from the chosen community's neighborhood chain or from the street picker's
     * result; getUserAddressJson and doSave read them without a null check, so one of those two
     * paths must have run first.
     */
    private City                city;
    private Province            province;
    private District            district;
    private Street              street;
    private TextView            tvNoaddressText;
    private LinearLayout        llAddressDistrict;
    private LinearLayout        llAddressStreet;
    private TextView            tvAddressFloor;          //楼号和室号
    private List<VillageAddress> m_addressList;          // 服务器返回的楼号室号列表
    /**
     * Building name to its rooms, in the order each building first appears in the server list; the
     * room wheel is driven from this map.
     */
    private LinkedHashMap<String , List<VillageAddress>> m_addressMap;
    /**
     * Room selected in the wheel dialog; it becomes the VillageAddress of an authenticated address
     * and its building and room appear in tvAddressFloor.
     */
    private VillageAddress      m_currentVillageAddress; // 当前的楼号和室号对象.
    private String              m_currentBuilding;       // 当前的楼号.
    /**
     * Keys of m_addressMap in insertion order, so an index on the building wheel maps straight to
     * a building name.
     */
    private String[]            m_building;              // 设置楼号值.
    private AlertDialog         m_selectAddressdialog;
    private SelCommunityAdapter communityAdapter;
    private WheelView           m_buildingWheel;
    private WheelView           m_roomWheel;
    private String              currentFullName;
    /**
     * Community picked from the search list; null means manual entry, which getUserAddressJson and
     * doSave treat as a plain address.
     */
    private Village             m_currentVillage;
    private AppPreferenceCenter m_preferenceCenter;
    /**
     * Intent extra "FormType"; the values "formPay" and "fromRepair" relabel the form and make a
     * successful save also store the community in preferences.
     */
    private String              formType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before getDefaultAddress, because that request's callback uses
        // rlAddressDefault and btnToggle, which initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        formType = this.getIntent().getStringExtra("FormType");
        initView();
        getDefaultAddress();
    }

    // 判断是否有默认地址
    private void getDefaultAddress() {
        // 获取用户默认地址.
        OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/userAddress/getDefault" +
                String.format("?token=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()), "{}",
                new OkHttpClientManager.ResultCallback<UserAddressReturn>() {

                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(UserAddressReturn response) {
                        // A non-null address means a default already exists, so the default row is
                        // hidden. With none, the toggle is switched on and locked so this address
                        // is offered as the default. Errors and other codes leave the row as it
                        // is.
                        if (response.getCode() == 1) {
                            if (response.getUserAddress() != null) {
                                rlAddressDefault.setVisibility(View.GONE);
                            } else {
                                btnToggle.toggleOn();
                                btnToggle.setEnabled(false);
                            }
                        }
                    }
                });
    }

    private void initView() {
        // The user record read from the same preference center below is dereferenced without a
        // check, so this screen expects a logged-in user.
        m_preferenceCenter = AppApplication.getInstance().getCenters().getPreferenceCenter(); // 管理配置信息的管理器.
        m_searchCommunities = new ArrayList<Village>();
        etUserName = (EditText) findViewById(R.id.et_address_user_name);
        etUserTel = (EditText) findViewById(R.id.et_address_user_tel);
        etAddress = (EditText) findViewById(R.id.et_sel_community_search);
        tvAddressDistrict = (TextView) findViewById(R.id.tv_address_district);
        tvAddressStreet = (TextView) findViewById(R.id.tv_address_street);
        tvNoaddressText = (TextView) findViewById(R.id.tv_noaddress_text);
        rlAddressDefault = (RelativeLayout) findViewById(R.id.rl_address_default);
        rlDetailAddress = (RelativeLayout) findViewById(R.id.rl_detail_address);
        llAddressDistrict = (LinearLayout) findViewById(R.id.ll_address_district);
        llAddressStreet = (LinearLayout) findViewById(R.id.ll_address_street);
        llAddressDistrict.setOnClickListener(this);
        llAddressStreet.setOnClickListener(this);
        tvAddressFloor = (TextView) findViewById(R.id.tv_address_floor);
        tvAddressFloor.setOnClickListener(this);
        line4 = findViewById(R.id.line4);
        etAddressFloor = (EditText) findViewById(R.id.et_address_floor);
        line5 = findViewById(R.id.line5);
        tvSave = (TextView) findViewById(R.id.btn_save);
        tvSave.setOnClickListener(this);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(this);
        tvAddressTip = (TextView) findViewById(R.id.tv_address_tip);
        User user = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre();
        UserProfile userProfile = user.getUserProfile();
        // Prefills the contact name, preferring the real name over the nickname, and the mobile
        // number when one is stored.
        if (userProfile != null) {
            //判断真实姓名是否存在
            if (TextUtils.isEmpty(userProfile.getRealname())) {
                etUserName.setText(userProfile.getNickname());
            } else {
                etUserName.setText(userProfile.getRealname());
            }
            // 判断电话号码是否存在
            if (!TextUtils.isEmpty(user.getMobile())) {
                etUserTel.setText(user.getMobile());
            }

        }
        // In payment mode the labels change. If the user has no stored communities, the search box
        // is prefilled with the current community name. This setText runs before MyTextWatcher is
        // attached further down, so the prefill does not trigger the watcher's reset.
        if (formType!=null&&formType.equals("formPay")) {
            //如果之前选择了一个小区,自动填充
            TextView tvAddUserName = (TextView) this.findViewById(R.id.tv_address_user_name);
            tvAddUserName.setText("缴费人姓名：");
            TextView tvAddUserTel = (TextView) this.findViewById(R.id.tv_address_user_tel);
            tvAddUserTel.setText("缴费人电话：");
            TextView tvAdd = (TextView) this.findViewById(R.id.tv_address);
            tvAdd.setText("缴费地址(仅对认证小区有效)：");
            int myVillageNum = AppApplication.getInstance()
                    .getCenters()
                    .getPreferenceCenter()
                    .getVillageListSize();
            if(myVillageNum == 0){
                etAddress.setText(AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageNameFromSharePre());
            }
        }
        if(formType!=null&&formType.equals("fromRepair")) {
        	TextView tvAddUserName = (TextView) this.findViewById(R.id.tv_address_user_name);
            tvAddUserName.setText("报修人姓名：");
            TextView tvAddUserTel = (TextView) this.findViewById(R.id.tv_address_user_tel);
            tvAddUserTel.setText("报修人电话：");
            TextView tvAdd = (TextView) this.findViewById(R.id.tv_address);
            tvAdd.setText("报修人地址(仅对认证小区有效)：");
        }
        btnToggle = (ToggleButton) findViewById(R.id.btn_toggle);
        // Keeps defaultNum in step with the switch, and it is read only when the JSON is built at
        // save time.
        btnToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                //判断开关的状态
                if (on)
                    defaultNum = 1;
                if (!on)
                    defaultNum = 0;
            }
        });
        etCommunitySearch = (EditText) findViewById(R.id.et_sel_community_search);
        MyTextWatcher myTextWatcher = new MyTextWatcher();
        etCommunitySearch.addTextChangedListener(myTextWatcher);
        // Starts a search when the soft keyboard's search action is used or Enter is pressed.
        // Returning true consumes the event, and any other action falls through to the default
        // handling.
        etCommunitySearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断actionId 是否为搜索键 或者 enter 键被按下.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Same steps as tapping the search row: hide the tip and detail area, show a
                    // progress dialog and the list, then send the request. The results arrive
                    // asynchronously and go into m_searchCommunities.
                    tvAddressTip.setVisibility(View.GONE);
                    rlDetailAddress.setVisibility(View.GONE);
                    initDialog(); // 显示弹出框
                    lv_community.setVisibility(View.VISIBLE);
                    initData(); // 去服务器搜索，并显示.
                    // 关闭键盘.
                    View view = AddressAddActivity.this.getWindow().peekDecorView();  
                    if (view != null) {  
                        InputMethodManager inputmanger = (InputMethodManager) AddressAddActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
                    }  	
                    return true;
                }
                return false;
            }
        });
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llSearch.setOnClickListener(this);
        lv_community = (ListView) findViewById(R.id.lv_sel_community);
        // The position indexes m_searchCommunities, which initData sorted before building the
        // adapter, so it matches the displayed row.
        lv_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选择小区.
                Village village = m_searchCommunities.get(position);
                m_currentVillage = village;
                // This setText fires MyTextWatcher, which clears the list and wipes the district,
                // street and floor fields. The fields are therefore filled only after this line,
                // or the watcher would erase them.
                etCommunitySearch.setText(village.getName());
                tvAddressTip.setVisibility(View.GONE);
                lv_community.setVisibility(View.GONE);
                rlDetailAddress.setVisibility(View.VISIBLE);
                // 决定是否能够选择"楼号、室号" 或者 "详细地址".
                if (village.getNeighborhood() != null) {
                    tvAddressDistrict.setText(village.getNeighborhood().getStreet().getDistrict().getCity().getProvince()
                                                                                                       .getName() +
                            " " +
                            village.getNeighborhood().getStreet().getDistrict().getCity().getName() +
                            " " +
                            village.getNeighborhood().getStreet().getDistrict().getName());
                    tvAddressStreet.setText(village.getNeighborhood().getStreet().getName());
                    llAddressDistrict.setEnabled(false);
                    llAddressStreet.setEnabled(false);

                } else {
                    //邻里信息为空的时候 ,需要地区和街道,用户手动选择.
                    tvAddressDistrict.setHint("选择地区");
                    tvAddressStreet.setHint("选择街道");
                    llAddressDistrict.setEnabled(true);
                    llAddressStreet.setEnabled(true);
                }
                // isAuthentication == 1 selects the building/room picker; any other value selects
                // the free-text detail field. The save checks use each control's enabled state to
                // tell which one applies.
                if (village.getIsAuthentication() == 1) {
                    tvAddressFloor.setEnabled(true);
                    tvAddressFloor.setVisibility(View.VISIBLE);
                    line4.setVisibility(View.VISIBLE);
                    etAddressFloor.setEnabled(false);
                    etAddressFloor.setVisibility(View.GONE);
                    line5.setVisibility(View.GONE);
                } else {
                    etAddressFloor.setEnabled(true);
                    etAddressFloor.setVisibility(View.VISIBLE);
                    line5.setVisibility(View.VISIBLE);
                    tvAddressFloor.setEnabled(false);
                    tvAddressFloor.setVisibility(View.GONE);
                    line4.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                finish();
                break;
            case R.id.btn_save:
                // The checks run in order and stop at the first failure with a toast; doSave is
                // reached only when every earlier branch is skipped.
                userName = etUserName.getText().toString();
                userTel = etUserTel.getText().toString();
                String villageAddress = etAddress.getText().toString();
                // 1.没有输入收货人姓名
                if (TextUtils.isEmpty(userName)) {
                    Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
                }
                // 2.没有输入收货人电话
                else if (TextUtils.isEmpty(userTel)) {
                    Toast.makeText(this, "请输入收货人电话", Toast.LENGTH_SHORT).show();
                }
                // 3.没有输入小区名
                else if (TextUtils.isEmpty(villageAddress)) {
                    Toast.makeText(this, "请输入小区名", Toast.LENGTH_SHORT).show();
                }
                // 4.没有选择地区
                else if (TextUtils.isEmpty(tvAddressDistrict.getText().toString())) {
                    Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
                }
                // 5.没有选择地区
                else if (TextUtils.isEmpty(tvAddressDistrict.getText().toString())) {
                    Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
                }
                // 6.没有选择街道
                else if (TextUtils.isEmpty(tvAddressStreet.getText().toString())) {
                    Toast.makeText(this, "请选择街道", Toast.LENGTH_SHORT).show();
                }
                // 7.没有选择认证地址楼号和室号
                else if (TextUtils.isEmpty(tvAddressFloor.getText().toString()) && tvAddressFloor.isEnabled() == true) {
                    Toast.makeText(this, "请选择详细地址", Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(etAddressFloor.getText().toString())&& etAddressFloor.isEnabled() == true){
                	Toast.makeText(this, "请填写详细地址,不少于5个字", Toast.LENGTH_SHORT).show();
                }
                 // 8.非认证地址的详细地址过短
                 else if (etAddressFloor.isEnabled() == true && etAddressFloor.getText().toString().length() <= 5) {
                     Toast.makeText(this, "请填写详细地址,不少于5个字", Toast.LENGTH_SHORT).show();
                 }
                 // 9.提交保存，然后等待回调.
                 else {
                     doSave(); // 保存并退回.
                 }
                break;
            case R.id.ll_search:
                // 隐藏软键盘.
                View view = AddressAddActivity.this.getWindow().peekDecorView();  
                if (view != null) {  
                    InputMethodManager inputmanger = (InputMethodManager) AddressAddActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
                }  	
                rlDetailAddress.setVisibility(View.GONE);
                if (TextUtils.isEmpty(etCommunitySearch.getText().toString())) {
                    Toast.makeText(this, "请输入小区名称", Toast.LENGTH_SHORT).show();
                } else {
                    tvAddressTip.setVisibility(View.GONE);
                    initDialog(); // 显示弹出框
                    lv_community.setVisibility(View.VISIBLE);
                    initData(); // 去服务器搜索，并显示.
                }
                break;
            case R.id.ll_address_district: // 选择地区
                Intent districtIntent = new Intent(this, AddressProvinceActivity.class);
                // Request code 1 is matched in onActivityResult, which fills the district name and
                // districtId.
                startActivityForResult(districtIntent, 1);
                break;
            case R.id.ll_address_street: // 选择街道
                // The street picker needs districtId, so a district must already be shown before
                // the street row can be used.
                if (TextUtils.isEmpty(tvAddressDistrict.getText().toString())) {
                    Toast.makeText(this, "请先选择地区", Toast.LENGTH_SHORT).show();
                } else {
                    Intent streetIntent = new Intent(this, AddressStreetActivity.class);
                    streetIntent.putExtra("DistrictId", districtId);
                    startActivityForResult(streetIntent, 2);
                }
                break;
            // This row is enabled only after an authenticated community is chosen, which
            // guarantees initFloorData has a non-null m_currentVillage.
            case R.id.tv_address_floor: // 选择楼号和室号的对话框.
                initDialog();
                initFloorData(); // 请求服务器，并显示.
                break;
            default:
                break;
        }
    }
    private void doSave(){
    	// Shows the saving dialog. Every branch of the two callbacks below reaches dissmisDialog,
    	// except the add response when its code is not 1.
    	initSaveDialog();
        // 重新组装地址字符串
        getUserAddressJson();
        // 检查重复地址,比较全名
        currentFullName = province.getName() +
                city.getName() +
                district.getName() +
                street.getName();
        // Fetches the user's existing addresses so an exact duplicate can be rejected before
        // anything is added.
        OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/userAddress/get" +
                String.format("?token=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()), "{}",
                new OkHttpClientManager.ResultCallback<UserAddressListReturn>() {

                    @Override
                    public void onError(Request request, Exception e) {
                    	dissmisDialog();
                    }

                    @Override
                    public void onResponse(UserAddressListReturn response) {
                        if (response.getCode() == 1) {
                        	dissmisDialog();
                            List<UserAddress> userAddresses = response.getUserAddressList();
                            if (m_currentVillage != null) {
                                if (m_currentVillage.getIsAuthentication() == 1) {
                                    currentFullName = currentFullName +
                                            m_currentVillage.getAddress() +
                                            m_currentVillage.getName() +
                                            m_currentVillageAddress.getBuilding() +
                                            m_currentVillageAddress.getRoom();
                                } else {
                                    currentFullName = currentFullName +
                                            m_currentVillage.getName() +
                                            etAddressFloor.getText().toString();
                                }
                            } else {
                                currentFullName = currentFullName + etAddressFloor.getText().toString();
                            }

                            if (userAddresses != null && userAddresses.size() > 0) {
                                // Each stored address is rebuilt into a string the same way as
                                // currentFullName, chosen by its type: AUTH adds village address,
                                // name, building and room; VILLAGE adds village name and address
                                // text; no village adds only the address text. A stored address
                                // with a village but any other type is not compared.
                                for (UserAddress userAddress : userAddresses) {
                                    String fullName = userAddress.getProvince().getName() +
                                            userAddress.getCity().getName() +
                                            userAddress.getDistrict().getName() +
                                            userAddress.getStreet().getName();
                                    if (userAddress.getVillage() != null) {
                                        // 小区自动填充的认证地址.
                                        if (userAddress.getType() == UserAddressType.AUTH) {
                                            // 初始化认证地址
                                            String IsAuthVillageName = fullName +
                                                    userAddress.getVillage().getAddress() +
                                                    userAddress.getVillage().getName() +
                                                    userAddress.getVillageAddress().getBuilding() +
                                                    userAddress.getVillageAddress().getRoom();
                                            Log.e("111", "IsAuthVillageName:" + IsAuthVillageName);
                                            Log.e("111", "authFullName11:" + currentFullName);
                                            // On an exact match the method returns with a toast,
                                            // so the add request below is never sent.
                                            if (currentFullName.equals(IsAuthVillageName)) {
                                                Behaviors.toastMessage(getApplicationContext(),
                                                        "该认证地址已存在,请重新编辑",
                                                        null);
                                                return;
                                            }
                                        } else if (userAddress.getType() == UserAddressType.VILLAGE) {
                                            // 初始化小区地址.
                                            String IsVillageName = fullName +
                                                    userAddress.getVillage().getName() +
                                                    userAddress.getAddress();
                                            Log.e("111", "IsVillageName:" + IsVillageName);
                                            Log.e("111", "villageFullName:" + currentFullName);
                                            if (currentFullName.equals(IsVillageName)) {
                                                Behaviors.toastMessage(getApplicationContext(),
                                                        "该普通地址已存在,请重新编辑",
                                                        null);
                                                return;
                                            }
                                        }

                                    } else {// 非认证地址.
                                        Log.e("111", "normalFullName:" + currentFullName);
                                        String isNoramlAddress = fullName + userAddress.getAddress();
                                        Log.e("111", "isNoramlAddress:" + isNoramlAddress);

                                        if (currentFullName.equals(isNoramlAddress)) {
                                            Behaviors.toastMessage(getApplicationContext(),
                                                    "该普通地址已存在,请重新编辑",
                                                    null);
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        // Reached when no duplicate was found, or when the list call's code was
                        // not 1, in which case no duplicate check was made.
                        Log.e("111",
                                "保存地址url:" + "http://service.example/efamilySvc/gwn/s/userAddress/add");
                        Log.e("111", "保存地址body:" + getUserAddressJson());
                        // getUserAddressJson is called again to build the body, so it rebuilds the
                        // JSON from the current field values at this moment.
                        OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/userAddress/add" +
                                String.format("?token=%s", AppApplication.getInstance().getCenters()
                                                                         .getPreferenceCenter()
                                                                         .getUserTokenFromSharePre()),
                                getUserAddressJson(),
                                new OkHttpClientManager.ResultCallback<UserAddressReturn>() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                    	dissmisDialog();
                                    }

                                    @Override
                                    public void onResponse(UserAddressReturn response) {
                                        if (response.getCode() == 1) {
                                        	dissmisDialog();
                                            Toast.makeText(AddressAddActivity.this, "地址保存成功", Toast.LENGTH_SHORT)
                                                 .show();
                                            // For community-based addresses saved from the payment
                                            // or repair flow, the new community's id, object and
                                            // name are stored in preferences before the screen
                                            // closes.
                                            if ((response.getUserAddress().getType() == UserAddressType.AUTH || response.getUserAddress()
                                                                                                                        .getType() == UserAddressType.VILLAGE) &&
                                                    ("formPay".equals(formType) || "fromRepair".equals(formType))) {
                                                Log.e("111", "保存小区了");
                                                m_preferenceCenter.setVillageIdToSharePre(response.getUserAddress()
                                                                                                  .getVillageId());
                                                m_preferenceCenter.setCurrentVillageInfoToSharePre(response.getUserAddress()
                                                                                                           .getVillage());
                                                m_preferenceCenter.setCurrentVillageNameToSharePre(response.getUserAddress()
                                                                                                           .getVillage()
                                                                                                           .getName());
                                            }
                                            // The caller receives the new address id under
                                            // "userAddressId" together with RESULT_OK.
                                            Intent intent = new Intent();
                                            intent.putExtra("userAddressId", response.getUserAddress()
                                                                                                    .getId());
                                            setResult(RESULT_OK, intent);
                                            AddressAddActivity.this.finish();

                                        }
                                    }
                                });
                    }
                });
    }
    // 组装要保存的地址JSON.
    private String getUserAddressJson() {
        UserAddress userAddress = new UserAddress();
        // NORMAL is kept only for manual entry. A chosen community switches the type to AUTH or
        // VILLAGE below.
        userAddress.setType(UserAddressType.NORMAL); // 保存时 基本为普通地址.
        userAddress.setContactPeople(userName);
        userAddress.setContactTel(userTel);
        userAddress.setUserId(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre()
                .getId());
        userAddress.setIsDefault(defaultNum);
        if (m_currentVillage != null) {
            // Overwrites the region fields from the community chain, which replaces any region
            // picked by hand earlier.
            if (m_currentVillage.getNeighborhood() != null) {
                street = m_currentVillage.getNeighborhood().getStreet();
                district = street.getDistrict();
                city = district.getCity();
                province = district.getCity().getProvince();
            }
            userAddress.setVillage(m_currentVillage);
            userAddress.setVillageId(m_currentVillage.getId());
            if (m_currentVillage.getIsAuthentication() == 1) {
                userAddress.setType(UserAddressType.AUTH);
                userAddress.setVillageAddress(m_currentVillageAddress);
                //防盗门权限
                userAddress.setHasDoorOpenFunc(m_currentVillage.getIsAuthentication());
            } else {
                userAddress.setType(UserAddressType.VILLAGE);
                Log.e("111", "小区名：" + m_currentVillage.getName());
                userAddress.setVillageName(m_currentVillage.getName());
                userAddress.setAddress(etAddressFloor.getText().toString());
            }
        } else {
            // Manual entry sends no village id, only the typed detail and the typed community
            // name.
            userAddress.setAddress(etAddressFloor.getText().toString());
            // 用户输入的
            userAddress.setVillageName(etAddress.getText().toString());
        }
        // The region fields are dereferenced without a check. They are set only by the
        // neighborhood chain above or by the street picker result, so one of those must have run.
        userAddress.setProvinceId(province.getId());
        userAddress.setProvince(province);
        userAddress.setCity(city);
        userAddress.setCityId(city.getId());
        userAddress.setDistrict(district);
        userAddress.setDistrictId(district.getId());
        userAddress.setStreet(street);
        userAddress.setStreetId(street.getId());
        Log.e("111", "street:" + street.getName());
        Log.e("111", "district:" + district.getName());
        Log.e("111", "city:" + city.getName());
        Log.e("111", "province:" + province.getName());
        Log.e("111", "userAddress:" + GsonUtil.toJson(userAddress));
        return GsonUtil.toJson(userAddress);
    }
    /**
     * 重写Activity的onActivityResult()方法,用于接收上一个Activity返回的数据 requestCode：请求码; resultCode:结果码;
     * data:返回的数据.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2.从AddressProvinceActivity页面里返回的地址.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // A new district invalidates the earlier street, so the street text is cleared and
            // must be picked again.
            tvAddressDistrict.setText(data.getStringExtra("districtName"));
            districtId = data.getStringExtra("districtId");
            tvAddressStreet.setText(null); // 清空街道数据
            tvAddressStreet.setHint("选择街道"); // 清空街道数据
            Log.e("111", "111");
        }
        // 3.从AddressStreetActivity页面里返回的地址.
        if (resultCode == RESULT_OK && requestCode == 2) {
            tvAddressStreet.setText(data.getStringExtra("streetName"));
            // Only the street result carries full objects. The district, city and province objects
            // come from the street's parent chain, while the district pick above stores only its
            // name and id.
            street = (Street) data.getSerializableExtra("street"); // 全部获取.
            district = street.getDistrict();
            city = district.getCity();
            province = district.getCity().getProvince();
            Log.e("111", "222");
        }
    }
    private void initDialog() {
        // Each call creates a fresh dialog in pd, so dissmisDialog closes only the one opened most
        // recently.
        pd = new ProgressDialog(this);
        pd.setMessage("正在搜索...");
        pd.setCancelable(true);
        pd.show();
    }

    private void initSaveDialog() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在保存...");
        pd.setCancelable(true);
        pd.show();
    }

    private void dissmisDialog(){
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    private void initData() {
        // 搜索关键字放入JSON前转义反斜杠和引号.
        String keyword = etCommunitySearch.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
        Log.e("111", "检索小区url：" + "http://service.example/efamilySvc/gwn/village/search" +
                String.format("?isNearby=0&longitude=%f&latitude=%f&locationType=2",
                              AppApplication.getInstance().getCenters().getPreferenceCenter().getLongitudeFromSharePre(),
                              AppApplication.getInstance().getCenters().getPreferenceCenter().getLatitudeFromSharePre()));
        Log.e("111",
                "检索小区body：" + String.format("{\"name\":\"?.*%s.*\"}", keyword));
        // The position comes from longitude and latitude stored in preferences and formatted with
        // %f. The escaped keyword is wrapped in the name pattern of the JSON body.
        OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/village/search" +
                String.format("?isNearby=0&longitude=%f&latitude=%f&locationType=2",
                              AppApplication.getInstance().getCenters().getPreferenceCenter().getLongitudeFromSharePre(),
                              AppApplication.getInstance().getCenters().getPreferenceCenter().getLatitudeFromSharePre()),
                String.format("{\"name\":\"?.*%s.*\"}", keyword),
                new OkHttpClientManager.ResultCallback<VillageReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    	dissmisDialog();
                    }

                    @Override
                    public void onResponse(VillageReturn response) {
                        if (response.getCode() == 1) {
                            // A null list is replaced with an empty one, so the size checks below
                            // and the later size() call in MyTextWatcher stay valid.
                            m_searchCommunities = response.getVillageList();
                            if (m_searchCommunities == null)
                                m_searchCommunities = new ArrayList<Village>();
                            Log.e("111", "有数据了" + m_searchCommunities.size());
                            if (m_searchCommunities != null && m_searchCommunities.size() > 0) {
                            	dissmisDialog();
                                // 认证小区排在前面.
                                Collections.sort(m_searchCommunities, new Comparator<Village>() {

                                    @Override
                                    public int compare(Village arg0, Village arg1) {
                                        return arg1.getIsAuthentication() - arg0.getIsAuthentication();
                                    }

                                });
                                tvNoaddressText.setVisibility(View.GONE);
                                // A new adapter is made for each result set because
                                // m_searchCommunities now refers to a new list.
                                communityAdapter = new SelCommunityAdapter();
                                lv_community.setAdapter(communityAdapter);
                            } else {
                            	dissmisDialog();
                            	//如果没有小区，需要填充自己手动填写的新的小区信息，找不到小区没有id，不传id
                            	m_currentVillage = null;
                                Toast.makeText(AddressAddActivity.this, "暂无小区信息", Toast.LENGTH_SHORT).show();
                                tvNoaddressText.setVisibility(View.VISIBLE);
                                lv_community.setVisibility(View.GONE);
                                rlDetailAddress.setVisibility(View.VISIBLE);
                                tvAddressDistrict.setText(null);
                                tvAddressDistrict.setHint("选择地区");
                                tvAddressStreet.setText(null);
                                tvAddressStreet.setHint("选择街道");
                                llAddressDistrict.setEnabled(true); // 确保为可点击状态.
                                llAddressStreet.setEnabled(true);  // 确保为可点击状态.
                                etAddressFloor.setEnabled(true);
                                etAddressFloor.setVisibility(View.VISIBLE);
                                line5.setVisibility(View.VISIBLE);
                                tvAddressFloor.setEnabled(false); // 楼号室号不可输入.
                                tvAddressFloor.setVisibility(View.GONE);
                                line4.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Any change to the search text invalidates the earlier results and choice: the list is
     * emptied, the tip is shown again, and the district, street and both detail fields are reset
     * to their hints.
     */
    class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // Clears the same list instance the adapter reads, and the list view is hidden on the
            // next lines.
            if (m_searchCommunities.size() > 0)
                m_searchCommunities.clear();
            tvAddressTip.setVisibility(View.VISIBLE);
            tvNoaddressText.setVisibility(View.GONE);
            rlDetailAddress.setVisibility(View.GONE);
            lv_community.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(tvAddressDistrict.getText().toString())) {
                tvAddressDistrict.setText(null);
                tvAddressDistrict.setHint("选择地区");
            }
            if (!TextUtils.isEmpty(tvAddressStreet.getText().toString())) {
                tvAddressStreet.setText(null);
                tvAddressStreet.setHint("选择街道");
            }
            if (!TextUtils.isEmpty(tvAddressFloor.getText().toString())) {
                tvAddressFloor.setText(null);
                tvAddressFloor.setHint("选择楼号和室号");
            }
            if(!TextUtils.isEmpty(etAddressFloor.getText().toString())){
            	etAddressFloor.setText(null);
            	etAddressFloor.setHint("请填写详细地址,不少于5个字");
            }
        }
    }

    /**
     * Renders m_searchCommunities directly, so the list it shows is the one last assigned or
     * cleared.
     */
    private class SelCommunityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_searchCommunities.size();
        }

        @Override
        public Object getItem(int position) {
            return m_searchCommunities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Village village = m_searchCommunities.get(position);
            ViewHolder viewHolder;
            // Rows are recycled through a ViewHolder kept in the view tag, so only new rows
            // inflate a layout and look up their children.
            if (convertView == null) {
                convertView = View.inflate(AddressAddActivity.this, R.layout.listview_item_sel_community, null);
                viewHolder = new ViewHolder();
                viewHolder.communityName = (TextView) convertView.findViewById(R.id.tv_village_name);
                viewHolder.communityAddress = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_vip);
                viewHolder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.communityName.setText(village.getName());// 显示小区名称
            viewHolder.communityAddress.setText(village.getAddress());// 显示地址

            // 显示VIP标识
            if (village.getIsAuthentication() == 1) {
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }
            // Distances of 1000 or more are shown in km, rounded half-up to one decimal; for
            // example, 2000 becomes "2.0km". Smaller values are cut to an integer count of metres,
            // so 850 becomes "850m".
            if (village.getDistance() >= 1000) {
                double distance = village.getDistance() / 1000;
                BigDecimal b = new BigDecimal(distance);
                viewHolder.distance.setText(String.valueOf(b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()) +
                        "km");
            } else {
                viewHolder.distance.setText(String.valueOf((int) (village.getDistance())) + "m");
            }
            return convertView;
        }

        class ViewHolder {
            TextView  communityName;
            TextView  communityAddress;
            ImageView icon;
            TextView  distance;
        }
    }

    // 获取当前小区的楼号和室号.
    protected void initFloorData() {
        // The body holds the chosen community's id, and the callback turns the returned room list
        // into the building-to-rooms map used by the wheel dialog.
        OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/villageAddress/search",
                String.format("{\"villageId\":\"%s\"}", m_currentVillage.getId()),
                new OkHttpClientManager.ResultCallback<VillageAddressReturn>() {

                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(VillageAddressReturn response) {
                        Log.e("111", "当前小区id：" + m_currentVillage.getId());
                        m_addressList = response.getAddressList();
                        // 返回值为与楼号匹配的列表.
                        m_addressMap = new LinkedHashMap<String, List<VillageAddress>>();

                        List<VillageAddress> addresses = new ArrayList<VillageAddress>();
                        // Groups rooms by building. When a building first appears, its address is
                        // put into the pending list, which is stored in the map and then replaced
                        // by a fresh one; later rooms of that building are added to the stored
                        // list. For example, buildings A, A, B give {A:[a1, a2], B:[b1]}.
                        for (int i = 0; i < m_addressList.size(); i++) {
                            String building = m_addressList.get(i).getBuilding();// 楼号

                            if (m_addressMap.containsKey(building)) {
                                m_addressMap.get(building).add(m_addressList.get(i));
                            } else {
                                addresses.add(m_addressList.get(i));
                                m_addressMap.put(building, addresses);
                                addresses = new ArrayList<VillageAddress>();
                            }
                        }

                        // Copies the keys in first-seen order into m_building. The first room of
                        // the first building is preselected, so confirming without moving the
                        // wheels saves that room.
                        m_building = new String[m_addressMap.size()];
                        int index = 0;
                        Iterator<Map.Entry<String, List<VillageAddress>>> iter = m_addressMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            @SuppressWarnings("rawtypes")
                            Map.Entry entry = (Map.Entry) iter.next();
                            String key = (String) entry.getKey();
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

    protected void setDefaultAddress(String addressId) {
        // Marks the address with the given id as default, passing the token and id in the query.
        // The response code is checked, but nothing is done with it.
        OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/userAddress/setDefault" +
                String.format("?token=%s&id=%s", AppApplication.getInstance().getCenters().getPreferenceCenter()
                        .getUserTokenFromSharePre(), addressId), "{}",
                new OkHttpClientManager.ResultCallback<Return>() {

                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(Return response) {
                        if (response.getCode() == 1) {

                        }
                    }

                });
    }

    private void initSelectAddressDialog() {
        // An empty building list closes the progress dialog and shows a toast instead of opening
        // the picker.
        if (m_building.length == 0) {
        	dissmisDialog();
            Behaviors.toastMessage(getApplicationContext(), "暂无数据", null);

        } else {
            View view = View.inflate(this, R.layout.dialog_choose_building, null);
            m_buildingWheel = (WheelView) view.findViewById(R.id.wheel_building);
            // Passing null rooms puts the adapter in building mode, which shows the m_building
            // strings.
            m_buildingWheel.setViewAdapter(new WheelAdapter(this, null, m_building));
            m_buildingWheel.addChangingListener(this);
            m_buildingWheel.setVisibleItems(5);

            m_roomWheel = (WheelView) view.findViewById(R.id.wheel_room);
            m_roomWheel.setVisibleItems(5);
            m_roomWheel.addChangingListener(this);

            // Fills the room wheel for the first building before the dialog opens.
            updateRoom();

            m_selectAddressdialog = new android.app.AlertDialog.Builder(this)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Writes the selected building and room, separated by two spaces. The
                            // save check treats this row as filled once it has any text.
                            tvAddressFloor.setText(String.format("%s  %s",
                                    m_currentVillageAddress.getBuilding(),
                                    m_currentVillageAddress.getRoom()));
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", null).create();
            m_selectAddressdialog.setView(view);
            m_selectAddressdialog.show();
            dissmisDialog();
        }
    }

    /**
     * Serves one of two lists: building names when rooms is null, otherwise the room names of one
     * building. getItem sets the text itself, so getItemText is never needed to supply it.
     */
    private class WheelAdapter extends AbstractWheelTextAdapter {
        private List<VillageAddress> rooms;
        private String[]             items;

        protected WheelAdapter(Context context, List<VillageAddress> rooms, String[] items) {
            super(context, R.layout.textview_wheel);
            this.rooms = rooms;
            this.items = items;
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

        @Override
        public int getItemsCount() {
            return rooms == null ? items.length : rooms.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return null;
        }

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A building change refills the room wheel at index 0 and selects that building's first
        // room. A room change selects the room at newValue in the current building's list.
        if (wheel == m_buildingWheel) {
            updateRoom();
            if (m_addressMap.size() > 0 && m_addressMap.get(m_currentBuilding).size() > 0)
                m_currentVillageAddress = m_addressMap.get(m_currentBuilding).get(0);
        } else {
            if (m_addressMap.size() > 0 && m_addressMap.get(m_currentBuilding).size() > 0)
                m_currentVillageAddress = m_addressMap.get(m_currentBuilding).get(newValue);
        }
    }

    private void updateRoom() {
        // Maps the building wheel position to its name through m_building, and then gives the room
        // wheel that building's rooms, starting from the first.
        int current = m_buildingWheel.getCurrentItem();
        m_currentBuilding = m_building[current];
        List<VillageAddress> rooms = m_addressMap.get(m_currentBuilding);
        if (rooms != null) {
            m_roomWheel.setViewAdapter(new WheelAdapter(this, rooms, null));
            m_roomWheel.setCurrentItem(0);
        }
    }
}
