/*
 * Shows one product's details from a Product extra and lets the user rate it, call the shop or
 * open that shop's product list. The constructor registers a listener through forPostApplyLayout
 * that runs initView, then initData, then records view statistics through Collection, so views are
 * looked up before initData writes into them. Clicks arrive in onClick: rating needs a saved user
 * token, otherwise LoginActivity opens. The rating dialog posts the score and, on code 1, shows
 * the returned average in the same views initData filled.
 */
package com.pelretor.homeLife.modules.door;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FixedSpeedScroller;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.ActionCategory;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.data.ScoreInfoType;
import com.pelretor.homeLife.data.StaticActionType;
import com.pelretor.homeLife.data.StaticInfoCategory;
import com.pelretor.homeLife.datareturn.ScoreReturn;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.Collection;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class DoorDetailActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener
{
	@Override
	public Integer getLayoutResId()
	{
		return R.layout.activity_door_detail;
	}

	@Override
	public Integer getNameResId()
	{
		return R.string.title_door;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo()
	{
		return new AppPatternLayoutInfo()
		{
		};
	}

	/**
	 * Passes the product, read back with getSerializableExtra in initData, and isFirst, which
	 * decides whether the link to the shop's full list is shown; a null requestCode uses a fixed
	 * default.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode, Product m_product, boolean isFirst)
	{
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, DoorDetailActivity.class);
		intent.putExtra(INTENT_PRODUCE, m_product);
		intent.putExtra(INTENT_IS_FIRST, isFirst);
		fromActivity.startActivityForResult(intent, requestCode == null ? 0x83A5 : requestCode);
	}

    
    /**
     * Pages map onto m_imageList by position modulo its size, so with three images position 7
     * shows image 1; the list must be non-empty or the modulo divides by zero.
     */
    private class BannerAdapter extends PagerAdapter
    {

        // large page count so the banner appears to loop endlessly
        @Override
        public int getCount()
        {
            return 10000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(m_imageList.get(position % m_imageList.size()));
        }

        @Override
        public ImageView instantiateItem(ViewGroup container, int position)
        {
            // An ImageView is reused for every position with the same remainder, and addView
            // rejects a child that already has a parent, so the previous parent is emptied first.
            ViewGroup parent = (ViewGroup) m_imageList.get(position % m_imageList.size()).getParent();
            if (parent != null)
            {
                parent.removeAllViews();
            }
            container.addView(m_imageList.get(position % m_imageList.size()));
            return m_imageList.get(position % m_imageList.size());
        }
    }

	/**
	 * Extra keys shared by launchMe and initData.
	 */
	private static final String INTENT_PRODUCE = "product";
	private static final String INTENT_IS_FIRST = "isfirst";
	private Handler handler;

	private static final int BANNER_DURATION = 500;
	private static final int BANNER_SLEEP_TIME = 4000;

	private List<ImageView> m_imageList;
	private List<View> m_points;
	private FixedSpeedScroller mScroller;

	private Product m_product;
	private TextView m_tvTitle, m_tvShopAddress, m_tvDesc, m_tvShopName;
	private TextView m_tvRate, m_tvEndTime;
	private List<Pic> m_pics;
	private RatingBar m_rating;
	private TextView m_tvShopDes;
	private RelativeLayout m_rlMorePre;

	/**
	 * The listener relies on order: initData reads m_product, which both Collection calls then
	 * use, and writes into views that initView has just found.
	 */
	public DoorDetailActivity()
	{
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase()
		{
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args)
			{
				initView();
				initData();
				// Static info is only collected for a logged-in user, while collectActionByToken
				// runs in every case.
				if (!TextUtils.isEmpty(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()))
				{
					Collection.getInstance().collectStaticInfo(m_product.getId(), StaticActionType.VIEW, StaticInfoCategory.BUSINESS);
				}
				Collection.getInstance().collectActionByToken(m_product.getId(), ActionCategory.product_view);
			}
		});
	}

	protected void initView()
	{
		m_tvTitle = (TextView) findViewById(R.id.tv_title);
		m_tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		m_tvShopAddress = (TextView) findViewById(R.id.tv_door_shop_address);
		m_tvDesc = (TextView) findViewById(R.id.tv_des);
		m_tvShopName = (TextView) findViewById(R.id.tv_shop_name);
		m_tvRate = (TextView) findViewById(R.id.tv_rate);
		m_rating = (RatingBar) findViewById(R.id.ratingbar);
		m_tvShopDes = (TextView) findViewById(R.id.tv_shop_des);
		m_rlMorePre = (RelativeLayout) findViewById(R.id.rl_more_pre);
		
	}

	protected void initData()
	{
		m_imageList = new ArrayList<ImageView>();
		m_points = new ArrayList<View>();
		// With no product extra every view is left as laid out.
		m_product = (Product) getIntent().getSerializableExtra(INTENT_PRODUCE);
		if (m_product != null)
		{
			m_pics = new ArrayList<Pic>();
			// The top picture always leads m_pics, followed by the product's other pictures when
			// present.
			m_pics.add(m_product.getTopPic());

			if (m_product.getPics() != null)
			{
				m_pics.addAll(m_product.getPics());
			}

			// Organization fields are only read when an organization is attached; otherwise shop
			// name, address and description stay unset.
			if (m_product.getOrganization() != null)
			{
				m_tvShopName.setText(m_product.getOrganization().getBusiness().getFullname());
			}
			m_tvTitle.setText(m_product.getName());
			m_tvDesc.setText(m_product.getDesc());
			// getEndTime is taken as epoch milliseconds by new Date, and the pattern appends a
			// fixed suffix after the day.
			m_tvEndTime.setText(new SimpleDateFormat("yyyy年MM月dd日前").format(new Date(m_product.getEndTime())));
			// The pattern has no fraction digits, so the score is rounded to a whole number with
			// DecimalFormat's default half-even mode: 3.6 shows as 4, and 4.5 also shows as 4.
			m_tvRate.setText(new DecimalFormat("######0").format(m_product.getScore()) + "星");
			if (m_product.getOrganization() != null)
			{
				m_tvShopAddress.setText(m_product.getOrganization().getBusiness().getAddress());
			}
			m_rating.setRating((float) m_product.getScore());
			if (m_product.getOrganization() != null)
			{
				m_tvShopDes.setText(m_product.getOrganization().getBusiness().getDescription());
			}
			// A missing extra counts as true; only an explicit false hides rl_more_pre, the entry
			// that opens DoorActivity for this shop.
			boolean isFirst = getIntent().getBooleanExtra(INTENT_IS_FIRST, true);
			if (!isFirst)
			{
				m_rlMorePre.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rl_rating:
			if (TextUtils.isEmpty(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()))
			{
				// Without a saved token the user is sent to log in instead of rating.
				LoginActivity.launchMe(getActivity(), null, false);
			} else
			{
				showRatingDialog();
			}
			break;
		case R.id.iv_phone_call:
			showCallPhoneDialog();
			break;
		case R.id.rl_more_pre:
			// Passing the organizationId makes DoorActivity search by shop rather than by
			// location.
			DoorActivity.launchMe(this, null, m_product.getOrganizationId());
			break;
		}
	}

	private void showCallPhoneDialog()
	{
		new AlertDialog.Builder(this).setMessage("是否需要拨打客服电话?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// With no organization there is no number to call, so confirming does nothing.
				if (m_product.getOrganization() == null)
				{
					return;
				}
				// prefer the service line, fall back to the general number
				if (!TextUtils.isEmpty(m_product.getOrganization().getBusiness().getServiceTel()))
				{
					Behaviors.callPhone(DoorDetailActivity.this, m_product.getOrganization().getBusiness().getServiceTel());
				} else
				{
					Behaviors.callPhone(DoorDetailActivity.this, m_product.getOrganization().getBusiness().getTel());
				}
			}
		}).show();
	}

	private void showRatingDialog()
	{
		View view = View.inflate(this, R.layout.dialog_rating, null);
		// Final so the button handler can read the chosen value when the user confirms.
		final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
		AlertDialog ratingDialog = new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The rating is cast to int, dropping any fraction: 3.5 stars sends score=3.
				String url = "http://shop.example/efamilySvc/gwn/s/score" + String.format("?token=%s&id=%s&type=%s&score=%d", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), m_product.getId(), ScoreInfoType.Product.toString(), (int) ratingBar.getRating());
				String param = "{}";
				OkHttpClientManager.postAsyn(url, param, new OkHttpClientManager.ResultCallback<ScoreReturn>()
				{
					@Override
					public void onError(Request request, Exception e)
					{

					}

					@Override
					public void onResponse(ScoreReturn response)
					{
						Log.d("MapActivity", "" + (int) ratingBar.getRating());
						Log.d("MapActivity", "" + m_product.getId());
						// On code 1 the displayed rate and bar switch to the server's average,
						// formatted the same way as in initData.
						if (response.getCode() == 1)
						{
							Behaviors.toastMessage(getApplicationContext(), "评分成功", null);
							m_tvRate.setText(new DecimalFormat("######0").format(response.getAverageScore()) + "星");
							m_rating.setRating((float) response.getAverageScore());
							
							// As on first view, static info needs a token while the action is
							// collected regardless.
							if(!TextUtils.isEmpty(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre())){
								Collection.getInstance().collectStaticInfo(m_product.getId(),StaticActionType.SOORE, StaticInfoCategory.BUSINESS);
							}
							Collection.getInstance().collectActionByToken(m_product.getId(),ActionCategory.product_score);
						} else
						{
							Behaviors.toastMessage(getApplicationContext(), "评分失败", null);
						}
					}
				});
				// The dialog closes right after the request is sent; the result arrives later
				// through the toast and the rating views.
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).create();
		// The view is attached after create() but before show(), which AlertDialog accepts.
		ratingDialog.setView(view);
		ratingDialog.show();
	}
}
