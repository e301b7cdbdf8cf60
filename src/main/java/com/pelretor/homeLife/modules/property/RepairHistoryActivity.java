/*
 * Lists the current user's repair records and opens RepairDetailActivity for a tapped row. After
 * layout, initView binds the list to HistoryAdapter over an initially empty m_infos. Each resume
 * calls initAllData, which posts a search by user id sorted by create time descending and replaces
 * m_infos with the returned list. The loading bar and the empty-state image are toggled from the
 * response. Because the reload runs on every resume, the list is fetched again after the detail
 * screen closes, so a comment submitted there shows up.
 */
package com.pelretor.homeLife.modules.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.RepairInfo;
import com.pelretor.homeLife.datareturn.RepairInfoReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

public class RepairHistoryActivity extends
		NormalActivityBase<AppPatternLayoutInfo> {

	/** 需要传递数据：判断是否从我的页面进入 */
	private static final String KEY_ISFROMME = "key";

	/**
	 * Starts this screen for a result, storing isFromMe under KEY_ISFROMME; a null requestCode
	 * falls back to 33501.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode,
			boolean isFromMe) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, RepairHistoryActivity.class);
		intent.putExtra(KEY_ISFROMME, isFromMe);
		fromActivity.startActivityForResult(intent, requestCode == null ? 33501
				: requestCode);
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_repair_history;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_repair_history;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
		};
	}

	// 数据
	private List<RepairInfo> m_infos;

	// 控件
	private ListView m_history;
	private HistoryAdapter m_adapter;
	private ImageView iv_repair;

	/** 加载进度 */
	private ProgressBar m_loading;

	/**
	 * The layout listener must run before any response arrives, because the callbacks use
	 * m_adapter, m_loading and iv_repair, all of which initView assigns.
	 */
	public RepairHistoryActivity() {
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender,
					StateEventArgs<Bundle> args) {
				initView();
			}
		});

		forResume().add(this, new ActivityCommonEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				Intent intent = getIntent();
				boolean key = intent.getBooleanExtra(KEY_ISFROMME, false);
				if (key) {
					initAllData();
				} else {
					initAllData();
				}
			}
		});

	}

	/**
	 * Sends the token in the query and the stored user id as a JSON body. Both the error path and
	 * a non-success code hide the loading bar and show a retry toast.
	 */
	protected void initAllData() {
		Log.e("111", "我的报修数据：http://service.example/efamilySvc/gwn/s/repairInfo/search"
						+ "?sort=createTime-");
		Log.e("111", "我的报修body:" + String.format("{\"userId\":\"%s\"}",
										AppApplication
												.getInstance()
												.getCenters()
												.getPreferenceCenter()
												.getUserInfoFromSharePre()
												.getId()));
		OkHttpClientManager
				.postAsyn(
						"http://service.example/efamilySvc/gwn/s/repairInfo/search"
								+ String.format(
										"?token=%s&sort=createTime-",
										AppApplication
												.getInstance()
												.getCenters()
												.getPreferenceCenter()
												.getUserTokenFromSharePre()),
						String.format("{\"userId\":\"%s\"}",
								AppApplication
										.getInstance()
										.getCenters()
										.getPreferenceCenter()
										.getUserInfoFromSharePre().getId()),
						new OkHttpClientManager.ResultCallback<RepairInfoReturn>() {

							@Override
							public void onError(Request arg0, Exception arg1) {
								m_loading.setVisibility(View.GONE);
								Toast.makeText(RepairHistoryActivity.this,
										"加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onResponse(RepairInfoReturn response) {
								if (response.getCode() == 1) {
									// The field is replaced by reference; the adapter reads
									// m_infos on every call, so notifyDataSetChanged picks up the
									// new list.
									m_infos = response.getRepairInfoList();
									m_adapter.notifyDataSetChanged();
									m_loading.setVisibility(View.GONE);

									// The empty-state image shows only when the server returns no
									// records, and is hidden again on a later non-empty load.
									if (m_infos.size() == 0) {
										iv_repair.setVisibility(View.VISIBLE);
									} else {
										iv_repair.setVisibility(View.GONE);
									}
								} else {
									m_loading.setVisibility(View.GONE);
									Toast.makeText(RepairHistoryActivity.this,
											"加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}
							}
						});
	}

	/**
	 * Search that also filters by the stored village id. Unlike initAllData, it leaves the loading
	 * bar and toasts untouched on an error or a non-1 code.
	 */
	protected void initData() {
		OkHttpClientManager
				.postAsyn(
						"http://service.example/efamilySvc/gwn/s/repairInfo/search"
								+ String.format(
										"?token=%s&sort=createTime-",
										AppApplication
												.getInstance()
												.getCenters()
												.getPreferenceCenter()
												.getUserTokenFromSharePre()),
						String.format(
								"{\"villageId\":\"%s\",\"userId\":\"%s\"}",
								AppApplication
										.getInstance()
										.getCenters()
										.getPreferenceCenter()
										.getVillageIdFromSharePre(),
								AppApplication
										.getInstance()
										.getCenters()
										.getPreferenceCenter()
										.getUserInfoFromSharePre().getId()),
						new OkHttpClientManager.ResultCallback<RepairInfoReturn>() {

							@Override
							public void onError(Request arg0, Exception arg1) {
							}

							@Override
							public void onResponse(RepairInfoReturn response) {
								if (response.getCode() == 1) {
									m_infos = response.getRepairInfoList();
									m_adapter.notifyDataSetChanged();
									m_loading.setVisibility(View.GONE);
									if (m_infos.size() == 0) {
										iv_repair.setVisibility(View.VISIBLE);
									} else {
										iv_repair.setVisibility(View.GONE);
									}
								}
							}
						});
	}

	protected void initView() {
		m_loading = (ProgressBar) findViewById(R.id.progress_loading);
		m_history = (ListView) findViewById(R.id.lv_repair_history);
		// Starts with an empty list, so getCount works before the first response.
		m_infos = new ArrayList<RepairInfo>();
		m_adapter = new HistoryAdapter();
		m_history.setAdapter(m_adapter);
		iv_repair = (ImageView) findViewById(R.id.iv_new);

		m_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped record itself to the detail screen, using the click position
				// as its index into m_infos.
				RepairDetailActivity.launchMe(RepairHistoryActivity.this, null,
						m_infos.get(position));
			}
		});
	}

	/**
	 * 物业报修列表
	 */
	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_infos.size();
		}

		@Override
		public RepairInfo getItem(int position) {
			return m_infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled through a ViewHolder kept in the view's tag, so every field below
			// is rewritten on each bind.
			RepairInfo info = getItem(position);
			ViewHolder holder = null;
			if (view == null) {
				view = View.inflate(RepairHistoryActivity.this,
						R.layout.listview_item_repair_history, null);
				holder = new ViewHolder();
				holder.tvProject = (TextView) view
						.findViewById(R.id.tv_repair_history_project);
				holder.tvStatus = (TextView) view
						.findViewById(R.id.tv_repair_history_status);
				holder.tvTime = (TextView) view
						.findViewById(R.id.tv_repair_history_time);
				holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Only the category is tested; when it is present the row shows the category and
			// subcategory names joined by a dash, otherwise a fixed label.
			if (info.getCategory() != null) {
				holder.tvProject.setText(info.getCategory().getName() + "-"
						+ info.getSubCategory().getName());
			} else {
				holder.tvProject.setText("电话报修");
			}
			// Shows the creation time to day precision only, for example a row dated 2-digit month
			// and day without a time.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			holder.tvTime.setText(format.format(info.getCreateTime()));
			if (info.getSubCategory() != null&&info.getSubCategory().getImg()!=null) {
				Picasso.with(getActivity())
						.load(info.getSubCategory().getImg().getUri())
						.into(holder.icon);
			} else {
				// Rows are recycled, so a pending load started for an earlier record could
				// otherwise finish into this view; cancelling it and clearing the drawable stops
				// an old icon from appearing.
				Picasso.with(getActivity()).cancelRequest(holder.icon);
				holder.icon.setImageDrawable(null);
			}
			// A null status skips the switch, so the status text is not set for that record.
			if (info.getStatus() != null) {
				switch (info.getStatus()) {
				case New:
					holder.tvStatus.setText(R.string.text_repair_new);
					break;
				case Accept:
					holder.tvStatus.setText(R.string.text_repair_accept);
					break;
				case Finish:
					holder.tvStatus.setText(R.string.text_repair_finish);
					break;
				case Cancel:
					holder.tvStatus.setText(R.string.text_repair_cancel);
					break;
				case ConfirmFinish:
					holder.tvStatus.setText(R.string.text_repair_confirm);
					break;
				case Comment:
					holder.tvStatus.setText(R.string.text_repair_comment);
					break;
				case Review:
					holder.tvStatus.setText(R.string.text_repair_review);
					break;
				}
			}
			return view;
		}

		class ViewHolder {
			TextView tvTime;
			TextView tvStatus;
			TextView tvProject;
			ImageView icon;
		}
	}
}
