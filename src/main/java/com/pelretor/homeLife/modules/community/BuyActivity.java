/*
 * Shows the detail and purchase screen for a group-buy product that arrives as a serialized
 * Product in the launching Intent. After the base class applies the layout, initPointRule and
 * initView fill the views, build the auto-scrolling image banner, start the countdown to the
 * product's end time and record view analytics. On destroy, the banner callback and the countdown
 * are stopped. The buy button opens a bottom sheet for quantity and spec. isZeroBuy, isFreeBuy and
 * isLimit, all set once in initView, decide whether a server validation call must return code 1
 * before OrderActivity is launched. Any RESULT_OK coming back from a launched screen closes this
 * one with RESULT_OK.
 */
package com.pelretor.homeLife.modules.community;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FixedSpeedScroller;
import android.widget.FlowLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TagAdapter;
import android.widget.TagFlowLayout;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.ActionCategory;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.data.ProductGroupInfo;
import com.pelretor.homeLife.data.ProductParam;
import com.pelretor.homeLife.data.ProductQAInfo;
import com.pelretor.homeLife.data.ProductStatus;
import com.pelretor.homeLife.data.StaticActionType;
import com.pelretor.homeLife.data.StaticInfoCategory;
import com.pelretor.homeLife.data.UserPointsRule;
import com.pelretor.homeLife.data.UserPointsType;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.datareturn.UserPointsRuleReturn;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.homeLife.modules.property.PayHistoryActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.Collection;
import com.pelretor.util.DensityUtils;
import com.pelretor.util.ImageUtils;
import com.pelretor.util.OkHttpClientManager;
import com.pelretor.util.Util;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

public class BuyActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener
{

	/**
	 * Key under which launchMe stores the Product; initView reads it back with
	 * getSerializableExtra and casts it to Product.
	 */
	private static final String INTENT_PRODUCT = "intent_product";
	private Button m_btnBuy;

	/**
	 * Starts this screen for a result. A null requestCode falls back to 33901. from is asserted
	 * non-null, but p is not checked here, and initView dereferences the product at once.
	 */
	public static void launchMe(Activity from, Integer requestCode, Product p)
	{
		ExceptionUtil.assertArgumentNotNull(from, "fromActivity");
		Intent t = new Intent(from, BuyActivity.class);
		t.putExtra(INTENT_PRODUCT, p);

		from.startActivityForResult(t, requestCode == null ? 33901 : requestCode);
	}

	@Override
	public Integer getLayoutResId()
	{
		return R.layout.activity_buy;
	}

	@Override
	public Integer getNameResId()
	{
		return R.string.title_buy;
	}

	private Product m_product;
	private ImageButton mBtnPlus;
	private ImageButton mBtnMinus;
	private ListView m_lvGroup;
	private List<ProductGroupInfo> m_groupInfos = new ArrayList<>();
	private List<ProductQAInfo> m_qaInfos = new ArrayList<>();
	private ListView m_lvQa;

