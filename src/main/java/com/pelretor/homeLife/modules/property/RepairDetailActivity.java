/*
 * Shows one repair record passed in through the launching Intent, and lets the user submit a
 * comment and rating once the repair is finished. After the layout is applied, initList builds a
 * newest-first timeline from the record's non-zero timestamps. initView then fills the header
 * fields, picks the status icon and label, and attaches the photo grid and timeline adapters.
 * onClick copies the comment and rating into the same record and posts it as JSON; on a success
 * code it switches the screen to the reviewed state, prepends a timeline row and sends a points
 * request. initList must run before initView, since initView reads m_info and the timeline adapter
 * reads m_statuses.
 */
package com.pelretor.homeLife.modules.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingView;
import android.widget.ScaledImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.ActionCategory;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.RepairInfo;
import com.pelretor.homeLife.data.RepairInfoStatus;
import com.pelretor.homeLife.data.RepairStatus;
import com.pelretor.homeLife.data.UserPointsType;
import com.pelretor.homeLife.datareturn.RepairInfoReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.Collection;
import com.pelretor.util.GsonUtil;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class RepairDetailActivity extends NormalActivityBase<AppPatternLayoutInfo> implements
		View.OnClickListener {
	/**
	 * Labels shared by the timeline and the header. Index i pairs with the i-th timestamp in
	 * initList's array and with the order of cases in initView's switch, so reordering one means
	 * reordering the others.
	 */
	private static final String[] STATUS = { "已提交", "已派工", "已完工", "已撤单", "已确认完工",
			"已评论", "已回访" };

	/** 需要传递数据：进入修理记录详情时传递 */
	private static final String REPAIR_INFO = "repair";

	/**
	 * Starts this screen for a result, with the record as a Serializable extra; a null requestCode
	 * falls back to 33502. fromActivity must be non-null, while info is not checked here even
	 * though initList dereferences it.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode,
			RepairInfo info) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, RepairDetailActivity.class);
		intent.putExtra(REPAIR_INFO, info);
		fromActivity.startActivityForResult(intent, requestCode == null ? 33502
				: requestCode);
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_repair_detail;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_repair_detail;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
		};
	}

	/**
	 * Record read from the Intent; onClick mutates this same object before serializing it for the
	 * request.
	 */
	private RepairInfo m_info;
	private GridView m_photos;
	private ListView m_schedule;
	private List<Pic> m_pics;
	private ScrollView m_scrollView;
	/**
	 * Timeline rows sorted newest first; ScheduleAdapter reads this list directly, so any change
	 * needs notifyDataSetChanged.
	 */
	private List<RepairStatus> m_statuses;
	private ScheduleAdapter m_adapter;

	// view
	private TextView m_tvStatus;
	private TextView m_tvVillageName;
	private TextView m_tvAddress;
	private TextView m_tvCategory;
	private ImageView m_ivStatus;
	private TextView m_tvOrderNumber;
	private TextView m_tvDescription;
	private EditText m_etComment;
	private RatingView m_ratingComment;
	private LinearLayout m_llComment;
	private LinearLayout m_llReviews;
	private RatingBar m_rating;
	private TextView m_tvReviews;

	/**
	 * The work is registered for the post-layout event rather than done in the constructor,
	 * because getIntent and findViewById need the activity created and its layout applied.
	 */
	public RepairDetailActivity() {
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender,
					StateEventArgs<Bundle> args) {
				// initView reads the m_info set here, and the adapter it creates counts
				// m_statuses, so this order must hold.
				initList();
				initView();
			}
		});

	}

	/**
	 * 初始化数据
	 */
	protected void initList() {
		Intent intent = getIntent();
		m_info = (RepairInfo) intent.getSerializableExtra(REPAIR_INFO);
		m_statuses = new ArrayList<RepairStatus>();
		// Timestamp order must match STATUS, for example time[3] is the cancel time and is
		// labelled STATUS[3].
		long[] time = { m_info.getCreateTime(), m_info.getAcceptTime(),
				m_info.getFinishTime(), m_info.getCancelTime(),
				m_info.getConfirmFinishTime(), m_info.getCommentTime(),
				m_info.getReviewTime() };
		for (int i = 0; i < time.length; i++) {
			addStatus(time[i], i);
		}
		// Sorts by time descending, so create 100, accept 250, finish 400 becomes finish, accept,
		// create and index 0 is the latest step. Collections.sort is stable, so equal times keep
		// their array order.
		Collections.sort(m_statuses, new Comparator<Object>() {
			@Override
			public int compare(Object arg0, Object arg1) {
				RepairStatus past = (RepairStatus) arg0;
				RepairStatus after = (RepairStatus) arg1;
				return Long.compare(after.getTime(), past.getTime());
			}
		});
	}

	/**
	 * 增加状态
	 * 
	 * @param time
	 *            时间
	 * @param i
	 *            index
	 */
	private void addStatus(long time, int i) {
		// A zero timestamp means that step never happened, so it gets no row; two steps with the
		// same non-zero time both appear.
		if (time != 0) {
			m_statuses.add(new RepairStatus(STATUS[i], time));
		}
	}

	/**
	 * 视图初始化
	 */
	protected void initView() {
		m_pics = m_info.getUserPics();
		m_photos = (GridView) findViewById(R.id.gridview_repair);
		// The grid is hidden when the record has no user photos, whether the list is null or
		// empty, so PhotoAdapter is only attached to a non-empty list.
		if (m_pics != null && m_pics.size() > 0) {
			m_photos.setAdapter(new PhotoAdapter());
		} else
			m_photos.setVisibility(View.GONE);
		m_tvVillageName = (TextView) findViewById(R.id.tv_detail_village_name);
		m_tvAddress = (TextView) findViewById(R.id.tv_detail_address);
		m_tvCategory = (TextView) findViewById(R.id.tv_detail_category);
		m_ivStatus = (ImageView) findViewById(R.id.iv_status);
		m_tvStatus = (TextView) findViewById(R.id.tv_detail_status);
		m_tvOrderNumber = (TextView) findViewById(R.id.tv_detail_order);
		m_tvDescription = (TextView) findViewById(R.id.tv_detail_description);
		m_llComment = (LinearLayout) findViewById(R.id.ll_comment);
		m_llReviews = (LinearLayout) findViewById(R.id.ll_detail_review);
		m_rating = (RatingBar) findViewById(R.id.ratingbar_detail);
		m_tvReviews = (TextView) findViewById(R.id.tv_detail_reviews);
		// Only the Finish case binds the comment editor and rating view that onClick reads.
		// Comment and Review show the stored review block instead, and Cancel hides the progress
		// icon entirely.
		switch (m_info.getStatus()) {
		case New:
			m_ivStatus.setImageResource(R.drawable.progress_new);
			m_tvStatus.setText(STATUS[0]);
			break;
		case Accept:
			m_ivStatus.setImageResource(R.drawable.progress_middle);
			m_tvStatus.setText(STATUS[1]);
			break;
		case Finish:
			m_ivStatus.setImageResource(R.drawable.progress_finish);
			m_tvStatus.setText(STATUS[2]);
			m_llComment.setVisibility(View.VISIBLE);
			m_etComment = (EditText) findViewById(R.id.et_comment);
			m_ratingComment = (RatingView) findViewById(R.id.rating_view);

			break;
		case Cancel:
			m_ivStatus.setVisibility(View.GONE);
			m_tvStatus.setText(STATUS[3]);
			break;
		case ConfirmFinish:
			m_ivStatus.setImageResource(R.drawable.progress_finish);
			m_tvStatus.setText(STATUS[4]);
			break;
		case Comment:
			m_ivStatus.setImageResource(R.drawable.progress_finish);
			m_tvStatus.setText(STATUS[5]);
			m_llReviews.setVisibility(View.VISIBLE);
			break;
		case Review:
			m_ivStatus.setImageResource(R.drawable.progress_finish);
			m_tvStatus.setText(STATUS[6]);
			m_llReviews.setVisibility(View.VISIBLE);
			break;
		}
		m_adapter = new ScheduleAdapter();
		m_tvVillageName.setText(m_info.getVillageName());
		m_tvAddress.setText(m_info.getAddress());
		m_tvOrderNumber.setText(m_info.getSn());
		m_tvDescription.setText(m_info.getContent());
		m_tvReviews.setText(m_info.getComment());
		// Rank and comment are filled even when the review block stays hidden, so they are already
		// in place if a later success reveals it.
		m_rating.setRating(m_info.getRank());
		// Both category levels must be present to build the "category-subcategory" label;
		// otherwise a fixed label is shown.
		if (m_info.getCategory() != null && m_info.getSubCategory() != null) {
			m_tvCategory.setText(m_info.getCategory().getName() + "-"
					+ m_info.getSubCategory().getName());
		} else {
			m_tvCategory.setText("电话报修");
		}

		m_schedule = (ListView) findViewById(R.id.lv_repair_detail);
		m_schedule.setAdapter(m_adapter);
		m_schedule.setDividerHeight(0);

		m_scrollView = (ScrollView) findViewById(R.id.scrollview_detail);
		// Requests a scroll back to the top once all content has been set.
		m_scrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View arg0) {
		// Builds the submission from the editor and rating bound in the Finish case, and marks the
		// record Comment with the current time. The whole record is then posted as JSON, with the
		// user token and record id in the query. The local record is changed before the server
		// answers, so it stays changed in memory whatever the response.
		m_info.setComment(m_etComment.getText().toString());
		m_info.setRank(m_ratingComment.getRating());
		m_info.setStatus(RepairInfoStatus.Comment);
		m_info.setCommentTime(System.currentTimeMillis());

		OkHttpClientManager
				.postAsyn(
						"http://service.example/efamilySvc/gwn/s/repairInfo"
								+ String.format(
										"?token=%s&id=%s",
										AppApplication
												.getInstance()
												.getCenters()
												.getPreferenceCenter()
												.getUserTokenFromSharePre(),
										m_info.getId()), GsonUtil
								.toJson(m_info),
						new OkHttpClientManager.ResultCallback<RepairInfoReturn>() {

							@Override
							public void onError(Request arg0, Exception arg1) {
							}

							@Override
							public void onResponse(RepairInfoReturn response) {
								// Only code 1 counts as success; any other code shows a failure
								// toast and leaves the comment form visible.
								if (response.getCode() == 1) {
									Behaviors
											.toastMessage(
													getApplicationContext(),
													"提交成功", null);
									m_llComment.setVisibility(View.GONE);
									m_llReviews.setVisibility(View.VISIBLE);
									m_rating.setRating(m_info.getRank());
									m_tvReviews.setText(m_info.getComment());
									RepairStatus status = new RepairStatus(
											"已评论", m_info.getCommentTime());
									// The row is inserted at index 0 instead of re-sorting,
									// because its time was just taken from the clock and is the
									// newest; position 0 also gets the highlighted styling.
									m_statuses.add(0, status);
									m_adapter.notifyDataSetChanged();

									Collection
											.getInstance()
											.collectActionByToken(
													m_info.getId(),
													ActionCategory.repair_score);
									// The points request sends an empty JSON object and passes no
									// callback, so its outcome is never observed here.
									OkHttpClientManager
											.postAsyn(
													"http://service.example/efamilySvc/gwn/s/userPoints/add"
															+ String
																	.format("?token=%s&type=%s",
																			AppApplication
																					.getInstance()
																					.getCenters()
																					.getPreferenceCenter()
																					.getUserTokenFromSharePre(),
																			UserPointsType.PROPERTY_REPAIR),
													"{}", null);
								} else {
									Behaviors
											.toastMessage(
													getApplicationContext(),
													"提交失败", null);
								}
							}
						});
	}

	/**
	 * Timeline adapter over m_statuses; getItem and getItemId return fixed placeholder values, and
	 * row content comes from the list by position.
	 */
	private class ScheduleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_statuses.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			// Row views are recycled: a new row is inflated and its child views are cached in a
			// ViewHolder tag, while a reused row takes its holder back from the tag.
			ViewHolder holder = null;
			if (view == null) {
				view = View.inflate(RepairDetailActivity.this,
						R.layout.listview_item_repair_detail, null);
				holder = new ViewHolder();
				holder.date = (TextView) view
						.findViewById(R.id.tv_list_repair_detail_date);
				holder.progress = (ImageView) view
						.findViewById(R.id.iv_list_repair_detail);
				holder.status = (TextView) view
						.findViewById(R.id.tv_list_repair_detail_status);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.status.setText(m_statuses.get(position).getStatus());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
			holder.date.setText(format.format(m_statuses.get(position)
					.getTime()));
			// After the descending sort, position 0 is the newest step and gets the top marker and
			// main colour. Every other row resets to the secondary colour, because a recycled view
			// may still carry the highlight.
			if (position == 0) {
				holder.progress.setImageResource(R.drawable.top_progress);
				holder.status.setTextColor(getResources().getColor(
						R.color.app_main));
				holder.date.setTextColor(getResources().getColor(
						R.color.app_main));
			} else {
				holder.progress.setImageResource(R.drawable.progress);
				holder.status.setTextColor(getResources().getColor(
						R.color.app_third_word));
				holder.date.setTextColor(getResources().getColor(
						R.color.app_third_word));
			}
			return view;
		}

		class ViewHolder {
			ImageView progress;
			TextView status;
			TextView date;
		}
	}

	/**
	 * Grid adapter over m_pics; initView attaches it only when that list is non-empty, so getCount
	 * never runs on null.
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_pics.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = View.inflate(RepairDetailActivity.this,
						R.layout.grid_view_item_repair_detail, null);
				holder = new ViewHolder();
				holder.photo = (ScaledImageView) view
						.findViewById(R.id.iv_repair_gridview_item);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Each cell loads its image from the picture's URI, with the activity passed to
			// setImage.
			holder.photo.setImage(m_pics.get(position).getUri(),
					RepairDetailActivity.this);
			return view;
		}

		class ViewHolder {
			ScaledImageView photo;
		}
	}

}
