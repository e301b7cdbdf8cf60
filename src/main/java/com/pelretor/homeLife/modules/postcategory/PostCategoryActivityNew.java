/*
 * Shows the published posts for the village id stored in preferences, filtered through a left
 * drawer of categories. Once the layout is applied, initView creates the lists, adapters and
 * listeners. Then initCategory and initPost send asynchronous requests whose callbacks fill
 * m_categoryParent/m_categoryChild and m_posts and notify the adapters. Drawer clicks rebuild
 * m_currentPosts from m_posts, and ContentAdapter renders that list. The drawer puts an extra
 * group 0 before the parent categories and an extra child 0 before each group's children, so every
 * index into the category lists subtracts one. On resume, posts are fetched again if the stored
 * village id has changed.
 */
package com.pelretor.homeLife.modules.postcategory;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.data.Category;
import com.pelretor.homeLife.data.Post;
import com.pelretor.homeLife.datareturn.CategoryReturn;
import com.pelretor.homeLife.datareturn.PostReturn;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

public class PostCategoryActivityNew extends
		NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

	/**
	 * Only posts whose status string equals this value exactly, with case counted, are kept in
	 * m_posts.
	 */
	private static final String STATUS_PUBLISH = "Publish";
	private TextView m_tvCategory;
	private ExpandableListView m_lvParentCategory;
	private ListView m_lvContent;
	private ContentAdapter m_contentAdapter;
	private LeftMenuAdapter m_leftMenuAdapter;
	private DrawerLayout m_drawerLayout;
	private AppPreferenceCenter m_preferenceCenter;

	/**
	 * Village id that the displayed posts were fetched for; the resume listener compares it with
	 * the stored one to decide whether to fetch again.
	 */
	private String currentVillageId;

	/**
	 * Top-level categories, those with a null parent id, sorted by their sort value; entry i here
	 * is drawer group i + 1.
	 */
	private List<Category> m_categoryParent = new ArrayList<Category>();
	/**
	 * Child categories keyed by parent id; a parent without children has no entry, and insertion
	 * order keeps children in the order the response listed them.
	 */
	private LinkedHashMap<String, List<Category>> m_categoryChild = new LinkedHashMap<String, List<Category>>();
	/**
	 * Every published post for the current village, while m_currentPosts holds the subset on
	 * screen; both are created in initView, so the request callbacks depend on it having run.
	 */
	private List<Post> m_posts;
	private List<Post> m_currentPosts;

	/**
	 * Drawer positions of the last clicked group and child, with 0 meaning the leading whole-list
	 * or whole-group entry.
	 */
	private int groupSelectPosition;
	private int childSelectPosition;

	public PostCategoryActivityNew() {
		// initView must run before the two requests because their callbacks write to the lists and
		// notify the adapters it creates.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender,
					StateEventArgs<Bundle> e) {
				initView();
				initCategory();
				initPost();
			}
		});

		forResume().add(this, new ActivityCommonEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, EventArgs e) {
				// If another screen stored a different village while this one was paused, only the
				// posts are fetched again; categories are not refetched, since their request
				// carries no village id.
				if (!(currentVillageId.equals(AppApplication.getInstance()
						.getCenters().getPreferenceCenter()
						.getVillageIdFromSharePre()))) {
					initPost();
					// The request has already read the id from preferences itself, so updating the
					// field afterwards does not change what is fetched.
					currentVillageId = m_preferenceCenter
							.getVillageIdFromSharePre();
				}
			}
		});

		forPause().add(this, new ActivityCommonEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, EventArgs e) {
				// Closes the drawer so it is shut when the user comes back.
				m_drawerLayout.closeDrawers();
			}
		});
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return null;
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_postcategory_new;
	}

	/**
	 * Builds the two-level category tree in two passes over the same response: parents first, then
	 * children matched by parent id. Example: A(sort 2, no parent), B(sort 1, no parent) and
	 * c(parent A) give parents [B, A] and children {A: [c]}. The drawer then shows group 0, B, A.
	 * A category whose parent id matches no top-level category is dropped.
	 */
	private void initCategory() {
		OkHttpClientManager.postAsyn(
				"http://svc.example/efamilySvc/gwn/category/search",
				"{\"type\":\"EFamily_Service\"}",
				new OkHttpClientManager.ResultCallback<CategoryReturn>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(CategoryReturn response) {
						// Only code 1 is handled; any other code leaves the drawer with just group
						// 0.
						if (response.getCode() == 1) {
							// init parent category information
							for (Category categoryParent : response
									.getCategoryList()) {
								if (categoryParent.getParentId() == null) {
									m_categoryParent.add(categoryParent);
								}
							}
							// Ascending by sort value: for sorts 2 and 1, compare gives 1, so the
							// sort-1 category comes first.
							Collections.sort(m_categoryParent,
									new Comparator<Category>() {

										@Override
										public int compare(Category lhs,
												Category rhs) {
											return lhs.getSort()
													- rhs.getSort();
										}
									});
							// init child category information
							for (Category categoryChild : response
									.getCategoryList()) {
								for (Category categoryParent : m_categoryParent) {
									if (categoryParent.getId().equals(
											categoryChild.getParentId())) {
										// The first matching child creates the parent's list, and
										// later ones append to it.
										if (m_categoryChild
												.get(categoryParent.getId()) == null) {
											List<Category> categoriesChild = new ArrayList<Category>();
											categoriesChild.add(categoryChild);
											m_categoryChild.put(
													categoryParent.getId(),
													categoriesChild);
										} else {
											m_categoryChild.get(
													categoryParent.getId())
													.add(categoryChild);
										}
									}
								}
							}
							// The drawer needs this notification to pick up the new group count,
							// which is parents + 1.
							m_leftMenuAdapter.notifyDataSetChanged();
						}
					}
				});

	}

	/**
	 * The village id is read from preferences when the request is built and sent as a query
	 * parameter; the body is an empty JSON object.
	 */
	private void initPost() {
		OkHttpClientManager
				.postAsyn("http://svc.example/efamilySvc/gwn/news/searchByVillage"
						+ String.format("?id=%s&type=EFamily_Service", AppApplication
								.getInstance().getCenters()
								.getPreferenceCenter().getVillageIdFromSharePre()),
						"{}",
						new OkHttpClientManager.ResultCallback<PostReturn>() {

							@Override
							public void onError(Request request, Exception e) {

							}

							@Override
							public void onResponse(PostReturn response) {
								// Both lists are emptied before refilling, so a fetch after a
								// village change does not mix in old posts. m_currentPosts becomes
								// every published post whatever the current drawer selection is.
								if (m_posts.size() > 0) {
									m_posts.clear();
								}
								if (m_currentPosts.size() > 0) {
									m_currentPosts.clear();
								}
								for (Post post : response.getNewsList()) {
									if (post.getStatus().toString()
											.equals(STATUS_PUBLISH)) {
										m_posts.add(post);
									}
								}
								m_currentPosts.addAll(m_posts);
								m_contentAdapter.notifyDataSetChanged();
							}

						});
	}

	protected void initView() {
		m_preferenceCenter = AppApplication.getInstance().getCenters()
				.getPreferenceCenter();
		currentVillageId = m_preferenceCenter.getVillageIdFromSharePre();
		m_posts = new ArrayList<Post>();
		m_currentPosts = new ArrayList<Post>();
		m_leftMenuAdapter = new LeftMenuAdapter();
		m_contentAdapter = new ContentAdapter();

		m_tvCategory = (TextView) findViewById(R.id.tv_category);
		// Starts on the whole-list label, matching initPost, which fills m_currentPosts with every
		// post.
		m_tvCategory.setText("全部" + "  (分类)");

		m_lvContent = (ListView) findViewById(R.id.lv_postcategory);
		m_lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes m_currentPosts directly, because ContentAdapter's
				// count is that list's size.
				WebViewActivity.launchMe(getActivity(), null,
						m_currentPosts.get(position).getId(), null, 1);
			}
		});

		m_drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		m_lvContent.setAdapter(m_contentAdapter);

		m_lvParentCategory = (ExpandableListView) findViewById(R.id.lv_left_drawer);
		m_lvParentCategory.setGroupIndicator(null);
		m_lvParentCategory.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every group except the one just opened, so at most one stays expanded;
				// the bound size() + 1 equals the adapter's group count.
				for (int i = 0; i < m_categoryParent.size() + 1; i++) {
					if (groupPosition != i) {
						m_lvParentCategory.collapseGroup(i);
					}
				}

			}
		});
		m_lvParentCategory
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Group 0 has no children, so a click on it acts as a selection and
						// restores the full list. Returning false leaves the default expand and
						// collapse to the list view for every group.
						if (groupPosition == 0) {
							if (m_currentPosts.size() > 0) {
								m_currentPosts.clear();
							}
							m_currentPosts.addAll(m_posts);
							m_drawerLayout.closeDrawers();
							m_contentAdapter.notifyDataSetChanged();
							groupSelectPosition = groupPosition;
							m_leftMenuAdapter.notifyDataSetChanged();
							m_tvCategory.setText("全部" + "  (分类)");
						}
						return false;
					}
				});
		m_lvParentCategory.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (m_currentPosts.size() > 0) {
					m_currentPosts.clear();
				}
				// Child 0 of group g keeps posts whose top category id equals that of parent g -
				// 1. Any other child c keeps posts whose sub-category id equals that of child c -
				// 1. Example: group 2, child 3 uses m_categoryParent[1] and its children[2].
				if (childPosition == 0) {
					for (Post post : m_posts) {
						if (post.getTopCategory()
								.getId()
								.equals(m_categoryParent.get(
										groupPosition - 1).getId()))
							m_currentPosts.add(post);
					}
				} else {
					for (Post post : m_posts) {
						// This lookup only runs for childPosition > 0, which getChildrenCount
						// allows only when the parent has a list in the map.
						if ((m_categoryChild
								.get(m_categoryParent.get(groupPosition - 1)
										.getId())).get(childPosition - 1)
								.getId().equals(post.getSubCategoryId())) {
							m_currentPosts.add(post);
						}
					}
				}
				groupSelectPosition = groupPosition;
				childSelectPosition = childPosition;
				if (childPosition == 0) {
					m_tvCategory.setText(String.format("%s  (%s)",
							m_categoryParent.get(groupPosition - 1).getName(),
							"全部"));
				} else {
					m_tvCategory
							.setText(String.format(
									"%s  (%s)",
									m_categoryParent.get(groupPosition - 1)
											.getName(),
									(m_categoryChild
											.get(m_categoryParent.get(
													groupPosition - 1).getId()))
											.get(childPosition - 1).getName()));
				}
				// The drawer closes and both adapters refresh after the selection and header text
				// are updated, so the list and the labels change together.
				m_drawerLayout.closeDrawers();
				m_leftMenuAdapter.notifyDataSetChanged();
				m_contentAdapter.notifyDataSetChanged();
				return false;
			}
		});
		m_lvParentCategory.setAdapter(m_leftMenuAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			// The menu button toggles the left drawer.
			if (m_drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				m_drawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				m_drawerLayout.openDrawer(Gravity.LEFT);
			}
			break;
		case R.id.iv_search:
			PostSearchActivity.launchMe(getActivity(), null);
			break;
		}
	}

	/**
	 * Builds drawer rows straight from m_categoryParent and m_categoryChild using the same offset
	 * of one as the click listeners; getGroup and getChild return null, so nothing reads items
	 * through them.
	 */
	private class LeftMenuAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			// Inflates a row only when none is recycled, then reuses the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.expandlistview_item_category_child, parent,
						false);
				holder = new ChildViewHolder();
				holder.category = (TextView) convertView
						.findViewById(R.id.tv_category);
				holder.bg = (RelativeLayout) convertView
						.findViewById(R.id.rl_bg);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// Child 0 is the whole-group entry; other children shift down by one into the parent's
			// child list.
			if (childPosition == 0) {
				holder.category.setText("全部");
			} else {
				holder.category.setText(m_categoryChild.get(
						m_categoryParent.get(groupPosition - 1).getId()).get(
						childPosition - 1).getName());
			}
			if (groupPosition == groupSelectPosition
					&& childPosition == childSelectPosition) {
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Group 0 has no children. Other groups count their child list plus the leading entry,
			// and a parent with no list still gets 1. Example: 3 children give 4.
			if (groupPosition == 0) {
				return 0;
			}
			List<Category> children = m_categoryChild.get(
					m_categoryParent.get(groupPosition - 1).getId());
			return children == null ? 1 : children.size() + 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {

			// One group per top-level category plus the leading whole-list group.
			return m_categoryParent.size() + 1;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ParentViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.expandlistview_item_category_parent, parent,
						false);
				holder = new ParentViewHolder();
				holder.category = (TextView) convertView
						.findViewById(R.id.tv_category);
				holder.nav = (ImageView) convertView.findViewById(R.id.iv_nav);
				convertView.setTag(holder);
			} else {
				holder = (ParentViewHolder) convertView.getTag();
			}
			if (groupPosition == 0) {
				holder.category.setText("全部");
			} else {
				holder.category.setText(m_categoryParent.get(groupPosition - 1)
						.getName());
			}
			// The arrow icon shows whether the group is expanded.
			if (isExpanded) {
				holder.nav.setImageResource(R.drawable.red_nav_bottom);
			} else {
				holder.nav.setImageResource(R.drawable.red_nav_left);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ParentViewHolder {
			TextView category;
			ImageView nav;
		}

		class ChildViewHolder {
			RelativeLayout bg;
			TextView category;
		}
	}

	/**
	 * Renders m_currentPosts, so callers change the list and then call notifyDataSetChanged.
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
				convertView = View.inflate(PostCategoryActivityNew.this,
						R.layout.listview_item_postcategory, null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_post_title);
				viewHolder.date = (TextView) convertView
						.findViewById(R.id.tv_date);
				viewHolder.read = (TextView) convertView
						.findViewById(R.id.tv_read);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(m_currentPosts.get(position).getTitle());
			viewHolder.read.setText("阅读  "
					+ m_currentPosts.get(position).getViewCnt());
			// The publish time is passed to Date(long) as milliseconds since the epoch and
			// formatted in the device's default time zone.
			viewHolder.date.setText(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date(m_currentPosts.get(position)
							.getPublishTime())));
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView date;
			TextView read;
		}
	}

}