	public BuyActivity()
	{
		// Registered in the constructor so the listener is in place before the base class applies
		// the layout. initView calls findViewById, so it can only run after that point.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase()
		{

			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args)
			{
				// The point-rule request is only started here; its response fills tvUsePoint
				// later, asynchronously.
				initPointRule();
				initView();
				// The view statistic is recorded only when a user token is stored, while the
				// action record below is sent in every case.
				if (!TextUtils.isEmpty(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()))
				{
					Collection.getInstance().collectStaticInfo(m_product.getId(), StaticActionType.VIEW, StaticInfoCategory.GROUPBUY);
				}

				Collection.getInstance().collectActionByToken(m_product.getId(), ActionCategory.group_buy_view);
			}
		});

		// Registered with no specific request code and RESULT_OK, so an OK result from a child
		// screen such as OrderActivity or LoginActivity closes this screen and passes RESULT_OK on
		// to its caller.
		registerResultHandler(this, new ActivityResultHandlerListenerBase(null, Activity.RESULT_OK)
		{

			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data)
			{
				setResult(Activity.RESULT_OK);
				finish();

			}
		});

		forDestroy().add(this, new ActivityCommonEventListenerBase()
		{

			@Override
			public void onEvent(IActivityExtender sender, EventArgs args)
			{
				// Removes the pending banner callback and stops the countdown, so neither touches
				// views once the activity is gone.
				stopThread();
				if (m_timeCount != null)
				{
					m_timeCount.cancel();
				}
			}
		});
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo()
	{
		// Puts a share icon in the title bar's right-hand slot; tapping it dims the window and
		// opens the share popup.
		return new AppPatternLayoutInfo()
		{
			@Override
			public View createRightNavigation(FrameLayout root)
			{
				ImageView ivShare = (ImageView) View.inflate(getActivity(), R.layout.homepage_right_button, null);
				ivShare.setImageResource(R.drawable.icon_share);
				ivShare.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						showShareDialog();
					}
				});
				return ivShare;
			};
		};
	}

	private void setScreenBgDarken()
	{
		// Dims the whole activity window behind a popup. Every popup that calls this restores the
		// window with setScreenBgLight from its dismiss listener, so each path out of a popup must
		// go through dismiss().
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
	}

	private void setScreenBgLight()
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		getWindow().setAttributes(lp);
	}

	private List<Pic> m_pics;
	private String[] m_categorys;
	private TextView m_tvDescDetail;

	/**
	 * Non-null only while the banner auto-advance is scheduled; initThread creates it and
	 * stopThread clears it.
	 */
	private Handler handler;
	private FixedSpeedScroller mScroller;
	private ImageView m_ivOneImage;
	private List<ImageView> m_imageList = new ArrayList<ImageView>();
	private RelativeLayout m_rlHead;
	private LinearLayout m_llPointGroup;
	private List<View> m_points = new ArrayList<View>();
	/**
	 * BANNER_DURATION is the page-change animation time in ms used by the swapped-in scroller;
	 * BANNER_SLEEP_TIME is the pause between automatic page changes.
	 */
	private final static int BANNER_DURATION = 500;
	private final static int BANNER_SLEEP_TIME = 4000;
	private TextView m_tvTitle;
	private TextView m_tvTimeCount;
	private TextView m_tvGroup;
	private ViewPager m_banner;
	private TextView m_etNumber;
	private TextView m_tvCategory;
	private ScrollView m_scrollView;
	private TextView m_tvSendTime;
	private LinearLayout m_llQa;
	private LinearLayout m_llDesc;
	/**
	 * The spec the user picked from the product's other list, or null when none is chosen. It is
	 * set by the flow-layout selection or by the category dialog and is passed on to
	 * OrderActivity.
	 */
	private ProductParam m_currentCategory;
	private LinearLayout m_llGroupBuy;
	private TimeCount m_timeCount;
	private Runnable m_bannerTask = new Runnable()
	{

		@Override
		public void run()
		{
			// Reposts itself before advancing, so the banner keeps moving one page every 4000 ms
			// until stopThread removes the callback.
			handler.postDelayed(this, BANNER_SLEEP_TIME);
			m_banner.setCurrentItem(m_banner.getCurrentItem() + 1);

		}
	};
	/**
	 * isZeroBuy, isFreeBuy and isLimit are set only in initView, and at most one of them can
	 * become true. They decide the button text, whether the quantity controls are locked, and
	 * which validation runs on submit.
	 */
	private boolean isZeroBuy;
	private IWXAPI api;
	private static final String[] STRING_SHARE = { "分享给朋友", "分享到朋友圈" };

	private String url;
	private boolean isLimit;
	private boolean isFreeBuy;
	private TextView tvUsePoint;
	private TextView tvGetPoint;
	private TextView m_tvPriceOrg;
	private TextView m_tvPrice;

	protected void initPointRule()
	{
		// Asks the server for the user-points rule of the group-buy type, using the stored token.
		String userToken = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();

		OkHttpClientManager.postAsyn("http://shop.example/efamilySvc/gwn/s/userPointsRule/search"
				+ String.format("?token=%s&type=%s", userToken, UserPointsType.GRROUP_BUY),
				"{}",
				new OkHttpClientManager.ResultCallback<UserPointsRuleReturn>()
				{
					@Override
					public void onError(Request request, Exception e)
					{

					}

					@Override
					public void onResponse(UserPointsRuleReturn response)
					{
						// Only code 1 is handled, and only the first rule in the list is read.
						// Status 1 shows the reward percentage, so 5.0 becomes "积分奖5.0%"; any
						// other status hides the label. Errors are ignored, which leaves
						// tvUsePoint as the layout defines it.
						if (response.getCode() == 1)
						{
							UserPointsRule userPointsRule = response.getUserPointsRuleList().get(0);
							double percentPoint = userPointsRule.getPercentPoinst();
							if (userPointsRule.getStatus()==1)
							{
								tvUsePoint.setVisibility(View.VISIBLE);
								tvUsePoint.setText("积分奖"+percentPoint+"%");
							}else
							{
								tvUsePoint.setVisibility(View.GONE);
							}
							
						}
					}
				});

	}

	private void showShareDialog()
	{
		setScreenBgDarken();

		showPhotoSelectPopupwindow();
	}

	protected void showPhotoSelectPopupwindow()
	{
		// Bottom popup with two share targets: the first calls share(0), the second share(1). Each
		// dismisses the popup afterwards, and the dismiss listener then undims the window.
		View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.share_popup_view, null);
		LinearLayout shareWx = (LinearLayout) bottomView.findViewById(R.id.ll_share_wx);
		LinearLayout shareFriend = (LinearLayout) bottomView.findViewById(R.id.ll_share_friend);

		final PopupWindow popupWindow = new PopupWindow(bottomView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
		shareWx.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				share(0);
				popupWindow.dismiss();

			}
		});
		shareFriend.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				share(1);
				popupWindow.dismiss();
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				setScreenBgLight();
			};
		});
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Focusable, outside-touchable and a background drawable together let a tap outside the
		// popup or the back key dismiss it. On older platform versions a background drawable is
		// required for outside touches to dismiss a PopupWindow.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ll_bg_shape));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
	}

	private void share(int which)
	{
		// A share is recorded as a statistic when a token exists, and otherwise as an action keyed
		// by token.
		if (!TextUtils.isEmpty(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()))
		{
			Collection.getInstance().collectStaticInfo(m_product.getId(), StaticActionType.SHARE, StaticInfoCategory.GROUPBUY);
		} else
		{
			Collection.getInstance().collectActionByToken(m_product.getId(), ActionCategory.group_buy_share);
		}
		WXWebpageObject t = new WXWebpageObject();

		// url is assigned in initView, so sharing only works after initView has run; the product
		// id is appended to form the shared link.
		t.webpageUrl = url + m_product.getId();

		Log.e("111", "邻里购分享url：" + url + m_product.getId());

		WXMediaMessage msg = new WXMediaMessage(t);
		msg.title = m_product.getName();
		msg.description = m_product.getDesc();
		// The thumbnail is the app logo scaled to 100x100. The full-size source bitmap is recycled
		// as soon as the scaled copy exists.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo72);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each share request its own transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// In the WX SDK, scene 0 sends to a chat session and scene 1 to the timeline; which is 0
		// and which is 1 is fixed by the popup entries that call share.
		if (which == 0)
		{
			req.scene = 0;
		} else
		{
			req.scene = 1;
		}
		api.sendReq(req);
	}

	protected void initView()
	{
		// Creates and registers the WX API client that share() later uses to send requests.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");

		if ("http://shop.example".equals("http://shop.example"))
		{
			url = "http://shop.example/efamily/web/mobile/index.html#/groupByDetail?id=";
		} else
		{
			url = "http://demo.shop.example/efamily/web/mobile/index.html#/groupByDetail?id=";

		}

		// The banner list puts the top picture first and the product's other pictures after it, so
		// a product with two extra pictures gives three banner images.
		m_product = (Product) getIntent().getSerializableExtra(INTENT_PRODUCT);

		m_pics = new ArrayList<>();

		m_pics.add(m_product.getTopPic());
		m_pics.addAll(m_product.getPics());

		m_llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
		mBtnPlus = (ImageButton) findViewById(R.id.btn_plus);
		mBtnMinus = (ImageButton) findViewById(R.id.btn_minus);
		m_btnBuy = (Button) findViewById(R.id.btn_buy);
		m_llGroupBuy = (LinearLayout) findViewById(R.id.ll_group_buy);
		m_llDesc = (LinearLayout) findViewById(R.id.ll_desc);
		m_llQa = (LinearLayout) findViewById(R.id.ll_qa);
		m_rlHead = (RelativeLayout) findViewById(R.id.rl_banner);
		m_ivOneImage = (ImageView) findViewById(R.id.iv_top);
		m_etNumber = (TextView) findViewById(R.id.tv_num);
		m_banner = (ViewPager) findViewById(R.id.viewpager_banner);
		m_tvTitle = (TextView) findViewById(R.id.tv_title);
		m_tvTimeCount = (TextView) findViewById(R.id.time_count);
		m_tvGroup = (TextView) findViewById(R.id.tv_group);
		m_tvPrice = (TextView) findViewById(R.id.tv_price);
		m_tvPriceOrg = (TextView) findViewById(R.id.tv_price_org);
		m_lvGroup = (ListView) findViewById(R.id.lv_group);
		m_tvCategory = (TextView) findViewById(R.id.tv_category);
		m_tvDescDetail = (TextView) findViewById(R.id.tv_des_detail);
		m_scrollView = (ScrollView) findViewById(R.id.scrollview);
		m_lvQa = (ListView) findViewById(R.id.lv_qa);
		m_tvSendTime = (TextView) findViewById(R.id.tv_send_time);
		tvGetPoint = (TextView) findViewById(R.id.tv_get_point);
		tvUsePoint = (TextView) findViewById(R.id.tv_use_point);
		
		// A product that allows points shows the deduction share, so a percentage of 10 becomes
		// "积分抵10%".
		if (m_product.getEnabledUserPoints()==1)
		{
			tvGetPoint.setVisibility(View.VISIBLE);
			tvGetPoint.setText("积分抵"+m_product.getPointsUserPercent()+"%");
		}else
		{
			tvGetPoint.setVisibility(View.GONE);
		}
		
		

		// 加入0元购
		if (m_product.getPrice() == 0 && m_product.getIsFreeProduct() == 0)
		{
			// Price 0 with isFreeProduct 0 marks a lottery product. Price 0 with isFreeProduct 1
			// marks a free-claim product, and the limit check requires a non-zero price. Because
			// these conditions exclude each other, at most one mode flag is ever set.
			initZeroBuy();
		}
		// 加入0元用
		if (m_product.getPrice() == 0 && m_product.getIsFreeProduct() == 1)
		{
			initFreeBuy();
			isZeroBuy = false;
		}
		// 限购商品
		if (m_product.getIsLimitProduct() != null && m_product.getPrice() != 0 && m_product.getIsLimitProduct() == 1)
		{
			initLimitBuy();
		}
		if (m_product.getGroupInfoList() != null && m_product.getGroupInfoList().size() > 0)
		{
			// With group tiers present, the list replaces the empty default. Otherwise the section
			// is hidden and m_groupInfos stays empty, so getHighLightPostion would return -1.
			m_groupInfos = m_product.getGroupInfoList();
			m_lvGroup.setAdapter(new GroupAdapter());
		} else
		{
			m_llGroupBuy.setVisibility(View.GONE);
		}

		if (m_product.getQaInfoList() != null && m_product.getQaInfoList().size() > 0)
		{
			// The Q&A section works the same way: it is shown only for a non-empty list and hidden
			// otherwise.
			m_qaInfos = m_product.getQaInfoList();
			m_lvQa.setAdapter(new QAAdapter());
		} else
		{
			m_llQa.setVisibility(View.GONE);

		}

		ViewGroup.LayoutParams params = m_rlHead.getLayoutParams();
		// 头部高度与屏幕宽度一致
		params.height = ImageUtils.getWindowWidth(getActivity());
		// The header height is set to the window width, so the banner area is square on any
		// screen.
		m_rlHead.setLayoutParams(params);
		// The participant count shown is groupPeopleCnt plus baseOrderPeopleCnt; for example, 12
		// real and 30 base participants display as 42. Only the verb and the button label change
		// with the mode.
		if (isZeroBuy)
		{
			m_btnBuy.setText("立即报名抽奖");
			m_tvGroup.setText(Html
					.fromHtml(String.format("目前已有<font color=\"#fb5c64\">%d</font>人参与抽奖", m_product.getGroupPeopleCnt() + m_product.getBaseOrderPeopleCnt())));
		} else if (isFreeBuy)
		{
			m_btnBuy.setText("立即免费领取");
			m_tvGroup.setText(Html.fromHtml(String.format("目前已有<font color=\"#fb5c64\">%d</font>人参与领取", m_product.getGroupPeopleCnt()
					+ m_product.getBaseOrderPeopleCnt())));
		} else
		{
			m_tvGroup.setText(Html.fromHtml(String.format("目前已有<font color=\"#fb5c64\">%d</font>人拼团", m_product.getGroupPeopleCnt() + m_product.getBaseOrderPeopleCnt())));
		}
		// An archived product disables the buy button. Otherwise the countdown starts only while
		// the end time is still ahead; for example, an end time 90 000 ms away gives a TimeCount
		// of about 90 seconds.
		if (m_product.getStatus().equals(ProductStatus.ARCHIVE))
		{
			m_btnBuy.setBackgroundColor(Color.argb(0xff, 0xc6, 0xc2, 0xc3));
			m_btnBuy.setEnabled(false);
			m_btnBuy.setText("已结束");
			m_tvTimeCount.setText("已结束");
		} else
		{
			if (m_product.getEndTime() - System.currentTimeMillis() > 0)
			{
				m_timeCount = new TimeCount(m_product.getEndTime() - System.currentTimeMillis());
				m_timeCount.start();
			} else
			{
				m_tvTimeCount.setText("已结束");
			}
		}

		m_tvSendTime.setText(m_product.getDistributionTime());
		m_tvPrice.setText(String.valueOf(m_product.getPrice()));
		// The strike-through paint flag marks the original price as crossed out next to the
		// current price.
		m_tvPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		m_tvPriceOrg.setText("原价：¥" + String.valueOf(m_product.getOrgPrice()) + "/件");

		m_tvTitle.setText(m_product.getName());

		if (TextUtils.isEmpty(m_product.getDesc()))
		{
			m_llDesc.setVisibility(View.GONE);
		} else
		{
			m_tvDescDetail.setText(m_product.getDesc());
		}

		// Scrolls back to the top after the content has been filled in.
		m_scrollView.smoothScrollTo(0, 0);

		// The spec names are copied in the same order as the other list, so an index chosen in
		// showCategoryDialog picks the matching ProductParam.
		m_categorys = new String[m_product.getOtherList().size()];
		for (int i = 0; i < m_product.getOtherList().size(); i++)
		{
			m_categorys[i] = m_product.getOtherList().get(i).getName();
		}

		// Runs last because it needs both m_pics and the views looked up above.
		setBannerImage();

	}

	private void initZeroBuy()
	{
		// Lottery mode locks the quantity controls, so the quantity keeps its initial value.
		isZeroBuy = true;
		m_etNumber.setEnabled(false);
		mBtnPlus.setEnabled(false);
		mBtnMinus.setEnabled(false);
	}

	private void initFreeBuy()
	{
		// Free-claim mode locks the quantity controls in the same way.
		isFreeBuy = true;
		m_etNumber.setEnabled(false);
		mBtnPlus.setEnabled(false);
		mBtnMinus.setEnabled(false);
	}

	private void initLimitBuy()
	{
		// Limited products also lock quantity; the limit itself is checked on the server in
		// checkLimitBuy.
		isLimit = true;
		m_etNumber.setEnabled(false);
		mBtnPlus.setEnabled(false);
		mBtnMinus.setEnabled(false);

	}

	private void initThread()
	{
		// The guard makes repeated calls do nothing while the banner task is scheduled. After
		// stopThread has cleared handler, the next call schedules the task again.
		if (handler == null)
		{
			handler = new Handler();
			handler.postDelayed(m_bannerTask, BANNER_SLEEP_TIME);
		}
	}

	private void stopThread()
	{
		if (handler != null)
		{
			// Removing the callback before clearing handler matters: once the field is null, the
			// pending runnable could no longer be removed.
			handler.removeCallbacks(m_bannerTask);
			handler = null;
		}
	}

	private void setBannerImage()
	{
		// The count is taken before any duplication below. The dots and the page-to-dot mapping
		// therefore use the real number of pictures, while the pager cycles over the possibly
		// doubled view list.
		final int imagesCount = m_pics.size();

		// 改变约束布局
		m_banner.setVisibility(View.VISIBLE);
		m_ivOneImage.setVisibility(View.GONE);
		m_llPointGroup.setVisibility(View.VISIBLE);

		// A single picture is shown as a still image, with no pager and no dots.
		if (imagesCount == 1)
		{
			// 如果只有一张图片，则将图片静态显示
			// 改变约束布局
			m_banner.setVisibility(View.GONE);
			m_ivOneImage.setVisibility(View.VISIBLE);

			Picasso.with(this).load(m_pics.get(0).getUri()).into(m_ivOneImage);

			m_llPointGroup.setVisibility(View.GONE);
			stopThread();

		}
		// 当图片数量为0时
		else if (imagesCount == 0)
		{
			// 改变约束布局
			m_banner.setVisibility(View.GONE);
			m_ivOneImage.setVisibility(View.VISIBLE);

			m_ivOneImage.setImageResource(R.drawable.no_banner);
			m_llPointGroup.setVisibility(View.GONE);
			m_ivOneImage.setOnClickListener(null);
			stopThread();
		}
		// 当图片数量为2张或者3张时，复制图片以达到滑动要求
		else
		{
			if (imagesCount == 2 || imagesCount == 3)
			{
				// With two or three pictures the list is doubled, so [A, B] becomes [A, B, A, B].
				// The pager keeps neighbouring pages attached, and doubling means it never needs
				// the same ImageView in two pages at once.
				m_pics.addAll(m_pics);
			}
			for (Pic info : m_pics)
			{
				ImageView imagev = (ImageView) LayoutInflater.from(this).inflate(R.layout.imageview_banner, null);
				String url = info.getUri();

				Picasso.with(this).load(url).into(imagev);
				m_imageList.add(imagev);
			}

			// 清空view
			if (m_llPointGroup.getChildCount() > 0)
			{
				m_llPointGroup.removeAllViews();
			}
			// 设置ViewPager
			if (m_imageList.size() > 0)
			{
				m_banner.setAdapter(new BannerAdapter());

				// Reflection replaces ViewPager's private mScroller with a FixedSpeedScroller, so
				// each page change animates over BANNER_DURATION ms whether it comes from the
				// timer or from a swipe.
				try
				{
					Field mField;
					mField = ViewPager.class.getDeclaredField("mScroller");
					mField.setAccessible(true);
					mScroller = new FixedSpeedScroller(m_banner.getContext(), new AccelerateInterpolator());
					mField.set(m_banner, mScroller);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				mScroller.setmDuration(BANNER_DURATION);
			}

			m_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{

				@Override
				public void onPageSelected(int arg0)
				{
					// Maps the pager's position to a dot using the original picture count; with 3
					// pictures, position 7 selects dot 1.
					int newPosition = arg0 % imagesCount;
					for (View view : m_points)
					{
						view.setBackgroundResource(R.drawable.point_normal);
					}
					m_points.get(newPosition).setBackgroundResource(R.drawable.point_select);

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{

				}

				@Override
				public void onPageScrollStateChanged(int arg0)
				{

				}
			});

			// One dot is added per real picture: 6dp square with a 6dp left margin, the first one
			// selected.
			for (int i = 0; i < imagesCount; i++)
			{
				View dot = new View(getActivity());
				if (i == 0)
				{
					dot.setBackgroundResource(R.drawable.point_select);
				} else
				{
					dot.setBackgroundResource(R.drawable.point_normal);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 6), DensityUtils.dp2px(getActivity(), 6));
				params.leftMargin = DensityUtils.dp2px(getActivity(), 6);
				dot.setLayoutParams(params);
				m_points.add(dot);
				m_llPointGroup.addView(dot);

			}

		}
		initThread();
	}

	@Override
	public void onClick(View v)
	{
		// The quantity text is parsed on every click, whichever view was tapped, so m_etNumber
		// must always hold a number.
		int value = Integer.valueOf(m_etNumber.getText().toString());
		switch (v.getId())
		{
		case R.id.btn_minus:
			// Minus never goes below 1: a value of 2 or less becomes "1", and 5 becomes 4.
			if (value <= 2)
			{
				m_etNumber.setText("1");

			} else
			{
				m_etNumber.setText(String.valueOf(value - 1));
			}
			break;
		case R.id.btn_plus:
			m_etNumber.setText(String.valueOf(value + 1));
			break;
		case R.id.btn_buy:
			showProductSelectPopupwindow();
			break;
		case R.id.rl_category:
			// The spec dialog opens only when there is more than one spec to choose from.
			if (m_categorys.length > 1)
			{
				showCategoryDialog();
			}
			break;

		case R.id.tv_num:
			showInputNumDialog();
			break;

		default:
			break;
		}
	}

	private void showProductSelectPopupwindow()
	{
		// Builds the purchase bottom sheet. Its quantity starts from m_etNumber but is then edited
		// on its own; the normal order path passes this sheet's count, while the validation paths
		// pass m_etNumber.
		setScreenBgDarken();
		View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_product_select, null);
		TagFlowLayout flowLayout = (TagFlowLayout) bottomView.findViewById(R.id.flow_layout);
		RelativeLayout rlCategory = (RelativeLayout) bottomView.findViewById(R.id.rl_category);
		View line = bottomView.findViewById(R.id.line);
		final ImageView minus = (ImageView) bottomView.findViewById(R.id.iv_minus);
		final ImageView plus = (ImageView) bottomView.findViewById(R.id.iv_plus);
		final Button submit = (Button) bottomView.findViewById(R.id.btn_submit);
		final TextView count = (TextView) bottomView.findViewById(R.id.tv_count);
		count.setText(m_etNumber.getText());
		final TextView category = (TextView) bottomView.findViewById(R.id.tv_category);

		final PopupWindow popupWindow = new PopupWindow(bottomView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

		TextView title = (TextView) bottomView.findViewById(R.id.tv_title);
		TextView view = (TextView) bottomView.findViewById(R.id.tv_sub_title);
		TextView price = (TextView) bottomView.findViewById(R.id.tv_price);
		ImageView product = (ImageView) bottomView.findViewById(R.id.iv_product);
		title.setText(m_product.getName());
		price.setText(m_product.getPrice() + "");

		Picasso.with(getActivity()).load(m_product.getTopPic().getUri()).into(product);

		// For lottery, free-claim and limited products the sheet's quantity buttons are disabled
		// too.
		if (isFreeBuy) // 设置0元用
		{
			minus.setEnabled(false);
			plus.setEnabled(false);
		}
		if (isZeroBuy) // 设置0元购
		{
			minus.setEnabled(false);
			plus.setEnabled(false);
		}
		if (isLimit)
		{
			minus.setEnabled(false);
			plus.setEnabled(false);
		}
		minus.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int value = Integer.parseInt(count.getText().toString());
				// Same clamping as the main screen: the quantity never drops below 1.
				if (value <= 2)
				{
					count.setText("1");

				} else
				{
					count.setText(String.valueOf(value - 1));
				}
			}
		});

		plus.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int value = Integer.parseInt(count.getText().toString());

				count.setText(String.valueOf(value + 1));
			}
		});

		if (m_product.getOtherList() != null && m_product.getOtherList().size() > 0)
		{

			// Only one spec can be selected at a time, so the listener reads the first element of
			// the set. An empty set means the selection was cleared, and the chosen spec is reset
			// to null.
			flowLayout.setMaxSelectCount(1);
			flowLayout.setAdapter(new TagAdapter<ProductParam>(m_product.getOtherList())
			{
				@Override
				public View getView(FlowLayout parent, int position, ProductParam s)
				{
					final TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.textview_category, parent, false);
					tv.setText(s.getName());
					return tv;
				}
			});

			flowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener()
			{

				@Override
				public void onSelected(Set<Integer> selectPosSet)
				{
					if (selectPosSet.iterator().hasNext())
					{
						category.setText(m_product.getOtherList().get(selectPosSet.iterator().next()).getName());
						m_currentCategory = m_product.getOtherList().get(selectPosSet.iterator().next());
					} else
					{
						category.setText("");
						m_currentCategory = null;
					}

				}

			});
		} else
		{
			// Products without specs hide the spec row and its divider line.
			rlCategory.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Without a stored token the user is sent to login and the sheet closes. A
				// successful login returns RESULT_OK, which the result handler answers by closing
				// this screen.
				if (TextUtils.isEmpty(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()))
				{

					LoginActivity.launchMe(BuyActivity.this, null, false);
					popupWindow.dismiss();
				} else
				{
					Log.e("111", "isZeroBuy:" + isZeroBuy);
					Log.e("111", "isFreeBuy:" + isFreeBuy);
					Log.e("111", "isLimit:" + isLimit);

					// The mode flags are checked before the spec check, so lottery, free-claim and
					// limited products go to validation even when no spec is selected. A normal
					// product that has specs must have one chosen before OrderActivity opens.
					if (isZeroBuy)
					{
						checkZeroBuy();
						popupWindow.dismiss();

					} else if (isFreeBuy)
					{
						checkFreeBuy();
						popupWindow.dismiss();
					} else if (isLimit)
					{
						checkLimitBuy();
						popupWindow.dismiss();
					} else if (m_currentCategory == null && m_product.getOtherList() != null && m_product.getOtherList().size() > 0)
					{
						Behaviors.toastMessage(getApplication(), "请选择一种规格", null);
					} else
					{
						OrderActivity.launchMe(BuyActivity.this, null, m_product, count.getText().toString(), m_currentCategory);
						popupWindow.dismiss();
					}
				}

			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				setScreenBgLight();
			};
		});
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ll_bg_shape));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
	}

	private void checkLimitBuy()
	{
		String token = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();
		// Server check for a limited product. Code 1 opens the order, -69 means an unpaid limited
		// order already exists and opens the payment history, and -71 means the seven-day limit
		// was hit. Any other code shows the once-only message. Network errors are ignored, so
		// nothing happens on failure.
		OkHttpClientManager.postAsyn(
				"http://shop.example/efamilySvc/gwn/s/limitProduct/validateByUser" + String.format("?token=%s&productId=%s", token, m_product.getId()),
				"{}",
				new OkHttpClientManager.ResultCallback<Return>()
				{
					@Override
					public void onError(Request request, Exception e)
					{

					}

					@Override
					public void onResponse(Return response)
					{
						// The logged URL masks the token with asterisks.
						Log.e("111", "LimitBuy:http://shop.example/efamilySvc/gwn/s/limitProduct/validateByUser"
								+ String.format("?token=%s&productId=%s", "***", m_product.getId()));
						Log.e("111", "限制购买：" + response.getCode());
						if (response.getCode() == 1)
						{
							OrderActivity.launchMe(BuyActivity.this, null, m_product, m_etNumber.getText().toString(), m_currentCategory);
						} else if (response.getCode() == -69)// 该商品已提交限购订单
						{
							PayHistoryActivity.launchMe(BuyActivity.this, null, 2, true);
							Behaviors.toastMessage(getActivity(), "此产品已提交订单，请及时支付", null);
						} else if (response.getCode() == -71)// 七天内限制购买一次
						{
							Behaviors.toastMessage(getActivity(), "限购商品七天内只限购买一件！", null);
						} else
						{
							Behaviors.toastMessage(getActivity(), "此商品仅限购一次", null);
						}
					}
				});

	}

	private void checkZeroBuy()
	{
		String token = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();
		// Validates lottery sign-up. Only code 1 opens the order; every other code is shown as
		// "already entered" and can't be retried. Errors are ignored.
		OkHttpClientManager.postAsyn(
				"http://shop.example/efamilySvc/gwn/s/freeProduct/validate" + String.format("?token=%s&productId=%s", token, m_product.getId()),
				"{}",
				new OkHttpClientManager.ResultCallback<Return>()
				{
					@Override
					public void onError(Request request, Exception e)
					{

					}

					@Override
					public void onResponse(Return response)
					{
						if (response.getCode() == 1)
						{
							OrderActivity.launchMe(BuyActivity.this, null, m_product, m_etNumber.getText().toString(), m_currentCategory);
						} else
						{
							Behaviors.toastMessage(getActivity(), "您已参与抽奖，不能重复报名", null);
						}
					}
				});
	}

	private void checkFreeBuy()
	{
		String token = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();
		// Validates a free claim. Only code 1 opens the order; any other code is reported as not
		// newly registered or already claimed.
		OkHttpClientManager.postAsyn(
				"http://shop.example/efamilySvc/gwn/s/freeProduct/validateByUser" + String.format("?token=%s&productId=%s", token, m_product.getId()),
				"{}",
				new OkHttpClientManager.ResultCallback<Return>()
				{
					@Override
					public void onError(Request request, Exception e)
					{

					}

					@Override
					public void onResponse(Return response)
					{
						Log.e("111", "0元抢链接：http://shop.example/efamilySvc/gwn/s/freeProduct/validateByUser"
								+ String.format("?token=%s&productId=%s", "***", m_product.getId()));
						if (response.getCode() == 1)
						{
							OrderActivity.launchMe(BuyActivity.this, null, m_product, m_etNumber.getText().toString(), m_currentCategory);
						} else
						{
							Behaviors.toastMessage(getActivity(), "非新注册或已领取过的用户不可重复领取", null);
						}
					}
				});
	}

	private void showCategoryDialog()
	{
		// The index picked in the list is used directly on the other list, which works because
		// m_categorys was filled from it in the same order.
		new AlertDialog.Builder(this).setItems(m_categorys, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				m_tvCategory.setText(m_categorys[which]);
				m_currentCategory = m_product.getOtherList().get(which);
			}
		}).show();
	}

	private void showInputNumDialog()
	{
		View view = View.inflate(this, R.layout.dialog_num_input, null);
		final EditText edit = (EditText) view.findViewById(R.id.et_input_number);
		edit.setText(m_etNumber.getText().toString());
		edit.setSelection(m_etNumber.getText().toString().length());
		AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 输入数字不能以0开头
				if (!TextUtils.isEmpty(edit.getText().toString().replaceFirst("^0*", "")))
				{
					m_etNumber.setText(edit.getText().toString().replaceFirst("^0*", ""));
				} else
				{
					m_etNumber.setText(m_etNumber.getText().toString());
				}
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			}

		}).setView(view).create();
		dialog.show();

	}

	private class BannerAdapter extends PagerAdapter
	{
		/**
		 * A count of 10000 makes the banner scroll for practically ever. Each position is mapped
		 * to a view modulo the list size; with 4 views, position 9 uses view 1.
		 */
		@Override
		public int getCount()
		{
			return 10000;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, final int position, Object object)
		{
			((ViewPager) container).removeView(m_imageList.get(position % m_imageList.size()));
		}

		@Override
		public ImageView instantiateItem(ViewGroup container, final int position)
		{
			// addView throws if the child already has a parent, so any parent the view is still
			// attached to is emptied first.
			ViewGroup parent = (ViewGroup) m_imageList.get(position % m_imageList.size()).getParent();
			if (parent != null)
			{
				parent.removeAllViews();
			}
			container.addView(m_imageList.get(position % m_imageList.size()));
			return m_imageList.get(position % m_imageList.size());
		}
	}

	private class GroupAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return m_groupInfos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Standard view-holder reuse: the row's text views are looked up once and kept in the
			// view's tag.
			ViewHolder viewHolder = null;

			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = View.inflate(BuyActivity.this, R.layout.listview_item_group_buy, null);
				viewHolder.group = (TextView) convertView.findViewById(R.id.tv_group);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
				viewHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.group.setText("人" + m_groupInfos.get(position).getDesc());
			viewHolder.count.setText(String.valueOf(m_groupInfos.get(position).getCnt()));

			// Only the tier chosen by getHighLightPostion is drawn in the dark red colour; all
			// other rows use the normal text colour.
			if (position == getHighLightPostion())
			{
				viewHolder.tv.setTextColor(getResources().getColor(R.color.red_dark));
				viewHolder.group.setTextColor(getResources().getColor(R.color.red_dark));
			} else
			{
				viewHolder.tv.setTextColor(getResources().getColor(R.color.app_first_word));
				viewHolder.group.setTextColor(getResources().getColor(R.color.app_first_word));
			}

			return convertView;
		}

		class ViewHolder
		{
			TextView group, count, tv;
		}
	}

	private int getHighLightPostion()
	{
		// The first loop finds the largest tier count. The second picks the tier whose count is
		// closest to groupPeopleCnt without exceeding it. For example, with tiers 5, 10 and 20 and
		// 12 people, the distances are 7, 2 and -8, so tier 10 at index 1 wins. If every tier is
		// above the people count, the result is -1 and no row is highlighted.
		int position = -1;
		int lastCnt = 0;
		for (ProductGroupInfo i : m_groupInfos)
		{
			if (i.getCnt() > lastCnt)
			{
				lastCnt = i.getCnt();
			}
		}

		for (int i = 0; i < m_groupInfos.size(); i++)
		{
			int temp = m_product.getGroupPeopleCnt() - m_groupInfos.get(i).getCnt();
			// The strict less-than keeps the earlier tier when two tiers are equally close, and it
			// also ignores a distance equal to the largest count.
			if (temp >= 0 && temp < lastCnt)
			{
				lastCnt = temp;
				position = i;
			}
		}
		return position;
	}

	private class QAAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return m_qaInfos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Same view-holder pattern as GroupAdapter; each row shows one question and its
			// answer.
			ViewHolder viewHolder = null;

			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = View.inflate(BuyActivity.this, R.layout.listview_item_qa, null);
				viewHolder.a = (TextView) convertView.findViewById(R.id.tv_a);
				viewHolder.q = (TextView) convertView.findViewById(R.id.tv_q);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.q.setText(m_qaInfos.get(position).getQuestion());
			viewHolder.a.setText(m_qaInfos.get(position).getAnswer());

			return convertView;
		}

		class ViewHolder
		{
			TextView q, a;
		}
	}

	/**
	 * 按全部子项高度设置ListView的高度
	 */
	public void setListViewHeight(ListView listView)
	{

		// Sums the measured height of every item, measured with an unspecified spec, and adds one
		// divider between each pair of items. For example, 3 items of 40px with a 1px divider give
		// 122px.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null)
		{
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++)
			{
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}

	}

	class TimeCount extends CountDownTimer
	{

		public TimeCount(long millisInFuture)
		{
			// Ticks once per second until the product's end time.
			super(millisInFuture, 1000);// 参数依次为总时长,和计时的时间间隔

		}

		@Override
		public void onFinish()
		{// 计时完毕时触发

		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			int day, hour, min, sec;
			// Splits the remaining time into days, hours, minutes and seconds. For example, 90 061
			// 000 ms gives 90 061 s, which is 1 day, 1 hour, 1 minute and 1 second.
			day = (int) (millisUntilFinished / 1000 / 3600 / 24);
			hour = (int) (millisUntilFinished / 1000 / 3600 % 24);
			min = (int) (millisUntilFinished / 1000 / 60 % 60);
			sec = (int) (millisUntilFinished / 1000 % 60);
			m_tvTimeCount.setText(Html.fromHtml(String.format(
					"<font color=\"#fb5c64\">%d</font>天<font color=\"#fb5c64\">%d</font>小时<font color=\"#fb5c64\">%d</font>分<font color=\"#fb5c64\">%d</font>秒",
					day,
					hour,
					min,
					sec)));

		}
	}

}
