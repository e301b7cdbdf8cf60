/*
 * Shows a tabbed list of door products: a preferential-category request builds the tabs, then a
 * product request fills them. onCreate runs initView, which stores the current village id and the
 * organizationId extra, and then initPreferentialData, whose success handler sets up the pager and
 * starts either the shop search (when an organizationId was passed) or the location search.
 * Products never go to views directly; each search wraps them in an EventManager of TYPE_DOOR and
 * posts it on the default EventBus. onResume repeats the location search whenever the stored
 * village id no longer matches the saved one.
 */
package com.pelretor.homeLife.modules.door;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.ProductPreferential;
import com.pelretor.homeLife.datareturn.PreferentialReturn;
import com.pelretor.homeLife.datareturn.ProductReturn;
import com.pelretor.util.EventManager;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.viewpagerindicator.TabPageIndicator;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import cyrarex.android.utilities.ExceptionUtil;

public class DoorActivity extends FragmentActivity
{
	/**
	 * Starts this screen for a result, passing organizationId as an extra; a null organizationId
	 * selects the location search and hides the back image.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode, String organizationId)
	{
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, DoorActivity.class);
		intent.putExtra(ORGANIZATION_ID, organizationId);
		fromActivity.startActivityForResult(intent, requestCode == null ? 0x83A5 : requestCode);
	}

	private static final String ORGANIZATION_ID = "organizationId";
	/**
	 * Title of tab 0, placed ahead of the preferential names.
	 */
	private static final String FIRST_TITLE = "全部";

