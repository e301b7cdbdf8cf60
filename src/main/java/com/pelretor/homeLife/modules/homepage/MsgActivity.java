/*
 * Shows the current user's messages in a pull-to-refresh list, starting from a copy cached per
 * user id in the preference center and merging in newer ones fetched from the service. The
 * constructor defers all view setup to a post-layout listener that runs initView. A pull gesture
 * calls onRefresh, then initMsg, which prepends the fetched messages to the cached list, stores
 * the result and then either attaches or refreshes the adapter. Tapping a row dispatches on the
 * message type to another screen, a phone dialog or an order lookup through searchOrder. The
 * m_msgs field is shared by the adapter, the click handler and both network callbacks.
 */
package com.pelretor.homeLife.modules.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.OrderStatus;
import com.pelretor.homeLife.data.UserMessage;
import com.pelretor.homeLife.datareturn.OrderReturn;
import com.pelretor.homeLife.datareturn.UserMessageReturn;
import com.pelretor.homeLife.modules.address.AddressNewManageActivity;
import com.pelretor.homeLife.modules.community.OrderWatchActivity;
import com.pelretor.homeLife.modules.me.AuthenticationActivity;
import com.pelretor.homeLife.modules.me.BonusActivity;
import com.pelretor.homeLife.modules.me.SellerActivity;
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

/**
 * Implements OnRefreshListener itself so initView can register the activity as the swipe layout's
 * listener.
 */
public class MsgActivity extends NormalActivityBase<AppPatternLayoutInfo> implements SwipeRefreshLayout.OnRefreshListener
{
	private SwipeRefreshLayout m_swipe;

	private ListView m_lvMsg;
	private ImageView iv_msg;
	private AppPreferenceCenter m_pref;

	/**
	 * Backs both the adapter and the click handler, so a ListView position indexes straight into
	 * this list.
	 */
	private List<UserMessage> m_msgs;

	/**
	 * Stays null while there are no messages to show; initMsg relies on that null to know it must
	 * attach an adapter and hide the empty-state image.
	 */
	private MsgAdapter m_adapter;

