/*
 * Lists the activities the signed-in user has joined, fetched from a remote service, and opens a
 * web view with a row's details when it is tapped. After the base class applies the layout, the
 * registered listener runs initView and then initData. initData posts the user's id and, on
 * success, stores the returned list. It then either binds ActivityAdapter or shows the empty-state
 * image. The adapter reads m_joins on every call, so rows always come from the last successfully
 * stored list.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.ActivitiesJoin;
import com.pelretor.homeLife.datareturn.ActivityJoinReturn;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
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

public class ActivitiesListActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

    private ListView m_lvActivity;

    /**
     * Starts as an empty list in initView. It is replaced wholesale by the service's list, which
     * the click handler and the adapter both index by position.
     */
    private List<ActivitiesJoin> m_joins;
    private ImageView m_ivNoActivity;


    public static void launchMe(Activity fromActivity, Integer requestCode) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        Intent intent = new Intent(fromActivity, ActivitiesListActivity.class);
        if (requestCode == null) {
            requestCode = 33805;
        }
        fromActivity.startActivityForResult(intent, requestCode);
    }

    public ActivitiesListActivity() {
        // initView must run before initData because the response callback uses the list and image
        // views that initView looks up.
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                initView();
                initData();
            }
        });
    }

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_activity_list;
    }

    @Override
    public Integer getNameResId() {
        return R.string.title_activity_list;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return new AppPatternLayoutInfo() {

        };
    }

    protected void initView() {
        m_joins = new ArrayList<>();
        m_ivNoActivity = (ImageView) findViewById(R.id.iv_bg);
        m_lvActivity = (ListView) findViewById(R.id.lv_activity);
        m_lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes m_joins, which holds the same list the adapter is
                // showing. Its id, title and content go to WebViewActivity.
                WebViewActivity.launchMe(ActivitiesListActivity.this, null, m_joins.get(position).getActivitiesId(), null, 2, m_joins.get(position).getActivitiesTitle(), m_joins.get(position).getContent());
            }
        });
    }

    protected void initData() {
        String url = "http://service.example/efamilySvc/gwn/activitiesJoin/search";
        // Builds the request body by formatting the stored user's id into a one-field JSON object,
        // giving {"userId":"<id>"}.
        String parm = String.format("{\"userId\":\"%s\"}", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId());
        OkHttpClientManager.postAsyn(url, parm, new OkHttpClientManager.ResultCallback<ActivityJoinReturn>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ActivityJoinReturn response) {
                // Only code 1 is treated as success. Any other code leaves the list unbound and
                // the empty-state image untouched.
                if(response.getCode() == 1){
                    m_joins = response.getActivitiesJoinList();
                    if (m_joins.size() > 0) {
                        m_lvActivity.setAdapter(new ActivityAdapter());
                    } else {
                        m_ivNoActivity.setVisibility(View.VISIBLE);
                        m_lvActivity.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private class ActivityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_joins.size();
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
            ActivitiesJoin join = m_joins.get(position);
            ViewHolder holder;
            // Rows are recycled. A new row is inflated only when there is no view to reuse, and
            // its holder is cached in the tag so later calls skip the view lookups.
            if (convertView == null) {
                convertView = View.inflate(ActivitiesListActivity.this, R.layout.listview_item_activity_list, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(join.getActivitiesTitle());

            // The begin time is read as epoch milliseconds and formatted as date plus 24-hour time
            // in the device's default zone.
            String s = new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(new Date(join.getActivitiesBeginTime()));
            holder.date.setText(s);
            // Picks the label and background from the join status. Statuses other than New and
            // Joined set neither.
            switch (join.getStatus()) {
                case New:
                    holder.status.setText("已报名");
                    holder.status.setBackground(getResources().getDrawable(R.drawable.shape_activity));
                    break;
                case Joined:
                    holder.status.setText("已参加");
                    holder.status.setBackground(getResources().getDrawable(R.drawable.shape_activity_joined));
                    break;
            }
            // The end-time check runs after the status switch, so a past end time overrides it.
            // For example, a Joined activity whose end time is earlier than now shows the ended
            // label.
            long time = System.currentTimeMillis();
            if (time > join.getActivitiesEndTime()) {
                holder.status.setText("已结束");
                holder.status.setBackground(getResources().getDrawable(R.drawable.shape_activity_joined));
            }
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView date;
            TextView status;
        }
    }

}
