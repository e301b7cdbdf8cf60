/*
 * Shows the seller's products in a two-tab pager and, on every resume, fetches all products of the
 * logged-in user's organization. The result is not handed to the tabs directly: a successful
 * response is wrapped in an EventManager of TYPE_PRODUCT and posted on the default EventBus, where
 * the tab fragments must be subscribed to receive it. The fetch is posted to the pager so it runs
 * after the tabs are created. launchMe opens ProductListActivity2 with request code 33701 unless a
 * code is given.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.datareturn.ProductReturn;
import com.pelretor.util.EventManager;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.viewpagerindicator.TabPageIndicator;
import de.greenrobot.event.EventBus;

import cyrarex.android.utilities.ExceptionUtil;

public class ProductListActivity extends FragmentActivity {

	private ViewPager m_viewPager;
	private TabPageIndicator m_indicator;
	private ImageView m_ivNav;

	/**
	 * Tab titles; the array length fixes the page count, and each entry is passed to
	 * ProductFragment.newInstance for its page.
	 */
	private static final String[] TITLE = new String[] { "已发布", "草稿" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_door);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// the tabs' lists take the offers only once the tabs exist (after the pager's first layout)
		m_viewPager.post(new Runnable() {
			@Override
			public void run() {
				initDataSearchByShop();
			}
		});
	}

	private void initView() {
		m_viewPager = (ViewPager) this.findViewById(R.id.pager);
		m_indicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		m_ivNav = (ImageView) this.findViewById(R.id.iv_nav);
		m_ivNav.setImageResource(R.drawable.icon_add);
		m_ivNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Log.d("MapActivity", "sssss");
			}
		});

		// The adapter is set before setViewPager because the indicator builds its tabs from the
		// pager's adapter and titles.
		m_viewPager.setAdapter(new TitleAdapter(getSupportFragmentManager()));
		m_indicator.setViewPager(m_viewPager);
		m_indicator.setVisibility(View.VISIBLE);
	}

	//搜索自己店铺所有服务
	private void initDataSearchByShop() {
		// The body filters only by the stored user's organization id and type, with no status
		// filter. The stored user must have an organization, since getId is called on it directly.
		// Network errors are swallowed, so the tabs keep whatever they showed before.
		OkHttpClientManager.postAsyn("http://api.service.example/efamilySvc/gwn/product/search",
				String.format("{\"organizationId\":\"%s\",\"type\":\"EFamily_Business\"}",
						AppApplication.getInstance().getCenters()
								.getPreferenceCenter()
								.getUserInfoFromSharePre().getOrganization()
								.getId()),
				new OkHttpClientManager.ResultCallback<ProductReturn>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(ProductReturn response) {
						// Only code 1 broadcasts; any other code leaves the tabs unchanged.
						if (response.getCode() == 1) {
							EventManager eventManager = new EventManager(
									EventManager.TYPE_PRODUCT);
							eventManager.setProducts(response.getProductList());
							// Posting on the default bus reaches every registered subscriber of
							// this event type, not only this activity's fragments.
							EventBus.getDefault().post(eventManager);
						}
					}
				});
	}

	private class TitleAdapter extends FragmentPagerAdapter {
		public TitleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ProductFragment f = ProductFragment.newInstance(TITLE[position]);
			return f;
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array, for example position 3 with two titles
			// gives index 1; getItem has no such guard.
			return TITLE[position % TITLE.length];
		}
	}

	public static void launchMe(Activity fromActivity, Integer requestCode) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, ProductListActivity2.class);
		fromActivity
				.startActivityForResult(intent,
						requestCode == null ? 33701
								: requestCode);
	}

}
