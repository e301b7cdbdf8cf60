/*
 * Shows the user's verification status for their default address and lets them apply in one of
 * three roles. After the layout is applied, the default address is fetched from the server. Its
 * response fills the address text and the village and address fields, then a second request asks
 * for the status of that address. The status code picks the icon and is kept in returnCode, which
 * the three role rows read on tap to decide between launching AuthActivity and showing a message.
 * When no usable address exists, dialogs send the user to the address screens, and their results
 * trigger a reload.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CircleImageView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.UserAddressType;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.data.VillageInfo;
import com.pelretor.homeLife.data.VillageUserType;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.datareturn.UserAddressReturn;
import com.pelretor.homeLife.modules.address.AddressAddActivity;
import com.pelretor.homeLife.modules.address.AddressOrderListActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class AuthenticationActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

    /**
     * Starts this screen for a result. A null requestCode falls back to the fixed code 33807, so
     * callers that don't care about the code can pass null.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
        Intent intent = new Intent(fromActivity, AuthenticationActivity.class);
        fromActivity.startActivityForResult(intent, requestCode == null ? 33807 : requestCode.intValue());
    }

    private static final String INTENT_ADDRESS = "intent_address";

    private RelativeLayout m_rlOwner;
    private RelativeLayout m_rlFamily;
    private RelativeLayout m_rlRenter;
    private CircleImageView m_ivHead;
    private TextView m_tvAddress;
    private TextView m_tvName;
    private User m_user;
    private ImageView m_ivStatus;

    /**
     * Default address from the last successful getDefault response. It stays null until one
     * arrives, which onClick uses to choose between the add-address and address-list screens.
     */
    private UserAddress userAddress;
    /**
     * Village id sent as "villageId" in the status request. It is set from the default address, or
     * from the profile in setAddress.
     */
    private String m_villageId;
    /**
     * Last status code from initData. It starts at 0, which matches no case in onClick, so role
     * taps do nothing until the first status response has been stored.
     */
    private int returnCode;
    /**
     * Structured address of an authenticated village. When non-null, its id takes precedence over
     * m_address as the "param" of the status request and as the argument to AuthActivity. It is
     * never cleared on reload, so a value from an earlier load persists.
     */
    private VillageAddress m_villageAddress;
    /**
     * Free-text address used when m_villageAddress is null. Like m_villageAddress, it is only
     * overwritten, never reset.
     */
    private String m_address;

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_authentication;
    }

    @Override
    public Integer getNameResId() {
        return R.string.title_authentication;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return new AppPatternLayoutInfo(){
        };
    }

    public AuthenticationActivity() {
        // Runs after the layout is applied, so findViewById in initView can find the views.
        // initUserAddress only starts an asynchronous request, and its callback writes to
        // m_tvAddress, which initView assigns. initView therefore has to complete before that
        // response is handled.
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
            @Override public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                initUserAddress();
                initView();
            }
        });
        // 33804 and 33806 are the add-address and address-list screens started by this class.
        // Returning from either reloads the default address and, through it, the status. A result
        // with any other request code closes this screen.
        registerResultHandler(this, new ActivityResultHandlerListenerBase(null, Activity.RESULT_OK) {
            @Override protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode,Intent data) {
                if (requestCode==33804){
                    //更改完地址之后，刷新数据
                    initUserAddress();
                } else if (requestCode==33806){
                    initUserAddress();
                }
                else{
                    AuthenticationActivity.this.finish();
                }
            }
        });
    }

    /**
     * Fetches the default address with the stored user token as a query parameter and an empty
     * JSON body. Code 1 with an address fills the fields according to the address type and then
     * always calls initData, even for the NORMAL type. Any other code, or a missing address, shows
     * the no-address text and the add-address dialog instead.
     */
    protected void initUserAddress(){
        String address= "http://service.example/efamilySvc/gwn/s/userAddress/getDefault";
        address += String.format("?token=%s",
                AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre());

        OkHttpClientManager.postAsyn(address,"{}", new OkHttpClientManager.ResultCallback< UserAddressReturn>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(UserAddressReturn response) {
                if (response.getCode()==1){
                    if (response.getUserAddress() !=null){
                        userAddress = response.getUserAddress();
                        m_villageId = userAddress.getVillageId();
                        if (userAddress.getType() == UserAddressType.AUTH){
                            // For AUTH, the text is village, building and room separated by
                            // spaces; for example, village "A", building "3" and room "101" give
                            // "A 3 101".
                            m_tvAddress.setText(userAddress.getVillage().getName()+" "+userAddress.getVillageAddress().getBuilding()+" "+userAddress.getVillageAddress().getRoom());
                            m_villageAddress = userAddress.getVillageAddress();
                        }else if (userAddress.getType() == UserAddressType.VILLAGE){
                            // For VILLAGE, the village name and free address are joined with no
                            // separator, and the same string becomes m_address.
                            m_tvAddress.setText(userAddress.getVillage().getName()+userAddress.getAddress());
                            m_address = userAddress.getVillage().getName()+userAddress.getAddress();
                        }else if (userAddress.getType() == UserAddressType.NORMAL){
                            m_tvAddress.setText("当前默认地址不是认证小区");
                            showSelectAddressDialog();
                        }
                        initData();
                    }else {
                        m_tvAddress.setText("暂无地址");
                        showSetAddressDialog();
                    }
                }else {
                    m_tvAddress.setText("暂无地址");
                    showSetAddressDialog();
                }
            }
        });

    }

    /**
     * Derives the address from the cached user profile instead of the server. It first looks for
     * the village whose id equals the village id in preferences. Free-text addresses are preferred
     * over structured ones, and only the first entry of a list is used.
     */
    protected void setAddress(){
        boolean tvSeted = false;
        if (m_user.getPropertyUserProfile()!=null && m_user.getPropertyUserProfile().getVillageInfoList()!= null){
            for (VillageInfo i : m_user.getPropertyUserProfile().getVillageInfoList()){
                if (i.getVillageId().equals(AppApplication.getInstance().getCenters().getPreferenceCenter().getVillageIdFromSharePre())){
                    if (i.getAddressList() != null && i.getAddressList().size() >0){
                        m_tvAddress.setText(i.getAddressList().get(0));
                        m_address = i.getAddressList().get(0);
                        tvSeted = true;
                    }else {
                        if (i.getVillageAddressList()!=null && i.getVillageAddressList().size()>0){
                            m_tvAddress.setText(i.getVillageName()+" "+i.getVillageAddressList().get(0).getBuilding()+" "+i.getVillageAddressList().get(0).getRoom());
                            m_villageAddress = i.getVillageAddressList().get(0);
                            tvSeted = true;
                        }
                    }
                    // The village id is taken as soon as the id matches, even when that village
                    // has no address. In that case the fallback loop below can still replace it.
                    m_villageId = i.getVillageId();
                }
            }

            if (!tvSeted){
                //如果有默认系统小区，没有找到其对应的VillageInfo，则显示第一条数据.
                for (VillageInfo i : m_user.getPropertyUserProfile().getVillageInfoList()){
                    if (i.getAddressList() != null && i.getAddressList().size() >0){
                        m_tvAddress.setText(i.getAddressList().get(0));
                        m_address = i.getAddressList().get(0);
                        tvSeted = true;
                        m_villageId = i.getVillageId();
                    }else {
                        if (i.getVillageAddressList()!=null && i.getVillageAddressList().size()>0){
                            m_tvAddress.setText(i.getVillageName()+" "+i.getVillageAddressList().get(0).getBuilding()+" "+i.getVillageAddressList().get(0).getRoom());
                            m_villageAddress = i.getVillageAddressList().get(0);
                            tvSeted = true;
                            m_villageId = i.getVillageId();
                        }
                    }
                }
            }

            if (!tvSeted){
                m_tvAddress.setText("暂无地址");
                showSetAddressDialog();
            }

        }else {
            // Without a profile or village list, only the dialog is shown; the address text is
            // left as it is.
            showSetAddressDialog();
        }
    }

    /**
     * Reads the cached user from preferences and binds the header views. The avatar loads only
     * when a head image exists. The displayed name falls back to the nickname when the real name
     * is empty.
     */
    protected void initView() {
        m_user = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre();
        m_ivHead = ((CircleImageView)findViewById(R.id.iv_head));
        m_ivStatus = ((ImageView)findViewById(R.id.iv_status));
        m_rlOwner = (RelativeLayout)findViewById(R.id.rl_master);
        m_rlFamily = (RelativeLayout)findViewById(R.id.rl_relative);
        m_rlRenter = (RelativeLayout)findViewById(R.id.rl_customer);
        if (m_user.getUserProfile().getHead() != null){
            Picasso.with(this).load(m_user.getUserProfile().getHead().getUri()).into(m_ivHead);
        }
        m_tvAddress = ((TextView)findViewById(R.id.tv_address));
        m_tvName = (TextView)findViewById(R.id.tv_name);
        if (!TextUtils.isEmpty(m_user.getUserProfile().getRealname())){
            m_tvName.setText(m_user.getUserProfile().getRealname());
        }else {
            m_tvName.setText(m_user.getUserProfile().getNickname());
        }
    }

    /**
     * Asks for the status of the current village and address. The body carries villageId, and
     * carries as "param" the id of m_villageAddress, or m_address when that is null; for example,
     * villageId "v1" and address "A12" give {"villageId":"v1","param":"A12"}. Codes not listed
     * below leave the icon unchanged but are still stored in returnCode.
     */
    protected void initData(){
        String address = "http://service.example/efamilySvc/gwn/s/villageAuthUser/get?token="+AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();

        OkHttpClientManager.postAsyn(address, String.format("{\"villageId\":\"%s\",\"param\":\"%s\"}",m_villageId,(m_villageAddress==null?m_address:m_villageAddress.getId())), new OkHttpClientManager.ResultCallback<Return>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(Return response) {
              // The logged body is rebuilt from the fields at response time, so it reflects their
              // current values rather than a copy of the sent body.
              Log.e("111",String.format("{\"villageId\":\"%s\",\"param\":\"%s\"}",m_villageId,(m_villageAddress==null?m_address:m_villageAddress.getId())));
                switch (response.getCode()){
                    case -23:
                        //认证中，不可重复认证
                        m_ivStatus.setImageResource(R.drawable.auth_waiting);
                        break;
                    case 1:
                        //认证已完成
                        m_ivStatus.setImageResource(R.drawable.auth_done);
                        break;
                    case -25:
                        //未认证，可申请认证
                        m_ivStatus.setImageResource(R.drawable.unauth);
                        break;
                    case -26:
                        //审核未通过，可申请认证
                        m_ivStatus.setImageResource(R.drawable.auth_failed);
                        break;
                    case -27:
                        //该地址已被他人认证
                        m_ivStatus.setImageResource(R.drawable.unauth);
                        Behaviors.toastMessage(getApplicationContext() ,"该房产已被他人认证",null);
                        break;
                }
                // Stored after the switch so that onClick sees the same code the icon shows.
                returnCode = response.getCode();
            }
        });
    }

    /**
     * Shown when the default address is not in an authenticated village. Cancelling closes the
     * screen; adding opens the address list under 33806, whose result reloads the default address.
     */
    private void showSelectAddressDialog(){
        new AlertDialog.Builder(this)
                .setMessage("请添加认证小区")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AuthenticationActivity.this, AddressOrderListActivity.class);
                        startActivityForResult(intent, 33806);
                    }
                }).show();
    }
    /**
     * Shown when no address can be found. Cancelling closes the screen; adding opens the
     * add-address screen under 33804, whose result reloads the default address.
     */
    private void showSetAddressDialog(){
        new AlertDialog.Builder(this)
                .setMessage("暂无当前小区地址 是否去添加？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AuthenticationActivity.this,AddressAddActivity.class);
                        startActivityForResult(intent,33804);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_master:
                String address= m_address;
                switch (returnCode){
                    case -27:
                        Behaviors.toastMessage(getApplicationContext(),"该房产已被他人认证",null);
                        break;
                    case -25:
                    case -26:
                        // 未认证，可申请认证
                        //审核未通过，可申请认证
                        if (address != null)
                            AuthActivity.launchMe(this, null, VillageUserType.Owner, address,m_villageId);
                        else
                            AuthActivity.launchMe(this, null, VillageUserType.Owner, m_villageAddress,m_villageId);
                        break;
                    case -23:
                        //认证中，不可重复认证
                        Behaviors.toastMessage(getApplicationContext(),"正在认证中,无法申请认证",null);
                        break;
                    case 1:
                        //认证已完成
                        Behaviors.toastMessage(getApplicationContext(),"认证已完成,无法再次认证",null);
                        break;
                }
                break;
            //亲属家人
            case R.id.rl_relative:
                String address1= m_address;
                switch (returnCode){
                    case -27:
                        if (address1 != null)
                            AuthActivity.launchMe(this, null, VillageUserType.FamilyMember, address1,m_villageId);
                        else
                            AuthActivity.launchMe(this, null, VillageUserType.FamilyMember, m_villageAddress,m_villageId);
                        break;
                    case -25:
                    case -26:
                        // 未认证，可申请认证
                        //审核未通过，可申请认证
                        if (address1 != null)
                            AuthActivity.launchMe(this, null, VillageUserType.FamilyMember, address1,m_villageId);
                        else
                            AuthActivity.launchMe(this, null, VillageUserType.FamilyMember, m_villageAddress,m_villageId);
                        break;
                    case -23:
                        //认证中，不可重复认证
                        Behaviors.toastMessage(getApplicationContext(),"正在认证中,无法申请认证",null);
                        break;
                    case 1:
                        //认证已完成
                        Behaviors.toastMessage(getApplicationContext(),"认证已完成,无法再次认证",null);
                        break;
                }
                break;
            case R.id.rl_customer:
                String address2= m_address;
                switch (returnCode){
                    case -27:
                        if (address2 != null)
                            AuthActivity.launchMe(this, null, VillageUserType.Renter, address2,m_villageId);
                        else
                            AuthActivity.launchMe(this, null, VillageUserType.Renter, m_villageAddress,m_villageId);
                        break;
                    case -25:
                    case -26:
                        // 未认证，可申请认证
                        //审核未通过，可申请认证
                        if (address2 != null)
                            AuthActivity.launchMe(this, null, VillageUserType.Renter, address2,m_villageId);
                        else
                            AuthActivity.launchMe(this, null, VillageUserType.Renter, m_villageAddress,m_villageId);
                        break;
                    case -23:
                        //认证中，不可重复认证
                        Behaviors.toastMessage(getApplicationContext(),"正在认证中,无法申请认证",null);
                        break;
                    case 1:
                        //认证已完成
                        Behaviors.toastMessage(getApplicationContext(),"认证已完成,无法再次认证",null);
                        break;
                }
                break;
            case R.id.tv_change_village:
                // With no default address loaded, the user is sent to add one; otherwise the user
                // picks from the address list. Both results reload this screen's data.
                if (userAddress == null){
                    Intent intent = new Intent(this,AddressAddActivity.class);
                    startActivityForResult(intent,33804);
                }else {
                    Intent intent = new Intent(this,AddressOrderListActivity.class);
                    startActivityForResult(intent, 33806);
                }


        }

    }

}
