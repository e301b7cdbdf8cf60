/*
 * Lists one tab's products, chosen by the title given to newInstance: "已发布" shows ACTIVE products
 * and any other title shows NEW ones. The fragment gets data only through EventBus: it registers
 * in onCreate and unregisters in onDestroy. A product event replaces the full list, refilters it
 * into m_currentProductList and refreshes DoorAdapter, which draws only that filtered list. The
 * progress bar hides after the first such event.
 */
package com.pelretor.homeLife.modules.me;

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
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.data.ProductStatus;
import com.pelretor.util.EventManager;
import com.squareup.picasso.Picasso;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 商品列表界面（已发布／草稿）
 */
public class ProductFragment extends Fragment {
  private RecyclerView m_lvDoor;
  private DoorAdapter m_adapter;
  /**
   * Bundle key under which newInstance stores the tab title.
   */
  private static final String INTENT_ARGS = "args";
  /**
   * Only the first title selects ACTIVE products, and every other string selects NEW ones.
   */
  private static final String[] TITLE = {"已发布", "草稿"};
  private String m_currentTitle;
  private List<Product> m_allProductList;
  private List<Product> m_currentProductList;
  private ProgressBar m_bar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Expects the arguments bundle set by newInstance, because the title read here drives the
    // filter in initData.
    Bundle data = getArguments();
    m_currentTitle = data.getString(INTENT_ARGS);

    m_allProductList = new ArrayList<>();
    m_currentProductList = new ArrayList<>();
    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_door, null);
    m_lvDoor = (RecyclerView) layout.findViewById(R.id.lv_door);
    m_bar = (ProgressBar) layout.findViewById(R.id.progress_loading);
    initListView();
    return layout;
  }

  public static ProductFragment newInstance(String arg) {
    Bundle bundle = new Bundle();
    bundle.putString(INTENT_ARGS, arg);
    ProductFragment fragment = new ProductFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * EventBus calls this public onEvent by convention. Clearing first keeps repeated events from
   * adding the same products twice.
   */
  public void onEvent(EventManager eventManager) {
    if (eventManager.getType() == EventManager.TYPE_PRODUCT) {
      if (m_currentProductList.size() > 0) {
        m_currentProductList.clear();
      }
      m_allProductList = eventManager.getProducts();

      initData();
    }
  }

  private void initListView() {
    m_adapter = new DoorAdapter();
    m_lvDoor.setLayoutManager(new LinearLayoutManager(getActivity()));
    m_lvDoor.setAdapter(m_adapter);
    m_lvDoor.setItemAnimator(new DefaultItemAnimator());
  }

  /**
   * Copies matching products into the current list in their original order. For example, 5
   * products with 3 ACTIVE and 2 NEW give 3 rows on the "已发布" tab and 2 on the other tab.
   */
  private void initData() {

    if (m_currentTitle.equals(TITLE[0])) {
      Iterator<Product> iterator = m_allProductList.iterator();
      while (iterator.hasNext()) {
        Product product = iterator.next();
        if (product.getStatus().equals(ProductStatus.ACTIVE)) {
          m_currentProductList.add(product);
        }
      }
    } else {
      Iterator<Product> iterator = m_allProductList.iterator();
      while (iterator.hasNext()) {
        Product product = iterator.next();
        if (product.getStatus().equals(ProductStatus.NEW)) {
          m_currentProductList.add(product);
        }
      }
    }

    m_adapter.notifyDataSetChanged();
    m_bar.setVisibility(View.GONE);
  }


  class DoorAdapter extends RecyclerView.Adapter<DoorAdapter.MyViewHolder> {
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      MyViewHolder holder = new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_door, parent,
          false));
      return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
      // Tapping a row opens ProductPublishActivity with that product.
      final Product product = m_currentProductList.get(position);

      holder.rl.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ProductPublishActivity.launchMe(getActivity(), null, product);
        }
      });

      holder.title.setText(product.getName());
      holder.des.setText(product.getDesc());
      holder.shop.setText(product.getOrganization().getBusiness().getFullname());
      holder.address.setVisibility(View.GONE);
      // Resets the discount text and image, and cancels any pending Picasso load, because a
      // recycled holder may still show the previous row's picture.
      holder.pre1.setText("");
      Picasso.with(getActivity()).cancelRequest(holder.iv_pre1);
      holder.iv_pre1.setImageDrawable(null);
      // Only the first preferential entry is shown, and the rest of the list is skipped.
      for (int i = 0; i < product.getPreferentialList().size(); i++) {
        if (i == 0) {
          holder.pre1.setText(product.getPreferentialList().get(i).getName());
          Picasso.with(getActivity()).load(product.getPreferentialList().get(i).getImg().getUri()).into(holder.iv_pre1);
        }
      }
    }

    @Override
    public int getItemCount() {
      return m_currentProductList.size();
    }

    /**
     * Caches the row views once per inflated item so binding avoids repeated findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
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

      RelativeLayout rl;
      TextView address;
      ImageView iv_pre1;
      TextView title;
      TextView des;
      TextView pre1;
      TextView shop;
    }

  }

}
