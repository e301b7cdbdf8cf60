/*
 * Shows the current village's name as a tappable title and its service functions in a four-column
 * grid. After the layout is applied, it loads the bonus switches, then either locates the device
 * to pick the nearest village or shows the stored one. showVillage fetches the village's functions
 * into m_funcs, which the adapter displays. A tap on a function that needs a login while no token
 * is stored is kept in m_pendingFunc and opened by the login result handler. Switching village
 * through SelectCommunityActivity re-runs showVillage.
 */
package com.pelretor.homeLife.modules.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.adapter.CommunityMoreAdapter;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.homeLife.data.BonusFromType;
import com.pelretor.homeLife.data.EFamilyWebExtraInfo;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.data.VillageFuncItem;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.datareturn.VillageReturn;
import com.pelretor.homeLife.datareturn.WebExtraInfoReturn;
import com.pelretor.homeLife.modules.community.CommunityActivity;
import com.pelretor.homeLife.modules.door.DoorActivity;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.homeLife.modules.property.FuFeiTongActivity;
import com.pelretor.homeLife.modules.property.NewRepairApplyActivity;
import com.pelretor.homeLife.modules.property.ParkingPayActivity;
import com.pelretor.homeLife.modules.property.PayActivity;
import com.pelretor.homeLife.modules.property.RepairApplyActivity;
import com.pelretor.util.EventManager;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.event.StateEventArgs;
import de.greenrobot.event.EventBus;

/**
 * 首页: 当前小区及其服务
 */
public class NewHomePageActivity extends NormalActivityBase<AppPatternLayoutInfo> {
    /**
     * Each request code pairs a launch call with its result handler below. REQUEST_CODE_LOGIN is
     * passed explicitly to LoginActivity.launchMe.
     */
    private static final int REQUEST_CODE_SELECT_COMMUNITY = 33401;
    private static final int REQUEST_CODE_LOGIN = 33601;

    private TextView m_tvVillage;
    /**
     * The adapter holds this same list instance, so it is only ever cleared and refilled, never
     * replaced, and a notifyDataSetChanged call follows each refill.
     */
    private final List<VillageFuncItem> m_funcs = new ArrayList<VillageFuncItem>();
    private CommunityMoreAdapter m_adapter;
    /**
     * Set only when a login is started from a function tap, and cleared once that function is
     * opened.
     */
    private VillageFuncItem m_pendingFunc;// 登录后要打开的服务
    private AppPreferenceCenter m_preferenceCenter;

