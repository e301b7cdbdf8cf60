/*
 * Lets the user pick a residential community (Village) from a list, for either the home page or
 * address management. onCreate registers for EventBus events and requests permissions. Both
 * permission callbacks call initLocation, which starts LocationService. The first TYPE_LOCATION_ON
 * event stores the fix and calls initView, which starts a nearby search through initList. Searches
 * typed in the box replace m_searchCommunities, the list the adapter reads, and then refresh the
 * adapter. A tapped row is either saved to preferences or returned in the result Intent, depending
 * on the type the caller passed to launchMe.
 */
package com.pelretor.homeLife.modules.homepage;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.data.ActionCategory;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.datareturn.VillageReturn;
import com.pelretor.homeLife.service.LocationService;
import com.pelretor.util.Collection;
import com.pelretor.util.EventManager;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cyrarex.android.utilities.ExceptionUtil;

public class SelectCommunityActivity extends Activity implements View.OnClickListener {

    /**
     * Extra key under which the chosen Village is returned to the caller in address-management
     * mode.
     */
    private static final String INTENT_DATA = "data";
    /**
     * The two type values onItemClick checks for. Callers pass them to launchMe as raw ints
     * because these constants are private.
     */
    private static final int INTENT_FROM_ADDRESS_MANAGE = 2;
    private static final int INTENT_FROM_HOMEPAGE = 1;
    private static final String INTENT_TYPE = "type";
    /**
     * m_Adapter renders m_searchCommunities directly, so every response callback swaps this list
     * and then calls notifyDataSetChanged.
     */
    private ListView m_lvCommunity;
    private SelCommunityAdapter m_Adapter;

    private EditText m_etSearch;

    private ProgressBar m_loading;

    /**
     * Replaced, not mutated, by each successful response. doSearch clears it in place so old rows
     * vanish while a request is pending.
     */
    private List<Village> m_searchCommunities;

    private AppPreferenceCenter m_preferenceCenter;

    /**
     * Set only by the first location event. While it is null, initList stores 0.0 coordinates and
     * sends no request.
     */
    private BDLocation bdLocation;
    /**
     * Becomes true after the first TYPE_LOCATION_ON event, so later location updates neither
     * replace bdLocation nor rebuild the view.
     */
    private boolean notiFlag;
    /**
     * Created in initLocation and dismissed by onEvent when the first fix arrives.
     */
    private ProgressDialog dialog;

    /**
     * A null requestCode becomes 33401, which is the code the caller's onActivityResult then
     * receives. The type is stored as the INTENT_TYPE extra that onItemClick reads.
     */
    public static void launchMe( Activity fromActivity, Integer requestCode, int type)
    {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        Intent intent = new Intent(fromActivity, SelectCommunityActivity.class);

        intent.putExtra(INTENT_TYPE, type);

        fromActivity.startActivityForResult(intent, requestCode != null ? requestCode
                : 33401);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_community);

        // Registration happens before checkPermission so the location event triggered by its
        // callbacks can reach onEvent. onDestroy undoes it.
        EventBus.getDefault().register(this);

