/*
 * Shows one tab of store products in a RecyclerView, filtered by the tab title passed through
 * newInstance. Products arrive through EventBus: onEvent takes the full list from a door-type
 * event, initData narrows it into m_currentProductList, and DoorAdapter draws that list.
 * onCreateView must run before an event is handled, because onEvent and initData use the adapter
 * and progress bar it creates. The times counter stops later door events from reloading unless the
 * village has changed, and lets a rebuilt view hide its spinner.
 */
package com.pelretor.homeLife.modules.door;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.data.ProductPreferential;
import com.pelretor.util.Arith;
import com.pelretor.util.EventManager;
import com.squareup.picasso.Picasso;
import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DoorFragment extends Fragment {

    private static final String INTENT_ARGS = "args";// 页面标识
    private static final String ORGANIZATION_ID = "organizationId";// 机构(商家)的id
    /**
     * Tab title that means no filtering: initData shows every product for it.
     */
    private static final String FIRST_TITLE = "全部";

    private String m_currentTitle;// fragment所在viewpager的标题
    private ProgressBar m_bar;
    private RecyclerView m_lvDoor;
    /**
     * Rows the adapter draws; for the FIRST_TITLE tab this is the same list object as
     * m_allProductList.
     */
    private List<Product> m_currentProductList;
    /**
     * Latest full product list taken from a door event.
     */
    private List<Product> m_allProductList;
    private DoorAdapter m_adapter;
    /**
     * Stays 0 until the first door event is handled, then becomes 1 and is never incremented
     * again.
     */
    private int times;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the whole
        // fragment lifetime rather than only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title stored by newInstance selects the filter used in initData.
        m_currentTitle = getArguments().getString(INTENT_ARGS);
        // The lists are created only once, so data held in the fields survives the view being
        // destroyed and rebuilt.
        if (m_allProductList == null)
            m_allProductList = new ArrayList<>();
        if (m_currentProductList == null)
            m_currentProductList = new ArrayList<>();
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_door,
                null);
        m_lvDoor = (RecyclerView) rl.findViewById(R.id.lv_door);
        m_bar = (ProgressBar) rl.findViewById(R.id.progress_loading);
        // Data already arrived before this view was built, so there is no load to wait for.
        if (times > 0)
            m_bar.setVisibility(View.GONE);
        initListView();
        return rl;
    }

    /**
     * Use this factory rather than the constructor, because onCreateView reads the title from the
     * arguments bundle set here.
     */
    public static DoorFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_ARGS, title);
        DoorFragment fragment = new DoorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onEvent(EventManager eventManager) {
        // 首次收到门店数据，或切换小区后收到门店数据时重新加载列表
        if (eventManager.getType() == EventManager.TYPE_DOOR && times == 0) {
            // Emptied first because the filtering branch of initData appends to this list rather
            // than replacing it.
            if (m_currentProductList.size() > 0) {
                m_currentProductList.clear();
            }

            m_allProductList = eventManager.getProducts();
            initData();
            // After this, only a village change triggers another reload.
            times++;
        }

        else if (eventManager.getType() == EventManager.TYPE_DOOR && eventManager.isVillageChanged()) {
            // Same reload as the first event, but times is left unchanged.
            if (m_currentProductList.size() > 0) {
                m_currentProductList.clear();
            }
            m_allProductList = eventManager.getProducts();
            initData();
        }
        else {
            // Any other event, or a door event with the village unchanged, only hides the spinner.
            m_bar.setVisibility(View.GONE);
        }
    }

    private void initListView() {
        m_adapter = new DoorAdapter();
        m_lvDoor.setLayoutManager(new LinearLayoutManager(getActivity()));
        m_lvDoor.setAdapter(m_adapter);
        m_lvDoor.setItemAnimator(new DefaultItemAnimator());
    }

    private void initData() {
        // For example, on a tab titled with a preferential name, a product whose preferential list
        // contains that name is added, and a product with no matching preferential is skipped.
        if (m_currentTitle.equals(FIRST_TITLE)) {
            // Shares the list object rather than copying it.
            m_currentProductList = m_allProductList;
        }
        else {
            for (Product product : m_allProductList) {// 遍历所有门店商品
                for (ProductPreferential preferential : product.getPreferentialList()) {// 遍历产品的优惠类别
                    if (preferential.getName().equals(m_currentTitle)) {// 产品的优惠类别中包含了当前优惠类别
                        m_currentProductList.add(product);
                    }
                }
            }
        }
        // Redraws all rows from m_currentProductList, then hides the spinner.
        m_adapter.notifyDataSetChanged();
        m_bar.setVisibility(View.GONE);
    }

    class DoorAdapter extends RecyclerView.Adapter<DoorAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(getActivity()).inflate(
                    R.layout.listview_item_door, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Holders are reused across rows, so every field is reset first; otherwise a row whose
            // product has no organization would keep the previous product's text, click action and
            // image.
            final Product product = m_currentProductList.get(position);
            holder.rl.setOnClickListener(null);
            holder.title.setText("");
            holder.des.setText("");
            holder.shop.setText("");
            holder.address.setText("");
            holder.pre1.setText("");
            // Cancels any load still pending for this ImageView, so a late image from an earlier
            // row cannot land here.
            Picasso.with(getActivity()).cancelRequest(holder.iv_pre1);
            holder.iv_pre1.setImageDrawable(null);

            // Rows without an organization stay blank and do nothing when tapped.
            if (product.getOrganization() != null) {
                holder.rl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 根据activity的intent中是否带有机构id决定传给详情页的参数
                        if (getActivity().getIntent().getStringExtra(ORGANIZATION_ID) == null)
                            DoorDetailActivity.launchMe(getActivity(), null, product, true);
                        else
                            DoorDetailActivity.launchMe(getActivity(), null, product, false);
                    }
                });

                holder.title.setText(product.getName());
                holder.des.setText(product.getDesc());
                holder.shop.setText(product.getOrganization().getBusiness().getFullname());

                // 距离
                double distance = Arith.getDistance(product.getOrganization().getLatitude(),
                        product.getOrganization().getLongitude(), AppApplication.getInstance().getCenters().getPreferenceCenter()
                                .getCurrentVillageInfoFromSharePre().getCenterLatitude(), AppApplication.getInstance().getCenters()
                                .getPreferenceCenter().getCurrentVillageInfoFromSharePre().getCenterLongitude());

                // Distance is handled as metres: 1234 becomes 1.234 and rounds to "1.2km", 1250
                // becomes "1.3km", and 987.6 stays below the threshold and truncates to "987m".
                if (distance >= 1000) {
                    distance = distance / 1000;
                    // 保留小数点一位
                    BigDecimal b = new BigDecimal(distance);
                    distance = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

                    holder.address.setText(String.valueOf(distance) + "km");

                }
                else
                    holder.address.setText(String.valueOf((int) distance) + "m");

                // Only the first preferential is displayed, with its name in pre1 and its image
                // loaded into iv_pre1; later entries are skipped.
                for (int i = 0; i < product.getPreferentialList().size(); i++) {

                    if (i == 0) {
                        holder.pre1.setText(product.getPreferentialList().get(i).getName());

                        Picasso.with(getActivity()).load(product.getPreferentialList().get(i).getImg().getUri())
                                .into(holder.iv_pre1);

                    }

                }

            }
        }

        @Override
        public int getItemCount() {
            // The row count follows m_currentProductList, and changes to that list reach the
            // screen only after notifyDataSetChanged.
            return m_currentProductList.size();
        }

        /**
         * Holds the row views looked up once per inflated row, so binding does not repeat
         * findViewById.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rl;
            TextView address;
            TextView title;
            TextView des;
            TextView pre1;
            TextView shop;

            ImageView iv_pre1;

            public MyViewHolder(View view) {
                super(view);
                rl = (RelativeLayout) view.findViewById(R.id.rl);
                address = (TextView) view.findViewById(R.id.tv_door_address);
                title = (TextView) view.findViewById(R.id.tv_title);
                des = (TextView) view.findViewById(R.id.tv_door_des);
                pre1 = (TextView) view.findViewById(R.id.tv_pre1);
                shop = (TextView) view.findViewById(R.id.tv_door_shop);
                iv_pre1 = (ImageView) view.findViewById(R.id.iv_pre1);
            }
        }
    }
}