    public NewHomePageActivity() {
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                // The preference center is fetched here, so it is null until the layout has been
                // applied. Every method below uses it.
                m_preferenceCenter = AppApplication.getInstance().getCenters().getPreferenceCenter();
                initView();
                initBonusAllow();
                // With no stored village the title shows location progress. Otherwise the stored
                // village is shown right away.
                if (m_preferenceCenter.getCurrentVillageInfoFromSharePre() == null) {
                    locate();
                } else {
                    showVillage();
                }
            }
        });

        // 切换了小区
        registerResultHandler(this, new ActivityResultHandlerListenerBase(REQUEST_CODE_SELECT_COMMUNITY, Activity.RESULT_OK) {
            @Override
            protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
                // The selection screen is expected to have stored the new current village in
                // preferences, since showVillage reads it from there.
                showVillage();
            }
        });

        // 登录后打开之前点的服务
        registerResultHandler(this, new ActivityResultHandlerListenerBase(REQUEST_CODE_LOGIN, Activity.RESULT_OK) {
            @Override
            protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
                // This only runs on RESULT_OK. A cancelled login leaves m_pendingFunc set until
                // the next tap replaces it.
                if (m_pendingFunc != null) {
                    openFunc(m_pendingFunc);
                    m_pendingFunc = null;
                }
            }
        });
    }

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_new_homepage;
    }

    @Override
    public Integer getNameResId() {
        return R.string.title_homepage;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return new AppPatternLayoutInfo() {
            @Override
            public View createLeftNavigation(FrameLayout layout) {
                return null;
            }

            // 标题是当前小区名，点击切换小区
            @Override
            public View createTitle(FrameLayout layout) {
                // The base title view is kept in m_tvVillage so locate and showVillage can write
                // into it. The click listener goes on the whole title container, not only the
                // text.
                m_tvVillage = (TextView) super.createTitle(layout);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The third argument, 1, is passed to SelectCommunityActivity as it
                        // stands.
                        SelectCommunityActivity.launchMe(NewHomePageActivity.this, REQUEST_CODE_SELECT_COMMUNITY, 1);
                    }
                });
                return m_tvVillage;
            }
        };
    }

    private void initView() {
        RecyclerView rvFunc = (RecyclerView) findViewById(R.id.rv_home_func);
        // Four columns, so the functions fill the grid row by row, four to a row.
        rvFunc.setLayoutManager(new GridLayoutManager(this, 4));
        m_adapter = new CommunityMoreAdapter(m_funcs, this);
        m_adapter.setOnItemClickLitener(new CommunityMoreAdapter.OnItemClickLitener() {
            @Override
            public void OnItemClick(View view, int position, int type) {
                // A negative position is ignored before indexing m_funcs, so a view that is no
                // longer bound cannot cause an out-of-range get.
                if (position < 0) {
                    return;
                }
                VillageFuncItem item = m_funcs.get(position);
                // A login is forced only when the item's flag is 1 and no token is stored. Any
                // other flag value opens the function directly.
                if (item.getNeedForceLogin() == 1 && TextUtils.isEmpty(m_preferenceCenter.getUserTokenFromSharePre())) {
                    m_pendingFunc = item;
                    LoginActivity.launchMe(NewHomePageActivity.this, REQUEST_CODE_LOGIN, null);
                } else {
                    openFunc(item);
                }
            }
        });
        rvFunc.setAdapter(m_adapter);
    }

    /** 红包的使用与赠送开关 */
    private void initBonusAllow() {
        // Errors are ignored, so the bonus switches already stored stay as they were.
        OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/webinfo/search", "{\"type\":\"EFamily\"}",
                new OkHttpClientManager.ResultCallback<WebExtraInfoReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(WebExtraInfoReturn response) {
                        if (response.getCode() == 1 && response.getWebInfoList() != null && response.getWebInfoList().size() > 0) {
                            // Only the first web info entry is used. Each of its flags is stored
                            // under the matching BonusFromType name.
                            EFamilyWebExtraInfo info = response.getWebInfoList().get(0).getEFamilyWebExtraInfo();
                            m_preferenceCenter.setBonusAllow(BonusFromType.Register.toString(), info.getBonusGetFromRegister());
                            m_preferenceCenter.setBonusAllow(BonusFromType.GroupBuy.toString(), info.getBonusUseByGroupBuy());
                            m_preferenceCenter.setBonusAllow(BonusFromType.Activity.toString(), info.getBonusUseByActivity());
                            m_preferenceCenter.setBonusAllow(BonusFromType.PropertyPay.toString(), info.getBonusUseByPropertyPay());
                        }
                    }
                });
    }

    /** 没有当前小区时定位，取最近的小区 */
    private void locate() {
        // This placeholder is replaced by the village name, a network error text or a no-village
        // text once the request ends.
        m_tvVillage.setText("定位中...");
        final LocationClient client = new LocationClient(getApplicationContext());
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The client is stopped on the first fix, so each call to locate gives one
                // position and one village search.
                client.stop();
                // The coordinates are saved before the search, so they stay stored even if the
                // search fails.
                m_preferenceCenter.setLongitudeToSharePre(location.getLongitude());
                m_preferenceCenter.setLatitudeToSharePre(location.getLatitude());
                OkHttpClientManager.postAsyn("http://api.community.example/efamilySvc/gwn/village/search"
                                + String.format("?longitude=%f&latitude=%f&isNearby=1&locationType=2", location.getLongitude(), location.getLatitude()),
                        "{}", new OkHttpClientManager.ResultCallback<VillageReturn>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                m_tvVillage.setText("请检查您的网络");
                            }

                            @Override
                            public void onResponse(VillageReturn response) {
                                if (response.getCode() == 1 && response.getVillageList() != null && response.getVillageList().size() > 0) {
                                    // The first entry in the nearby result becomes the current
                                    // village. Its id, full object and name are stored separately.
                                    Village village = response.getVillageList().get(0);
                                    m_preferenceCenter.setVillageIdToSharePre(village.getId());
                                    m_preferenceCenter.setCurrentVillageInfoToSharePre(village);
                                    m_preferenceCenter.setCurrentVillageNameToSharePre(village.getName());
                                    // An open-door event is posted on the default EventBus so
                                    // subscribers can react to the newly chosen village.
                                    EventBus.getDefault().post(new EventManager(EventManager.TYPE_OPEN_DOOR));
                                    showVillage();
                                } else {
                                    m_tvVillage.setText("附近没有小区");
                                }
                            }
                        });
            }
        });
        // Starting after the listener is registered ensures the first location callback is not
        // missed.
        client.start();
    }

    /** 显示当前小区及其服务 */
    private void showVillage() {
        // The stored current village is expected to be non-null here. Both callers reach this only
        // after a village has been stored.
        Village village = m_preferenceCenter.getCurrentVillageInfoFromSharePre();
        m_tvVillage.setText(village.getName());
        String url = "http://service.example/efamilySvc/gwn/s/villageFunc/search"
                + String.format("?token=%s&villageId=%s", m_preferenceCenter.getUserTokenFromSharePre(), village.getId());
        OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<VillageFuncReturn>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(VillageFuncReturn response) {
                // The list is cleared before the code is checked, so a failed reply empties the
                // grid. A network error leaves the old list in place.
                m_funcs.clear();
                if (response.getCode() == 1 && response.villageFuncList != null) {
                    m_funcs.addAll(response.villageFuncList);
                }
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    /** 打开服务对应的界面 */
    private void openFunc(VillageFuncItem item) {
        // Items with no type are ignored. Types that have no case below fall to default and also
        // do nothing.
        if (item.getType() == null) {
            return;
        }
        switch (item.getType()) {
            case propertyPay:
                PayActivity.launchMe(this, null);
                break;
            case ParkingPay:
                ParkingPayActivity.launchMe(this, null);
                break;
            case PropertyPay_FFT:
                startActivity(new Intent(this, FuFeiTongActivity.class));
                break;
            case propertyCall:
                RepairApplyActivity.launchMe(this, null);
                break;
            case propertyCall_Ext:
                startActivity(new Intent(this, NewRepairApplyActivity.class));
                break;
            case nearbyService:
            // nearbyService and businessBuy open the same DoorActivity.
            case businessBuy:
                DoorActivity.launchMe(this, null, null);
                break;
            case groupBy:
                CommunityActivity.launchMe(this);
                break;
            case msg:
                MsgActivity.launchMe(this, null);
                break;
            case Link:
                // Link items open their own URL through the single-URL overload, so the web page
                // never shows a share button.
                WebViewActivity.launchMe(this, null, item.getUrl());
                break;
            default:
                break;
        }
    }

    /** /s/villageFunc/search 的应答 */
    static class VillageFuncReturn extends Return {
        List<VillageFuncItem> villageFuncList;
    }
}
