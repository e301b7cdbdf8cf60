/*
 * Shows the posts for one tab title, fed through the default EventBus rather than fetching data
 * itself. newInstance stores the title in the arguments, and onCreateView reads it and builds the
 * lists, views and adapter. onEvent receives EventManager messages: TYPE_POST supplies the full
 * list, which initData filters by top-category name, and TYPE_POST_DETAIL replaces the shown list
 * when its title matches. onEvent uses the lists and views that onCreateView creates.
 */
package com.pelretor.homeLife.modules.postcategory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.Post;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.util.EventManager;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PostFragment extends Fragment {

	/**
	 * A tab with this title shows every post unfiltered.
	 */
	private static final String FIRST_TITLE = "全部";
	private static final String INTENT_ARGS = "args";
	private ListView m_lvPost;
	private ContentAdapter m_adapter;
	private ProgressBar m_bar;

	private String m_currentTitle;
	private List<Post> m_posts;
	private List<Post> m_currentPosts;

	public static PostFragment newInstance(String title) {
		Bundle bundle = new Bundle();
		bundle.putString(INTENT_ARGS, title);
		PostFragment postsFragment = new PostFragment();
		postsFragment.setArguments(bundle);
		return postsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribes this fragment's onEvent; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_currentTitle = getArguments().getString(INTENT_ARGS);
		m_posts = new ArrayList<Post>();
		m_currentPosts = new ArrayList<Post>();
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.fragment_post, null);
		m_lvPost = (ListView) rl.findViewById(R.id.lv_postcategory);
		m_bar = (ProgressBar) rl.findViewById(R.id.progress_loading);
		m_adapter = new ContentAdapter();
		m_lvPost.setAdapter(m_adapter);
		m_lvPost.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WebViewActivity.launchMe(getActivity(), null, m_currentPosts
						.get(position).getId(), null, 1);
			}
		});

		return rl;
	}

	/**
	 * EventBus finds this subscriber by the method name onEvent and the EventManager parameter
	 * type.
	 */
	public void onEvent(EventManager manager) {
		if (manager.getType() == EventManager.TYPE_POST) {
			if (m_currentPosts.size() > 0) {
				m_currentPosts.clear();
			}
			// m_posts now refers to the event's own list rather than a filled local one.
			m_posts = manager.getPosts();
			initData();

		} else if (manager.getType() == EventManager.TYPE_POST_DETAIL) {
			// Only the fragment whose title equals the event's title takes the list; the others
			// ignore it.
			if (manager.getTitle().equals(m_currentTitle)) {
				m_currentPosts = manager.getPosts();
				m_adapter.notifyDataSetChanged();
			}

		}
	}

	private void initData() {
		// For the unfiltered title, m_currentPosts becomes the same list object as m_posts. For
		// any other title, posts whose top category name equals the title are appended. Example:
		// title "X" keeps only posts whose top category is named "X".
		if (m_currentTitle.equals(FIRST_TITLE)) {
			m_currentPosts = m_posts;
		} else {
			for (Post post : m_posts) {
				if (post.getTopCategory().getName().equals(m_currentTitle)) {
					m_currentPosts.add(post);
				}
			}

		}

	m_adapter.notifyDataSetChanged();
	// The loading bar is hidden once the first full list has been applied.
	m_bar.setVisibility(View.GONE);
}

/**
 * Shows only each post's title from m_currentPosts.
 */
private class ContentAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return m_currentPosts.size();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(getActivity(),
					R.layout.listview_item_postcategory, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tv_post_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(m_currentPosts.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		TextView title;
	}
}

}