	public static void launchMe(Activity fromActivity, Integer requestCode)
	{
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, MsgActivity.class);
		// 33402 is the default request code of this activity
		fromActivity.startActivityForResult(intent, requestCode == null ? 33402 : requestCode);
	}

	@Override
	public Integer getLayoutResId()
	{
		return R.layout.activity_msg;
	}

	@Override
	public Integer getNameResId()
	{
		return R.string.title_msg;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo()
	{
		return new AppPatternLayoutInfo()
		{
		};
	}

	/**
	 * No layout is set while the constructor runs, so findViewById cannot be used yet; the
	 * listener defers initView until the base class has applied the layout.
	 */
	public MsgActivity()
	{

		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase()
		{
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args)
			{
				initView();
			}

		});
	}

	protected void initView()
	{

		m_lvMsg = (ListView) findViewById(R.id.lv_msg);
		m_swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		m_swipe.setColorSchemeResources(R.color.main_color);
		m_swipe.setOnRefreshListener(this);
		iv_msg = (ImageView) findViewById(R.id.iv_msg);
		// Starts empty so m_msgs is non-null even when this user has no cache.
		m_msgs = new ArrayList<UserMessage>();
		m_pref = AppApplication.getInstance().getCenters().getPreferenceCenter();
		// The cache is keyed by the current user's id, so each user only sees their own stored
		// messages; when the lookup yields null, the empty list above is kept.
		if (m_pref.getMsgFromSharePre(m_pref.getUserInfoFromSharePre().getId()) != null)
		{
			m_msgs = AppApplication.getInstance().getCenters().getPreferenceCenter()
					.getMsgFromSharePre(m_pref.getUserInfoFromSharePre().getId());
		}
		// With no cached messages, no adapter is set and the empty-state image is shown instead;
		// initMsg attaches the adapter later.
		if (m_msgs != null && m_msgs.size() >= 1)
		{
			m_adapter = new MsgAdapter();
			m_lvMsg.setAdapter(m_adapter);
		}
		else
		{
			iv_msg.setVisibility(View.VISIBLE);
		}
		m_lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{

				switch (m_msgs.get(position).getType())
				{
				case Bulletin:
					WebViewActivity.launchMe(MsgActivity.this, null, m_msgs.get(position).getObjectId(), null, 0);
					break;
				case Bonus:
					BonusActivity.launchMe(MsgActivity.this, null);
					break;
				// Order and FreeGroupBuy messages both carry an order id in objectId, which
				// searchOrder looks up before anything is opened.
				case Order:
					searchOrder(position);
					break;
				case Authentication:
					AuthenticationActivity.launchMe(getActivity(), null);
					break;
				case BusinessAuthentication:
					SellerActivity.launchMe(MsgActivity.this, null);
					break;
				case DoorKey:
					startActivity(new Intent(MsgActivity.this, AddressNewManageActivity.class));
					break;
				case DoorKeyDisable:
					// Only the first number in the tel list is dialed; a null or empty list gives
					// a toast instead of the dialog.
					if (m_msgs.get(position).getTelList() != null && m_msgs.get(position).getTelList().size() > 0)
					{
						new AlertDialog.Builder(getActivity()).setMessage("是否需要拨打物业管理处电话?").setNegativeButton("拨打",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										Behaviors.callPhone(getActivity(), (String) m_msgs.get(position).getTelList().get(0));
									}
								}).setPositiveButton("关闭", null).show();
					}
					else
					{
						Behaviors.toastMessage(getActivity(), "暂无电话", null);
					}
					break;
				case FreeGroupBuy:
					searchOrder(position);
					break;
				}

			}

		});
	}

	/**
	 * Sends the message's objectId as the id field of a JSON body, with the stored token as a
	 * query parameter; the reply arrives asynchronously.
	 */
	protected void searchOrder(int position)
	{
		OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/productOrder/search"
				+ String.format("?token=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()),
				String.format("{\"id\":\"%s\"}", m_msgs.get(position).getObjectId()), new OkHttpClientManager.ResultCallback<OrderReturn>()
				{
					@Override
					public void onError(Request request, Exception e)
					{

					}

					@Override
					public void onResponse(OrderReturn response)
					{
						// Only code 1 is acted on, and exactly one order must come back: Expire
						// and CANCEL each give a toast, any other status opens the order screen,
						// and zero or several orders count as not found.
						if (response.getCode() == 1)
						{
							if (response.getOrderInfoList() != null && response.getOrderInfoList().size() == 1)
							{
								if (((OrderInfo) response.getOrderInfoList().get(0)).getStatus().equals(OrderStatus.Expire))
								{
									Behaviors.toastMessage(getApplicationContext(), "订单已过期", null);
								}
								else if (((OrderInfo) response.getOrderInfoList().get(0)).getStatus().equals(OrderStatus.CANCEL))
								{
									Behaviors.toastMessage(getApplicationContext(), "订单不存在", null);
								}
								else
								{
									OrderWatchActivity.launchMe(getActivity(), null, (OrderInfo) response.getOrderInfoList().get(0), false);
								}
							}
							else
							{
								Behaviors.toastMessage(getApplicationContext(), "订单不存在", null);
							}
						}
					}
				});
	}

	/**
	 * Requests the user's messages with an empty JSON filter and a sort on createTime,
	 * authenticated by the stored token.
	 */
	protected void initMsg()
	{
		OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/userMessage/search"
				+ String.format("?token=%s&sort=createTime-", AppApplication.getInstance().getCenters().getPreferenceCenter()
						.getUserTokenFromSharePre()), "{}", new OkHttpClientManager.ResultCallback<UserMessageReturn>()
		{
			@Override
			public void onError(Request request, Exception e)
			{
				// The spinner has to be stopped on failure as well, or it would keep spinning.
				m_swipe.setRefreshing(false);
			}

			@Override
			public void onResponse(UserMessageReturn response)
			{
				// An empty result leaves the list and the adapter untouched, but the spinner is
				// still stopped and the completion toast still shown.
				if (response.getCode() == 1 && response.getUserMessageList().size() > 0)
				{
					// The cache is reread and the fetched messages are inserted at index 0, so
					// they sit above the older ones; for example, 3 cached plus 2 fetched gives 5
					// entries with the new ones at positions 0 and 1. The merged list is then
					// written back under the same user id.
					m_msgs = AppApplication.getInstance().getCenters().getPreferenceCenter()
							.getMsgFromSharePre(m_pref.getUserInfoFromSharePre().getId());
					if (m_msgs == null)
						m_msgs = response.getUserMessageList();
					else
						m_msgs.addAll(0, response.getUserMessageList());
					AppApplication.getInstance().getCenters().getPreferenceCenter()
							.setMsgToSharePre(m_pref.getUserInfoFromSharePre().getId(), m_msgs);
					// the list has no adapter yet when it started out empty
					if (m_adapter == null)
					{
						m_adapter = new MsgAdapter();
						m_lvMsg.setAdapter(m_adapter);
						iv_msg.setVisibility(View.GONE);
					}
					else
					{
						m_adapter.notifyDataSetChanged();
					}
				}
				m_swipe.setRefreshing(false);
				Behaviors.toastMessage(getApplicationContext(), "刷新完成", null);
			}
		});
	}

	@Override
	public void onRefresh()
	{
		initMsg();
	}

	/**
	 * Reads the m_msgs field on every call instead of keeping its own copy, so replacing the field
	 * in initMsg is picked up by notifyDataSetChanged.
	 */
	private class MsgAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return m_msgs.size();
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
			// Rows are recycled: a view is inflated only when convertView is null, and its child
			// views are cached in a ViewHolder stored as the view's tag, so reused rows skip
			// findViewById.
			final UserMessage msg = m_msgs.get(position);
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(MsgActivity.this, R.layout.listview_item_msg, null);

				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tag = (TextView) convertView.findViewById(R.id.tv_tag);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(msg.getContent());
			// The Date constructor treats getCreateTime as epoch milliseconds, and the pattern
			// keeps only the month and the day.
			holder.date.setText(new SimpleDateFormat("MM月dd日").format(new Date(msg.getCreateTime())));
			// FreeGroupBuy shares the order tag with Order, in line with the click handler sending
			// both to searchOrder; any type without its own case, such as DoorKeyDisable, gets the
			// fallback tag.
			switch (msg.getType())
			{
			case Bulletin:
				holder.tag.setText("公告");
				break;

			case Bonus:
				holder.tag.setText("红包");
				break;

			case FreeGroupBuy:
			case Order:
				holder.tag.setText("订单");
				break;
			case Authentication:
				holder.tag.setText("认证");
				break;
			case BusinessAuthentication:
				holder.tag.setText("商户");
				break;

			case DoorKey:
				holder.tag.setText("钥匙");
				break;
			default:
				holder.tag.setText("其他");
				break;
			}
			return convertView;
		}

		class ViewHolder
		{
			TextView title, date, tag;
			ImageView icon;
		}

	}
}
