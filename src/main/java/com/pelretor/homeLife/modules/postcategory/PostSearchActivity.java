/*
 * Loads the published posts for the user's village from a web service and lets the user filter
 * them by title. After the base class applies the layout, a registered listener builds the list
 * and starts an asynchronous fetch. The fetch fills m_posts and copies it into m_searchPost. The
 * search key hides the keyboard and rebuilds m_searchPost from m_posts. ContentAdapter reads only
 * m_searchPost, so every change to that list must be followed by notifyDataSetChanged.
 */
package com.pelretor.homeLife.modules.postcategory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Post;
import com.pelretor.homeLife.datareturn.PostReturn;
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

public class PostSearchActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener
{

    private ListView m_lvPost;
    private ContentAdapter m_contentAdapter;
    /**
     * Every post with status Publish from the last response; this is the source that each search
     * filters.
     */
    private List<Post> m_posts = new ArrayList<Post>();
    /**
     * Rows the adapter shows: all of m_posts after loading, or the matches from the last search.
     */
    private List<Post> m_searchPost = new ArrayList<Post>();
    private EditText m_etSearch;
    /**
     * A post is kept only when its status, as a string, equals this value exactly.
     */
    private final static String STATUS_PUBLISH = "Publish";

    public PostSearchActivity()
    {
        // This listener runs once the layout is applied, so findViewById can find the views;
        // initView runs first so the adapter exists before any response arrives.
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase()
        {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args)
            {
                initView();
                initPost();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_cancel:
                // Only the text is cleared; the list keeps the last results until the next search
                // action runs.
                m_etSearch.setText("");
                break;
        }

    }

    @Override
    public Integer getLayoutResId()
    {
        return R.layout.activity_post_search;
    }

    @Override
    public Integer getNameResId()
    {
        return R.string.title_post_search;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo()
    {
        return new AppPatternLayoutInfo();
    }

    public static void launchMe(Activity fromActivity, Integer requestCode)
    {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        Intent intent = new Intent(fromActivity, PostSearchActivity.class);
        // A null requestCode falls back to the fixed default 33805, so the result still comes back
        // through onActivityResult.
        fromActivity.startActivityForResult(intent, requestCode == null ? 33805 : requestCode);
    }

    protected void initView()
    {
        m_lvPost = (ListView) findViewById(R.id.lv_postcategory);
        m_contentAdapter = new ContentAdapter();
        m_lvPost.setAdapter(m_contentAdapter);
        m_etSearch = (EditText) findViewById(R.id.et_search);
        m_etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Either the keyboard's search action or a hardware Enter key triggers the search;
                // returning true consumes the event, and false leaves other actions to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
    }

    private void doSearch()
    {
        //隐藏键盘
        View view = getWindow().peekDecorView();
        if (view != null)
        {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The list is cleared before refilling so results from earlier searches do not pile up.
        if (m_searchPost.size() > 0)
        {
            m_searchPost.clear();
        }
        for (Post post : m_posts)
        {
            // The match is a case-sensitive substring test: "water" does not match "Water outage",
            // and empty text matches every title, which restores the full list.
            if (post.getTitle().contains(m_etSearch.getText().toString()))
            {
                m_searchPost.add(post);
            }
        }
        m_contentAdapter.notifyDataSetChanged();
    }

    private void initPost()
    {
        // The village id stored in shared preferences is sent as a query parameter, so the results
        // depend on the saved village.
        String url = "http://service.example/efamilySvc/gwn/news/searchByVillage" + String.format("?id=%s&type=EFamily_Service", AppApplication.getInstance().getCenters().getPreferenceCenter().getVillageIdFromSharePre());
        OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<PostReturn>()
        {
            @Override
            public void onError(Request request, Exception e)
            {

            }

            @Override
            public void onResponse(PostReturn response)
            {
                // Each response replaces the earlier set rather than adding to it.
                if (m_posts.size() > 0)
                {
                    m_posts.clear();
                }
                for (Post post : response.getNewsList())
                {
                    if (post.getStatus().toString().equals(STATUS_PUBLISH))
                    {
                        m_posts.add(post);
                    }
                }
                // Until the first search, the list shows every published post.
                m_searchPost.addAll(m_posts);
                m_contentAdapter.notifyDataSetChanged();
            }
        });
    }

    private class ContentAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return m_searchPost.size();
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
            // The row views are cached in a ViewHolder on the recycled view, so findViewById runs
            // only when a row is first inflated.
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.listview_item_postcategory, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_post_title);
                viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
                viewHolder.read = (TextView) convertView.findViewById(R.id.tv_read);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.title.setText(m_searchPost.get(position).getTitle());
            viewHolder.read.setText("阅读  " + m_searchPost.get(position).getViewCnt());
            // The value from getPublishTime is turned into a Date and printed as year-month-day in
            // the device's default time zone.
            viewHolder.date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(m_searchPost.get(position).getPublishTime())));
            return convertView;
        }

        class ViewHolder
        {
            TextView title;
            TextView date;
            TextView read;
        }
    }

}