        checkPermission();
    }

    /**
     * greenrobot's EventBus finds this handler by its onEvent name, so renaming it stops delivery.
     * Only a location event does anything here.
     */
    public void onEvent( EventManager event) {
        if (event.getType() == EventManager.TYPE_LOCATION_ON && !notiFlag) {
            bdLocation = event.getLocation();
            dialog.dismiss();
            notiFlag = true;
            initView();
        }
    }

    /**
     * A RESULT_OK from any started activity starts a fresh location attempt. Any other result
     * builds the list without a fix, leaving bdLocation null.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            initLocation();
        } else {
            initView();
        }
    }

    private void initLocation() {
        // The dialog is cancelable, so the user can dismiss it while the list is still waiting for
        // the first location event.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在定位...");
        dialog.setCancelable(true);
        dialog.show();
        Intent intent = new Intent(this, LocationService.class);
        this.startService(intent);// 启动服务
    }

    /**
     * Builds the list screen. The village id is read once here, so onItemClick compares against
     * the village that was current when the screen opened.
     */
    private void initView() {
        m_loading = (ProgressBar) findViewById(R.id.loading);

        m_preferenceCenter = AppApplication.getInstance().getCenters().getPreferenceCenter();
        final String currentVillageId = m_preferenceCenter.getVillageIdFromSharePre();

        // 初始化小区列表
        m_searchCommunities = new ArrayList<Village>();
        // initList runs before m_Adapter is assigned below, while its response callback calls
        // m_Adapter.notifyDataSetChanged. The order therefore relies on that callback running
        // after this method returns.
        initList();

        m_lvCommunity = (ListView) findViewById(R.id.lv_sel_community);
        m_etSearch = (EditText) findViewById(R.id.et_sel_community_search);
        m_etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event) {
                // A soft keyboard action arrives with event null, while a hardware Enter key
                // supplies a KeyEvent. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        // 监听列表点击事件
        m_Adapter = new SelCommunityAdapter();
        m_lvCommunity.setAdapter(m_Adapter);
        m_lvCommunity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
                // Home page mode stores the village id, the whole Village and its name in
                // preferences, then posts TYPE_OPEN_DOOR.
                if (getIntent().getExtras().getInt(INTENT_TYPE) == INTENT_FROM_HOMEPAGE)// 从主页进入
                {
                    m_preferenceCenter.setVillageIdToSharePre(m_searchCommunities.get(position).getId());
                    m_preferenceCenter.setCurrentVillageInfoToSharePre(m_searchCommunities.get(position));
                    m_preferenceCenter.setCurrentVillageNameToSharePre(m_searchCommunities.get(position).getName());

                    Log.e("111", "当前小区名：" + m_searchCommunities.get(position).getName());
                    Log.e("111", "切换小区id:" + m_preferenceCenter.getVillageIdFromSharePre());

                    EventBus.getDefault().post(new EventManager(EventManager.TYPE_OPEN_DOOR));

                    // RESULT_OK and the switch_village action happen only when the pick differs
                    // from the village stored at initView time. Re-picking the same village
                    // finishes with the default RESULT_CANCELED.
                    if (!currentVillageId.equals(m_searchCommunities.get(position).getId())) {
                        Collection.getInstance().collectActionByToken(m_searchCommunities.get(position).getId(),
                                ActionCategory.switch_village);
                        setResult(Activity.RESULT_OK);
                    }
                } else if (getIntent().getExtras().getInt(INTENT_TYPE) == INTENT_FROM_ADDRESS_MANAGE) {
                    Intent data = new Intent();
                    // The cast requires Village to implement Serializable, otherwise it throws
                    // ClassCastException.
                    data.putExtra(INTENT_DATA, (Serializable) m_searchCommunities.get(position));
                    setResult(Activity.RESULT_OK, data);
                }
                // Runs for every type value. An unknown type finishes without setting a result.
                finish();
            }
        });
    }

    private void checkPermission() {
        // Requests location, storage and camera permissions in one check. On denial, TedPermission
        // shows the hint with close and go-to-settings buttons.
        new TedPermission(this).setPermissionListener(listener)
                .setDeniedMessage(R.string.permission_hint).setDeniedCloseButtonText("拒绝")
                .setGotoSettingButtonText("去设置").setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).check();
    }

    /**
     * Both outcomes behave the same: they start location and reset the stored coordinates to 0.0
     * until initList writes a real fix.
     */
    PermissionListener listener = new PermissionListener() {

        @Override
        public void onPermissionGranted() {
            Log.e("111", "定位权限拒绝");
            initLocation();
            AppApplication.getInstance().getCenters().getPreferenceCenter().setLongitudeToSharePre(0.0);
            AppApplication.getInstance().getCenters().getPreferenceCenter().setLatitudeToSharePre(0.0);
        }

        @Override
        public void onPermissionDenied( ArrayList<String> deniedPermissions) {
            Log.e("111", "定位权限拒绝");
            initLocation();
            AppApplication.getInstance().getCenters().getPreferenceCenter().setLongitudeToSharePre(0.0);
            AppApplication.getInstance().getCenters().getPreferenceCenter().setLatitudeToSharePre(0.0);
        }
    };

    protected void setDefaultAddress( String addressId) {
        // Sends the user token and address id in the query string with an empty JSON body. Both
        // callbacks ignore the outcome.
        OkHttpClientManager
                .postAsyn("http://api.community.example/efamilySvc/gwn/s/userAddress/setDefault"
                        + String.format("?token=%s&id=%s", AppApplication.getInstance().getCenters()
                                .getPreferenceCenter().getUserTokenFromSharePre(), addressId), "{}",
                        new OkHttpClientManager.ResultCallback<Return>() {

                            @Override
                            public void onError(Request request, Exception e) {}

                            @Override
                            public void onResponse(Return response) {}
                        });

    }

    /**
     * With a fix, it saves the coordinates so later empty-keyword searches in doSearch reuse them,
     * then requests nearby villages (isNearby=1). Without a fix, it only stores 0.0.
     */
    private void initList() {
        if (bdLocation != null) {
            AppApplication.getInstance().getCenters().getPreferenceCenter()
                    .setLongitudeToSharePre(bdLocation.getLongitude());
            AppApplication.getInstance().getCenters().getPreferenceCenter()
                    .setLatitudeToSharePre(bdLocation.getLatitude());
            Log.e("111", "定位：http://api.community.example/efamilySvc/gwn/village/search"
                    + String.format("?longitude=%f&latitude=%f&isNearby=1&locationType=2", bdLocation.getLongitude(),
                            bdLocation.getLatitude()));
            OkHttpClientManager.postAsyn(
                    "http://api.community.example/efamilySvc/gwn/village/search"
                            + String.format("?longitude=%f&latitude=%f&isNearby=1&locationType=2",
                                    bdLocation.getLongitude(), bdLocation.getLatitude()), "{}",
                    new OkHttpClientManager.ResultCallback<VillageReturn>() {
                        @Override
                        public void onError( Request request, Exception e) {
                            Log.d("111", e.toString());
                            m_loading.setVisibility(View.GONE);
                            Behaviors.toastMessage(getApplicationContext(), "请检查您的网络", null);
                        }

                        @Override
                        public void onResponse( VillageReturn response) {
                            // Any code other than 1 leaves the spinner showing and the list
                            // unchanged.
                            if (response.getCode() == 1) {

                                m_searchCommunities = response.getVillageList();
                                if (m_searchCommunities == null) {
                                    m_searchCommunities = new ArrayList<Village>();
                                }
                                // 排序
                                Collections.sort(m_searchCommunities, new Comparator<Village>() {
                                    @Override
                                    public int compare( Village arg0, Village arg1) {
                                        return arg1.getIsAuthentication() - arg0.getIsAuthentication();
                                    }
                                });
                                m_Adapter.notifyDataSetChanged();

                                m_loading.setVisibility(View.GONE);
                            }
                        }

                    });
        } else {
            AppApplication.getInstance().getCenters().getPreferenceCenter().setLongitudeToSharePre(0.0);
            AppApplication.getInstance().getCenters().getPreferenceCenter().setLatitudeToSharePre(0.0);
        }

    }

    @Override
    public void onClick( View v) {
        // The cancel view posts TYPE_INIT_DEAFUALT_VILLAGE before finishing, the same as the back
        // key in onKeyDown.
        switch (v.getId()) {
            case R.id.tv_sel_community_cancel:
                EventBus.getDefault().post(new EventManager(EventManager.TYPE_INIT_DEAFUALT_VILLAGE));
                finish();
                break;
            default:
                break;
        }
    }

    /*
     * ListView的数据及视图适配
     */
    private class SelCommunityAdapter extends BaseAdapter {

        /**
         * Stored in each row's tag so a recycled convertView skips the findViewById lookups.
         */
        class ViewHolder { // 控件容器类
            TextView communityName;
            TextView communityAddress;
            ImageView icon;
            TextView distance;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Village village = m_searchCommunities.get(position);
            if (convertView == null) {

                convertView = View.inflate(SelectCommunityActivity.this, R.layout.listview_item_sel_community, null);
                holder = new ViewHolder();
                holder.communityName = (TextView) convertView.findViewById(R.id.tv_village_name);
                holder.communityAddress = (TextView) convertView.findViewById(R.id.tv_address);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_vip);
                holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.communityName.setText(village.getName());
            holder.communityAddress.setText(village.getAddress());
            // The icon is reset to GONE in the else branch because recycled rows keep the
            // visibility set by their previous village.
            if (village.getIsAuthentication() == 1) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            // At 1000 m and above the distance is shown in km, rounded half-up to one decimal:
            // 1234.0 becomes 1.234, which becomes "1.2km". Below that, the int cast truncates, so
            // 999.7 becomes "999m".
            if (village.getDistance() >= 1000.0) {
                double examSDis = village.getDistance() / 1000.0;
                // BigDecimal(double) keeps the exact binary value, so 1250.0 gives exactly 1.25,
                // which rounds to 1.3.
                BigDecimal b = new BigDecimal(examSDis);
                holder.distance.setText(String.valueOf(b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()) + "km");
            } else {
                holder.distance.setText(String.valueOf((int) village.getDistance()) + "m");
            }

            return convertView;
        }

        @Override
        public long getItemId( int position) {
            // The row position doubles as the id, which onItemClick does not use.
            return position;
        }

        @Override
        public Object getItem( int position) {
            return m_searchCommunities.get(position);
        }

        @Override
        public int getCount() {
            return m_searchCommunities.size();
        }

    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        // Back posts the default-village event and finishes. All other keys return false, and
        // super.onKeyDown is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new EventManager(EventManager.TYPE_INIT_DEAFUALT_VILLAGE));
            finish();
            return true;
        }
        return false;
    }

    /**
     * 关键字搜索
     */
    private void doSearch() {
        // 隐藏输入法
        View view = getWindow().peekDecorView();
        // peekDecorView returns null if the window has no decor yet. In that case the keyboard is
        // not hidden.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // 清空列表并显示loading
        if (m_searchCommunities != null && m_searchCommunities.size() > 0) {
            // Clears the list in place and refreshes, so stale rows disappear while the spinner
            // shows.
            m_searchCommunities.clear();
            m_Adapter.notifyDataSetChanged();
        }
        if (m_loading.getVisibility() == View.GONE) {
            m_loading.setVisibility(View.VISIBLE);
        }

        Log.e("111",
                "检索经纬度1："
                        + AppApplication.getInstance().getCenters().getPreferenceCenter().getLongitudeFromSharePre());
        Log.e("111",
                "检索经纬度2："
                        + AppApplication.getInstance().getCenters().getPreferenceCenter().getLatitudeFromSharePre());
        // An empty keyword repeats the nearby search using stored coordinates. These are the last
        // fix from initList, or 0.0 if there was none.
        if (TextUtils.isEmpty(m_etSearch.getText())) {// 关键字为空
            OkHttpClientManager
                    .postAsyn(
                            "http://api.community.example/efamilySvc/gwn/village/search"
                                    + String.format(
                                            "?longitude=%f&latitude=%f&isNearby=1&locationType=2",
                                            AppApplication.getInstance().getCenters().getPreferenceCenter()
                                                    .getLongitudeFromSharePre(), AppApplication.getInstance()
                                                    .getCenters().getPreferenceCenter().getLatitudeFromSharePre()),
                            "{}", new OkHttpClientManager.ResultCallback<VillageReturn>() {
                                @Override
                                public void onError( Request request, Exception e) {
                                    m_loading.setVisibility(View.GONE);
                                    Behaviors.toastMessage(getApplicationContext(), "请检查您的网络", null);
                                }

                                @Override
                                public void onResponse( VillageReturn response) {
                                    if (response.getCode() == 1) {
                                        Log.e("111", "请求成功1");
                                        // A null or empty list becomes a new ArrayList, so
                                        // getCount never reads null.
                                        m_searchCommunities = response.getVillageList();
                                        // 排序
                                        if (m_searchCommunities != null && m_searchCommunities.size() > 0) {
                                            Collections.sort(m_searchCommunities, new Comparator<Village>() {
                                                @Override
                                                public int compare( Village arg0, Village arg1) {
                                                    return arg1.getIsAuthentication() - arg0.getIsAuthentication();
                                                }
                                            });
                                        } else {
                                            m_searchCommunities = new ArrayList<Village>();
                                        }

                                        m_Adapter.notifyDataSetChanged();

                                        m_loading.setVisibility(View.GONE);
                                    }
                                }

                            });
        } else {// 关键字不为空、
            // 转义关键字，保证请求体为合法JSON
            String keyword = m_etSearch.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
            // Backslashes are escaped before quotes so the added escapes are not doubled. For
            // example, a"b becomes a\"b, whereas the reverse order would give a\\"b. The keyword
            // abc gives the body {"name":"?.*abc.*"}.
            Log.e("111", "检索小区url："
                    + "http://api.community.example/efamilySvc/gwn/village/search"
                    + String.format(
                            "?isNearby=0&longitude=%f&latitude=%f&locationType=2",
                            AppApplication.getInstance().getCenters().getPreferenceCenter().getLongitudeFromSharePre(),
                            AppApplication.getInstance().getCenters().getPreferenceCenter().getLatitudeFromSharePre()));
            Log.e("111", "检索小区body：" + String.format("{\"name\":\"?.*%s.*\"}", keyword));
            // Keyword searches send isNearby=0 but still pass the stored coordinates.
            OkHttpClientManager.postAsyn(
                    "http://api.community.example/efamilySvc/gwn/village/search"
                            + String.format(
                                    "?isNearby=0&longitude=%f&latitude=%f&locationType=2",
                                    AppApplication.getInstance().getCenters().getPreferenceCenter()
                                            .getLongitudeFromSharePre(), AppApplication.getInstance().getCenters()
                                            .getPreferenceCenter().getLatitudeFromSharePre()),
                    String.format("{\"name\":\"?.*%s.*\"}", keyword),
                    new OkHttpClientManager.ResultCallback<VillageReturn>() {
                        @Override
                        public void onError( Request request, Exception e) {
                            m_loading.setVisibility(View.GONE);
                            Behaviors.toastMessage(getApplicationContext(), "请检查您的网络", null);
                        }

                        @Override
                        public void onResponse( VillageReturn response) {
                            if (response.getCode() == 1) {

                                // Handled like the empty-keyword response: a null or empty list
                                // becomes a new ArrayList, otherwise it is sorted
                                // authenticated-first, and the spinner hides only when the code is
                                // 1.
                                m_searchCommunities = response.getVillageList();
                                // 排序
                                if (m_searchCommunities != null && m_searchCommunities.size() > 0) {
                                    Collections.sort(m_searchCommunities, new Comparator<Village>() {
                                        @Override
                                        public int compare( Village arg0, Village arg1) {
                                            return arg1.getIsAuthentication() - arg0.getIsAuthentication();
                                        }
                                    });
                                } else {
                                    m_searchCommunities = new ArrayList<Village>();
                                }

                                m_Adapter.notifyDataSetChanged();

                                m_loading.setVisibility(View.GONE);

                            }
                        }

                    });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so location events posted after destruction no longer reach onEvent and
        // touch dismissed views.
        EventBus.getDefault().unregister(this);
    }

}
