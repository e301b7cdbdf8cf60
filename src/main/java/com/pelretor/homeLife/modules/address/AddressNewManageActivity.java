/*
 * Shows the signed-in user's saved addresses in a list and lets the user add, edit, delete, pick a
 * default, and act on a door key for each address. onCreate shows a loading dialog, posts the
 * address fetch, then looks up the views. The fetch callback fills mUserAddresses, resets
 * isSelected and installs a fresh UserListAdapter over that same list object. Row actions either
 * start an add or update screen for result, so that a RESULT_OK return clears the list and fetches
 * again, or post setDefault and delete requests whose callbacks change the shared list in place.
 * The loading and saving dialogs share the single pd field.
 */
package com.pelretor.homeLife.modules.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.UserAddressType;
import com.pelretor.homeLife.data.VillageDoorValidate;
import com.pelretor.homeLife.data.VillageDoorValidateStatus;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.datareturn.UserAddressListReturn;
import com.pelretor.homeLife.datareturn.VillageDoorValidateReturn;
import com.pelretor.homeLife.datareturn.VillageReturn;
import com.pelretor.homeLife.modules.me.KeyApplyActivity;
import com.pelretor.util.EventManager;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址管理
 */
public class AddressNewManageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivMenu;
    private ListView lvAddress;
    private Button btnAddAddress;
    /**
     * Maps each row position to a checked flag. initAddressData rebuilds it with one false entry
     * per address, and getView unboxes its values, so every position shown must have a key.
     */
    private Map<Integer, Boolean> isSelected;
    /**
     * Holds whichever progress dialog was created last. Each init*Dialog call replaces it, so
     * dissmisDialog can close only the newest one.
     */
    private ProgressDialog pd;
    /**
     * Same list object that the current UserListAdapter reads, so clearing or removing items here
     * changes the rows once the adapter is notified.
     */
    private List<UserAddress> mUserAddresses;
    private ImageView ivBg;


    /**
     * Shows the loading dialog first so that it covers the wait; the fetch's error path and a
     * code-1 response dismiss it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_new_manage);
        initSearchDialog();//初次进入，初始化为加载
        initAddressData();
        initView();
    }

    /**
     * Ignores the request code. The add screen and both update paths all use code 1, and only
     * RESULT_OK triggers a reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {//刷新列表
            // Emptying the shared list and notifying the adapter blanks the rows at once, so old
            // entries are not shown or tapped while the new fetch runs.
            if (mUserAddresses != null && mUserAddresses.size() >= 0) {
                mUserAddresses.clear();
                if (lvAddress.getAdapter() != null) {
                    ((BaseAdapter) lvAddress.getAdapter()).notifyDataSetChanged();
                }
            }
            // Fetches again without a loading dialog; the response installs a new adapter.
            initAddressData();
        }
    }

    /**
     * 地址列表集合数据
     */
    private void initAddressData() {
        //获取地址列表

        Log.e("111", "地址：" + "http://service.example/efamilySvc/gwn/s/userAddress/get");
        // Posts an empty JSON body with the stored user token in the query string; the response
        // carries the whole address list.
        OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/userAddress/get" + String.format("?token=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()),
                "{}", new OkHttpClientManager.ResultCallback<UserAddressListReturn>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // On a network error the background image replaces the list.
                        dissmisDialog();
                        ivBg.setVisibility(View.VISIBLE);
                        lvAddress.setVisibility(View.GONE);
                    }


                    @Override
                    public void onResponse(UserAddressListReturn response) {
                        // Only code 1 is handled. Any other code leaves the dialog and the views
                        // as they are.
                        if (response.getCode() == 1) {
                            dissmisDialog();//去除搜索框
                            // The returned list becomes the shared list, and the adapter below
                            // wraps it directly.
                            mUserAddresses = response.getUserAddressList();

                            if (mUserAddresses != null && mUserAddresses.size() > 0) {
                                ivBg.setVisibility(View.GONE);
                                lvAddress.setVisibility(View.VISIBLE);
                                if (isSelected != null) {
                                    isSelected = null;
                                }
                                // A fresh map with one false entry per index, e.g. three addresses
                                // give {0:false, 1:false, 2:false}. getView needs an entry for
                                // every position.
                                isSelected = new HashMap<Integer, Boolean>();
                                for (int i = 0; i < mUserAddresses.size(); i++) {
                                    isSelected.put(i, false);
                                }
                                // A new adapter is built on each load because the list object
                                // itself has been replaced.
                                lvAddress.setAdapter(new UserListAdapter(mUserAddresses,
                                        AddressNewManageActivity.this));
                            } else {
                                // A null or empty list shows the background image instead of the
                                // rows.
                                ivBg.setVisibility(View.VISIBLE);
                                lvAddress.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }


    /**
     * 修改默认地址时显示保存地址
     */
    private void initSaveDialog() {
        // Replaces pd, so a loading dialog that is still open can no longer be reached through the
        // field.
        pd = new ProgressDialog(AddressNewManageActivity.this);
        pd.setMessage("正在保存...");
        pd.setCancelable(true);
        pd.show();
    }

    /**
     * 初次加载列表时显示
     */
    private void initSearchDialog() {
        pd = new ProgressDialog(AddressNewManageActivity.this);
        pd.setMessage("正在加载...");
        pd.setCancelable(true);
        pd.show();
    }

    /**
     * 加载完成后移除开启的状态
     */
    private void dissmisDialog() {
        // Checks for null and for a dialog that is no longer showing, because both dialogs can be
        // cancelled by the user before the code dismisses them.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    private void initView() {
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(this);
        lvAddress = (ListView) findViewById(R.id.lv_address);
        btnAddAddress = (Button) findViewById(R.id.btn_add_address);
        btnAddAddress.setOnClickListener(this);
        ivBg = (ImageView) findViewById(R.id.iv_bg);

    }

    @Override
    public void onClick(View view) {
        // iv_menu closes the screen. The add button opens AddressAddActivity with request code 1
        // so that onActivityResult reloads after a RESULT_OK.
        switch (view.getId()) {
            case R.id.iv_menu:
                finish();
                break;
            case R.id.btn_add_address:
                startActivityForResult(new Intent(AddressNewManageActivity.this, AddressAddActivity.class), 1);
                break;
        }
    }

    /**
     * listView 的适配器
     */
    class UserListAdapter extends BaseAdapter {

        /**
         * The same list instance as the activity's mUserAddresses when the adapter is built, so
         * deletes here and clears in onActivityResult both affect the rows.
         */
        List<UserAddress> mUserAddresses;
        private LayoutInflater inflater;

        public UserListAdapter(List<UserAddress> pList, Context context) {
            this.mUserAddresses = pList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mUserAddresses.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserAddresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift after a delete.
            return position;
        }

        /**
         * Builds one row. It binds a ViewHolder, picks the door-key icon, composes the address
         * text, sets the default checkbox and installs new click listeners that capture this
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            // Inflates only when no recycled view is offered. The holder stored with setTag spares
            // repeated findViewById calls on reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_item_new_address, parent, false);
                viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
                viewHolder.tvUserTel = (TextView) convertView.findViewById(R.id.tv_user_tel);
                viewHolder.tvUserCommunity = (TextView) convertView.findViewById(R.id.tv_user_community);
                viewHolder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
                viewHolder.tvUserAddress = (TextView) convertView.findViewById(R.id.tv_user_address);
                viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_default_address);
                viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
                viewHolder.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
                viewHolder.apply = (ImageView) convertView.findViewById(R.id.tv_apply);
                viewHolder.rlDetail = (RelativeLayout) convertView.findViewById(R.id.rl_detail);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final UserAddress address = mUserAddresses.get(position);
            // An address with no village address has no door key, so the icon is hidden.
            if (address.getVillageAddress() == null) {
                viewHolder.apply.setVisibility(View.GONE);
            } else {
                // Any nonzero door-open flag shows the icon. Every branch sets visibility and
                // enabled state explicitly because a recycled row keeps the previous row's
                // settings.
                if (address.getHasDoorOpenFunc() != 0) {
                    viewHolder.apply.setVisibility(View.VISIBLE);
                    // Having no status yet is shown the same way as New: the apply image, enabled.
                    if (address.getVillageAddress().getDoorKeyStatus() == null) {
                        viewHolder.apply.setImageResource(R.drawable.key_apply);
                        viewHolder.apply.setVisibility(View.VISIBLE);
                        viewHolder.apply.setEnabled(true);
                    } else {
                        switch (address.getVillageAddress().getDoorKeyStatus()) {
                            case ACTIVE:
                                viewHolder.apply.setImageResource(R.drawable.key_open);
                                viewHolder.apply.setEnabled(true);
                                viewHolder.apply.setVisibility(View.VISIBLE);
                                break;
                            // A pending application hides the icon, so nothing can be tapped while
                            // it waits.
                            case Apply:
                                viewHolder.apply.setVisibility(View.GONE);
                                viewHolder.apply.setEnabled(false);
                                break;
                            case New:
                                viewHolder.apply.setVisibility(View.VISIBLE);
                                viewHolder.apply.setImageResource(R.drawable.key_apply);
                                viewHolder.apply.setEnabled(true);
                                break;
                            // A rejected application shows the failure image; tapping it fetches
                            // the reason.
                            case REJECT:
                                viewHolder.apply.setImageResource(R.drawable.key_apply_fail);
                                viewHolder.apply.setVisibility(View.VISIBLE);
                                viewHolder.apply.setEnabled(true);
                                break;
                            case DISABLE:
                                viewHolder.apply.setImageResource(R.drawable.key_apply);
                                viewHolder.apply.setVisibility(View.VISIBLE);
                                viewHolder.apply.setEnabled(true);
                                break;
                        }
                    }
                } else {
                    viewHolder.apply.setVisibility(View.GONE);
                }
            }

            viewHolder.tvUserName.setText(address.getContactPeople());
            viewHolder.tvUserTel.setText(address.getContactTel());
            // Builds the region prefix from the province, city, district and street names, shared
            // by all three address types.
            String fullName = address.getProvince().getName() + address.getCity().getName() + address.getDistrict().getName() + address.getStreet().getName();
            //判断用户地址类型
            if (address.getType().equals(UserAddressType.AUTH)) {
                // Authenticated addresses use the village name plus the structured village,
                // building and room fields. They are the only type given the auth_done badge.
                viewHolder.tvUserCommunity.setText(address.getVillage().getName());
                viewHolder.tvUserAddress.setText(fullName + address.getVillage().getAddress() + address.getVillage().getName() + address.getVillageAddress().getBuilding() + address.getVillageAddress().getRoom());
                viewHolder.ivStatus.setBackgroundResource(R.drawable.auth_done);
            } else if (address.getType().equals(UserAddressType.VILLAGE)) {
                // Village-type addresses use the typed village name plus the free-form address.
                viewHolder.tvUserCommunity.setText(address.getVillageName());
                viewHolder.tvUserAddress.setText(fullName + address.getVillageName() + address.getAddress());
                viewHolder.ivStatus.setBackgroundResource(R.drawable.auth_failed);
            } else if (address.getType().equals(UserAddressType.NORMAL)) {
                // Normal addresses have no community, so the text is cleared explicitly for
                // recycled rows.
                viewHolder.tvUserCommunity.setText("");
                viewHolder.tvUserAddress.setText(fullName + address.getAddress());
                viewHolder.ivStatus.setBackgroundResource(R.drawable.auth_failed);
            }


            // The flags from isSelected are applied first, but the isDefault check below always
            // overrides both the checked and the enabled state.
            viewHolder.cb.setChecked(isSelected.get(position));
            viewHolder.cb.setEnabled(!isSelected.get(position));
            //判断当前地址是否为默认地址
            if (address.getIsDefault() == 1) {
                // The default row's box is checked and disabled, so tapping cannot unset it. Every
                // other row gets an enabled, unchecked box labelled as the set-default action.
                viewHolder.cb.setChecked(true);
                viewHolder.cb.setEnabled(false);
                viewHolder.cb.setText("默认地址");
            } else {
                viewHolder.cb.setChecked(false);
                viewHolder.cb.setEnabled(true);
                viewHolder.cb.setText("设为默认");
            }

            // Tapping the detail area or the edit text opens AddressUpdateActivity for result with
            // the address as an extra, so a RESULT_OK return reloads the list.
            viewHolder.rlDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserAddress userAddress = mUserAddresses.get(position);
                    Intent intent = new Intent(AddressNewManageActivity.this, AddressUpdateActivity.class);
                    intent.putExtra("userAddress", userAddress);
                    startActivityForResult(intent, 1);
                }
            });

            // Updates the default locally first, then asks the server to store it.
            viewHolder.cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //如果是默认地址，设置其他默认状态为0
                    for (int i = 0; i < mUserAddresses.size(); i++) {
                        // Exactly one row ends with isDefault 1, e.g. tapping row 1 of three gives
                        // 0, 1, 0.
                        if (position == i) {
                            mUserAddresses.get(i).setIsDefault(1);
                        } else {
                            mUserAddresses.get(i).setIsDefault(0);
                        }
                    }

                    // cu flips this row's flag: false if it was already selected, otherwise true.
                    boolean cu = true;
                    if (isSelected.get(position)) {
                        cu = false;
                    }

                    //重置所有状态
                    for (Integer p : isSelected.keySet()) {
                        // Clearing every entry first keeps at most one true entry. Tapping row 1
                        // of three from all false yields {0:false, 1:true, 2:false}.
                        isSelected.put(p, false);
                    }
                    //设置当前点击状态
                    isSelected.put(position, cu);

                    //刷新操作
                    UserListAdapter.this.notifyDataSetChanged();

                    // The save dialog opens before the request, and setDefaultAddress closes it on
                    // error or on code 1. The local flags stay as set whatever the server answers.
                    initSaveDialog();
                    setDefaultAddress(position);
                }

            });
            // Deletion waits for confirmation. Only the positive action calls deleteAddress;
            // cancelling just closes the dialog.
            viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Behaviors.confirmMessage(AddressNewManageActivity.this, "确定要删除该地址吗？", null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteAddress(position);
                                }
                            },
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
            });

            viewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAddress userAddress = mUserAddresses.get(position);
                    Intent intent = new Intent(AddressNewManageActivity.this, AddressUpdateActivity.class);
                    intent.putExtra("userAddress", userAddress);
                    startActivityForResult(intent, 1);
                }
            });
            // The tap action follows the same key status as the icon. No status, New or DISABLE
            // opens KeyApplyActivity; ACTIVE posts an open-door event with the village address on
            // the default EventBus; REJECT fetches the reason. The address is captured when the
            // listener is built.
            viewHolder.apply.setOnClickListener(new View.OnClickListener() {
                final UserAddress address = mUserAddresses.get(position);

                @Override
                public void onClick(View v) {
                    if (address.getVillageAddress().getDoorKeyStatus() == null) {
                        KeyApplyActivity.launchMe(AddressNewManageActivity.this, null, address);
                    } else {
                        switch (address.getVillageAddress().getDoorKeyStatus()) {
                            case ACTIVE:
                                EventBus.getDefault().post(new EventManager(EventManager.TYPE_OPEN_DOOR_CLICK, address.getVillageAddress()));
                                break;
                            case REJECT:
                                showReason();
                                break;
                            default:
                                KeyApplyActivity.launchMe(AddressNewManageActivity.this, null, address);
                                break;
                        }
                    }
                }

                // Queries this village, building and room for applications with status REJECT,
                // passing the token and every parameter in the query string.
                private void showReason() {
                    OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/opendoor/apply/get" + String.format("?token=%s&villageId=%s&building=%s&room=%s&status=%s",
                            AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(),
                            address.getVillageId(),
                            address.getVillageAddress().getBuilding(),
                            address.getVillageAddress().getRoom(),
                            VillageDoorValidateStatus.REJECT), "{}", new OkHttpClientManager.ResultCallback<VillageDoorValidateReturn>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(VillageDoorValidateReturn response) {
                            // Any other code, or an empty list, shows nothing.
                            if (response.getCode() == 1) {
                                if (response.getVillageDoorValidateList() != null && response.getVillageDoorValidateList().size() > 0) {
                                    // Takes the last record of the returned list as the one to
                                    // explain, e.g. with three records it uses index 2.
                                    final VillageDoorValidate validate = response.getVillageDoorValidateList().get(response.getVillageDoorValidateList().size() - 1);
                                    // Shows the failure reason. The negative button applies again
                                    // through KeyApplyActivity, and the positive button only
                                    // closes the dialog.
                                    new AlertDialog.Builder(AddressNewManageActivity.this)
                                            .setMessage(validate.getFailedReason())
                                            .setNegativeButton("再次申请", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    KeyApplyActivity.launchMe(AddressNewManageActivity.this, null, address);
                                                }
                                            })
                                            .setPositiveButton("好", null)
                                            .show();
                                }
                            }
                        }
                    });
                }

                private void checkHasOpenDoorFunc() {
                    OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/village/search?isNearby=0", String.format("{\"id\":\"%s\"}", address.getVillageId()), new OkHttpClientManager.ResultCallback<VillageReturn>() {
                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(VillageReturn response) {
                            if (response.getCode() == 1) {
                                if (response.getVillageList() != null && response.getVillageList().size() > 0 && response.getVillageList().get(0).getHasOpenDoorFunc() == 1) {
                                    KeyApplyActivity.launchMe(AddressNewManageActivity.this, null, address);
                                } else {
                                    Behaviors.toastMessage(AddressNewManageActivity.this, "该小区暂不支持该功能", null);
                                }
                            }
                        }
                    });
                }

            });

            return convertView;
        }

        /**
         * 删除地址
         */
        protected void deleteAddress(final int position) {
            //删除用户地址
            Log.e("111", "删除地址：" + "http://service.example/efamilySvc/gwn/s/userAddress/delete" + String.format("?id=%s", mUserAddresses.get(position).getId()));
            // Sends the token and the id of the row at this position. The row is removed locally
            // only after the server replies.
            OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/userAddress/delete" + String.format("?token=%s&id=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), mUserAddresses.get(position).getId()), "{}", new OkHttpClientManager.ResultCallback<Return>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(Return response) {
                    // Only code 1 changes the list.
                    if (response.getCode() == 1) {
                        Toast.makeText(AddressNewManageActivity.this, "删除地址成功", Toast.LENGTH_SHORT).show();
                        //刷新操作
                        mUserAddresses.remove(mUserAddresses.get(position));
                        // Removing from the shared list and notifying the adapter refreshes the
                        // rows. isSelected keeps its old keys, so every remaining position still
                        // has an entry.
                        UserListAdapter.this.notifyDataSetChanged();
                        // An emptied list switches to the background image, matching the empty
                        // case in initAddressData.
                        if (mUserAddresses.size() == 0) {
                            ivBg.setVisibility(View.VISIBLE);
                            lvAddress.setVisibility(View.GONE);
                        } else {
                            ivBg.setVisibility(View.GONE);
                            lvAddress.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }


        /**
         * 设为默认地址
         */
        protected void setDefaultAddress(int position) {
            //设为默认地址
            OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/userAddress/setDefault" + String.format("?token=%s&id=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), mUserAddresses.get(position).getId()), "{}", new OkHttpClientManager.ResultCallback<Return>() {
                // A failed request closes the save dialog and asks the user to try again. The
                // default already set locally stays in the list.
                @Override
                public void onError(Request request, Exception e) {
                    dissmisDialog();
                    Toast.makeText(AddressNewManageActivity.this, "设置默认地址失败，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Return response) {
                    // Only code 1 closes the dialog and confirms. Other codes leave it open until
                    // the user cancels it.
                    if (response.getCode() == 1) {
                        dissmisDialog();
                        Toast.makeText(AddressNewManageActivity.this, "设置默认地址成功", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Caches the child views of one inflated row. getView stores it as the view's tag and reads it
     * back when the view is reused.
     */
    class ViewHolder {
        public TextView tvUserName;
        public TextView tvUserTel;
        public TextView tvUserCommunity;//社区地址
        /**
         * Gets the auth_done background only for authenticated addresses and auth_failed for the
         * other types.
         */
        public ImageView ivStatus;//个人认证状态图片
        public TextView tvUserAddress;//详细地址
        /**
         * Default-address checkbox whose checked state, enabled state and label come from the
         * address's isDefault flag.
         */
        public CheckBox cb;
        public TextView tvDelete;
        public TextView tvEdit;
        /**
         * Door-key icon whose image, visibility and enabled state follow the address's door key
         * status.
         */
        public ImageView apply;
        public RelativeLayout rlDetail;
    }
}