	private ViewPager m_viewPager;
	private TabPageIndicator m_indicator;
	private List<ProductPreferential> m_productPreferentials;
	/**
	 * Tab titles, one longer than m_productPreferentials; null until the preferential request
	 * succeeds, which is also when TitleAdapter is created.
	 */
	private String[] m_title;
	private String m_organizationId;
	private ImageView m_ivNav;
	/**
	 * Village id the products were last loaded for; onResume compares it with the saved one.
	 */
	private String m_currentVillageId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door);
		initView();
		initPreferentialData();

		// m_organizationId is set inside initView, so this check must follow that call.
		if (m_organizationId != null)
		{
			m_ivNav.setVisibility(View.VISIBLE);
		} else
		{
			m_ivNav.setVisibility(View.GONE);
		}
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so with no saved village id nothing reloads;
	 * right after onCreate the ids also match because initView just stored it.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// reload the products when the selected village has changed
		if (!TextUtils.equals(m_currentVillageId, AppApplication.getInstance().getCenters().getPreferenceCenter()
				.getCurrentVillageInfoFromSharePre().getId()))
		{
			m_currentVillageId = AppApplication.getInstance().getCenters().getPreferenceCenter()
					.getCurrentVillageInfoFromSharePre().getId();

			initDataSearchByLocation(true);
		}
	}

	private void initView()
	{
		Log.e("111", "villageID：" + AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getId());
		if (AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getId() != null)
		{
			m_currentVillageId = AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getId();
		}
		m_viewPager = (ViewPager) findViewById(R.id.pager);
		m_indicator = (TabPageIndicator) findViewById(R.id.indicator);
		m_ivNav = (ImageView) findViewById(R.id.iv_nav);
		m_ivNav.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		m_organizationId = getIntent().getStringExtra(ORGANIZATION_ID);
	}

	/**
	 * Loads the active business products of one organization, used when the screen was opened with
	 * an organizationId.
	 */
	private void initDataSearchByShop()
	{
		String url = "http://shop.example/efamilySvc/gwn/product/search";
		String param = String.format("{\"status\":\"ACTIVE\",\"organizationId\":\"%s\",\"type\":\"EFamily_Business\"}", m_organizationId);
		OkHttpClientManager.postAsyn(url, param, new OkHttpClientManager.ResultCallback<ProductReturn>()
		{
			@Override
			public void onError(Request request, Exception e)
			{
				Log.d("MapActivity", e.toString());
			}

			@Override
			public void onResponse(ProductReturn response)
			{
				// Only code 1 posts an event; any other code leaves the tabs without products.
				if (response.getCode() == 1)
				{
					EventManager eventManager = new EventManager(EventManager.TYPE_DOOR);
					eventManager.setProducts(response.getProductList());
					EventBus.getDefault().post(eventManager);
				}
			}
		});
	}

	/**
	 * Loads active business products near the saved village's center, sent as longitude and
	 * latitude query parameters; isVillageChanged is copied into every posted event, true when
	 * called from onResume and false from the first load.
	 */
	protected void initDataSearchByLocation(final boolean isVillageChanged)
	{
		Log.e("111", "门口url:" + "http://shop.example/efamilySvc/gwn/product/searchBylocation" + String.format("?longitude=%f&latitude=%f", AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getCenterLongitude(), AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getCenterLatitude()));
		String url = "http://shop.example/efamilySvc/gwn/product/searchBylocation" + String.format("?longitude=%f&latitude=%f", AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getCenterLongitude(), AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getCenterLatitude());
		String param = "{\"status\":\"ACTIVE\",\"type\":\"EFamily_Business\"}";

		OkHttpClientManager.postAsyn(url, param, new OkHttpClientManager.ResultCallback<ProductReturn>()
		{
			@Override
			public void onError(Request request, Exception e)
			{
				// post an empty list so the fragments clear their content
				EventManager eventManager = new EventManager(EventManager.TYPE_DOOR);
				eventManager.setVillageChanged(isVillageChanged);
				eventManager.setProducts(new ArrayList<>());
				EventBus.getDefault().post(eventManager);
			}

			@Override
			public void onResponse(ProductReturn response)
			{
				// A non-1 code posts nothing, unlike onError, which posts an empty list.
				if (response.getCode() == 1)
				{
					EventManager eventManager = new EventManager(EventManager.TYPE_DOOR);
					eventManager.setVillageChanged(isVillageChanged);
					eventManager.setProducts(response.getProductList());
					EventBus.getDefault().post(eventManager);
				}
			}
		});

	}
	
	/**
	 * Fetches the preferential categories with an empty JSON body; the product search starts only
	 * from its success branch, so a failed or non-1 response leaves both tabs and products
	 * unloaded.
	 */
	private void initPreferentialData()
	{
		String url = "http://shop.example/efamilySvc/gwn/product/preferential/search";
		String param = "{}";
		OkHttpClientManager.postAsyn(url, param, new OkHttpClientManager.ResultCallback<PreferentialReturn>()
		{
			@Override
			public void onError(Request request, Exception e)
			{
			}

			@Override
			public void onResponse(PreferentialReturn response)
			{
				if (response.getCode() == 1)
				{
					m_productPreferentials = response.getProductPreferentialList();
					// Index 0 is FIRST_TITLE and index i holds preferential i-1: with two
					// preferentials named A and B, m_title is {FIRST_TITLE, A, B} and the pager
					// gets three pages.
					m_title = new String[m_productPreferentials.size() + 1];
					m_title[0] = FIRST_TITLE;
					for (int i = 1; i <= m_productPreferentials.size(); i++)
					{
						m_title[i] = m_productPreferentials.get(i - 1).getName();
					}
					m_viewPager.setAdapter(new TitleAdapter(getSupportFragmentManager()));
					// Pages number size()+1, so a limit of size() keeps every other page alive
					// from any position; with two preferentials the limit is 2 and all three pages
					// stay created.
					m_viewPager.setOffscreenPageLimit(m_productPreferentials.size());
					m_indicator.setViewPager(m_viewPager);
					m_indicator.setVisibility(View.VISIBLE);
					// the tabs' lists take the products only once the tabs exist
					if (m_organizationId != null)
						initDataSearchByShop();
					else
						initDataSearchByLocation(false);
				}
			}
		});
	}

	/**
	 * Builds one DoorFragment per entry in m_title, handing it that title.
	 */
	private class TitleAdapter extends FragmentPagerAdapter
	{
		public TitleAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			DoorFragment f = DoorFragment.newInstance(m_title[position]);
			return f;
		}

		@Override
		public int getCount()
		{
			return m_title.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Positions stay below getCount, so the modulo leaves the index unchanged, e.g.
			// position 2 of 3 titles gives index 2.
			return m_title[position % m_title.length];
		}
	}
}
