/*
 * Shows the signed-in user's bonuses in a list. Once the layout is applied, initView binds the
 * views and an empty list to BonusAdapter. initData then posts an empty JSON body with the stored
 * user token, and on a successful, non-empty reply it swaps in the returned list and refreshes the
 * adapter. The adapter reads m_bonusList on every call, so replacing the field and calling
 * notifyDataSetChanged is enough to redraw. While the list is empty, the list view shows the
 * no-bonus image instead.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Bonus;
import com.pelretor.homeLife.datareturn.BonusReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class BonusActivity extends NormalActivityBase<AppPatternLayoutInfo>{


	private List<Bonus> m_bonusList;
	private BonusAdapter m_adapter;

	private final static String INTENT_BONUS = "intent_bonus";

	private TextView mTvTitle;
	private ListView m_lvBonus;
	private ImageView m_ivNoBonus;

	/**
	 * Starts this screen for a result; a null requestCode falls back to a fixed default code.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, BonusActivity.class);
		fromActivity.startActivityForResult(intent, requestCode == null ? 33903
				: requestCode.intValue());
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_bonus;
	}
	
	@Override
	public Integer getNameResId() {
		return R.string.title_bonus;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
		};
	}

	/**
	 * The listener is registered from the constructor so that view lookup and loading run after
	 * the layout is applied. initView must come first because the network callback uses m_adapter
	 * and mTvTitle.
	 */
	public BonusActivity() {
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> e) {
				initView();
				initData();
			}
		});

	}

	protected void initData() {
		final String url = "http://service.example/efamilySvc/gwn/s/bonus/searchByOwn?token=" + AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();
		OkHttpClientManager.postAsyn(url, "{}", 
				new OkHttpClientManager.ResultCallback<BonusReturn>() 
		{

			@Override
			public void onError(Request request, Exception e) {
			}

			// Only a code of 1 with at least one bonus replaces the list. Any other reply hides
			// the title and leaves the empty list, so the no-bonus image stays visible. A failed
			// request reaches onError, which leaves the screen unchanged.
			@Override
			public void onResponse(BonusReturn response) {
				if (response.getCode() == 1 && response.getBonusList() != null && response.getBonusList().size() > 0) {
					Log.e("111", "我的红包http://service.example/efamilySvc/gwn/s/bonus/searchByOwn");
					m_bonusList = response.getBonusList();
					m_adapter.notifyDataSetChanged();
				}else {
					mTvTitle.setVisibility(View.GONE);
				}
			}
		});
	}

	protected void initView() {

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		m_lvBonus = (ListView) findViewById(R.id.lv_bonus);
		m_ivNoBonus = (ImageView) findViewById(R.id.iv_no_bonus);
		// Starts empty, so getCount returns 0 and the empty view shows until data arrives.
		m_bonusList = new ArrayList<Bonus>();

		m_adapter = new BonusAdapter();
		m_lvBonus.setAdapter(m_adapter);
		
		// ListView shows m_ivNoBonus whenever the adapter count is 0.
		m_lvBonus.setEmptyView(m_ivNoBonus);

	}

	/**
	 * Draws one card per bonus and reuses row views through the ViewHolder stored as each row's
	 * tag.
	 */
	private class BonusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_bonusList.size();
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

			ViewHolder holder;
			final Bonus bonus = m_bonusList.get(position);

			if (convertView == null) {
				convertView = View.inflate(BonusActivity.this, R.layout.listview_item_bonus, null);
				holder = new ViewHolder();
				holder.bg = (ImageView) convertView.findViewById(R.id.iv_bg);
				holder.money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.moneyText = (TextView) convertView.findViewById(R.id.tv_money_text);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.notice = (TextView) convertView.findViewById(R.id.tv_notice);

				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Rows are recycled, so each case resets the background, status label visibility and
			// money colour. A status that matches no case keeps whatever the reused row showed
			// last.
			switch (bonus.getStatus()) {
			case Active:
				holder.bg.setBackground(getResources().getDrawable(R.drawable.bonus_red));
				holder.status.setVisibility(View.GONE);
				// The end time is formatted as yyyy-MM-dd in the device's default time zone.
				// Active bonuses show the date in red; used and expired ones show it in grey.
				holder.date.setText(Html.fromHtml(String.format("<font color='#a9a9a9'>有效期至：</font><font color='#fb5c64'>%s</font>", new SimpleDateFormat("yyyy-MM-dd").format(new Date(bonus.getEndTime())))));
				holder.moneyText.setTextColor(getResources().getColor(R.color.app_main));
				break;
			case Used:
				holder.bg.setBackground(getResources().getDrawable(R.drawable.bonus_gray));
				holder.status.setText("已使用");
				holder.status.setVisibility(View.VISIBLE);
				holder.date.setText(Html.fromHtml(String.format("<font color='#a9a9a9'>有效期至：</font><font color='#a9a9a9'>%s</font>", new SimpleDateFormat("yyyy-MM-dd").format(new Date(bonus.getEndTime())))));
				holder.moneyText.setTextColor(getResources().getColor(R.color.app_sec_word));
				break;
			case Expire:
				holder.bg.setBackground(getResources().getDrawable(R.drawable.bonus_gray));
				holder.status.setText("已过期");
				holder.status.setVisibility(View.VISIBLE);
				holder.date.setText(Html.fromHtml(String.format("<font color='#a9a9a9'>有效期至：</font><font color='#a9a9a9'>%s</font>", new SimpleDateFormat("yyyy-MM-dd").format(new Date(bonus.getEndTime())))));
				holder.moneyText.setTextColor(getResources().getColor(R.color.app_sec_word));
				break;
			default:
				break;
			}
			
			// %.0f rounds half up to a whole number, so an amount of 5.5 shows as 6 in both text
			// views.
			holder.money.setText(String.format("%.0f", bonus.getAmount()));
			holder.moneyText.setText(String.format("%.0f元红包", bonus.getAmount()));
			// A threshold of exactly 0 means no minimum. Any other value is shown with two
			// decimals, so 100 becomes 100.00.
			if(bonus.getUseFullAmount()==0) {
				holder.notice.setText("使用说明：无限制");
			}else {
				holder.notice.setText(String.format("使用说明：满%.2f元可使用", bonus.getUseFullAmount()));
			}
			
			return convertView;
		}
		
		/**
		 * Caches a row's child views so findViewById runs only when the row is first inflated.
		 */
		class ViewHolder {
			ImageView bg;
			TextView money;
			TextView status;
			TextView moneyText;
			TextView date;
			TextView notice;
		}
	}
}
