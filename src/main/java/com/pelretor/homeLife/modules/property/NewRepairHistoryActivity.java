/*
 * Shows the signed-in user's repair requests as a list. After the layout is applied, initView
 * binds the views and creates an empty list and its adapter. Every resume then posts the stored
 * user id and token to fetch the list, stores the result in the shared m_infos field that the
 * adapter reads, and refreshes the rows. Tapping a row sends that record to a detail screen.
 * initView must run before any fetch, because the response callback uses the bound views and the
 * adapter.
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
import com.pelretor.homeLife.data.RepairInfoExt;
import com.pelretor.homeLife.data.RepairInfoType;
import com.pelretor.homeLife.datareturn.RepairInfoExtListReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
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

public class NewRepairHistoryActivity extends NormalActivityBase<AppPatternLayoutInfo> {
	/**
	 * Intent extra key for the boolean passed to launchMe; it is read back on each resume.
	 */
	private static final String KEY_ISFROMME = "key";
	private ListView m_history;
	private ProgressBar m_loading;
	private HistoryAdapter m_adapter;
	/**
	 * Backing list for HistoryAdapter. It starts empty in initView and is replaced as a whole by
	 * each successful fetch, so row positions always index the list assigned last.
	 */
	private List<RepairInfoExt> m_infos;
	/**
	 * Placeholder image, shown only when a fetch succeeds with zero records.
	 */
	private ImageView iv_repair;
	/**
	 * Starts this screen for a result; a null requestCode falls back to 33501.
	 */
	public static void launchMe(Activity fromActivity,Integer requestCode,boolean mFromMe) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity,NewRepairHistoryActivity.class);
		intent.putExtra(KEY_ISFROMME, mFromMe);
		fromActivity.startActivityForResult(intent, ( requestCode == null ? 33501 : requestCode));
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
		return new AppPatternLayoutInfo() {};
	}

	/**
	 * Listeners are registered in the constructor so the base class fires them later: view setup
	 * once the layout is applied, and a data reload on every resume, which also refreshes the list
	 * after returning from the detail screen.
	 */
	public NewRepairHistoryActivity() {
		this.forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
				initView();
			}
		});
		this.forResume().add(this, new ActivityCommonEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				if(getIntent().getBooleanExtra(KEY_ISFROMME, false)){	
					initAllData();
				}else
				initAllData();
			}
		});
	} 

	protected void initAllData() {

		Log.e("111", "维修url:"+"http://repair-service.example/efamilySvc/gwn/s"
				+"/repairInfoExt/getByUser");
		Log.e("111", "维修body:"+String.format("{\"userId\":\"%s\"}", 
				AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId())
				);
		// The token and the newest-first sort go in the query string, while the user id goes in
		// the JSON body.
		OkHttpClientManager.postAsyn("http://repair-service.example/efamilySvc/gwn/s"
				+"/repairInfoExt/getByUser"+
				String.format("?token=%s&sort=createTime-",
						AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()),
						String.format("{\"userId\":\"%s\"}", 
								AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId()),
								new OkHttpClientManager.ResultCallback<RepairInfoExtListReturn>() {
					@Override
					public void onError(Request request, Exception e) {
						// On failure only the spinner is hidden; the list keeps its previous
						// contents.
						m_loading.setVisibility(View.GONE);
						Toast.makeText(NewRepairHistoryActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResponse(RepairInfoExtListReturn response) {
						// Only a result code of 1 is handled as success.
						if (response.getCode()==1) {
							// The reference is replaced rather than copied into the old list. This
							// works because the adapter reads m_infos on every call, so it sees
							// the new list after notifyDataSetChanged.
							m_infos = response.getRepairInfoList();
							m_adapter.notifyDataSetChanged();
							m_loading.setVisibility(View.GONE);
							// A response with zero records shows iv_repair; one or more records
							// hide it.
							if(m_infos.size()==0){
								iv_repair.setVisibility(View.VISIBLE);
							}else{
								iv_repair.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	protected void initView() {
		m_loading = (ProgressBar) findViewById(R.id.progress_loading);
		m_history = (ListView) findViewById(R.id.lv_repair_history);
		// Starts with an empty list, so the adapter reports zero rows until the first fetch
		// returns.
		m_infos = new ArrayList<RepairInfoExt>();
		m_adapter = new HistoryAdapter();
		m_history.setAdapter(m_adapter);
		iv_repair = (ImageView) findViewById(R.id.iv_new);
		
		m_history.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent=new Intent(NewRepairHistoryActivity.this, NewRepairDetailActivity.class);
								// The position indexes the current m_infos, which matches the rows
								// because the adapter counts that same list. The record is cast to
								// Serializable for the extra, so RepairInfoExt must implement it
								// or the cast throws.
								intent.putExtra("repairInfoExt", (Serializable)m_infos.get(position));
								startActivity(intent);
							}
		});
	}

	private class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_infos.size();
		}
		@Override
		public RepairInfoExt getItem(int position) {
			return m_infos.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused through the ViewHolder tag; the layout is inflated and
			// the child views looked up only when convertView is null.
			RepairInfoExt info = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView=View.inflate(NewRepairHistoryActivity.this, R.layout.listview_item_repair_history, null);
				viewHolder = new ViewHolder();
				viewHolder.tvProject = (TextView)convertView.findViewById(R.id.tv_repair_history_project);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_repair_history_status);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_repair_history_time);
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Builds the project label. With no category, the row gets a fixed label. Public
			// records show the category name and category image. Other types show
			// "category-subcategory", or only the category when there is no subcategory, plus the
			// subcategory image. For example, category "Water" with subcategory "Pipe" gives
			// "Water-Pipe".
			if( info.getCategory()!=null){
				if(info.getType().equals(RepairInfoType.Public)){
					viewHolder.tvProject.setText(info.getCategory().getName());
					if(info.getCategory().getImg()!=null){
						Picasso.with(getActivity()).load(info.getCategory().getImg().getUri()).into(viewHolder.icon);
					}
				}else{
					viewHolder.tvProject.setText(info.getCategory().getName()
							+(info.getSubCategory()!=null ? "-"+info.getSubCategory().getName() : ""));
					if(info.getSubCategory()!=null){
						if(info.getSubCategory().getImg()!=null){
							Picasso.with(getActivity()).load(info.getSubCategory().getImg().getUri()).into(viewHolder.icon);
						}
					}
				}
			}else{
				viewHolder.tvProject.setText("电话报修");
			}

			// Shows the creation time as year-month-day with no time of day, using a new formatter
			// for each row.
			viewHolder.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(info.getCreateTime()));
			// When the status is null, the status text is not set.
			if( info.getStatus() != null ) {
				switch (info.getStatus()) {
				case New:
					viewHolder.tvStatus.setText(R.string.text_repair_new);
					break;
				case Accept:
					viewHolder.tvStatus.setText(R.string.text_repair_work);
					break;
				case Finish:
					viewHolder.tvStatus.setText(R.string.text_repair_done);
					break;
				case Comment:
					viewHolder.tvStatus.setText(R.string.text_repair_comment);
					break;
				case Review:
					viewHolder.tvStatus.setText(R.string.text_repair_review);
					break;
				}
			}
			return convertView;
		}

		/**
		 * Caches a row's child views so getView does not look them up again when the row is
		 * recycled.
		 */
		class ViewHolder {
			ImageView  icon ;
			TextView tvProject ;
			TextView tvStatus ;
			TextView tvTime ;
		}
	}

}
