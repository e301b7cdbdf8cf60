/*
 * Lists the logged-in organization's ACTIVE products in a RecyclerView and re-queries the server
 * on every resume. The query replaces the list field wholesale and then notifies the adapter,
 * which reads that field for counts and rows. Tapping a row opens ProductPublishActivity for that
 * product. The progress bar is hidden whether the request succeeds or fails.
 */
package com.pelretor.homeLife.modules.me;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.datareturn.ProductReturn;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivity2 extends FragmentActivity {

	/**
	 * Starts empty, so the adapter reports zero rows until the first successful response swaps in
	 * the server's list.
	 */
	private List<Product> m_currentProductList = new ArrayList<Product>();

	private DoorAdapter m_adapter;
	private RecyclerView m_lvDoor;
	private ProgressBar m_bar;
	private ImageView m_ivNav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_productlist);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from ProductPublishActivity, so the list is
		// fetched again each time the screen comes back.
		initDataSearchByShop();
	}

	private void initView() {
		m_lvDoor = (RecyclerView) this.findViewById(R.id.lv_door);
		m_bar = (ProgressBar) this.findViewById(R.id.progress_loading);
		m_adapter = new DoorAdapter();
		m_lvDoor.setLayoutManager(new LinearLayoutManager(this));
		m_lvDoor.setAdapter(m_adapter);
		m_lvDoor.setItemAnimator(new DefaultItemAnimator());
		m_ivNav = (ImageView) this.findViewById(R.id.iv_nav);
		m_ivNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//搜索自己店铺状态为ACTIVE的服务
	private void initDataSearchByShop() {
		// This is the same search as ProductListActivity with an extra status of ACTIVE, so only
		// those products appear.
		OkHttpClientManager.postAsyn("http://api.service.example/efamilySvc/gwn/product/search",
				String.format("{\"organizationId\":\"%s\",\"type\":\"EFamily_Business\",\"status\":\"ACTIVE\"}",
						AppApplication.getInstance().getCenters()
								.getPreferenceCenter()
								.getUserInfoFromSharePre().getOrganization()
								.getId()),
				new OkHttpClientManager.ResultCallback<ProductReturn>() {

					@Override
					public void onError(Request request, Exception e) {
						m_bar.setVisibility(View.GONE);
						Behaviors.toastMessage(getApplicationContext(), "加载失败，请稍后重试", null);
					}

					@Override
					public void onResponse(ProductReturn response) {
						if (response.getCode() == 1) {
							 // The adapter reads this field directly, so reassigning it and then
							 // notifying is enough to show the new rows.
							 m_currentProductList = response.getProductList();
							 m_adapter.notifyDataSetChanged();
						}
						// This runs for every response code, so a non-1 code hides the spinner but
						// keeps the old list.
						m_bar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Binds each Product to a listview_item_door row. The rows always come from the current
	 * m_currentProductList.
	 */
	class DoorAdapter extends RecyclerView.Adapter<DoorAdapter.MyViewHolder> {
		class MyViewHolder extends RecyclerView.ViewHolder {

			RelativeLayout rl;
			TextView title;
			TextView des;
			TextView shop;
			TextView address;
			TextView pre1;
			ImageView iv_pre1;

			/**
			 * The holder looks up each row view once, so binding does not repeat findViewById on
			 * recycled rows.
			 */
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

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
					ProductListActivity2.this).inflate(
					R.layout.listview_item_door, parent, false));
			return holder;

		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			// This is final so the click listener opens the product bound at this moment, not
			// whatever the recycled row shows later.
			final Product product = m_currentProductList.get(position);
			holder.rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductPublishActivity.launchMe(ProductListActivity2.this, null, product);
				}
			});
			holder.title.setText(product.getName());
			holder.des.setText(product.getDesc());
			// The product must carry an organization with a business, or binding throws.
			holder.shop.setText(product.getOrganization().getBusiness()
					.getFullname());
			
			// The address line is never shown in this list.
			holder.address.setVisibility(View.GONE);

			// A recycled row is reset first. The pending Picasso load is cancelled and the image
			// cleared, so a product without preferentials does not show the previous row's text or
			// a late-arriving image.
			holder.pre1.setText("");
			Picasso.with(ProductListActivity2.this).cancelRequest(holder.iv_pre1);
			holder.iv_pre1.setImageDrawable(null);
			// Only index 0 does anything, so the row shows just the first preferential's name and
			// image. An empty list leaves the cleared state.
			for (int i = 0; i < product.getPreferentialList().size(); i++) {
				if (i == 0) {
					holder.pre1.setText(product.getPreferentialList().get(i)
							.getName());
					Picasso.with(ProductListActivity2.this)
							.load(product.getPreferentialList().get(i)
									.getImg().getUri())
							.into(holder.iv_pre1);
				}
			}
		}

		@Override
		public int getItemCount() {
			return m_currentProductList.size();
		}

	}

}
