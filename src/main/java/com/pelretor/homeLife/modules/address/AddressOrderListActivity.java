/*
 * Shows the user's saved addresses from the server and lets them pick a default or open the
 * address editor. initData fetches the list into mUserAddressList and hands that same list to a
 * new UserAddressListAdapter. Tapping a row sends a set-default request for that row's id; on
 * success the activity returns RESULT_OK and closes. The manage link starts AddressAddActivity
 * with request code 1, and when that returns RESULT_OK the shared list is cleared and fetched
 * again.
 */
package com.pelretor.homeLife.modules.address;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.UserAddressType;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.datareturn.UserAddressListReturn;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.List;

public class AddressOrderListActivity extends AppCompatActivity implements View.OnClickListener
{
    private ImageView iv_menu;
    private ListView lvAddress;
    private TextView tvManage;
    private ProgressDialog pd;
    /**
     * Replaced by every successful fetch and shared with the adapter, so a ListView position
     * indexes it directly in the item click handler.
     */
    private List<UserAddress> mUserAddressList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_order_list);
        // Views are looked up before the fetch starts because the fetch callbacks use lvAddress.
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick uses for the manage link; any other code or a
        // cancelled result leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == 1)
        {
            Log.e("111", "111");
            // The adapter holds this same list object, so clearing it and notifying empties the
            // rows at once. A non-empty list also means a fetch already installed an adapter, so
            // getAdapter is not null here.
            if (mUserAddressList != null && mUserAddressList.size() > 0)
            {
                mUserAddressList.clear();
                ((BaseAdapter) lvAddress.getAdapter()).notifyDataSetChanged();
            }
            initData();
        }
    }

    private void initData()
    {
        // The user token from preferences goes in the query string; the POST body is an empty JSON
        // object.
        String url = "http://service.example/efamilySvc/gwn/s/userAddress/get" + String.format("?token=%s", AppApplication.getInstance().getCenters()
                .getPreferenceCenter().getUserTokenFromSharePre());
        OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<UserAddressListReturn>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
                // A network failure hides the list and shows no message.
                lvAddress.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(UserAddressListReturn response)
            {
                // Only code 1 is handled; any other code leaves the list as it was, which is empty
                // after a reload from onActivityResult.
                if (response.getCode() == 1)
                {
                    mUserAddressList = response.getUserAddressList();
                    if (mUserAddressList != null && mUserAddressList.size() > 0)
                    {
                        lvAddress.setVisibility(View.VISIBLE);
                        // A new adapter is built for every fetch instead of updating the old one.
                        lvAddress.setAdapter(new UserAddressListAdapter(mUserAddressList, AddressOrderListActivity.this));
                    }
                    else
                        lvAddress.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Creates a new dialog on every call and keeps it in pd. Because it is cancelable, the user
     * can close it while the request is still running.
     */
    private void initSaveDialog()
    {
        pd = new ProgressDialog(this);
        pd.setMessage("正在保存...");
        pd.setCancelable(true);
        pd.show();
    }

    /**
     * The null check covers a call made before any dialog was created.
     */
    private void dissmisDialog()
    {
        if (null != pd && pd.isShowing())
            pd.dismiss();
    }

    private void initView()
    {
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_menu.setOnClickListener(this);
        lvAddress = (ListView) findViewById(R.id.lv_address);
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                initSaveDialog();
                // The id comes from mUserAddressList at the tapped position, which matches because
                // the adapter shows that same list.
                String url = "http://service.example/efamilySvc/gwn/s/userAddress/setDefault"
                        + String.format("?token=%s&id=%s", AppApplication.getInstance().getCenters()
                        .getPreferenceCenter().getUserTokenFromSharePre(), mUserAddressList.get(position).getId());
                OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<Return>()
                {

                    @Override
                    public void onError(Request request, Exception e)
                    {
                        dissmisDialog();
                        Toast.makeText(AddressOrderListActivity.this, "设置地址失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Return response)
                    {
                        // Both branches dismiss the dialog first. Only code 1 sets RESULT_OK,
                        // which tells the calling screen that the default changed.
                        if (response.getCode() == 1)
                        {
                            dissmisDialog();
                            Toast.makeText(AddressOrderListActivity.this, "设置地址成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }
                        else
                        {
                            dissmisDialog();
                            Toast.makeText(AddressOrderListActivity.this, "设置地址失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        tvManage = (TextView) findViewById(R.id.tv_manage);
        tvManage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_menu:
                finish();
                break;
            // Request code 1 ties this launch to the reload in onActivityResult.
            case R.id.tv_manage:
                Intent intent = new Intent(this, AddressAddActivity.class);
                intent.putExtra("FromType", "addressOrderList");
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * Adapter over the fetched address list that builds one row per UserAddress; the row text
     * depends on the address type.
     */
    class UserAddressListAdapter extends BaseAdapter
    {
        private List<UserAddress> mUserAddress;
        private LayoutInflater inflater;

        public UserAddressListAdapter(List<UserAddress> pList, Context context)
        {
            this.mUserAddress = pList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mUserAddress.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mUserAddress.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // A new row is inflated and its views are looked up only when there is no recycled
            // view. The holder is stored in the tag so recycled rows skip findViewById.
            if (null == convertView)
            {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_item_order_list_address, parent, false);
                viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
                viewHolder.tvUserTel = (TextView) convertView.findViewById(R.id.tv_user_tel);
                viewHolder.tvUserCommunity = (TextView) convertView.findViewById(R.id.tv_user_community);
                viewHolder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
                viewHolder.tvUserAddress = (TextView) convertView.findViewById(R.id.tv_user_address);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            UserAddress userAddresss = mUserAddress.get(position);
            viewHolder.tvUserName.setText(userAddresss.getContactPeople());
            viewHolder.tvUserTel.setText(userAddresss.getContactTel());

            // Joins the province, city, district and street names with no separators, so each of
            // these four objects must be non-null.
            String addressName = userAddresss.getProvince().getName() + userAddresss.getCity().getName()
                    + userAddresss.getDistrict().getName() + userAddresss.getStreet().getName();

            // For a non-default address the marker stays empty, so the coloured font span below
            // renders nothing. With isDefault equal to 1, the bracketed marker appears in colour
            // ahead of the address.
            String beSelectAddress = "";
            if (userAddresss.getIsDefault() == 1)
                beSelectAddress = "[默认地址]";

            // AUTH rows build the address from the Village object plus building and room, and show
            // the auth_done icon. VILLAGE rows use the plain village name string and NORMAL rows
            // use only the free-text address; both of these show auth_failed. NORMAL rows do not
            // set tvUserCommunity.
            if (userAddresss.getType().equals(UserAddressType.AUTH))
            {

                viewHolder.tvUserCommunity.setText(userAddresss.getVillage().getName());
                // Html.fromHtml renders the marker inside the font tag in colour, followed by the
                // address as plain text.
                viewHolder.tvUserAddress.setText(Html.fromHtml(String.format("<font color=\"#d95057\">%s</font>%s"
                        , beSelectAddress, addressName + userAddresss.getVillage().getAddress()
                                + userAddresss.getVillage().getName() + userAddresss.getVillageAddress().getBuilding()
                                + userAddresss.getVillageAddress().getRoom())));
                viewHolder.ivStatus.setBackgroundResource(R.drawable.auth_done);
            }
            else if (userAddresss.getType().equals(UserAddressType.VILLAGE))
            {
                viewHolder.tvUserCommunity.setText(userAddresss.getVillageName());
                viewHolder.tvUserAddress.setText(Html.fromHtml(String.format("<font color=\"#d95057\">%s</font>%s"
                        , beSelectAddress, addressName + userAddresss.getVillageName() + userAddresss.getAddress())));

                viewHolder.ivStatus.setBackgroundResource(R.drawable.auth_failed);
            }
            else if (userAddresss.getType().equals(UserAddressType.NORMAL))
            {
                viewHolder.tvUserAddress.setText(Html.fromHtml(String.format("<font color=\"#d95057\">%s</font>%s"
                        , beSelectAddress, addressName + userAddresss.getAddress())));
                viewHolder.ivStatus.setBackgroundResource(R.drawable.auth_failed);
            }
            return convertView;
        }

        class ViewHolder
        {
            public TextView tvUserName;
            public TextView tvUserTel;
            public TextView tvUserCommunity;
            public ImageView ivStatus;
            public TextView tvUserAddress;
        }
    }
}
