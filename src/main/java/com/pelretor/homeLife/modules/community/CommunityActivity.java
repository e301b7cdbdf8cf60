/*
 * Shows a community screen with two tabs, group-buy products and "play" activities, that share one
 * ListView and one SwipeRefreshLayout. The constructor registers lifecycle listeners. After
 * layout, initView builds the views and both lists are fetched by asynchronous POSTs. Each
 * response replaces m_products or m_activities, and BuyAdapter or PlayAdapter reads those fields
 * when it draws rows. setCurrentSelection swaps the adapter on the ListView. onResume reloads both
 * lists when the stored village id has changed, and a pull-to-refresh reloads only the tab that is
 * showing.
 */
package com.pelretor.homeLife.modules.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.data.Activities;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.data.ProductStatus;
import com.pelretor.homeLife.datareturn.ActivityReturn;
import com.pelretor.homeLife.datareturn.ProductReturn;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.CustomLoader;
import com.pelretor.util.DensityUtils;
import com.pelretor.util.ImageUtils;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 社区主界面
 * 
 */
public class CommunityActivity extends
		NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/** 团购 */
	private static final int TYPE_BUY = 0;
	/** 玩一玩 */
	private static final int TYPE_PLAY = 1;

	/**
	 * Starts at -1, which matches neither tab, so the first setCurrentSelection(TYPE_BUY) from
	 * initView is not skipped by its "same tab" guard.
	 */
	private int currentType = -1;
	/** 团购 */
	private TextView m_tvBuy;

	/** 玩一玩 */
	private TextView m_tvPlay;

	/**
	 * Both tabs use this one ListView; the item click handler picks the list to index by
	 * currentType, so the adapter set here and currentType must always be changed together.
	 */
	private ListView m_lvContent;

	/** 玩一玩列表 */
	private List<Activities> m_activities;

	/** 团购列表 */
	private List<Product> m_products;

	/**
	 * Both adapters read m_activities and m_products at draw time rather than holding their own
	 * copies, so a callback that reassigns a field only needs notifyDataSetChanged to show the new
	 * rows.
	 */
	private PlayAdapter m_playAdapter;
	private BuyAdapter m_buyAdapter;

	/**
	 * Pull-to-refresh calls onRefresh; the spinner is turned off by refreshed() or by the error
	 * callbacks.
	 */
	private SwipeRefreshLayout m_swipe;

	/**
	 * Each "nothing here" image is shown only by a fetch callback that got an empty or null list,
	 * and is hidden again when the other tab is selected.
	 */
	private ImageView m_ivNoProduct;
	private ImageView m_ivNoActivity;
	/**
	 * Loading indicator; it is hidden by a callback only when a non-empty list arrives, and shown
	 * by setCurrentSelection while the selected list is empty.
	 */
	private CustomLoader cLoader;

	private AppPreferenceCenter m_preferenceCenter;
	/**
	 * Village id the current lists were loaded for; onResume compares it with the stored id to
	 * detect a village change.
	 */
	private String currentVillageId;

	public CommunityActivity() {
		// initView must run before the fetches, because initPlayDatas reads m_preferenceCenter and
		// both callbacks touch the lists, adapters and views that initView creates.
		forPostApplyLayout().add(this,
				new ActivityBundleEventListenerBase() {

					@Override
					public void onEvent(IActivityExtender sender,
							StateEventArgs<Bundle> args) {
						// 初始化视图
						initView();
						// 获取玩一玩列表数据
						initPlayDatas();
						// 获取团购列表数据
						initBuyDatas();
					}
				});

		forPause().add(this, new ActivityCommonEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				// Page end and pause are reported here, pairing with the page start and resume
				// reported in the resume listener.
				MobclickAgent.onPageEnd(getClass().getName());
				MobclickAgent.onPause(CommunityActivity.this);
			}
		});

		forResume().add(this, new ActivityCommonEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {

				MobclickAgent.onPageStart(getClass().getName()); // 统计页面
				MobclickAgent.onResume(CommunityActivity.this);
				// When the village stored in preferences differs from the one loaded, both lists
				// are emptied at once so the old village's rows disappear, then both are
				// refetched.
				if (!currentVillageId.equals(AppApplication.getInstance()
						.getCenters().getPreferenceCenter()
						.getVillageIdFromSharePre())) {
					clearActivitiesDatas();// 清空数据
					clearProductDatas();// 清空订单
					initPlayDatas();// 重新载入
					initBuyDatas();// 重新载入
					// Updated after the fetches are started; the fetches read the village id from
					// preferences themselves, not from this field.
					currentVillageId = AppApplication.getInstance().getCenters()
							.getPreferenceCenter().getVillageIdFromSharePre();
				}
			}

		});
		registerResultHandler(this, new ActivityResultHandlerListenerBase(null,
				-1) {

			@Override
			protected void handleActivityResult(IActivityExtender activity,
					int requestCode, int resultCode, Intent data) {

				// Every result delivered to this handler reloads only the product list; the
				// activity list is left as it is.
				initBuyDatas();
			}

		});

	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_community;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return null;
	}

	/**
	 * 打开邻里界面
	 * 
	 * @param fromActivity
	 *            调用者的界面
	 */
	public static void launchMe(Activity fromActivity) {
		// The caller is checked before the explicit intent for this screen is built and started.
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, CommunityActivity.class);
		fromActivity.startActivity(intent);
	}

	// ------------------------- private method --------------------------//

	/**
	 * 初始化View
	 */
	protected void initView() {
		m_preferenceCenter = AppApplication.getInstance().getCenters()
				.getPreferenceCenter();
		// Caches the village id used for the first load, so that onResume can later detect a
		// change.
		currentVillageId = m_preferenceCenter.getVillageIdFromSharePre();
		// Empty lists are created before the adapters so that getCount returns 0 until the first
		// response arrives.
		m_activities = new ArrayList<Activities>();
		m_products = new ArrayList<Product>();

		m_ivNoProduct = (ImageView) findViewById(R.id.iv_no_product);
		m_ivNoActivity = (ImageView) findViewById(R.id.iv_no_activity);
		m_tvBuy = (TextView) findViewById(R.id.tv_buy);
		m_tvPlay = (TextView) findViewById(R.id.tv_play);
		m_swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		m_swipe.setColorSchemeResources(R.color.app_main);
		m_swipe.setOnRefreshListener(this);
		cLoader = (CustomLoader) findViewById(R.id.cl);
		m_lvContent = (ListView) findViewById(R.id.lv_play);
		m_lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes m_activities on the play tab and m_products otherwise; this is
				// correct only because setCurrentSelection sets the adapter and currentType
				// together.
				if (currentType == TYPE_PLAY) {
					WebViewActivity.launchMe(
							CommunityActivity.this,
							null,
							m_activities.get(position)
									.getId(),
							null,
							2,
							m_activities.get(
									position)
									.getTitle(),
							m_activities
									.get(position)
									.getContent());
				} else {
					BuyActivity.launchMe(CommunityActivity.this, null,
							m_products.get(position));
				}
			}
		});
		// 初始化adapter
		m_playAdapter = new PlayAdapter();
		m_buyAdapter = new BuyAdapter();
		// The play adapter set here is replaced right away, because setCurrentSelection(TYPE_BUY)
		// sees currentType -1 and installs the buy adapter.
		m_lvContent.setAdapter(m_playAdapter);
		setCurrentSelection(TYPE_BUY);
	}

	/**
	 * 设置选中效果
	 */
	public void setCurrentSelection(int position) {

		// Choosing the tab that is already selected does nothing, so the adapter is not reset and
		// the scroll position is kept.
		if (position != currentType) {
			switch (position) {
			case TYPE_BUY:// 团购
				// The group-buy list uses a 10dp gap between rows, while the play list below sets
				// the divider height to 0.
				m_lvContent.setDividerHeight(DensityUtils.dp2px(getActivity(),
						10));
				m_tvPlay.setSelected(false);
				m_tvBuy.setSelected(true);
				// 设置适配器为团购
				m_lvContent.setAdapter(m_buyAdapter);
				currentType = TYPE_BUY;
				// 设置暂无动态隐藏
				m_ivNoActivity.setVisibility(View.GONE);
				// If, for example, the user opens this tab before products arrive, the list is
				// empty and the loader is shown until a non-empty response hides it.
				if (m_products.size() > 0) {
					cLoader.clearAnimation();
					cLoader.setVisibility(View.GONE);
				} else {
					cLoader.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE_PLAY:// 玩一玩
				m_tvPlay.setSelected(true);
				m_tvBuy.setSelected(false);
				// 设置适配器为玩一玩
				m_lvContent.setAdapter(m_playAdapter);
				currentType = TYPE_PLAY;
				m_ivNoProduct.setVisibility(View.GONE);
				// 有数据时隐藏加载动画
				if (m_activities.size() > 0) {
					cLoader.clearAnimation();
					cLoader.setVisibility(View.GONE);
				} else {
					cLoader.setVisibility(View.VISIBLE);
				}
				m_lvContent.setDividerHeight(DensityUtils
						.dp2px(getActivity(), 0));
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 获取团购列表的数据
	 */
	private void initBuyDatas() {
		// 获取小区团购列表
		OkHttpClientManager
				.postAsyn(
						"http://service.example/efamilySvc/gwn/product/searchByVillage?id="
								+ AppApplication
										.getInstance()
										.getCenters()
										.getPreferenceCenter()
										.getVillageIdFromSharePre()
								+ "&type=EFamily_GroupBuy", "{}",
						new OkHttpClientManager.ResultCallback<ProductReturn>() {

							// On failure the user is shown a toast and the spinner is stopped;
							// m_products is not touched, so rows already shown stay on screen.
							@Override
							public void onError(Request request, Exception e) {

								Behaviors.toastMessage(
										getApplicationContext(), "获取数据失败 稍后再试",
										null);
								if (m_swipe.isRefreshing()) {
									m_swipe.setRefreshing(false);
								}
							}

							@Override
							public void onResponse(ProductReturn response) {

								Log.e("111",
										"邻里购的List:http://service.example/efamilySvc/gwn/product/searchByVillage?id="
												+ AppApplication
														.getInstance()
														.getCenters()
														.getPreferenceCenter()
														.getVillageIdFromSharePre()
												+ "&type=EFamily_GroupBuy");
								// 清空之前的数据
								if (m_products.size() > 0) {
									// The old rows are cleared before the result is checked, so an
									// empty or null response leaves an empty list instead of the
									// previous village's products.
									m_products.clear();
									m_buyAdapter.notifyDataSetChanged();
								}

								// A non-empty result replaces the field with the response's own
								// list object; on an empty or null result the field keeps the
								// cleared list and the no-product image is shown.
								if (response.getProductList() != null
										&& response.getProductList().size() > 0) {
									m_products = response.getProductList();
									m_buyAdapter.notifyDataSetChanged();
									// 设置暂无商品隐藏
									m_ivNoProduct.setVisibility(View.GONE);
									cLoader.clearAnimation();
									cLoader.setVisibility(View.GONE);
								} else {
									m_ivNoProduct.setVisibility(View.VISIBLE);
								}
								// The spinner is stopped and the completion toast shown only after
								// the list has been updated.
								refreshed();

							}

						});

	}

	/**
	 * 获取玩一玩列表的数据
	 */
	private void initPlayDatas() {
		// The activity request sends a status filter in the body and reads the village id through
		// m_preferenceCenter, which initView sets, so this method must not run before initView.
		OkHttpClientManager.postAsyn(
				"http://service.example/efamilySvc/gwn/activities/searchByVillage"
						+ String.format("?id=%s",
								m_preferenceCenter.getVillageIdFromSharePre()),
				"{\"status\":\"Publish\"}",
				new OkHttpClientManager.ResultCallback<ActivityReturn>() {

					@Override
					public void onError(Request request, Exception e) {

						Behaviors.toastMessage(getApplicationContext(),
								"获取数据失败 稍后再试", null);
						// As with products, a failure leaves the current activity rows and only
						// stops the spinner.
						if (m_swipe.isRefreshing()) {
							m_swipe.setRefreshing(false);
						}
					}

					@Override
					public void onResponse(ActivityReturn response) {

						Log.e("111",
								"邻里玩的List:http://service.example/efamilySvc/gwn/activities/searchByVillage"
										+ String.format(
												"?id=%s",
												m_preferenceCenter
														.getVillageIdFromSharePre()));
						// 清空之前的数据
						if (m_activities.size() > 0) {
							// The list is cleared first so that an empty response shows the
							// no-activity image over an empty list rather than stale rows.
							m_activities.clear();
							m_playAdapter.notifyDataSetChanged();
						}
						if (response.getActivitiesList() != null
								&& response.getActivitiesList().size() > 0) {
							// The adapter now reads the response's list, because getCount and
							// getView go through the m_activities field.
							m_activities = response.getActivitiesList();
							m_playAdapter.notifyDataSetChanged();
							// 设置暂无活动隐藏
							m_ivNoActivity.setVisibility(View.GONE);
							cLoader.clearAnimation();
							cLoader.setVisibility(View.GONE);
						} else {
							m_ivNoActivity.setVisibility(View.VISIBLE);
						}
						refreshed();
					}

				});

	}

	/**
	 * 更新完成
	 */
	private void refreshed() {
		// Shows the completion toast only when a pull was in progress, so the first load and a
		// reload after a village change finish silently; when both lists reload together, the
		// first response to arrive stops the spinner.
		if (m_swipe.isRefreshing()) {
			m_swipe.setRefreshing(false);
			Behaviors.toastMessage(getApplicationContext(), "刷新完成", null);

		}
	}

	@Override
	public void onClick(View v) {

		// Only the two tab ids switch the selection; clicks on any other id fall through and are
		// ignored.
		switch (v.getId()) {
		case R.id.tv_buy:// 团购
			setCurrentSelection(TYPE_BUY);
			break;
		case R.id.tv_play:// 玩一玩
			setCurrentSelection(TYPE_PLAY);
			break;
		}

	}

	/**
	 * 更换小区，清空数据
	 */
	private void clearActivitiesDatas() {
		// 清空之前的数据
		if (m_activities.size() > 0) {
			// Empties the list only when it has rows, so the adapter is not notified without need;
			// it is used on a village change before the refetch.
			m_activities.clear();
			m_playAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更换小区，清空数据
	 */
	private void clearProductDatas() {
		// 清空之前的数据
		if (m_products.size() > 0) {
			m_products.clear();
			m_buyAdapter.notifyDataSetChanged();
		}
	}

	// ------------------------- implement method --------------------------//

	private class PlayAdapter extends BaseAdapter {

		/**
		 * Width of a row's picture, shared by all rows; it stays 0 until a layout pass has
		 * measured a picture.
		 */
		private int imageWidth;

		@Override
		public int getCount() {
			return m_activities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Activities activity = m_activities.get(position);
			ViewHolder holder = null;
			// A recycled row reuses its holder, so every field set below must be set on every bind
			// to avoid showing a previous item's values.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.listview_item_community3, null);
				holder = new ViewHolder();

				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.signupCnt = (TextView) convertView
						.findViewById(R.id.tv_signup_cnt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// beginTime is used as epoch milliseconds and formatted as a date only; a new
			// formatter is made on each bind.
			holder.time.setText((new SimpleDateFormat("yyyy-MM-dd"))
					.format(new Date(activity.getBeginTime())));

			holder.title.setText(activity.getTitle());

			// While the width is unknown, a one-shot layout listener records the first measured
			// picture width and then removes itself; rows bound before that get a height computed
			// from width 0.
			if (imageWidth == 0) {
				final ViewHolder holder2 = holder;
				holder.pic.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {

								imageWidth = holder2.pic.getWidth();
								holder2.pic.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);

							}
						});
			}
			ViewGroup.LayoutParams params = holder.pic.getLayoutParams();
			// Row height is derived from the shared picture width by ImageUtils, then applied
			// before Picasso loads the image into the view.
			params.height = ImageUtils.getParamsHeight(imageWidth,
					getActivity());
			holder.pic.setLayoutParams(params);

			Picasso.with(CommunityActivity.this)
					.load(activity.getTopPic().getUri()).into(holder.pic);

			// The count shown adds real sign-ups to the base count; for example, 12 sign-ups and a
			// base of 30 show 42 people.
			int cnt = activity.getSignupCnt() + activity.getBaseSignupCnt();

			holder.signupCnt.setText("报名" + cnt + "人");
			return convertView;
		}

		class ViewHolder {
			TextView time;
			ImageView pic;
			TextView title;
			TextView signupCnt;
		}
	}

	private class BuyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_products.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Product goods = m_products.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(CommunityActivity.this,
						R.layout.listview_item_buy, null);
				holder = new ViewHolder();
				holder.priceOrignal = (TextView) convertView
						.findViewById(R.id.tv_goods_price_orignal);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_goods_name);
				holder.timeCnt = (TextView) convertView
						.findViewById(R.id.time_count);
				holder.priceNow = (TextView) convertView
						.findViewById(R.id.tv_goods_price);
				holder.goodsImage = (ImageView) convertView
						.findViewById(R.id.iv_goods_pic);
				holder.done = (ImageView) convertView
						.findViewById(R.id.iv_done);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 为原价字体设置删除线
			holder.priceOrignal.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.priceOrignal.setText("原价：¥"
					+ String.valueOf(goods.getOrgPrice()) + "/件");

			holder.priceNow.setText(String.valueOf(goods.getPrice()));

			holder.name.setText(goods.getListName());
			Picasso.with(CommunityActivity.this)
					.load(goods.getTopPic().getUri()).into(holder.goodsImage);

			// Both branches set the badge, background, label and counter visibility, because a
			// recycled row may have come from the other state.
			if (goods.getStatus().equals(ProductStatus.ARCHIVE)) {
				holder.done.setVisibility(View.VISIBLE);
				holder.time.setBackgroundResource(R.drawable.shape_rest_day_all);
				holder.time.setText("已结束");
				holder.timeCnt.setVisibility(View.GONE);
			} else {
				holder.done.setVisibility(View.GONE);
				holder.time.setBackgroundResource(R.drawable.shape_rest_day);
				holder.time.setText("剩余天数：");
				holder.timeCnt.setVisibility(View.VISIBLE);

				// The remaining time is cut down to whole days. For example, 2.5 days gives
				// 216,000,000 ms, then 216,000 s, then 9,000, then 2 after integer division, and
				// the row shows 3; any result of 0 or less, including a past end time, shows 1.
				int restDay = (int) ((goods.getEndTime() - System
						.currentTimeMillis()) / 1000 / 24 / 3600);
				holder.timeCnt.setText(Html.fromHtml(String.format(
						"<font color=\"#fb5c64\">%d</font>天",
						(restDay > 0 ? restDay + 1 : 1))));
			}

			return convertView;
		}

		class ViewHolder {
			TextView priceOrignal;
			TextView name;
			TextView timeCnt;
			TextView priceNow;
			ImageView goodsImage;
			TextView time;
			ImageView done;
		}
	}

	@Override
	public void onRefresh() {

		// Only the list on the visible tab is refetched; the other tab keeps its current rows.
		switch (currentType) {
		case TYPE_BUY:
			initBuyDatas();
			break;
		case TYPE_PLAY:
			initPlayDatas();
			break;
		default:
			break;
		}
	}

}
